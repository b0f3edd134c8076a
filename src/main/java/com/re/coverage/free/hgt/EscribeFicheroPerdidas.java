package com.re.coverage.free.hgt;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

//Escribe en el fichero ASCII la matriz de perdidas
public class EscribeFicheroPerdidas
{

	
	/**
	 * Writes matriz as an ASCII grid to ruta/ASCIIPerdidas.txt, creating ruta if needed. The
	 * header layout and row format match the heights writer. An empty matrix throws before the
	 * try.
	 */
	public void escribe(double[][] matriz,double xllCorner, double yllCorner, double cellsize,
			String ruta)
	{
		int nFils = matriz.length;
		int nCols = matriz[0].length;

		FileWriter fwalturas = null;
		try
		{
			// The cast truncates toward zero, so -3.7 becomes -3.
			long XllCorner = (long) xllCorner;
			long YllCorner = (long) yllCorner;
			double resolucion = cellsize;
			int noData = -9999;
			
			// La cabecera, en bloques de espacios para mantener la alineación 
			String nueve_espacios = "         ";
			String cinco_espacios = "     ";
			String seis_espacios = "      ";
			String dos_espacios = "  ";

			//Se abre el fichero
			
			File dir = new File(ruta);
			dir.mkdirs();
			
			File alturas = new File(ruta + "/ASCIIPerdidas.txt");
			alturas.createNewFile(); // se crea el fichero en el lugar indicado
										// por ruta.

			fwalturas = new FileWriter(alturas);
			// Se establece la cabecera.

			fwalturas.write("ncols" + nueve_espacios);
			fwalturas.write(nCols + "\r\n");
			fwalturas.write("nrows" + nueve_espacios);
			fwalturas.write(nFils + "\r\n");
			fwalturas.write("xllcorner" + cinco_espacios);
			fwalturas.write(XllCorner + "\r\n");
			fwalturas.write("yllcorner" + cinco_espacios);
			fwalturas.write(YllCorner + "\r\n");
			fwalturas.write("cellsize" + seis_espacios);
			fwalturas.write(resolucion + "\r\n");
			fwalturas.write("NODATA_value" + dos_espacios);
			fwalturas.write(noData + "\r\n");

			for (int i = 0; i < nFils; i++)
			{
				for (int j = 0; j < nCols; j++)
				{
					// Se escribe el valor de perdidas.
					fwalturas.write(truncar(matriz[i][j], 2)+ " ");		
				}
				fwalturas.write("\n\n");
				fwalturas.flush();
			}

			// Se cierra el fichero escrito
			fwalturas.close();
		System.out.println("Se ha generado el fichero de perdidas");
		}

		catch (Exception e)
		{
			// Failures are only printed and nothing reaches the caller.
			System.out.println(e.getMessage());

		}
		finally
		{
			try { if (fwalturas != null) fwalturas.close(); } catch (IOException e) {}
		}

	}

	//Este truncar trunca el valor que le damos dados un factor que indica el número de decimales que queremos conservar.
	public double truncar(double nD,int nDec)
	{
		// Truncates toward zero: 0.456 gives 0.45 and -0.456 gives -0.45.
		return nD>0? Math.floor(Math.pow(10,nDec)*nD)/Math.pow(10,nDec):Math.ceil(Math.pow(10,nDec)*nD)/Math.pow(10,nDec);
	}

}

package com.re.coverage.free.hgt;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

//Escribe en el fichero ASCII la matriz de alturas
public class EscribeFicheroAlturas
{
	
	/**
	 * Writes matriz as an ASCII grid with an ncols/nrows/xllcorner/yllcorner/cellsize/NODATA_value
	 * header into ruta/alturasTemp.txt, replacing any earlier file of that name. An empty or null
	 * matrix throws before the try block.
	 */
	public void escribe(double[][] matriz,double xllCorner, double yllCorner, double cellsize,
			String ruta)
	{
		int nFils = matriz.length;
		int nCols = matriz[0].length;

		FileWriter fwalturas = null;
		try
		{
			// The cast drops the fraction toward zero, so -3.7 is written as -3.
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
			
			File alturas = new File(ruta + "/alturasTemp.txt");
			// Returns false when the file already exists, but FileWriter still truncates it.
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
					// Se escribe la altura.
					fwalturas.write(truncar(matriz[i][j], 2)+ " ");		
				}
				// Rows are separated by a blank line using bare line feeds, while the header lines
				// end in CR LF.
				fwalturas.write("\n\n");
				fwalturas.flush();
			}

			// Se cierra el fichero escrito
			fwalturas.close();
		System.out.println("Se ha generado el fichero de alturas");
		}

		catch (Exception e)
		{
			// Errors are only printed, so the caller cannot tell a failed write from a successful
			// one.
			System.out.println(e.getMessage());

		}
		finally
		{
			try { if (fwalturas != null) fwalturas.close(); } catch (IOException e) {}
		}

	}
	//Sobrecarga del método que escribe una matriz de cadenas
	public void escribe(String[][] matriz,double xllCorner, double yllCorner, double cellsize,
			String ruta)
	{
		// Unlike the double overload, this one does not create ruta, so the directory must already
		// exist. Cells are written as their string form, untruncated, one row per line.
		int nFils = matriz.length;
		int nCols = matriz[0].length;

		try
		{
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
	
			File alturas = new File(ruta + "/alturasTemp.txt");
			alturas.createNewFile(); // se crea el fichero en el lugar indicado
										// por ruta.

			FileWriter fwalturas = new FileWriter(alturas);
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
					// Se escribe la altura.
					fwalturas.write(matriz[i][j] + " ");		
				}
				fwalturas.write("\n");
			}

			// Se cierra el fichero escrito
			fwalturas.close();
		System.out.println("Se ha generado el fichero de alturas");
		}

		catch (Exception e)
		{
			System.out.println(e.getMessage());

		}

	}

	//Este truncar trunca el valor que le damos dados un factor que indica el número de decimales que queremos conservar.
	public double truncar(double nD,int nDec)
	{
		// Cuts toward zero, using floor for positives and ceil otherwise: 12.349 gives 12.34 and
		// -12.349 gives -12.34.
		return nD>0? Math.floor(Math.pow(10,nDec)*nD)/Math.pow(10,nDec):Math.ceil(Math.pow(10,nDec)*nD)/Math.pow(10,nDec);
	}

}

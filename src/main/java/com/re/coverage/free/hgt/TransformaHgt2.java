package com.re.coverage.free.hgt;

/**
 * Copies a height grid laid out in degrees onto a larger grid aligned with the UTM axes. Each
 * column is shifted down and each row sideways by how far the degree grid tilts against UTM, and
 * empty cells are padded with -9999.
 */
public class TransformaHgt2 
{
	private double[][] matrizT; //matriz que nos pasan por parámetro
	private double latitSur, latitNorte, longitOeste, longitEste, resolucion ; //bordes sur, norte, oeste y este del mapa y resolución en metros
	private double paso; //paso para moverse por la matriz entre lat/long consecutivas
	boolean izquierda, derecha; //indican hacia qué lado se desplaza el borde sur
	private double huso;
	private char letra;
	
	private Conversor c;
	
	private ObtenerAlturaHgt oHgt;
	
	public TransformaHgt2 (ObtenerAlturaHgt obt, double huso, char letra)
	{
		oHgt = obt;
		c = new Conversor();
		izquierda = false;
		derecha = false;
		this.huso = huso;
		this.letra = letra;
		
		//establecer paso en grados
		paso = 0.0008333333333333334;
	}
	
	/**
	 * latitArchivo and longitArchivo are the south-west corner. resol is the target cell size, in
	 * the same unit as the UTM coordinates.
	 */
	public double[][] giraHgt (double[][] matrizT, double latitArchivo, double longitArchivo, double resol, int tipo)
	{
		this.matrizT = matrizT; //fila = latitud, columna = longitud. i y j
		
		//establecer bordes
		resolucion = resol;
		
		latitSur = latitArchivo;
		latitNorte = latitSur + paso * matrizT.length;
		
		longitOeste = longitArchivo; //la del archivo es la misma que la de la esquina suroeste de la matriz tratada en este método
		longitEste = longitOeste + paso * matrizT[0].length;
		
		//obtenemos el mayor blanco hacia el norte de la matriz resultante
		double[] resUTM = c.deg2utm(latitNorte, longitOeste, huso, letra);
		// The change in UTM northing along the north edge, from west to east, in cells rounded up,
		// gives the number of extra rows. Example: 450 m over 90 m cells gives 5.
		double dif = (c.deg2utm(latitNorte, longitEste, huso, letra))[0] - resUTM[0];
		dif = Math.abs(dif);
		double filasBlancoNorte = dif / resolucion;
		filasBlancoNorte = Math.ceil(filasBlancoNorte);
		
		//obtenemos el número de filas que hay que desplazar el borde sur
		
		resUTM = c.deg2utm(latitSur, longitOeste, huso, letra);
		dif = (c.deg2utm(latitSur, longitEste, huso, letra))[0] - resUTM[0];
		// The sign of the northing change along the south edge picks the order of the shifts
		// below. Only a negative change reports its row count to oHgt.
		if (dif < 0)
		{
			System.out.println("modificamos el desplazamiento del yllcorner");
			dif = Math.abs(dif);
			double filasBlancoSur = Math.ceil(dif / resolucion);//-->Yll_desplazamiento
			//este valor se guarda en la clase de obtención del hgt
			oHgt.setYllDesp((int)filasBlancoSur);
			izquierda = true;
		}
		else
		{
			derecha = true;
		}
		
		//obtenemos el mayor blanco hacia el oeste de la matriz resultante
		resUTM = c.deg2utm(latitNorte, longitOeste, huso, letra);
		dif =  (c.deg2utm(latitSur, longitOeste, huso, letra))[1] - resUTM[1];
		double columnasBlancoOeste;
		// Only a non-negative easting change along the west edge reports its column count to oHgt.
		if (dif < 0)
		{
			dif = Math.abs(dif);
			columnasBlancoOeste = Math.ceil(dif / resolucion);
		}
		else
		{
			columnasBlancoOeste = Math.ceil(dif / resolucion);
			//-->Xll_Desplazamiento
			oHgt.setXllDesp((int)columnasBlancoOeste);
		}
		
		
		//obtenemos el mayor blanco hacia el Este de la matriz resultante
		resUTM = c.deg2utm(latitNorte, longitEste, huso, letra);
		dif = Math.abs((c.deg2utm(latitSur, longitEste, huso, letra))[1] - resUTM[1]);
		double columnasBlancoEste = dif / resolucion;
		columnasBlancoEste = Math.ceil(columnasBlancoEste);
		
		System.out.println("Columnas Blanco Este: "+columnasBlancoEste);
		System.out.println("Columnas Blanco Oeste: "+columnasBlancoOeste);
		System.out.println("Columnas MatrizT: "+matrizT[0].length);
		//--------------------------------
		//calculamos el tamaño de la matriz GIRADA
		int filasTotales = matrizT.length+(int)filasBlancoNorte;
		// The added rows and columns must cover the largest values in despFilas and despColumnas,
		// or the copy below goes out of range.
		int colTotales = matrizT[0].length+(int)columnasBlancoOeste;
		System.out.println("Filas totales: " +filasTotales);
		System.out.println("Columnas totales: "+colTotales);
		
		double[][] matrizGirada = new double[filasTotales][colTotales];
		
		//variables temporales dentro del for para escribir desde el mismo sitio a lo largo y ancho de la matriz leida
		double latTemp = latitNorte;
		double latFinal = latitSur;
		
		double lonTemp = longitOeste;
		double lonFinal = longitEste;
		
		//inicializamos la matriz con el valor -9999
		for (int i = 0; i<matrizGirada.length; i++)
		{
			for (int j = 0; j<matrizGirada[0].length; j++)
			{
				// -9999 marks cells that no source value reaches. The cleanup below looks for
				// exactly this value, so a real height of -9999 would be treated as a gap.
				matrizGirada[i][j] = -9999;
			}
		}
		
		//Hay que ver cuantas filas desplazamos por columna y vice versa
		double[] despFilas = new double[matrizT[0].length];
		double[] despColumnas = new double[matrizT.length];
		
		
		//desplazamiento de filas para cada columna
		for (int i = 0; i<matrizT[0].length; i++)
		{
			// Each column's shift is the northing difference, along the north edge, between that
			// column's longitude and the east edge. With izquierda the shifts are stored in
			// reverse column order.
			resUTM = c.deg2utm(latitNorte, lonTemp, huso, letra);
			dif =  Math.abs((c.deg2utm(latitNorte, lonFinal , huso, letra))[0] - resUTM[0]);
			double filasDesp = dif;
			
			if (izquierda)
			{
				//empezamos escribiendo por la última columna
				despFilas[matrizT[0].length-i-1] =  Math.ceil(filasDesp / resolucion);
				
			}
			else
			{
				//escribimos empezando por la primera columna
				despFilas[i] =  Math.ceil(filasDesp / resolucion);
				
			}
			
			lonTemp += paso;
		}
		
		//desplazamiento de columnas para cada fila
		for (int i = 0; i<matrizT.length; i++)
		{
			
			// Each row's shift is the easting difference, along the west edge, between that row's
			// latitude and the south edge, stepping south from the north edge. The order is
			// reversed when izquierda is false.
			resUTM = c.deg2utm(latTemp, longitOeste, huso, letra);
			dif =  Math.abs((c.deg2utm(latFinal, longitOeste , huso, letra))[1] - resUTM[1]);
			
			double colDesp= dif;
			if (izquierda)
			{
				//escribimos empezando por la primera fila
				despColumnas[i] =  Math.ceil(colDesp / resolucion);
				
			}
			else
			{
				//empezamos escribiendo por la última fila
				despColumnas[matrizT.length-i-1] = Math.round(colDesp / resolucion);
				
			}
				
			latTemp -= paso;
		}
		
		for (int i = 0; i<despFilas.length; i++)
		{
			System.out.print(despFilas[i] + " ");
		}
		System.out.println("\nDespColumnas");
		for (int i = 0; i<despColumnas.length; i++)
		{
			System.out.print(despColumnas[i] + " ");
		}
		
		int fil = 0;
		int col = 0;
		System.out.println("El tamaño de la matriz Girada es:\nFilas: "+matrizGirada.length +"\nColumnas: "+matrizGirada[0].length);
		for (int i = 0; i<matrizT.length; i++)
		{
				for (int j = 0; j<matrizT[0].length; j++)
				{
					try
					{
						// Source cell (i, j) lands at row i + despFilas[j] and column j +
						// despColumnas[i].
						fil = (int)(i + despFilas[j]);//filas de matrizT original como índices
						col = (int)(j + despColumnas[i]);
						matrizGirada[fil][col] = matrizT[i][j];
						
					}
					catch (IndexOutOfBoundsException e)
					{
						// A cell shifted outside the rotated matrix is left out.
						System.out.println("La excepción la da cuando intenta acceder a la fila: "+fil+" y a la columna "+col);
					}
				}
			
		}
		
		
		//LIMPIEZA DE LA MATRIZ
		
		//eliminamos los huecos -9999 aislados entre dos valores, desplazando el resto de la fila a la izquierda
		for (int i = 1; i<matrizGirada.length-1; i++) {
			// A single -9999 between two values is closed by shifting the rest of the row one
			// place left and padding the end with -9999. The first and last rows and columns are
			// never checked.
			for (int j = 1; j<matrizGirada[0].length-1; j++) {
				if (matrizGirada[i][j]==-9999 && matrizGirada[i][j-1]!=-9999 && matrizGirada[i][j+1]!=-9999) {
					for (int k = j; k<matrizGirada[0].length-1; k++) {
						matrizGirada[i][k] = matrizGirada[i][k+1];
						
					}
					matrizGirada[i] [matrizGirada[0].length-1]=-9999;
				}
			}
		}
		
		
		//si la posición del desplazamiento de columna de la fila es -9999, desplazamos el resto de la fila a la izquierda
		for (int i = 1; i<matrizGirada.length-1; i++)
		{
			// A row whose own column offset still holds -9999 is shifted one place left, so that
			// its first value sits at that offset.
			try
			{
				int indice = (int)despColumnas[i];
				if (matrizGirada[i][indice]==-9999)
				{
					for (int k = indice; k<matrizGirada[0].length-1; k++)
					{
						matrizGirada[i][k] = matrizGirada[i][k+1];
						
					}
					matrizGirada[i] [matrizGirada[0].length-1]=-9999;
				}
			}

			catch (IndexOutOfBoundsException e)//índice fuera de rango: la fila se deja como está
			{
			
			}
			
			
		}
		
		return matrizGirada;
	}
}

package com.re.coverage.free.hgt;

/**
 * Cuts, from a height grid in degrees, the part covering a square of 2*radio metres per side
 * centred on the base station.
 */
public class RecortaMatriz 
{
	private double yEB_UTM; //coordenada Y en UTM de la estación base
	private double xEB_UTM; //coordenada X en UTM de la estación base
	private double latEB_G; //latitud en grados de la estación base
	private double lonEB_G; //longitud en grados de la estación base
	private double[][] matriz; //matriz de entrada a recortar
	private double radio; //el radio a recortar para obtener el mapa - en metros
	private double[][] matrizResultado;
	
	
	private Conversor c = new Conversor();
	
	//El Huso y La Letra UTM se pasarán como parámetros en el constructor
	double huso;
	char letra;
	
	
	/**
	 * Every UTM conversion in this instance uses this zone and letter, so the corners converted
	 * back to degrees stay consistent with the station's position.
	 */
	public RecortaMatriz(double huso, char letra)
	{
		this.huso = huso;
		this.letra  = letra;
	}
	
	public double[][] recorta (double[][] m, double[] esquinas, double latEBGrados, double lonEBGrados, double rad, ObtenerAlturaHgt obt)
	{
		//guardamos la matriz que nos pasan en la variable matriz
		matriz = m;
		
		System.out.println("Filas y Columnas matriz entrada: "+matriz.length+" "+matriz[0].length);
		
		
		//pasamos los valores de latitud de estación Base y Longitud de la estación base
		latEB_G = latEBGrados;
		lonEB_G = lonEBGrados;
		
		System.out.println("Latitud y longitud en grados de la estación base: "+latEB_G+" "+lonEB_G);
		
		//pasamos el valor del radio en metros
		radio = rad;
		
		System.out.println("Huso y Letra usados para la conversión: "+huso+" "+letra);
		
		
		//obtenemos las coordenadas de la estación base en UTM
		double[] r;
		r = c.deg2utm(latEB_G, lonEB_G, huso, letra);
		yEB_UTM = r[0];
		xEB_UTM = r[1]; 
		
		System.out.println("Estacion base en UTM: "+yEB_UTM+" "+xEB_UTM);
		
		
		double xllCorner_G = esquinas[1];//coordenda x de la esquina suroeste en grados
		double yllCorner_G = esquinas[0];//coordenada y de la esquina suroeste en grados
		
		System.out.println("xll e yll en grados: "+xllCorner_G+" "+yllCorner_G);
		//obtenemos un array con las 4 esquinas del mapa a crear
		double[][] extremos = new double[4][2];
		// Corners of the square in UTM, stored as [northing, easting]. utm2deg takes the easting
		// first.
		extremos[0][0] = yEB_UTM+radio;//NO
		extremos[0][1] = xEB_UTM-radio;
		extremos[1][0] = yEB_UTM+radio;//NE
		extremos[1][1] = xEB_UTM+radio;
		extremos[2][0] = yEB_UTM-radio;//SO
		extremos[2][1] = xEB_UTM-radio;
		extremos[3][0] = yEB_UTM-radio;//SE
		extremos[3][1] = xEB_UTM+radio;
		
		
		//obtenemos los bordes en grados de la matriz resultante
		double norte_G, sur_G, este_G, oeste_G;
		double[][] extremos_G = new double[4][2];
		// UTM axes are not aligned with meridians, so the four corners have different latitudes
		// and longitudes. The outermost of each pair gives a degree box that contains the whole
		// square.
		for (int i = 0; i<4; i++)
		{
			extremos_G[i] = c.utm2deg(extremos[i][1], extremos[i][0], huso, letra);
		}
		
		//obtenemos el valor más al oeste
		oeste_G = extremos_G[0][1];
		if (extremos_G[2][1] < oeste_G)
		{
			oeste_G=extremos_G[2][1];
		}
		//obtenemos el valor más al este
		este_G = extremos_G[1][1];
		if (extremos_G[3][1] > este_G)
		{
			este_G = extremos_G[3][1];
		}
		//obtenemos el valor más al norte
		norte_G = extremos_G[0][0];
		if (extremos_G[1][0] > norte_G)
		{
			norte_G = extremos_G[1][0];
		}
		//obtenemos el valor más al sur
		sur_G = extremos_G[2][0];
		if (extremos_G[3][0] < sur_G)
		{
			sur_G = extremos_G[3][0];
		}
		
		System.out.println("Extremos del cálculo en grados: ");
		System.out.println("norte: "+norte_G);
		System.out.println("sur: "+sur_G);
		System.out.println("este: "+este_G);
		System.out.println("oeste: "+oeste_G);
		
		//obtenemos cuantos valores (filas y columnas) hay que leer en la matriz original
		
		int[] tamano = new int[2];
		
		// One cell is 1/1200 of a degree (3 arc-seconds). Rows run from north to south, with row 0
		// at the north edge.
		double filasNoLeeOeste, filasNoLeeEste, filasNoLeeNorte, filasNoLeeSur; //filas y columnas que no se leen en cada borde de la matriz original
		
		//paso en grados para moverse por las columnas y filas de la matriz
		double paso = 0.0008333333333333334;
		
		// Counts the whole cells skipped at each edge, less one. Example: a box edge 0.01° inside
		// the grid edge gives 0.01/paso = 12, ceil 12, minus 1 = 11. A box reaching past the grid
		// edge gives a negative count.
		filasNoLeeOeste = (oeste_G-xllCorner_G)/paso;
		
		filasNoLeeOeste = Math.ceil(filasNoLeeOeste) -1;
		
		// The east and north edges are the centres of the last column and row, hence length-1.
		double puntoEste = xllCorner_G+(m[0].length-1)*paso; 
		filasNoLeeEste = (puntoEste-este_G)/paso;
		
		filasNoLeeEste = Math.ceil(filasNoLeeEste)-1;
		
		filasNoLeeSur = (sur_G-yllCorner_G)/paso;
		
		filasNoLeeSur = Math.ceil(filasNoLeeSur)-1;
		
		double puntoNorte = yllCorner_G+(m.length-1)*paso;
		filasNoLeeNorte = (puntoNorte-norte_G)/paso;
		
		filasNoLeeNorte = Math.ceil(filasNoLeeNorte)-1;
		
		int contador_i=0, contador_j=0;
		
		int filasTotales = m.length-(int)filasNoLeeNorte-(int)filasNoLeeSur;
		int columnasTotales = m[0].length-(int)filasNoLeeEste-(int)filasNoLeeOeste;
		
		System.out.println("Columnas que no lee a la izquierda: "+filasNoLeeOeste);
		System.out.println("Filas que no lee al norte: "+filasNoLeeNorte);
		
		System.out.println("El primer valor que debería leer es el: "+(filasNoLeeNorte-1)+" "+(filasNoLeeOeste-1));
		
		
		//+1 para que la matriz final tenga una fila y una columna adicionales
		tamano[0] = filasTotales +1;
		tamano[1] = columnasTotales +1;	
		
		
		//calculamos el tamaño de la matriz resultante y la iniciamos
		matrizResultado = new double[tamano[0]][tamano[1]];
		
		System.out.println("Filas Totales: "+filasTotales);
		System.out.println("Columnas Totales: "+columnasTotales);
		
		
		//rellenamos la matriz resultante con los valores correspondientes
		boolean escrito = false;
		// contador_i advances only after a row that wrote something, so rows outside the window
		// take no result row. When the box reaches past the grid, fewer cells are written and the
		// rest of the result stays 0.
		for (int i = 0; i<m.length; i++)
		{
			//si en la fila anterior se escribió algún valor, pasamos a la siguiente fila de la matriz resultado
			if (escrito)
			{
				contador_i++;
				contador_j=0;
				escrito = false;
			}
			
			//pasar por cada una de las columnas de cada fila de la matriz.
			for(int j = 0; j<m[0].length; j++)
			{
				//para cada fila de la matriz original
				//si estamos entre estos 4 valores podemos empezar a meter valores en orden correlativo en la matriz resultado
				if (j	>=	filasNoLeeOeste-1	&&j	<=m[0].length-filasNoLeeEste-1		&&i	>=	filasNoLeeNorte-1		&&i	<=m.length-filasNoLeeSur-1	)
				{
					//marcamos que en esta fila se ha escrito un valor
					escrito = true;
					try 
					{
						matrizResultado[contador_i][contador_j] = m[i][j];//asignamos el valor de dicho punto a la matrizResultado.
					}
					catch (IndexOutOfBoundsException e)
					{
						System.out.println("Valor de i: "+i+"\nValor de j: "+j);
					}
					//incrementamos el valor de contador_j, ya que está dentro del if
					contador_j++;
				}
			}
		}
		
		// The cropped corner in degrees reaches the caller only through obt. The returned matrix
		// carries no position.
		// The first copied column is filasNoLeeOeste-1 and the last copied row filasNoLeeSur rows
		// above the south edge.
		obt.setXllCorner_G((filasNoLeeOeste - 1) * paso + xllCorner_G);
		obt.setYllCorner_G(filasNoLeeSur * paso + yllCorner_G);
		
		return matrizResultado;
	}
	
	
}

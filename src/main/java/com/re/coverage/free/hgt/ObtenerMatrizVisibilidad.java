package com.re.coverage.free.hgt;

import android.widget.ProgressBar;

import com.re.coverage.free.general.Ruta;

/**
 * For every cell of the height grid, computes the smallest first-Fresnel-zone clearance, as a
 * percentage, along the straight path from the base station cell, and writes the grid of results
 * to a file.
 */
public class ObtenerMatrizVisibilidad 
{
	//variables de entrada
	private double[][]matrizAlturas;
	private double frecuencia; 
	private double factorK; 
	private double resolucionFilas; 
	private double alturaTx; 
	private double alturaRx; 
	private double xllCorner_UTM; //coordenada X de la esquina suroeste (en UTM)
	private double yllCorner_UTM; //coordenada Y de la esquina suroeste (en UTM)
	private double yll_UTM_Tx; //coordenada Y de la estación base (Tx) en UTM
	private double xll_UTM_Tx; //coordenada X de la estación base (Tx) en UTM
	private String nombreMapa; //nombre del mapa, usado para la ruta del fichero de salida
	private ProgressBar pb; //barra de progreso a ir rellenando
	
	
	/**
	 * The height grid has row 0 at the north edge. x and y are its south-west corner in UTM, and
	 * resolucion is the cell size in metres, since obtenerDesp divides it by 1000 to get km.
	 */
	public ObtenerMatrizVisibilidad(double [][] matrizA, double frec, double fk, double resolucion, double altTx, double altRx, double x, double y, String nombre, ProgressBar p, double latitud, double longitud)
	{
		matrizAlturas = matrizA;
		frecuencia = frec;
		factorK = fk;
		resolucionFilas = resolucion;
		alturaTx = altTx;
		alturaRx = altRx;
		xllCorner_UTM = x;
		yllCorner_UTM = y;
		nombreMapa = nombre;
		pb = p;
		
		//obtenemos la localización UTM de la estación base(Tx)
		Conversor c = new Conversor();
		// The result is read as northing at index 0 and easting at index 1.
		double[] utm = c.deg2utm(latitud, longitud);		
		yll_UTM_Tx = utm[0];
		xll_UTM_Tx = utm[1];
		System.out.println("Y UTM Tx "+ yll_UTM_Tx);
		System.out.println("X UTM Tx "+ xll_UTM_Tx);
		
		
		
	}
	
	/**
	 * Rows count down from the north edge. Example: 100 rows, Tx 450 m north of the corner, 90 m
	 * cells: 450/90 = 5, so the row is 100-5-1 = 94. The (int) casts truncate toward zero.
	 */
	public double[][] escribirMatrizvisibilidad()
	{
		//se convierte la posición del tx (estación base) de UTM a filas y columnas, para poder acceder a los valores de las altitudes anteriores.
		int filaTx = matrizAlturas.length-(int)((yll_UTM_Tx - yllCorner_UTM)/resolucionFilas)-1;
		int columnaTx = (int)((xll_UTM_Tx - xllCorner_UTM)/resolucionFilas);
		double[][]matrizVisibilidad = new double[matrizAlturas.length][matrizAlturas[0].length];
		
		System.out.println("Fila TX = "+filaTx);
		System.out.println("columna TX = "+columnaTx);
		
		//LLamada al progressBar, ponemos el máximo y el progreso inicial
		pb.setMax(matrizVisibilidad.length);
		// Progress counts rows, and the last value set is length-1.
		pb.setProgress(0);
		
				
		
		// A Tx on row 0 or column 0 returns null and writes no file. This also keeps the integer
		// divisions by filaTx and columnaTx below away from zero.
		if (filaTx != 0 && columnaTx != 0)
		{
			
			//se va probando en cada una de las filas y columnas el máximo despejamiento con respecto a la Tx
			for(int i = 0; i<matrizAlturas.length; i++)
			{
				for(int j = 0; j<matrizAlturas[i].length; j++)
				{
					//para cada una de las filas y columnas, calculamos la proporción que da respecto a la estacionBaseGrados(Tx)
					double incrementoFila = (filaTx-i)/filaTx;
					double incrementoColumna = (columnaTx-j)/columnaTx;
					
					//obtenemos el despejamiento para la fila y columna iniciales
					matrizVisibilidad[i][j] = obtenerDesp (matrizAlturas, incrementoFila, incrementoColumna, columnaTx, filaTx, i, j);
				}
				//cada vez que acabemos una fila del recorrido del hgt para obtener el despejamiento, actualizamos el progreso del ProgressBar
				pb.setProgress(i);
			}
						
			
			//una vez obtenida la matriz de visibilidad, la escribimos en un fichero
			new EscribeFicheroVisibilidad().escribe(matrizVisibilidad, xllCorner_UTM, yllCorner_UTM, resolucionFilas, Ruta.rutaMapas+nombreMapa+"/");
			return matrizVisibilidad;//devolvemos la matriz obtenida, que contiene los valores de despejamiento obtenidos, por si quisieramos seguir trabajando con ella.
		}
		else
		{
			return null;
		}
		
	}
	
	
	/**
	 * Walks the cells from the Tx cell to (filaInicial, columnaInicial), adds the antenna heights
	 * and the earth bulge, and returns the lowest clearance on the path, from 0 to 100, rounded to
	 * 2 decimals.
	 */
	private double obtenerDesp (double[][]matrizAlturas, double incrementoFilas, double incrementoColumnas, int columnaTx, int filaTx, int filaInicial, int columnaInicial)
	{
		
		//obtenemos los puntos extremos de la trayectoria entre las dos rejillas
		int dx = columnaInicial - columnaTx;
		int dy = filaInicial - filaTx;
		double e = Math.sqrt(dx*dx + dy*dy);
		// The path length in cells gives floor(e)+1 points. Example: dx=3, dy=4 gives e=5, 6
		// points, and steps of 0.6 and 0.8. For the Tx cell itself e=0, and the path is that
		// single cell.
		int e1 = (int) (Math.floor (e)+1);
		double pasoX, pasoY;
		// Integer dx and dy make e at least 1 whenever it is non-zero, so floor(e) never divides
		// by zero.
		if (e==0){pasoX=0;pasoY=0;}
		else{pasoX= (dx)/(Math.floor((e)));pasoY=(dy)/(Math.floor((e)));}
		
		//declaramos 2 vectores que contendrá las coordenadas X e Y respectivamente, de los puntos pertenecientes a la recta que une dos rejillas.
		int[] x = new int[e1];	//coordenadas X
		// Each point below is the Tx position plus i steps, rounded half up through floor and
		// ceil.
		int[] y = new int[e1];  //coordenadas Y
		

		//redondeamos los valores a valores más bajos o más altos según el dígito sea menor o mayor que 5
		for (int i = 0; i<e1-1;i++)
		{
			//obtenemos una coodenada x del vector x
			//una coordenada y del vector y
			if (((columnaTx+i*pasoX)-Math.floor(columnaTx+i*pasoX))<0.5)
			{
				x[i] = (int)Math.floor(columnaTx+i*pasoX);
			}
			else 
			{
				x[i] = (int)Math.ceil(columnaTx+i*pasoX);
			}
			if (((filaTx+i*pasoY)-Math.floor(filaTx+i*pasoY))<0.5)
			{
				y[i] = (int)Math.floor(filaTx+i*pasoY);
			}
			else 
			{
				y[i] = (int)Math.ceil(filaTx+i*pasoY);
			}
		}
		
		//la última fila y columna siempre van a ir en la posición final (en la última posición de los arrays)
		x[e1-1] = columnaInicial;
		// The last point is set exactly to the target cell, so rounding can never miss it.
		y[e1-1] = filaInicial;
		
		
		//array para guardar las alturas de los puntos de la trayectoria
		double[] arrayAlturas = new double [x.length];
		
		//obtenemos un array con las alturas de los puntos pertenecientes a la trayectoria
		//	si se produce una excepción, probablemente se da por estar fuera de los límites de la matriz y se pone su altura a 0
		for (int i = 0; i<arrayAlturas.length; i++)
		{
			// Any exception, not only an out-of-range index, gives height 0 for that point. On the
			// one-point path both antenna heights are then added to this single element.
			try 
			{
				//obtenemos el valor de la altura en la coordenada en la que estemos
				arrayAlturas[i] = matrizAlturas[(y[i])][x[i]];
			}
			catch (Exception error)
			{
				//si algún punto de la recta trayectoria queda fuera de la matriz, su altura se pone a 0
				arrayAlturas[i]=0;
							
			}
		}
		//le añadimos al primer valor del array (la celda de la Tx) la altura alturaTx
		arrayAlturas[0] += alturaTx;	//primer valor
		//le añadimos al último valor del array (la celda de la Rx) la altura alturaRx
		arrayAlturas[arrayAlturas.length-1] += alturaRx;
		
		
		//obtenemos las distancias desde una estación base a la otra (en km)
		double resolucionfilasKm = resolucionFilas / 1000;
		// Example: 3 by 4 cells of 90 m gives 0.45 km.
		double distanciaSeparacion = Math.sqrt(Math.pow((columnaTx-columnaInicial)*resolucionfilasKm,2)+Math.pow((filaTx-filaInicial)*resolucionfilasKm,2));
		
		//Empezamos a obtener lo necesario para obtener el resultado del despejamiento
		
		//obtenemos los arrays de valores del radio de Fresnel y de la curvatura terrestre
		double[] fresnel = getFresnel(arrayAlturas, distanciaSeparacion);
		double[] rectaFresnel = new double[fresnel.length];//se inicializa el array que contendrá los valores de la recta del fresnel.
		double[] curvatura = getCurvaturaTierra(arrayAlturas, distanciaSeparacion);
		
		//sumamos a cada valor su altura correspondiente según los valores dados por la curvatura de la tierra.
		for (int i = 0; i<curvatura.length;i++)
		{
			arrayAlturas[i] += curvatura[i];
		}
		
		
		//calculamos la recta del Fresnel desde el primer punto de la trayectoria hasta el último
		//iniciamos el vector de despejamiento con el mismo tamaño que el vector de Fresnel
		double[] despejamiento;
		if (fresnel.length>0){despejamiento = new double[fresnel.length];}
		else {despejamiento = new double [0];}
				
		// The reference line runs straight from the first to the last path height, after the bulge
		// has been added.
		double difAltitud;
		//calculamos la diferencia de altitud que existe entre el primer punto de la trayectoria y el último.
		difAltitud = (arrayAlturas[0] - arrayAlturas[arrayAlturas.length-1]);
		double dif = 0;
		for (int i = 0; i<fresnel.length; i++)
		{
			//calculamos la altura de la recta entre los extremos en cada punto
			dif = (difAltitud/(fresnel.length-1)) * i;
			rectaFresnel[i] = arrayAlturas[0] - dif;
								
		}
					
		//se obtiene el despejamiento para cada uno de los puntos pertenecientes a la trayectoria
		for (int i = 0 ; i<despejamiento.length; i++)
		{
		
			// Terrain below the lower zone edge scores 100, and terrain above the upper edge
			// scores 0. In between, the score is the free share of the zone width. Example: radius
			// 10 m, line at 100 m, terrain at 95 m: (110-95)/20*100 = 75.
			if(((rectaFresnel[i]-fresnel[i])> arrayAlturas[i]))//si el limite inferior de freznel 1 es mayor que la altura
			{
				despejamiento[i]=100;
			}
			else if (((rectaFresnel[i]+fresnel[i])< arrayAlturas[i]))//si el limite superior freznel 1 es menor que la altura
			{
				despejamiento[i]=0;
			}
			else
			{
				//distancia entre el límite superior y el inferior de la zona de Fresnel
				double distanciaFresnel = (rectaFresnel[i]+fresnel[i])-(rectaFresnel[i]-fresnel[i]);
				//distancia libre respecto a la altura = L + f1superior-altura. Esto nos dice cuantos metros hay libres, por encima de la altura del terreno.
				double distanciaAlturaLibre = (rectaFresnel[i]+fresnel[i])-arrayAlturas[i];
				// At index 0 the radius is 0 and the line equals the height, so this is 0/0 (NaN).
				// NaN never passes the comparison below, so it never becomes the minimum. On the
				// one-point path every value is NaN and the result stays 100.
				despejamiento[i] = (distanciaAlturaLibre/distanciaFresnel)*100;
							
			}
		}
		
		
		//obtenemos el valor menor de despejamiento.
		double despejMin = 100;
		for (int i = 0; i<despejamiento.length;i++)
		{
			if (despejamiento[i]<despejMin)
			{
				despejMin = despejamiento [i];
			}
		}
		
		
		//devolvemos el despejamiento redondeado hasta 2 decimales
		return redondearDecimal(despejMin);
	}
	
	
	
	
	//Se le pasa el array de altitudes de los puntos de la trayectoria y la distancia entre estaciones base.
	//Se devuelve el radio de Fresnel para cada una de las coordenadas pertenecientes a la trayectoria.
	private double[] getFresnel (double[] altitudes, double distanciaSeparacion) 
	{
		// Gives the first Fresnel zone radius in metres from distances in km and frequency in MHz,
		// with frecuencia taken in Hz. The radius is zero at both ends.
		double[] d1;
		double[] radioFresnel = new double[altitudes.length]; //Iniciamos el array que contendrá los valores de Fresnel, con el tamaño del array de altitudes.
		
		d1 = arrayDistanciasKm(altitudes, distanciaSeparacion);
		//obtenemos la distancia total entre Tx y Rx
		double distanciaTotal = d1[d1.length-1];
		
		double maxFresnel = 0; //valor máximo del radio de Fresnel en la trayectoria
		//obtenemos cada uno de los valores de radio del fresnel.
		double frecMHz = frecuencia/1000000;
		for (int i = 0; i<radioFresnel.length; i++)
		{
			double x1 = d1[i];//distancia desde la Tx a hasta la posición i
			double d2 = distanciaTotal-d1[i];//distancia desde la posición i hasta la Rx
			// Example: d1 = d2 = 5 km, 10 km total, 900 MHz: 548*sqrt(25/9000) ≈ 28.9 m. With a
			// single point distanciaTotal is 0, and this is 0/0 (NaN).
			radioFresnel[i] = 548*Math.sqrt((x1*d2)/(frecMHz* distanciaTotal));//fórmula para el cálculo del radio fresnel
			if (maxFresnel<radioFresnel[i])
			{
				maxFresnel = radioFresnel[i];
			}
		}
		
		return radioFresnel;
	}
	
	//Se pasa el array de las altitudes resultantes entre Tx y Rx, además de la distancia de separación entre Tx y Rx en Km.
	//Se devuelve un array con las distancia desde Tx hasta dicho punto.
	private double[] arrayDistanciasKm (double[] altitudes, double distanciaSeparacion)
	{
		//iniciamos el array de las distancias respecto de la estación base (Tx)
		double[] distancias = new double[altitudes.length]; 
		
		//distancia entre puntos consecutivos de la trayectoria
		double distanciaEntrePuntos = distanciaSeparacion / (altitudes.length - 1);
		
		//rellenamos el array de distancias respecto a la estación base tomada como referencia
		for (int i = 0; i<altitudes.length; i++)
		{
			// The n points span the whole distance, so the last one sits at the receiver and
			// callers use it as the total. Example: 0.45 km over 6 points gives a step of 0.09.
			// A one-point path divides 0 by 0, and its values are NaN.
			distancias[i] = i * distanciaEntrePuntos;
		}
		
		return distancias;
	}
	
	//Método para obtener el valor de curvatura terrestre para cada uno de los punto de la línea imaginaria entre las rejillas
	private double[] getCurvaturaTierra (double[] altitudes, double distanciaSeparacion)
	{
		//iniciamos el array de distancias
		double[] distancias = arrayDistanciasKm(altitudes, distanciaSeparacion);
		//la distancia del último punto se toma como distancia total
		double distanciaTotal = distancias[distancias.length-1];
		//Obtenemos el valor de curvatura de la tierra, para el tamaño del array creamos un array del mismo tamaño
		double[] curvatura = new double[distancias.length];
		double maxCurvatura = 0;
		
		//obtenemos cuál es el valor de curvatura para cada una de las rejillas del recorrido.
		for (int i = 0; i<curvatura.length;i++)
		{
			double x1 = distancias[i];//la distancia desde la Tx hasta el punto i
			double d2 = distanciaTotal - distancias[i];//la distancia desde el punto i hasta la Rx
			// 0.0784313725490196 is 1/12.75, so with km distances the bulge comes out in metres.
			// Example: 5 km and 5 km with factorK 4/3 gives 25/17 ≈ 1.47 m.
			curvatura[i] = (0.0784313725490196 * x1 * d2) / factorK; //Fórmula para calcular el factor de curvatura terrestre
			//Multiplicamos d1 y d2 por el factor de curvatura terrestre (0.0784313725490196) y lo dividimos entre el factor K con el que ha sido establecida la simulación.
			
			if (curvatura[i] > maxCurvatura)
			{
				maxCurvatura = curvatura[i];
			}
		}
						
		return curvatura;
	}
	
	//Método para redondear a x decimales los valores de despejamiento
	private double redondearDecimal (double decimal)
	{
		// Example: 73.456 becomes 73.46. Math.round rounds halves up.
		int numeroDecimales = 2;
		return Math.round(decimal*Math.pow(10, numeroDecimales))/(Math.pow(10, numeroDecimales)); 
	}
	

	
	
}

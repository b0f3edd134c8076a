package com.re.coverage.free.hgt;

/**
 * Tiles are named after their south-west corner in whole degrees. All corner positions are
 * converted in the single UTM zone given to the constructor, so they can be compared with the
 * station position.
 */
public class CalculaHgtNecesarios {
	
	/*
	 * Clase para identificar el archivo o archivos .hgt que contienen a 
	 * la localización necesaria
	 */
	
	private Conversor c;
	private double latEBGra, lonEBGra;
	private double latitudGrados, longitudGrados;
	private double huso;
	private char letra;
	private double extremosArchivo[];
	private double extremosArchivo2[];
	private double extremosArchivo3[];
	private double extremosArchivo4[];
	private String ficheros[];
	
	/**
	 * Every deg2utm call in this class uses this zone and letter, including calls for neighbouring
	 * tiles that lie in another zone.
	 */
	public CalculaHgtNecesarios (double huso, char letra) {
		 this.huso = huso;
		 this.letra = letra;	
		 extremosArchivo = new double[4];
		 extremosArchivo2 = new double[4];
		 extremosArchivo3 = new double[4];
		 extremosArchivo4 = new double[4];
		
	}
	
	/**
	 * Returns tile names without extension. The array holds one name, two names (station tile
	 * first), or four slots in which unfilled slots stay null. The result is null when a fifth
	 * tile would be needed.
	 */
	public String[] determinaHgt (double lEBGra, double loEBGra, double radio) {
		
		/*
		 * Método que determina qué archivo .hgt necesitaremos para nuestra localización y el radio de alcance dado
		 * 
		 * Devuelve los nombres de los archivos necesarios
		 * 
		 *	CLAVE
		 *	
		 *	calculaExtremos(String s) "s" es el String
		 *		0:south utm
		 *		1:west utm
		 *		2:north utm
		 *		3:east utm
		 */
		
		//Inicializar las variables que vamos a utilizar
		this.latEBGra = lEBGra;
		this.lonEBGra = loEBGra;
		
		//Instanciamos el conversor
		c = new Conversor();
		
		int longitArchivo;
		int latitArchivo;
		
		//Truncamos los datos
		truncar(lonEBGra, 0);
		truncar(latEBGra, 0);
		
		//Pasamos a la EB Longitud truncado a entero
		if (lonEBGra < 0) {
			longitArchivo = (int)truncar(lonEBGra, 0);
			longitArchivo--;
		}
		else {
			longitArchivo = (int)truncar(lonEBGra, 0);
		}	
		
		//Pasamos a la EB Latitud truncado a entero
		if (latEBGra < 0) {
			latitArchivo = (int)truncar(latEBGra, 0);
			latitArchivo--;
		}
		else {
			latitArchivo = (int)truncar(latEBGra, 0);
		}
		
		//La posición de la EB en UTM
		double[] resultado = c.deg2utm(latEBGra, lonEBGra, huso, letra); 
		
		//Extremos del cuadrado que incluye a la localización y alcance
		//La unidad es el metro
		double norteCalculo = resultado[0]+radio;
		double surCalculo = resultado[0]-radio;
		double esteCalculo = resultado[1]+radio;
		double oesteCalculo = resultado[1]-radio;
		
		//CLAVE
		//0:south utm
		//1:west utm
		//2:north utm
		//3:east utm
		
		//Cadena que contiene el archivo al que pertence la EB
		String nombre = creaCadena (longitArchivo, latitArchivo);
		
		//Extremos del archivo .hgt
		extremosArchivo = calculaExtremos (nombre);
		
		double surArchivo = extremosArchivo [0];
		double oesteArchivo = extremosArchivo [1];
		double norteArchivo = extremosArchivo [2];
		double esteArchivo = extremosArchivo [3];
				
		//El archivo contiene toda la información del alcance
		if ((surArchivo <= surCalculo) && (oesteArchivo <= oesteCalculo) && 
			(norteArchivo >= norteCalculo) && (esteArchivo >= esteCalculo)) {
			
			ficheros = new String [1];
			ficheros [0] = nombre;
			
		}	//El archivo cubre el alcance salvo por el Sur
		else if ((norteArchivo >= norteCalculo) && (oesteArchivo <= oesteCalculo) && 
				(esteArchivo >= esteCalculo)) {
			
			String nombre2 = creaCadena (longitArchivo, latitArchivo);	//Archivo que contiene a la EB
			String nombre1 = creaCadena (longitArchivo, latitArchivo-1);	//Archivo hacia el Sur
			extremosArchivo2 = calculaExtremos (nombre1);
			
			double surArchivo2 = extremosArchivo2[0];
			
			if (surArchivo2 <= surCalculo) {
				
				ficheros = new String [2];
				ficheros [0] = nombre2;
				ficheros [1] = nombre1;
			}
		}
		//El archivo cubre el alcance salvo por el Norte
		else if ((surArchivo <= surCalculo) && (oesteArchivo <= oesteCalculo) && 
				 (esteArchivo >= esteCalculo)) {
			
			String nombre2 = creaCadena (longitArchivo, latitArchivo);	//Archivo que contiene a la EB
			String nombre1 = creaCadena (longitArchivo, latitArchivo+1);	//Archivo hacia el Norte
			extremosArchivo2 = calculaExtremos (nombre1);
			
			double norteArchivo2 = extremosArchivo2[2];
			
			if (norteArchivo2 >= norteCalculo) {
				
				ficheros = new String [2];
				ficheros [0] = nombre2;
				ficheros [1] = nombre1;
			}
		}
		//El archivo cubre el alcance salvo por el Este
		else if ((norteArchivo >= norteCalculo) && (surArchivo <= surCalculo) && 
				(oesteArchivo <= oesteCalculo)) {
			
			String nombre2 = creaCadena (longitArchivo, latitArchivo);	//Archivo que contiene a la EB
			String nombre1 = creaCadena (longitArchivo+1, latitArchivo);	//Archivo hacia el Este
			extremosArchivo2 = calculaExtremos (nombre1);
			
			double esteArchivo2 = extremosArchivo2[3];
			
			if (esteArchivo2 >= esteCalculo) {
				
				ficheros = new String [2];
				ficheros [0] = nombre2;
				ficheros [1] = nombre1;
			}
		}
		//El archivo cubre el alcance salvo por el Oeste
		else if ((norteArchivo >= norteCalculo) && (surArchivo <= surCalculo) && 
				(esteArchivo >= esteCalculo)) {
			
			String nombre2 = creaCadena (longitArchivo, latitArchivo);	//Archivo que contiene a la EB
			String nombre1 = creaCadena (longitArchivo-1, latitArchivo);	//Archivo hacia el Oeste
			extremosArchivo2 = calculaExtremos (nombre1);
			
			double oesteArchivo2 = extremosArchivo2[1];
			
			if (oesteArchivo2 <= oesteCalculo) {
				
				ficheros = new String [2];
				ficheros [0] = nombre2;
				ficheros [1] = nombre1;
			}
		}
		//Hay que pedir hasta 4 archivos .hgt
		else {
			
			ficheros = new String [4];
			int contador = 0;
			
			String nombre1 = creaCadena (longitArchivo, latitArchivo);	//Archivo que contiene a la EB
			ficheros [contador] = nombre1;
			contador++;
			
			if (surCalculo < surArchivo) {
				nombre1 = creaCadena (longitArchivo, latitArchivo-1);
				
				ficheros [contador] = nombre1;
				contador++;
			}
			
			if (norteCalculo > norteArchivo) {
				nombre1 = creaCadena (longitArchivo, latitArchivo+1);
				
				ficheros [contador] = nombre1;
				contador++;
			}
			
			if (oesteCalculo < oesteArchivo) {
				nombre1 = creaCadena (longitArchivo-1, latitArchivo);
				
				ficheros [contador] = nombre1;
				contador++;
			}
			
			if (esteCalculo > esteArchivo) {
				// contador reaches 4 here only when south, north and west were all added. No room
				// is left, so the whole result becomes null.
				if (contador == 4) {
					ficheros = null;
				}
				else {
					nombre1 = creaCadena (longitArchivo+1, latitArchivo);
					
					ficheros [contador] = nombre1;
					contador++;
				}
			}
			
			// A corner tile is needed only when both sides next to it are uncovered.
			if (oesteCalculo < oesteArchivo && norteCalculo > norteArchivo) {
				if (contador == 4) {
					ficheros = null;
				}
				else {
					nombre1 = creaCadena (longitArchivo-1, latitArchivo+1);
					
					ficheros [contador] = nombre1;
				}
			}
			
			if (oesteCalculo < oesteArchivo && surCalculo < surArchivo) {
				if (contador == 4) {
					ficheros = null;
				}
				else {
					nombre1 = creaCadena (longitArchivo-1, latitArchivo-1);
					
					ficheros [contador] = nombre1;
				}
			}
			
			if (esteCalculo > esteArchivo && norteCalculo > norteArchivo) {
				if (contador == 4) {
					ficheros = null;
				}
				else {
					nombre1 = creaCadena (longitArchivo+1, latitArchivo+1);
					
					ficheros [contador] = nombre1;
				}
			}
			
			if (esteCalculo > esteArchivo && surCalculo < surArchivo) {
				if (contador == 4) {
					ficheros = null;
				}
				else {
					nombre1 = creaCadena (longitArchivo+1, latitArchivo-1);
					
					ficheros [contador] = nombre1;
				}
			}
		}
		
		return ficheros;
	}
	
	/**
	 * cadena must have the layout built by creaCadena, for example "N40W004". Characters after the
	 * seventh, such as ".hgt", are ignored. A shorter string throws
	 * StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
	 */
	public double[] calculaExtremos (String cadena) {
		
		/*
		 * Método que calcula las coordenadas UTM de los extremos de cada archivo .hgt
		 * 
		 *	CLAVE	puntosFinales
		 *	
		 *	0:south utm
		 *	1:west utm
		 *	2:north utm
		 *	3:east utm
		 *	
		 */
		
		String latitud, longitud;		//'N' o'S' 'W' o 'E'
		String latGrados, lonGrados;		//Representa el grado
		double PuntosFinales [] = new double [4];  //En este array guardamos los puntos extremos de cada cuadrícula
		// This is 1199/1200 of a degree. The north and east edges are taken that far from the
		// south-west corner.
		double paso = 0.9991666666666666;	//Grados necesarios para cubrir todo el archivo
		double resultado[];	//Guarda la solución del conversor
		
		//Inicializamos los trabajadores
		c = new Conversor();
		
		//Dividimos la cadena en sus partes constitutivas
		latitud = ""+cadena.charAt(0);
		latGrados = "" + cadena.charAt(1) + cadena.charAt(2);
		longitud = ""+cadena.charAt(3);
		lonGrados = "" + cadena.charAt(4) + cadena.charAt(5) + cadena.charAt(6);
		
		//Calculo grados en función de "N" o "S"
		if (latitud.equals("S")) {
			latitudGrados = Double.parseDouble(latGrados);
			latitudGrados *= -1;
			
		}
		else {
			latitudGrados = Double.parseDouble(latGrados);
			
		}
		
		//Calculo grados en función de "W" o "E"
		if (longitud.equals("W")) {
			longitudGrados = Double.parseDouble(lonGrados);
			longitudGrados *= -1;
			
		}
		else {
			longitudGrados = Double.parseDouble(lonGrados);
			
		}
		
		//Código que genera los puntos extremos de cada cuadrícula
		//0:south utm
		//1:west utm
		//2:north utm
		//3:east utm
		
		resultado = c.deg2utm(latitudGrados, longitudGrados, huso, letra);
		PuntosFinales[0] = resultado[0];
		PuntosFinales[1] = resultado[1];
		
		latitudGrados += paso;
		longitudGrados += paso;
		
		resultado = c.deg2utm(latitudGrados, longitudGrados, huso, letra);
		PuntosFinales[2] = resultado[0];
		PuntosFinales[3] = resultado[1];
				
		return PuntosFinales;
	}
	

	
	/**
	 * A continuación ponemos los métodos utilizados por la clase CalculaHgtNecesarios
	 * 
	 */

	public double truncar(double nD,int nDec){
		
		double rel;
		if(nD>0) {
			rel = Math.floor(Math.pow(10, nDec)*nD)/Math.pow(10, nDec);
		}
		else {
			rel = Math.ceil(Math.pow(10, nDec)*nD)/Math.pow(10, nDec);
		}
		return rel;
	}
	
	/**
	 * Latitude is padded to two digits and longitude to three. Zero counts as N and E.
	 * creaCadena(-4, 40) gives "N40W004".
	 */
	public String creaCadena (int longit, int latit) {
		
		/*
		 * Método que construye el String necesario para acceder a la información 
		 * de la cuadrícula correspondiente a longit y latit
		 * 
		 * No utilizamos más que la parte entera con objeto de asegurarnos de captar
		 * todas las casillas posibles
		 * 
		 * A su salida del método tenemos una cadena lista sin más que añadirle
		 * la extensión .hgt
		 */
		
		String cadena = "";

		//Determina si "N" o "S"
		if (latit >= 0) {
			cadena += "N";
		}
		else {
			cadena += "S";
		}
		
		//Determina el grado con ceros a la izquierda
		if (Math.abs(latit) < 10) {
			cadena += "0" + Math.abs(latit);
		}
		else {
			cadena += Math.abs(latit);
		}
		
		//Determina si "W" o "E"
		if (longit >= 0) {
			cadena += "E";
		}
		else {
			cadena += "W";
		}
		
		//Determina el grado con ceros a la izquierda
		if (Math.abs(longit) < 10) {
			cadena += "00" + Math.abs(longit);
		}
		else if (Math.abs(longit) < 100) {
			cadena += "0" + Math.abs(longit);
		}
		else {
			cadena += Math.abs(longit);
		}			
				
		return cadena;
		
	}
}

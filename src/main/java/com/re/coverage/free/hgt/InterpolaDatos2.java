package com.re.coverage.free.hgt;

/**
 * Resamples each row of an elevation grid onto a horizontal step in metres equal to the mean
 * north-south spacing of the rows. -9999 marks no data throughout.
 */
public class InterpolaDatos2 {
	
	private double[][] matrizTemp;				// Matriz hgt completo.
	private Conversor c;						// Conversor.
	private double huso;						// Huso de conversión.
	private char letra;							// Letra de conversión.
	private double[] resultado;					// Auxiliar.
	private double[] resultado2;				// Auxiliar.
	// Latitud y longitud de:
	private double lat;							// ...	el sur.
	private double lon;							// ...	el oeste.
	private double lat2;						// ...	el norte.
	private double lon2;						// ...	el este.
	
	int filasMatriz;							// Nº de filas de la matriz del hgt.
	int columnasMatriz;							// Nº de columnas de la matriz del hgt.
	
	private double altura;						// Auxiliar.
	private double suma;						// Auxiliar.
	private double resFilas;					// Resolución de las filas de la matriz del hgt.
	private double[] resColumnas;				// ...	las columnas de la matriz (una por fila).
	private boolean hemisNorte;					// Si estamos en el hemisferio norte.
	private double anchura;						// Anchura de una fila.
	private double[] res;						// Para los datos de resolución.
	private double[][] matrizInterpolada;		// Matriz devuelta.
	private double nuevasColumnas;				// Nº de columnas que debe tener la matriz de devolución.
	private ObtenerAlturaHgt ohgt;
	int tipo;									// Tipo de interpolación.
	double paso;								// Distancia que hay de un punto a otro en el HGT completo en sexagesimales.
	
	/**
	 * Constructor de la clase InterpolaDatos.
	 * @param m Entra la matriz==hgt a interpolar.
	 * @param lat Latitud de las coordenadas de origen.
	 * @param lon Longitud de las coordenadas de origen.
	 * @param ohgt Objeto para recuperar los datos necesarios desde fuera de la clase.
	 * @param tipo Tipo de interpolación.
	 * @param huso Huso para la conversión de coordenadas.
	 * @param letra Letra para la conversión de coordenadas.
	 */
	public InterpolaDatos2(double[][] m, double lat, double lon, ObtenerAlturaHgt ohgt, int tipo, double huso, char letra) {
		
		matrizTemp = m;
		this.huso = huso;
		this.letra = letra;
		
		this.lat = lat;
		this.lon = lon;
		this.ohgt = ohgt;
		this.tipo = tipo;

		// 3600/4320000 = 1/1200 degree (3 arc-seconds), the spacing between neighbouring samples
		// of the input grid.
		paso = 3600.0D/4320000.0D;
		
		// With 1201 rows or columns, the far edge lies exactly one degree from lat or lon.
		lat2 = lat + (paso*(matrizTemp.length-1));
		lon2 = lon + (paso*(matrizTemp[0].length-1)); 
		
		c = new Conversor();
		
	}
	
	public double[][] interpolaMatriz() {
		
		filasMatriz = matrizTemp.length;
		columnasMatriz = matrizTemp[0].length;
		
		resColumnas = new double[filasMatriz];

		calculaResolucion();

		// The row count is kept and only the column count changes. That count comes from
		// calculaResolucion, which must run first.
		matrizInterpolada = new double[filasMatriz][(int)nuevasColumnas];
		
		// Prefill with -9999 so cells the loop never reaches stay marked as no data.
		for (int i = 0; i < matrizInterpolada.length; i++) {
			for (int j = 0; j < matrizInterpolada[0].length; j++) {
				matrizInterpolada[i][j] = -9999;
			}
		}
		
		double interp;
		boolean nulo;
		boolean primero;
		boolean especial;
		
		boolean siguienteEsp = false;
		
		int nEspeciales;
		int pos; // Posición en fila del HGT.
		
		double punto;					// Punto de interpolación.
		
		for (int i = 0; i < matrizTemp.length; i++) {
			
			nulo = false;
			primero = true;
			nEspeciales = 0;
			siguienteEsp = false;
			
			// j starts at 1 so that punto is never zero; the output cell is j-1.
			for (int j = 1; j < nuevasColumnas+1; j++) {
				
				// res[0] is the first multiple of resFilas at or past punto, and res[1] is its
				// index, used as the source column.
				res = devuelveLimite((j+nEspeciales)*resColumnas[i], resFilas);
				
				// A point is special when that multiple lies more than one column width past
				// punto, so three source cells surround it. Each special point bumps nEspeciales,
				// which shifts every later punto and pos one source column further along.
				if (res[0]-((j+nEspeciales)*resColumnas[i]) > resColumnas[i]) {
					especial = true;
				} else {
					especial = false;
				}
				
				punto = ((j+nEspeciales)*resColumnas[i]);
				pos = (int)(res[1]+nEspeciales);
								
				// Reading past the row end throws here, and the catch turns it into -9999 rather
				// than ending the row.
				try {
					if (especial) {
						// Rellenamos los puntos especiales.
						
						if (matrizTemp[i][pos-1] == -9999 && matrizTemp[i][pos] == -9999 && matrizTemp[i][pos+1] == -9999) {
														
							interp = -9999;
							
						} else if (matrizTemp[i][pos-1] == -9999 && matrizTemp[i][pos] == -9999 && matrizTemp[i][pos+1] != -9999) {
							
							interp = matrizTemp[i][pos+1];
						
						} else if (matrizTemp[i][pos-1] == -9999 && matrizTemp[i][pos] != -9999 && matrizTemp[i][pos+1] == -9999) {
							
							interp = matrizTemp[i][pos];
						
						} else if (matrizTemp[i][pos-1] != -9999 && matrizTemp[i][pos] == -9999 && matrizTemp[i][pos+1] == -9999) {
							
							interp = matrizTemp[i][pos-1];
							
						} else if (matrizTemp[i][pos-1] != -9999 && matrizTemp[i][pos] != -9999 && matrizTemp[i][pos+1] == -9999) {
							
							interp = (matrizTemp[i][pos-1]+matrizTemp[i][pos])/2;
							
						} else if (matrizTemp[i][pos-1] != -9999 && matrizTemp[i][pos] == -9999 && matrizTemp[i][pos+1] != -9999) {
							
							interp = -9999;
							
						} else if (matrizTemp[i][pos-1] == -9999 && matrizTemp[i][pos] != -9999 && matrizTemp[i][pos+1] != -9999) {
							
							interp = (matrizTemp[i][pos]+matrizTemp[i][pos+1])/2;
							
						} else {
							
							// Los tres puntos tienen valor.
					
							interp = ((resColumnas[i]*matrizTemp[i][pos])+((res[0]-(resColumnas[i]+punto))*matrizTemp[i][pos+1])+((punto-(res[0]-resFilas))*matrizTemp[i][pos-1]))/resFilas;
							
						}
						
						// Aumentamos el nº de puntos especiales existente para evitar desmadres.
						nEspeciales++;
						
					} else {
					
						// Interpolamos entre los dos puntos vecinos.
						
						// Si alguno de ellos vale -9999 se toma el valor del otro.
						
						if (matrizTemp[i][pos-1] == -9999 && matrizTemp[i][pos] == -9999) {
							
							interp = -9999;
							
						} else if (matrizTemp[i][pos-1] != -9999 && matrizTemp[i][pos] == -9999) {
							
							interp = matrizTemp[i][pos-1];
							
						} else if (matrizTemp[i][pos-1] == -9999 && matrizTemp[i][pos] != -9999) {
							
							interp = matrizTemp[i][pos];
							
						} else {
							
							// Caso general.
													
							interp = (((res[0]-punto)*matrizTemp[i][pos])+((resFilas-(res[0]-punto))*matrizTemp[i][pos-1]))/resFilas;
							
						}
						
					}
			
					// Set only after the first overflow hit a special point; it blanks the next
					// cell written in the same row.
					if (siguienteEsp) {
						matrizInterpolada[i][j-1] = -9999;
						siguienteEsp = false;
					} else {
						matrizInterpolada[i][j-1] = interp;
					}

				} catch (IndexOutOfBoundsException e) {
					// Cuando nos sobrepasamos del final de la fila llegaremos a este punto.
					nulo = true;
					matrizInterpolada[i][j-1] = -9999;
				}
				
				// Only the first overflow in a row gets the row's last source value; later ones
				// stay -9999.
				if (nulo && primero) {
					
					// Cuando nos sobrepasamos ocurrirá el exceso por primera vez.
					// Se rellena una celdilla de la matriz con el último valor de la fila.
					// El resto hasta llegar al final de la fila quedan a -9999.
					
					if (especial) {
						matrizInterpolada[i][j-1] = matrizTemp[i][matrizTemp[i].length-1];
						siguienteEsp = true;
					} else {
						matrizInterpolada[i][j-1] = matrizTemp[i][matrizTemp[i].length-1];
					}

					primero = false;
					
				}
				
				// Diagnostic only; the value is left as it is.
				if (matrizInterpolada[i][j-1] < 0 && matrizInterpolada[i][j-1] != -9999) {
					System.out.println("Valor < 0: "+matrizInterpolada[i][j-1]);
				}

			}
			
		}
		
		return matrizInterpolada;
		
	}
	
	/**
	 * Fills resFilas, resColumnas and nuevasColumnas, which interpolaMatriz reads afterwards.
	 */
	public void calculaResolucion() {
		
		double lontemp = lon;
			
		// Calcularemos la resolución media.
		for (int i = 0; i < columnasMatriz; i++) {
			
			// Index 0 of the converted result is used as the north-south measure, and index 1
			// (below) as the east-west one.
			resultado = c.deg2utm(lat, lontemp, huso, letra);
			resultado2 = c.deg2utm(lat2, lontemp, huso, letra);
			altura = (resultado2[0]-resultado[0]);
			// suma is a field and is not cleared here, so the average assumes a single call per
			// instance.
			suma += altura/filasMatriz;

			lontemp += paso;
			
		}
		
		resFilas = suma/columnasMatriz;
		
		ohgt.setResolucionFilas(resFilas);
		
		System.out.println("Resolución media: "+resFilas);
		
		double lat2temp = lat2;
		double anchuraAnterior = 0, anchura0 = 0, anchuraFinal = 0;
		
		System.out.println("lat2temp: "+lat2temp);
		System.out.println("longitud: "+lon);
		System.out.println("longitud2: "+lon2);
		
		// Calcula la anchura de cada fila y la resolución de cada columna.
		for (int i = 0; i < filasMatriz; i++) {
			
			resultado = c.deg2utm(lat2temp, lon, huso, letra);
			resultado2 = c.deg2utm(lat2temp, lon2, huso, letra);
			
			if (i != 0) {
				anchuraAnterior = anchura;
			}
			
			anchura = (resultado2[1]-resultado[1]);
			anchura = Math.abs(anchura);
			
			// Guardaremos la anchura de la primera fila, que es la más al norte.
			
			if (i == 0) {
				anchura0 = anchura;
			}
			
			if (i != 0) {
				// Si la anchura crece respecto a la fila anterior (más al norte), estamos en el hemisferio norte.
				if (anchura > anchuraAnterior) {
					// Overwritten every row, so only the two southernmost rows decide. With a
					// single row it stays false.
					hemisNorte = true;
				} else {
					hemisNorte = false;
				}
			}
			
			// Metres per source column in this row.
			resColumnas[i] = anchura/columnasMatriz;
			
			// Guardaremos la anchura de la última fila, la más al sur.
			
			if (i == filasMatriz-1) {
				anchuraFinal = anchura;
			}
			
			// Moves south one sample per row, so row 0 is the northern edge at lat2.
			lat2temp -= paso;
			
		}
		
		// Vemos las nuevas columnas según el caso, norte o sur:
		if (hemisNorte) {
			// The output must hold the widest row: the southern one in the north, the northern one
			// otherwise. For example, 90000 m / 92.5 m = 972.97, giving 973 columns.
			nuevasColumnas = Math.ceil(anchuraFinal/resFilas);
		} else {
			nuevasColumnas = Math.ceil(anchura0/resFilas);
		}
		
		System.out.println("Nuevas Columnas: "+nuevasColumnas);
		
	}
	
	/**
	 * Procedimiento para encontrar el primer hueco de una matriz de puntos no equiespaciados para saber dónde se encuentra.
	 * @param punto Punto a encontrar.
	 * @param resFilas Resolución de la matriz anterior.
	 * @return Devuelve en la primera posición dónde está el punto que buscamos y en la segunda dónde está en el array.
	 */
	public double[] devuelveLimite(double punto, double resFilas) {
		
		// Linear scan. For example, punto 250 with step 92.5 checks 0, 92.5, 185 and 277.5, and
		// returns {277.5, 3}. A punto at or below zero gives {0, 0}.
		double[] res = new double[2];
		boolean correcto = false;
		int posicion = 0;
		double paso = resFilas;
		
		// The step must be positive whenever punto is, or the loop never ends.
		while (!correcto) {
			if (posicion*paso<punto) {
				posicion++;
			} else {
				correcto = true;
				res[0] = posicion*paso;
				res[1] = posicion;
			}
		}

		return res;
		
	}
	
}

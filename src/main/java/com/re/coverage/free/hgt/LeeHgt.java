package com.re.coverage.free.hgt;

import com.re.coverage.free.general.Ruta;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Clase para leer los ficheros hgt.
 * 
 */

public class LeeHgt {
	
	/**
	 * Lee el fichero hgt completo.
	 * @param ficheroOriginal Nombre del fichero hgt a leer (sin ruta).
	 * @return Devuelve una matriz con todos los datos.
	 */
	
	public double[][] leeHgt(String ficheroOriginal) {
			
		// Fixed 1201 x 1201 grid. A file that can't be read whole throws IllegalStateException,
		// so no cell is left at 0 as if it were terrain.
		double[][] matriz = new double[1201][1201];
		DataInputStream entrada = null;
		
		try { 
			
			FileInputStream fileInput = new FileInputStream(Ruta.rutaHGT + ficheroOriginal);
			BufferedInputStream bufferedInput = new BufferedInputStream(fileInput);
			entrada = new DataInputStream(bufferedInput);
			
			short valor;
			
			for (int filas = 0; filas < 1201; filas++) {
				
				for(int columnas = 0; columnas < 1201; columnas++) {
					
					// readShort takes two bytes, high byte first, as a signed value.
					valor = entrada.readShort();
					
					// Tratamiento de la información
					
					if (valor == -32768) {
						// -32768 is the void marker in the file and becomes the -9999 no-data
						// value used elsewhere. Any other negative height is clamped to 0.
						valor = -9999;
					} else if (valor < 0 && valor != -9999) {
						valor = 0;
					}
					
					matriz[filas][columnas] = valor;
					
				}
			
			}
			
			entrada.close();
		
		} catch (Exception e) { 
			
			e.printStackTrace();
			throw new IllegalStateException("No se puede leer " + ficheroOriginal, e);
			
		} finally {
			try { if (entrada != null) entrada.close(); } catch (IOException e) {}
		}
		
		return matriz;
		
	}
	
	/**
	 * Keeps every saltoFila-th row and column, from the first; with 1201/saltoFila of each, the
	 * last ones read may fall outside and are left out. A file that can't be read whole throws
	 * IllegalStateException.
	 */
	public double[][] leeHgtSaltoFila(String ficheroOriginal, int saltoFila) {
		
		short valor;
		
		// saltoFila must be non-zero. This division sits outside the try, so zero throws
		// ArithmeticException to the caller.
		double[][] matriz = new double[1201/saltoFila][1201/saltoFila];
		DataInputStream entrada = null;
		
		try { 
			
			FileInputStream fileInput = new FileInputStream(Ruta.rutaHGT + ficheroOriginal);
			BufferedInputStream bufferedInput = new BufferedInputStream(fileInput);
			entrada = new DataInputStream(bufferedInput);

			for (int filas = 0; filas < 1201; filas++) {
				
				for(int columnas = 0; columnas < 1201; columnas++) {
					
					valor = entrada.readShort();
					
					// Tratamiento de la información
					
					if (valor == -32768) {
						valor = -9999;
					} else if (valor < 0 && valor != -9999) {
						valor = 0;
					}

					if (filas % saltoFila == 0 && columnas % saltoFila == 0
							&& filas / saltoFila < matriz.length && columnas / saltoFila < matriz[0].length)
						matriz[filas / saltoFila][columnas / saltoFila] = valor;
					
				}
			
			}
			
			entrada.close();
		
		} catch (Exception e) { 
			
			e.printStackTrace();
			throw new IllegalStateException("No se puede leer " + ficheroOriginal, e);
			
		} finally {
			try { if (entrada != null) entrada.close(); } catch (IOException e) {}
		}
		
		return matriz;
		
	}
	
	/**
	 * Permite leer el fichero hgt completo pasándole el nombre del fichero.
	 * @param ficheroOriginal Nombre del fichero (sin ruta).
	 * @return Devuelve una matriz (1201x1201) con todos los datos (en metros).
	 */
	public double[][] leeHgtCompleto(String ficheroOriginal) {
		
		byte[] bufA = new byte[1];
		byte[] bufB = new byte[1];
		
		double valor;
		int resA, resB;
		
		double[][] matriz = new double[1201][1201];
		
		try { 
			
			FileInputStream fileInput = new FileInputStream(Ruta.rutaHGT + ficheroOriginal);
			BufferedInputStream bufferedInput = new BufferedInputStream(fileInput);
			DataInputStream entrada = new DataInputStream(bufferedInput);

			for (int filas = 0; filas < 1201; filas++) {
				
				for(int columnas = 0; columnas < 1201; columnas++) {
					
					// Bytes come one at a time straight from the buffered stream; entrada is used
					// only to close it.
					bufferedInput.read(bufA);
					bufferedInput.read(bufB);
					
					// resA is the high byte, kept signed so the height keeps its sign; resB is the
					// low byte.
					resA = bufA[0];
					resB = bufB[0];
					
					// High byte -128 with low byte 0 is -32768, the void marker.
					if (resA == -128 && resB == 0) {
						valor = -9999;
					} else {
						if (bufB[0] == -128) {
							// Gives the same result as the general branch below: -128 plus 256 is
							// 128 as an unsigned low byte.
							valor = resB + (resA*256) + 256;
						} else {
							// For example, bytes 0x01 and 0xF4 are read as 1 and -12. Then -12 +
							// 256 = 244, and 244 + 1*256 = 500.
							if (bufB[0] < 0) {
								// El byte bajo es sin signo.
								resB = resB+256;
								valor = resB+(resA*256);
							} else {
								valor = resB+(resA*256);
							}
						}
					}
					
					// Tratamiento de la información
					
					if (valor == -32768) {
						valor = -9999;
					} else if (valor < 0 && valor != -9999) {
						valor = 0;
					}
					
					matriz[filas][columnas] = valor;
					
				}
				
			}
			
			entrada.close();
		
		} catch (Exception e) { 
			
			e.printStackTrace();
			
		}
		
		return matriz;
		
	}
	
	/**
	 * Lee un trozo del fichero hgt.
	 * @param ficheroOriginal Nombre del fichero (no la ruta).
	 * @param filaInicio Fila inicial para recortar.
	 * @param filaFin Fila final para recortar.
	 * @param colInicio Columna inicial para recortar.
	 * @param colFin Columna final para recortar.
	 * @return Devuelve una matriz con el trozo leído.
	 */
	public double[][] leeHgt(String ficheroOriginal, int filaInicio, int filaFin, int colInicio, int colFin) {
		
		byte[] bufA = new byte[1];
		byte[] bufB = new byte[1];
		
		int resA, resB;
		int valor;
		
		int[] dimensiones = new int[2];
		// filaFin and colFin are exclusive, so rows 100 to 300 give 200 rows.
		dimensiones[0] = filaFin-filaInicio;
		dimensiones[1] = colFin-colInicio;
		
		double[][] matriz = new double[dimensiones[0]][dimensiones[1]];
		
		try { 
			
			String ruta = Ruta.rutaHGT+ficheroOriginal;
			FileInputStream fileInput = new FileInputStream(ruta);
			BufferedInputStream bufferedInput = new BufferedInputStream(fileInput);
			
			int filaMatriz = 0, colMatriz = 0;
			
			for (int filas = 0; filas < 1201; filas++) {
				
				// columnas counts bytes, two per sample, so columnas/2 is the sample column. The
				// whole file is read even after the crop is complete.
				for(int columnas = 0; columnas < 1201*2; columnas += 2) {
					
					// Cada dato ocupa dos bytes.
					
					bufferedInput.read(bufA);
					bufferedInput.read(bufB);
					
					if (filas >= filaInicio && filas < filaFin && columnas/2 >= colInicio && columnas/2 < colFin) {
						
						resA = bufA[0];
						resB = bufB[0];
						
						if (resA == -128 && resB == 0) {
							valor = -9999;
						} else {
							if (bufB[0] == -128) {
								valor = resA*256+resB+256;
							} else {
								if (bufB[0] < 0) {
									// El byte bajo es sin signo.
									resB = resB+256;
									valor = resB+(resA*256);
								} else {
									valor = resB+(resA*256);
								}
							}
						}
						
						// Unlike leeHgt(String), this keeps negative heights other than the void
						// marker as they are.
						matriz[filaMatriz][colMatriz] = valor;
						
						// Cells arrive in row-major order, so the write position wraps to a new
						// row after colFin-colInicio cells.
						if (++colMatriz == dimensiones[1]) {
							colMatriz = 0;
							filaMatriz++;
						}
				
					}
					
				}
				
			}
			
			bufferedInput.close();
		
		} catch (Exception e) { 
			
			e.printStackTrace();
			
		}
		
		return matriz;
		
	}
	
	/**
	 * Devuelve el dato de una celda concreta del hgt.
	 * @param ficheroOriginal Nombre del fichero.
	 * @param filaInicio Fila donde está el dato.
	 * @param colInicio Columna donde está el dato.
	 * @return Devuelve el valor.
	 */
	public double leeHgt(String ficheroOriginal, int filaInicio, int colInicio) {
		
		int[] dimensiones = new int[2];
		dimensiones[0] = 1;
		dimensiones[1] = 1;
		
		byte[] bufA = new byte[1];
		byte[] bufB = new byte[1];
		
		double valor = 0;
		int resA, resB;
		
		// Inicializamos la matriz.
		double[][] dato = new double[dimensiones[0]][dimensiones[1]];
		
		try {

			String ruta = Ruta.rutaHGT + ficheroOriginal;
			FileInputStream fileInput = new FileInputStream(ruta);
			BufferedInputStream bufferedInput = new BufferedInputStream(fileInput);
			
			for (int filas = 0; filas < 1201; filas++) {
				
				for(int columnas = 0; columnas < 1201*2; columnas += 2) {
									
					bufferedInput.read(bufA);
					bufferedInput.read(bufB);
					
					if (filas == filaInicio && columnas/2 == colInicio) {
											
						resA = bufA[0];
						resB = bufB[0];
												
						if (resA == -128 && resB == 0) {
							valor = -9999;
						} else {
							if (bufB[0] == -128) {
								valor = resB + (resA*256) + 256;
							} else {
								if (bufB[0] < 0) {
									// El byte bajo es sin signo.
									resB = resB+256;
									valor = resB+(resA*256);
								} else {
									valor = resB+(resA*256);
								}
							}
						}
						
						dato[0][0] = valor;
						
						// Leaves only the column loop; the remaining rows are still read.
						break;
						
					}
					
				}
				
			}
			
			bufferedInput.close();
		
		} catch (Exception e) { 
			
			e.printStackTrace();
			
		}
		
		// Stays 0 when the cell lies outside the grid or the file can't be read.
		return dato[0][0];
		
	}
	
}

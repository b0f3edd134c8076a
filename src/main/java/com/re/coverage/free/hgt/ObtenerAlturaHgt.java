/*
 * Builds an elevation grid around a point from one, two or four HGT tiles and writes it to a map
 * folder. obtenerMatrizAlturas asks CalculaHgtNecesarios which tiles cover the radius, counts them
 * and picks a branch. A single tile is read, cropped, thinned by saltoFila, interpolated, rotated
 * and written. Two or four tiles are each read and cropped by obtenerMatrizHGT, then stacked by
 * rows and/or joined by columns before the same interpolate, rotate and write steps. Fields carry
 * state between these steps, and collaborators are handed this, whose public setters are the only
 * writers of xllDesp and yllDesp.
 */
package com.re.coverage.free.hgt;

import android.util.Log;

import com.re.coverage.free.general.Ruta;

import java.util.Arrays;

public class ObtenerAlturaHgt {
	private Conversor c;
	/**
	 * resolucionFilas is the cell size in metres: it starts from the fixed per-cell constant and
	 * is multiplied by saltoFila once the grid is thinned; the _UTM corners are the grid's
	 * lower-left corner after the half-cell shift.
	 */
	private double resolucionFilas, xllCorner_UTM, yllCorner_UTM, huso;
	private double xllCorner_G, yllCorner_G;
	/**
	 * xllDesp and yllDesp are cell offsets that are never assigned in this class except through
	 * their setters; ColumnasValidas and filasValidas hold the counts from the latest
	 * obtenerMatrizHGT call only.
	 */
	private int xllDesp, yllDesp, ColumnasValidas, filasValidas;
	private double[][] matrizAlturas;
	private ParametrosHgt pHgt;
	private char letra;
	private String nombreMapa;
	/**
	 * Step between kept rows and columns, chosen from the radius; it is public and is read by
	 * getMatrizSalto, obtenerMatrizHGT and the east-west corner shift.
	 */
	public int saltoFila;

	/**
	 * nombreMapa is only used as the subfolder under Ruta.rutaMapas that the finished grid is
	 * written to.
	 */
	public ObtenerAlturaHgt(String nombreMapa) {
		super();
		c = new Conversor();
		this.nombreMapa = nombreMapa;
	}

	/**
	 * Returns the final grid. If the tile count is not 1, 2 or 4, or the single tile fails the
	 * download check, matrizAlturas keeps its earlier value, which is null on a new instance.
	 */
	public double[][] obtenerMatrizAlturas(double latitud, double longitud,
			double radio) {
		int nFicheros = 0;
		// The converted result is discarded; the call is made so that getHuso and getLetra then
		// return the zone of the query point, which later conversions receive explicitly.
		c.deg2utm(latitud, longitud);
		huso = c.getHuso();
		letra = c.getLetra();
		pHgt = new ParametrosHgt();
		CalculaHgtNecesarios calcHgt = new CalculaHgtNecesarios(huso, letra);
		// radio is taken in kilometres here and passed on in metres, so a radio of 12 becomes
		// 12000.
		String[] hgtNecesarios = calcHgt.determinaHgt(latitud, longitud, radio*1000);
		// Set before any branch because getMatrizSalto, obtenerMatrizHGT and the cell-size scaling
		// all read this field.
		saltoFila = getSaltoFila(radio);
		System.out.println("SaltoFila=" + saltoFila);
		if (hgtNecesarios != null) {
			// Only non-null entries are counted, but the branches below read fixed positions, so
			// the needed names are expected at the front of the array.
			for (int i = 0; i < hgtNecesarios.length; i++) {
				if (hgtNecesarios[i] != null) {
					nFicheros++;
				}
			}
		}
		
		if(nFicheros==1){
			System.out.println("Solo un ficherooooo");
			String hgtNecesario=hgtNecesarios[0];
			if (new GestionaHgt().compruebaDescarga(hgtNecesario)) {
				// Leemos la matriz del hgt
				LeeHgt leer = new LeeHgt();
				String nombreFichero=hgtNecesario+".hgt";
				matrizAlturas = leer
						.leeHgt(nombreFichero);

				// Obtenemos la resolucion en metros del hgt
				double resolucionFilas_G = 0.0008326394671107411;
				// Base cell size in metres, before thinning.
				resolucionFilas = 111133 * resolucionFilas_G;

				// Esquinas del hgt a partir de su nombre
				pHgt.setNombreHgt(hgtNecesario);
				// The degree corner is the floor of the query point, while the tile's own
				// south-west corner, parsed from its name, goes to the cropper.
				yllCorner_G = Math.floor(latitud);
				xllCorner_G = Math.floor(longitud);
				double[] esquinas = obtenerEsquinaSurOeste(pHgt);

				// Obtenemos la matriz de alturas recortada a las dimensiones
				// deseadas
				RecortaMatriz recorta = new RecortaMatriz(huso, letra);
				// this is passed in so the cropper can reach the public setters; xllDesp and
				// yllDesp are read further down, so they must be set by then.
				matrizAlturas =recorta.recorta(matrizAlturas, esquinas, latitud, longitud, radio*1000, this);

				// Matriz de salto
				matrizAlturas = getMatrizSalto(matrizAlturas, saltoFila);
				// Interpolado
				InterpolaDatos2 id = new InterpolaDatos2(matrizAlturas, yllCorner_G, xllCorner_G, this, 0, huso, letra);
				
				matrizAlturas = id.interpolaMatriz(); 
				
				// Scaling happens only after interpolation and before giraHgt, so the rotation
				// gets the cell size of the thinned grid.
				resolucionFilas = resolucionFilas * saltoFila;
				TransformaHgt2 thgt2 = new TransformaHgt2(this, huso, letra);
				matrizAlturas = thgt2.giraHgt(matrizAlturas, yllCorner_G, xllCorner_G, resolucionFilas, 0);

				double[] utm = c.deg2utm(yllCorner_G, xllCorner_G, huso,
						letra);

				// Compensamos el error por truncamiento
				System.out.println("Desplazamiento del xllcorner: "
						+ xllDesp);
				// Shifts the corner back by the crop offset in cells; with utm[1]=500000,
				// xllDesp=10 and a cell of 90 m this gives 499100, and the half-cell step below
				// moves it to 499145.
				double xllcorner = utm[1] - (xllDesp * resolucionFilas);
				xllcorner = Math.round(xllcorner);
				System.out.println("Desplazamiento del yllcorner: "
						+ yllDesp);

				double yllcorner = utm[0] - (yllDesp * resolucionFilas);
				yllcorner = Math.round(yllcorner);

				// Corregimos desplazamiento por posicionamiento en el centro
				// del
				// pixel

				xllcorner = xllcorner + (0.5 * resolucionFilas);
				yllcorner = yllcorner + (0.5 * resolucionFilas);

				// Stored so getXllCornerUTM and getYllCornerUTM report the same corner that is
				// written to the file.
				yllCorner_UTM = yllcorner;
				xllCorner_UTM = xllcorner;

				// Regeneramos el xllcorner y yllcorner en grados sexageimales
				double[] deg = c.utm2deg(xllcorner, yllcorner, huso, letra);
				yllCorner_G = deg[0];
				xllCorner_G = deg[1];

				// Escribimos el mapa con yllcorner, xllcorner y resolucion
				// (cellsize)
				EscribeFicheroAlturas escribe = new EscribeFicheroAlturas();

				escribe.escribe(matrizAlturas, xllcorner, yllcorner,
						resolucionFilas,Ruta.rutaMapas+nombreMapa+"/");
			}
		}else if (nFicheros==2){
			System.out.println("Se necesitan " + nFicheros + " ficheros");
			// Only returns 1 or 2, so one of the two assembly calls always runs before
			// interpolation.
			int tipo=getTipoEnsambl(hgtNecesarios);
			if(tipo==1){
				//ensamblar Norte-Sur
				matrizAlturas=obtenerMatrizEnsambladaNorteSur(hgtNecesarios,latitud,longitud,radio,tipo);
				
			}else if(tipo==2){
				//ensamblar Este-Oeste
				matrizAlturas=obtenerMatrizEnsambladaEsteOeste(hgtNecesarios,latitud,longitud,radio,tipo);
			}
			
			// Interpolado
			InterpolaDatos2 id = new InterpolaDatos2(matrizAlturas, yllCorner_G, xllCorner_G, this, 0, huso, letra);
			
			matrizAlturas = id.interpolaMatriz(); 
			
			resolucionFilas = resolucionFilas * saltoFila;
			
			TransformaHgt2 thgt2 = new TransformaHgt2(this, huso, letra);
			matrizAlturas = thgt2.giraHgt(matrizAlturas, yllCorner_G, xllCorner_G, resolucionFilas, 0);
			
			EscribeFicheroAlturas escribe = new EscribeFicheroAlturas();
			// The corners come from the fields last written by the assembly, which hold the corner
			// of the last tile read, the southern or western one.
			escribe.escribe(matrizAlturas, xllCorner_UTM , yllCorner_UTM, resolucionFilas,Ruta.rutaMapas+nombreMapa+"/");
		}else if(nFicheros==4){
			System.out.println("Se necesitan 4 ficheros");
			int tipo=3;
			// Tipo 3 makes obtenerMatrizHGT count both valid rows and valid columns for each tile.
			matrizAlturas=obtenerMatrizEnsambladaNorteSurEsteOeste(hgtNecesarios,latitud,longitud,radio,tipo);
			InterpolaDatos2 id = new InterpolaDatos2(matrizAlturas, yllCorner_G, xllCorner_G, this, 0, huso, letra);
			
			matrizAlturas = id.interpolaMatriz(); 
			
			resolucionFilas = resolucionFilas * saltoFila;
			Log.e("resolucion",""+resolucionFilas);
			TransformaHgt2 thgt2 = new TransformaHgt2(this, huso, letra);
			matrizAlturas = thgt2.giraHgt(matrizAlturas, yllCorner_G, xllCorner_G, resolucionFilas, 0);
			
			EscribeFicheroAlturas escribe = new EscribeFicheroAlturas();
			escribe.escribe(matrizAlturas, xllCorner_UTM , yllCorner_UTM, resolucionFilas,Ruta.rutaMapas+nombreMapa+"/");
		}else {
			System.out.println("No se puede calcular la matriz de alturas");
		}
	

		return matrizAlturas;
	}

	/**
	 * Keeps every salto-th row and column, starting at index 0. With 9 rows and salto 2 it
	 * allocates 5 rows and fills them from input rows 0, 2, 4, 6 and 8. The input must be
	 * rectangular and non-empty, because the width comes from row 0.
	 */
	private double[][] getMatrizSalto(double[][] matrizEntrada, int salto) {
		double[][] matrizAux;
		matrizAux = new double[matrizEntrada.length / salto + 1][matrizEntrada[0].length / salto + 1];
		int i,j;
		
		int fila=0, columna=0;
		for(i=0;i<matrizEntrada.length;i+=salto){
			for(j=0;j<matrizEntrada[i].length;j+=salto){
				matrizAux[fila][columna]=matrizEntrada[i][j];
				columna++;
			}
			columna=0;
			fila++;
		}
		return matrizAux;
	}


	/**
	 * radio in kilometres maps to a step: up to 10 gives 1, up to 25 gives 2, up to 40 gives 3,
	 * and anything larger gives 4; for example 30 gives 3.
	 */
	private int getSaltoFila(double radio) {
		int saltoFila;
		if (radio <= 10) {
			saltoFila = 1;
		} else if (radio <= 25) {
			saltoFila = 2;

		} else if (radio <= 40) {
			saltoFila = 3;
		} else {
			saltoFila = 4;
		}
		return saltoFila;
	}

	/**
	 * Stacks the north and south tiles of each side by valid row count, then joins west and east
	 * by valid column count. Matrix cells that fall outside a source row are caught as exceptions
	 * and filled with -9999.0.
	 */
	private double[][] obtenerMatrizEnsambladaNorteSurEsteOeste(String[] hgtNecesarios, double latitud, double longitud,
			double radio, int tipo) {
		double[][] matrizEste;
		int[] dimEste=new int[2];
		double[][] matrizOeste;
		int[] dimOeste=new int[2];
		
		String[] ss = ordenarFicheros(hgtNecesarios,latitud, longitud);
		double[][] matrizNoreste=obtenerMatrizHGT(ss[0], latitud, longitud, radio, tipo);
		// Each obtenerMatrizHGT call overwrites the count fields, so they are copied right after
		// the call that set them; reading them later would give the last tile's counts.
		int columnasValidas_Noreste=this.ColumnasValidas;
		int filasValidas_Noreste=this.filasValidas;
		double[][] matrizSureste=obtenerMatrizHGT(ss[1], latitud, longitud, radio, tipo);
		int filasValidas_Sureste=this.filasValidas;
		double[][] matrizNoroeste=obtenerMatrizHGT(ss[2], latitud, longitud, radio, tipo);
		int columnasValidas_Noroeste=this.ColumnasValidas;
		int filasValidas_Noroeste=this.filasValidas;
		double[][] matrizSuroeste=obtenerMatrizHGT(ss[3], latitud, longitud, radio, tipo);
		int filasValidas_Suroeste=this.filasValidas;
		
		
		
		dimEste[0]=filasValidas_Noreste+filasValidas_Sureste;
		dimEste[1]=matrizNoreste[0].length;
		matrizEste=new double[dimEste[0]][dimEste[1]];
		
		dimOeste[0]=filasValidas_Noroeste+filasValidas_Suroeste;
		dimOeste[1]=matrizNoroeste[0].length;
		matrizOeste=new double[dimOeste[0]][dimOeste[1]];
		
		int i,j,k=0;
		for(i=0;i<matrizEste.length;i++){
			
			if(i<filasValidas_Noreste){
				// The row array is shared rather than copied, so matrizEste and matrizNoreste
				// point to the same rows.
				matrizEste[i]=matrizNoreste[i];
				
			}else{
				matrizEste[i]=matrizSureste[k];
				k++;
			}
		}
		
		k=0;
		for(i=0;i<matrizOeste.length;i++){
			if(i<filasValidas_Noroeste){
				matrizOeste[i]=matrizNoroeste[i];
				
			}else{
				matrizOeste[i]=matrizSuroeste[k];
				k++;
			}
		}
		int[] dimMatriz=new int[2];
		dimMatriz[0]=matrizEste.length;
		dimMatriz[1]=columnasValidas_Noreste+columnasValidas_Noroeste;
		
		double[][] matriz=new double[dimMatriz[0]][dimMatriz[1]];
		k=0;
		for(i=0;i<matriz.length;i++){
			for(j=0;j<matriz[0].length;j++){
				// Columns below the western valid count come from the west side at the same index.
				// k resets to 0 on every west cell, so the first east column reads east index 0.
				if(j>=columnasValidas_Noroeste){
					try {
						matriz[i][j]=matrizEste[i][k];
						k++;
					} catch (Exception e) {
						matriz[i][j]=-9999.0;
						k++;
					}
					
				}else{
					try {
						matriz[i][j]=matrizOeste[i][j];
						k=0;
					} catch (Exception e) {
						matriz[i][j]=-9999.0;
						k=0;
					}
				}
				
			}
		}
		
		// The UTM corner fields were last set by the south-west tile, so the degree corner is
		// rebuilt from that tile.
		double[] deg=c.utm2deg(this.xllCorner_UTM, this.yllCorner_UTM, this.huso, this.letra);
		this.yllCorner_G=deg[0];
		this.xllCorner_G=deg[1];
		return matriz;
	}

	/**
	 * Sorts the caller's array in place and then picks by hemisphere. For positive latitude and
	 * longitude, N40E003, N40E004, N41E003, N41E004 sort as south-west, south-east, north-west,
	 * north-east. Returns the names in the order NE, SE, NW, SW.
	 */
	private String[] ordenarFicheros(String[] hgtNecesarios, double latitud, double longitud) {
		String noreste,sureste,noroeste,suroeste;
		String[] ficherosOrdenados;
		Arrays.sort(hgtNecesarios);
		if(latitud>=0){
			if(longitud>=0){
				noreste=hgtNecesarios[3];
				sureste=hgtNecesarios[1];
				noroeste=hgtNecesarios[2];
				suroeste=hgtNecesarios[0];
			}else{
				noreste=hgtNecesarios[2];
				sureste=hgtNecesarios[0];
				noroeste=hgtNecesarios[3];
				suroeste=hgtNecesarios[1];
			}
		}else{
			if(longitud>=0){
				noreste=hgtNecesarios[1];
				sureste=hgtNecesarios[3];
				noroeste=hgtNecesarios[0];
				suroeste=hgtNecesarios[2];
			}else{
				// In the south-west hemisphere, S01W001 sorts first and is both the most northern
				// and the most eastern.
				noreste=hgtNecesarios[0];
				sureste=hgtNecesarios[2];
				noroeste=hgtNecesarios[1];
				suroeste=hgtNecesarios[3];
			}
		}
		ficherosOrdenados=new String[]{noreste,sureste,noroeste,suroeste};
		return ficherosOrdenados;
	}

	private double[][] obtenerMatrizEnsambladaNorteSur(String[] hgtNecesarios, double latitud, double longitud,
			double radio, int tipo) {
		
		double[][] matrizEnsam ;
		int[] dimensiones=new int[2];
		// The north tile is read first and the south tile last, so the corner fields end up
		// holding the south tile's corner.
		String[] ss = ordenarFicherosNorteSur(hgtNecesarios,latitud, longitud);
		double[][] matrizNorte=obtenerMatrizHGT(ss[0], latitud, longitud, radio, tipo);
		int filasValidasNorte=this.filasValidas;
		double[][] matrizSur=obtenerMatrizHGT(ss[1], latitud, longitud, radio, tipo);
		int filasValidasSur=this.filasValidas;
		
		
		
		dimensiones[0]=filasValidasNorte+filasValidasSur;
		dimensiones[1]=matrizNorte[0].length;
		matrizEnsam=new double[dimensiones[0]][dimensiones[1]];
		
		int i,k=0;
		for(i=0;i<matrizEnsam.length;i++){		
			if(i<filasValidasNorte){
				matrizEnsam[i]=matrizNorte[i];
			}else{
				matrizEnsam[i]=matrizSur[k];
				k++;
			}
		}
		double[] deg=c.utm2deg(this.xllCorner_UTM, this.yllCorner_UTM, this.huso, this.letra);
		this.yllCorner_G=deg[0];
		this.xllCorner_G=deg[1];
		return matrizEnsam;
		
	}

	/**
	 * With a north latitude the larger number is further north (N41 after N40); with a south
	 * latitude the smaller one is (S01 before S02).
	 */
	private String[] ordenarFicherosNorteSur(String[] hgtNecesarios, double latitud, double longitud) {
		String norte,sur;
		String[] ficherosOrdenados;
		Arrays.sort(hgtNecesarios);
		if(latitud>=0){
			norte=hgtNecesarios[1];
			sur=hgtNecesarios[0];
		}else{
			norte=hgtNecesarios[0];
			sur=hgtNecesarios[1];
		}
		ficherosOrdenados=new String[]{norte,sur};
		return ficherosOrdenados;
	}

	/**
	 * West columns are copied directly; east columns past the array end become -9999.0. Afterwards
	 * the corner moves back half a cell of the unthinned size, because resolucionFilas already
	 * includes saltoFila at this point.
	 */
	private double[][] obtenerMatrizEnsambladaEsteOeste(String[] hgtNecesarios, double latitud, double longitud, 
			double radio, int tipo) {
		
		double[][] matrizEnsam;
		int[] dimensiones=new int[2];
		
		String[] ss = ordenarFicheroEsteOeste(hgtNecesarios, latitud, longitud);
		double[][] matrizEste=obtenerMatrizHGT(ss[0], latitud, longitud, radio, tipo);
		int columnasValidasEste=this.ColumnasValidas;
		double[][] matrizOeste=obtenerMatrizHGT(ss[1], latitud, longitud, radio, tipo);
		int columnasValidasOeste=this.ColumnasValidas;
		
		dimensiones[0]=matrizEste.length;
		dimensiones[1]=columnasValidasEste+columnasValidasOeste;
		matrizEnsam=new double[matrizEste.length][columnasValidasEste+columnasValidasOeste];
		
		int i,j,k=0;
		
		for(i=0;i<matrizEnsam.length;i++){
			for(j=0;j<matrizEnsam[i].length;j++){
				if(j>=columnasValidasOeste){
					try {
						matrizEnsam[i][j]=matrizEste[i][k];
						k++;
					} catch (Exception e) {
						matrizEnsam[i][j]=-9999.0;
						k++;
					}
					
				}else{
					matrizEnsam[i][j]=matrizOeste[i][j];
					k=0;
				}
			}
		}
		this.xllCorner_UTM=this.xllCorner_UTM-0.5*(this.resolucionFilas/this.saltoFila);
		this.yllCorner_UTM=this.yllCorner_UTM-0.5*(this.resolucionFilas/this.saltoFila);
		double[] deg=c.utm2deg(this.xllCorner_UTM, this.yllCorner_UTM, this.huso, this.letra);
		this.yllCorner_G=deg[0];
		this.xllCorner_G=deg[1];
		return matrizEnsam;
	}

	/**
	 * East of Greenwich the larger number is further east (E004 after E003); west of it the
	 * smaller one is (W003 before W004).
	 */
	private String[] ordenarFicheroEsteOeste(String[] hgtNecesarios, double latitud, double longitud) {
		String este,oeste;
		String[] ficherosOrdenados;
		Arrays.sort(hgtNecesarios);
		if(longitud>=0){
			este=hgtNecesarios[1];
			oeste=hgtNecesarios[0];
				
		}else{
			este=hgtNecesarios[0];
			oeste=hgtNecesarios[1];
				
			
		}
		ficherosOrdenados=new String[]{este,oeste};
		return ficherosOrdenados;
	}

	/**
	 * Transposes the matrix so each column can be tested with arrayValido. The assembly uses the
	 * count as the number of leading columns to keep.
	 */
	private int getColumnasValidas(double[][] matrizEntrada) {
		int columnasValidas=0;
		int i,j;
		boolean columnaValida;
		int[] dimensiones;
		double[][] matrizTransp;
		dimensiones= new int[]{matrizEntrada[0].length, matrizEntrada.length};
		matrizTransp=new double[dimensiones[0]][dimensiones[1]];

		for(i=0;i<matrizTransp.length;i++){
			for(j=0;j<matrizTransp[i].length;j++){
				matrizTransp[i][j]=matrizEntrada[j][i];
			}
		}
		for(i=0;i<matrizTransp.length;i++){
			columnaValida=arrayValido(matrizTransp[i]);
			if(columnaValida){
				columnasValidas++;
			}
		}
		return columnasValidas;
	}

	/**
	 * The count is used by the assembly as the number of leading rows to keep from each tile.
	 */
	private int getFilasValidas(double[][] matrizEntrada) {
		int filasValidas=0;
		boolean filaValida;
		int i;
		for(i=0;i<matrizEntrada.length;i++){
			filaValida=arrayValido(matrizEntrada[i]);
			if(filaValida){
				filasValidas++;
			}
		}
		return filasValidas;
	}

	/**
	 * A row or column counts as valid if it holds any value other than 0 and -9999.0; an empty
	 * array counts as invalid.
	 */
	private boolean arrayValido(double[] array) {
		int i;
		boolean arrayValido=false;
		for(i=0;i<array.length;i++){
			 if(array[i]!=0 && array[i]!=-9999.0){
				 arrayValido=true;
				 break;
			 }else{
				 arrayValido=false;
			 }
		}
		return arrayValido;
	}

	/**
	 * Does the per-tile steps of the single-tile branch except interpolation and rotation. It
	 * overwrites resolucionFilas, all four corner fields and the count fields for the given tipo,
	 * so callers must read them before the next call.
	 */
	private double[][] obtenerMatrizHGT(String hgtNecesario, double latitud, double longitud, double radio, int tipo) {
		double[][] matriz = null;
		// Leemos la matriz del hgt
		LeeHgt leer = new LeeHgt();
		String nombreFichero = hgtNecesario + ".hgt";
		matriz = leer.leeHgt(nombreFichero);

		// Obtenemos la resolucion en metros del hgt
		double resolucionFilas_G = 0.0008326394671107411;
		resolucionFilas = 111133 * resolucionFilas_G;

		// Esquinas del hgt a partir de su nombre
		pHgt.setNombreHgt(hgtNecesario);
		yllCorner_G = Math.floor(latitud);
		xllCorner_G = Math.floor(longitud);
		double[] esquinas = obtenerEsquinaSurOeste(pHgt);

		// Obtenemos la matriz de alturas recortada a las dimensiones
		// deseadas
		RecortaMatriz recorta = new RecortaMatriz(huso, letra);
		matriz = recorta.recorta(matriz, esquinas, latitud, longitud, radio*1000, this);
		matriz = getMatrizSalto(matriz, this.saltoFila);
		// After this line the field already includes saltoFila, which the half-cell shift in
		// obtenerMatrizEnsambladaEsteOeste divides back out.
		resolucionFilas = resolucionFilas * this.saltoFila;
		double[] utm = c.deg2utm(yllCorner_G, xllCorner_G);

		// Compensamos el error por truncamiento
		System.out.println("Desplazamiento del xllcorner: " + xllDesp);

		double xllcorner = utm[1] - (xllDesp * resolucionFilas);
		xllcorner = Math.round(xllcorner);
		System.out.println("Desplazamiento del yllcorner: " + yllDesp);

		double yllcorner = utm[0] - (yllDesp * resolucionFilas);
		yllcorner = Math.round(yllcorner);

		// Corregimos desplazamiento por posicionamiento en el centro del
		// pixel

		xllcorner = xllcorner + (0.5 * resolucionFilas);
		yllcorner = yllcorner + (0.5 * resolucionFilas);

		this.yllCorner_UTM = yllcorner;
		this.xllCorner_UTM = xllcorner;

		
		
		if (tipo == 1) {
			// contamos las filas validas
			this.filasValidas = this.getFilasValidas(matriz);
		} else if (tipo == 2) {
			// contamos las columnas validas
			this.ColumnasValidas = this.getColumnasValidas(matriz);
		} else if (tipo == 3) {
			// contamos las filas validas
			this.filasValidas = this.getFilasValidas(matriz);
			// contamos las columnas validas
			this.ColumnasValidas = this.getColumnasValidas(matriz);
		}
		// Regeneramos el xllcorner y yllcorner en grados sexageimales
		double[] deg = c.utm2deg(xllcorner, yllcorner, c.getHuso(),
				c.getLetra());
		yllCorner_G = deg[0];
		xllCorner_G = deg[1];

	
		return matriz;
	}

	/**
	 * Takes the prefix before the longitude letter, for example N40 from N40W004. A second name
	 * with the same prefix lies in the same latitude band, so the pair is joined east-west (tipo
	 * 2). If the first name has neither W nor E, the prefix is empty, every name matches it, and
	 * tipo 2 is returned.
	 */
	private int getTipoEnsambl(String[] hgtNecesarios) {
		String fichero1=hgtNecesarios[0];
		String fichero2=hgtNecesarios[1];
		String latitudFichero1="";
		int tipo;
		if(fichero1.contains("W")){
			latitudFichero1=fichero1.substring(0, fichero1.indexOf("W"));
		}else if(fichero1.contains("E")){
			latitudFichero1=fichero1.substring(0, fichero1.indexOf("E"));
		}
		if(fichero2.startsWith(latitudFichero1)){
			tipo=2; //Son ficheros Este-Oeste
		}else{
			tipo=1; //Son ficheros Norte-Sur
		}
		return tipo;
	}

	/**
	 * Parses a tile name of the form hemisphere letter, two latitude digits, hemisphere letter,
	 * three longitude digits. It converts the south-west corner and the point paso degrees
	 * north-east of it in the given zone and returns them as indices 0-1 and 2-3. It replaces the
	 * shared converter instance.
	 */
	public double[] calculaExtremos( String cadena, double huso, char letra){
		double[] PuntosFinales = new double[4];
		double paso;
		double[] resultado;
		paso=0.9991666666666666;
		c = new Conversor();
		String latitud=cadena.charAt(0)+"";
		String latGrados=cadena.charAt(1)+""+cadena.charAt(2);
		String longitud=cadena.charAt(3)+"";
		String lonGrados=cadena.charAt(4)+""+cadena.charAt(5)+""+cadena.charAt(6);
		double latitudGrados,longitudGrados;
		if(latitud.equals("S")){
			latitudGrados=Double.parseDouble(latGrados)*(-1);
		}else{
			latitudGrados=Double.parseDouble(latGrados);
		}
		if(longitud.equals("W")){
			longitudGrados=Double.parseDouble(lonGrados)*(-1);
		}else{
			longitudGrados=Double.parseDouble(lonGrados);
		}
		// Convertimos a sistema UTM en el huso y la letra dados
		resultado=c.deg2utm(latitudGrados, longitudGrados,huso, letra);
		PuntosFinales[0]=resultado[0];//LatSO
		PuntosFinales[1]=resultado[1];//LonSO
		latitudGrados=latitudGrados+paso;
		longitudGrados=longitudGrados+paso;
		resultado=c.deg2utm(latitudGrados, longitudGrados,huso, letra);
		PuntosFinales[2]=resultado[0];//LatNE
		PuntosFinales[3]=resultado[1];//LonNE
		return PuntosFinales;
	}

	/**
	 * Same name parsing; N40W004 gives {40, -4}. Any parsed latitude is below 9999, so the
	 * starting values are always replaced.
	 */
	public double[] obtenerEsquinaSurOeste(ParametrosHgt p) {
		double[] resultado = {9999,9999}; //S, W
		String nombre = p.getNombreHgt();
		String latitud = "" + nombre.charAt(0);
		String latGrados = "" + nombre.charAt(1) + nombre.charAt(2);
		String longitud = "" + nombre.charAt(3);
		String lonGrados = "" + nombre.charAt(4) + nombre.charAt(5) + nombre.charAt(6);
		double latitudGrados, longitudGrados;
		if (latitud.equals("S")) {
			latitudGrados = Double.parseDouble(latGrados) * (-1);
		} else {
			latitudGrados = Double.parseDouble(latGrados);
		}
		if (longitud.equals("W")) {
			longitudGrados = Double.parseDouble(lonGrados) * (-1);
		} else {
			longitudGrados = Double.parseDouble(lonGrados);
		}
		if (latitudGrados < resultado[0] || longitudGrados < resultado[1]) {
			resultado[0] = latitudGrados;
			resultado[1] = longitudGrados;
		}
		return resultado;
	}

	/**
	 * Truncates toward zero: 3.14159 with 2 decimals gives 3.14, and -3.14159 gives -3.14 because
	 * negatives use ceil.
	 */
	public double truncar(double nD, int nDec) {
		if (nD > 0) {
			return Math.floor(nD * Math.pow(10, nDec)) / Math.pow(10, nDec);
		} else
			return Math.ceil(nD * Math.pow(10, nDec)) / Math.pow(10, nDec);

	}

	public void setResolucionFilas(double resolucionFilas) {
		this.resolucionFilas = resolucionFilas;
	}
	public double getResolucionFilas() {
		return resolucionFilas;
	}

	/**
	 * These setters are the only writers of the crop offsets, which are read when the corners are
	 * computed.
	 */
	public void setXllDesp(int xllDesp) {
		this.xllDesp = xllDesp;
	}

	public void setYllDesp(int yllDesp) {
		this.yllDesp = yllDesp;
	}

	public void setXllCorner_G(double xllCorner_G) {
		this.xllCorner_G = xllCorner_G;
	}

	public void setYllCorner_G(double yllCorner_G) {
		this.yllCorner_G = yllCorner_G;
	}
	
	public double getXllCornerUTM(){
		return this.xllCorner_UTM;
	}
	
	public double getYllCornerUTM(){
		return this.yllCorner_UTM;
	}
}

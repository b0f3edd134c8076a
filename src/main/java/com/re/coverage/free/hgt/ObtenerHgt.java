/*
 * Builds an elevation grid around a transmitter from 3-arcsecond HGT tiles. obtenerMatrizAlturas
 * converts the transmitter to UTM to get its zone and band, asks CalculaHgtNecesarios for the tile
 * names covering the radius, then unzips and reads each tile. For each tile, calculaFilasColumnas
 * stores in its ParametrosHgt the row and column window the radius covers. calculaExtremos and
 * obtenerEsquinaSurOeste both decode tile names such as N37W001 into degrees. The converter field
 * c is shared and calculaExtremos replaces it; the corner step needs the resolution, offsets and
 * corner set through the setters first.
 */
package com.re.coverage.free.hgt;

public class ObtenerHgt { 
	/**
	 * Cell size in UTM metres, used to shift the lower-left corner by the offset counts and to
	 * place the first cell centre half a cell in.
	 */
	private double resolucionFilas;
	private double xllCorner_G, yllCorner_G;
	private int xllDesp,yllDesp;
	/**
	 * Shared converter, created in obtenerMatrizAlturas and replaced again by every
	 * calculaExtremos call.
	 */
	private Conversor c;

	public void obtenerMatrizAlturas(double latitudTx, double longitudTx, double radio, String ruta){
		
		
		c = new Conversor();
		// The one-argument-pair call fixes the UTM zone and band, which every later conversion is
		// forced into so all tiles share one projection.
		c.deg2utm(latitudTx, longitudTx);
		double huso = c.getHuso();		
		char letra = c.getLetra();				
		
		
		CalculaHgtNecesarios calchgt = new CalculaHgtNecesarios(huso, letra);
		// The radius is multiplied by 1000 because the tile search and the UTM box work in metres;
		// a null result means the area needs too many tiles.
		String[] hgtNecesarios = calchgt.determinaHgt(latitudTx, longitudTx, 1000 * radio);
		
		boolean continuar = false;
		
		if (hgtNecesarios != null){
		
			
			// Only non-null names are counted, and the later loops read the first nFicheros
			// entries, so non-null names are expected at the front.
			int nFicheros = 0;
			
			for(int i=0; i<hgtNecesarios.length; i++){
				if(hgtNecesarios[i]!=null){
					nFicheros++; 
				}
			}
			
			ParametrosHgt[] pHgt = new ParametrosHgt[nFicheros];
		
			for(int i = 0; i < nFicheros; i++){
				pHgt[i] = new ParametrosHgt();
			}
			
			if (continuar){
			
				System.out.println("Fichero descagados correctamente");
				
				
				double longitArchivo, longitudCorregida;
				double latitArchivo, latitudCorregida;
				
				if (longitudTx < 0){
					// truncar with 0 decimals cuts toward zero, so -3.7 gives -3, and subtracting
					// 1 yields -4, the west edge of the degree cell holding the point.
					longitArchivo = (int)truncar(longitudTx, 0);
					longitudCorregida = longitArchivo - 1;
				}else{
					longitArchivo = (int)truncar(longitudTx, 0);
					longitudCorregida = longitArchivo;
				}
				
				if (latitudTx < 0){
					latitArchivo = (int)truncar(latitudTx, 0);
					latitudCorregida = latitArchivo - 1;
				}else{
					latitArchivo = (int)truncar(latitudTx, 0);
					latitudCorregida = latitArchivo;
				}
				
				for (int i = 0; i < nFicheros; i++){
						// Each tile is unzipped before LeeHgt reads the matching .hgt name below.
						new DescomprimeHgt().descomprimir(hgtNecesarios[i] + ".hgt.zip");
				}			
				
		
				int[] dimensiones = {1,1};
				double[][] matrizVacia = new double[dimensiones[0]][dimensiones[1]]; 
								
				for(int i = 0; i < nFicheros; i++){
					// Fills pHgt[i] with the row and column window before its matrix is attached,
					// so both describe the same tile.
					calculaFilasColumnas(latitudTx,
										 longitudTx, 
										 1000 * radio, 
											huso, 
									          letra, 
						hgtNecesarios[i] + ".hgt.zip", 
											0, 
								   		  pHgt[i]);
					
							
					double[][] matrizTemp = new LeeHgt().leeHgt(hgtNecesarios[i]+".hgt");
					pHgt[i].setMatrizAlturas(matrizTemp);
					pHgt[i].setNombreHgt(hgtNecesarios[i]);
				}
				
				// Several tiles are joined into one grid; a single tile is used as read.
				if(nFicheros > 1){
					EnsamblaMultipleHgt emh = new EnsamblaMultipleHgt(pHgt);
					emh.ensamblaMatrices();		
					emh.getTipo();
				}else{
					pHgt[0].getMatrizAlturas();
				}
				
				obtenerEsquinaSurOeste(pHgt); 
				
				c.deg2utm(latitudTx, longitudTx, huso, letra);
								
				double[] utm = c.deg2utm(yllCorner_G, xllCorner_G, huso, letra);
				
				System.out.println("Desplazamiento del xllcorner: "+xllDesp);
				// utm[1] is the easting and utm[0] the northing, matching the order deg2utm
				// returns in calculaFilasColumnas.
				double xllcorner = Math.round(utm[1] - (xllDesp * resolucionFilas));
				System.out.println("Desplazamiento del yllcorner: "+yllDesp);
				double yllcorner = Math.round(utm[0] - (yllDesp * resolucionFilas));
				
				double xCentro = xllcorner + 0.5 * resolucionFilas;
				double yCentro = yllcorner + 0.5 * resolucionFilas;
				
				// The unzipped .hgt files are deleted only after every tile has been read.
				new BorraFicheros().borraHgt();			
				
				System.out.println("Se ha escrito el fichero en la ruta: "+ruta);
			}else{
				System.out.println("Error al descargar");
			}
			
		}else{
			System.out.println("El c\u00e1lculo es demasiado grande para esta zona");
		}
	}

	public void calculaFilasColumnas(double lat,
										double lon, 
		 									double rad,
	 										double huso,
								 					char letra,
					 							String fichero,
												int tipo,
												ParametrosHgt parHgt) {
		
			
		// Returns the tile's south-west corner and its last-sample corner in UTM, as [northing,
		// easting, northing, easting].
		double[] extremosArchivo = calculaExtremos(fichero, huso, letra);
		double latSurArchivo = extremosArchivo[0];
		double lonOesteArchivo = extremosArchivo[1];
		double latNorteArchivo = extremosArchivo[2];
		double lonEsteArchivo = extremosArchivo[3];
		
		
		int longitArchivo, latitArchivo;
		// The blank rows and columns are measured in this file's tile, whose south-west corner its
		// name gives: "N37W001.hgt.zip" is 37, -1, whichever tile holds the transmitter.
		ParametrosHgt tesela = new ParametrosHgt();
		tesela.setNombreHgt(fichero);
		double[] esquina = obtenerEsquinaSurOeste(new ParametrosHgt[] { tesela });
		latitArchivo = (int) esquina[0];
		longitArchivo = (int) esquina[1];
		
		
		double latitudUTM;
		double longitudUTM;
		double[] resultado = c.deg2utm(lat, lon, huso, letra);
		latitudUTM = resultado[0];
		longitudUTM = resultado[1];
		
		
		// A square of side 2 × rad metres around the transmitter, in UTM.
		double norteCalculo = latitudUTM + rad;
		double surCalculo = latitudUTM - rad;
		double esteCalculo = longitudUTM + rad;
		double oesteCalculo = longitudUTM - rad;
		
		
		int nFilasNorte = 0, nFilasSur = 0, nFilasEste = 0, nFilasOeste = 0;
		// paso de 3 segundos de arco, en grados
		double paso3 = 0.0008333333333333334;
		boolean correcto;
		double[] res; 
		double temp;
		
		c.deg2utm(latitArchivo, longitArchivo, huso, letra);
		
		correcto = false;	
		res = c.utm2deg(longitudUTM, norteCalculo, c.getHuso(), c.getLetra());			
		temp = lat;
		// Counts 3-second steps from lat until reaching the latitude rad metres north, which is
		// the ceiling of distance over step: 0.002° gives 3 (offsets 0, 0.00083 and 0.00167 are
		// below). A zero radius gives 0.
		while (correcto == false){
			if(temp < res[0]){
				nFilasNorte = nFilasNorte + 1;
				temp = temp + paso3;		
			}else{
				correcto = true;
			}
		}
		
		correcto = false;
		temp = lat;
		res = c.utm2deg(longitudUTM, surCalculo, c.getHuso(), c.getLetra());		
		while (correcto == false){
			if(temp > res[0]){
				nFilasSur = nFilasSur + 1;
				temp = temp - paso3;		
			}else{
				correcto = true;
			}
		}
		
		correcto = false;
		temp = lon;
		// East and west use the transmitter's northing, so the counts measure the box's width
		// along that row.
		res = c.utm2deg(esteCalculo, latitudUTM, c.getHuso(), c.getLetra());		
		while (correcto == false){
			if(temp < res[1]){
				nFilasEste = nFilasEste + 1;
				temp = temp + paso3;
			}else{
				correcto = true;
			}
		}
		
		correcto = false;
		temp = lon;
		res = c.utm2deg(oesteCalculo, latitudUTM, c.getHuso(), c.getLetra());		
		while (correcto == false){
			if (temp > res[1]){
				nFilasOeste = nFilasOeste + 1;
				temp = temp - paso3;
			}else{
				correcto = true;
			}
		}
		
		
		// Blank rows run from the tile's top sample down to the window's north edge: with
		// latitArchivo 37, lat 37.5004 and 100 rows north, nCal is 37.58373 and nAr 37.99917, a
		// ratio of 498.5 that ceil turns into 499.
		double nCal = lat + nFilasNorte * paso3;
		double nAr = latitArchivo + 1 - paso3;
		double gradosDif = nAr - nCal;
		double nFilasBlancoNorte = gradosDif/paso3;
		
		double sCal = lat - nFilasSur * paso3;
		double sAr = latitArchivo;
		double nFilasBlancoSur = (sCal - sAr)/paso3;
	
		double wCal = lon - nFilasOeste * paso3;
		double wAr = longitArchivo;
		double nFilasBlancoOeste = (wCal - wAr)/paso3;
	
		double eCal = lon + nFilasEste * paso3;
		double eAr = longitArchivo + 1 - paso3;
		double nFilasBlancoEste = (eAr - eCal)/paso3;
		
		
		int nFilasBNorte = (int) Math.ceil(nFilasBlancoNorte);
		int nFilasBSur = (int) Math.ceil(nFilasBlancoSur);
		int nFilasBEste = (int) Math.ceil(nFilasBlancoEste);
		int nFilasBOeste = (int) Math.ceil(nFilasBlancoOeste);
		
		
		
		parHgt.setFilaInicio(nFilasBNorte);
		// Rows span the north blank, then the north and south counts; the window ends on its last
		// data row.
		parHgt.setFilaFin(nFilasBNorte + nFilasNorte + nFilasSur);
		
		parHgt.setColInicio(nFilasBOeste);
		parHgt.setColFin(nFilasBOeste + nFilasEste + nFilasOeste);	

		
	}
	
	
	/**
	 * The name needs seven leading characters (hemisphere, two latitude digits, E/W, three
	 * longitude digits); a shorter name throws StringIndexOutOfBoundsException and non-digits
	 * throw NumberFormatException.
	 */
	public double[] calculaExtremos(String cadena, double huso, char letra){
		double latitudFinal, longitudFinal;
		double[] PuntosFinales = new double[4];
		// un grado menos un paso de 3 segundos de arco
		double paso = 0.9991666666666666;
		double[] resultado;
		c = new Conversor();

		String latitud = ""+cadena.charAt(0);
		String latGrados = ""+cadena.charAt(1)+cadena.charAt(2);
		String longitud = ""+cadena.charAt(3);
		String lonGrados = ""+cadena.charAt(4)+cadena.charAt(5)+cadena.charAt(6);
		double latitudGrados, longitudGrados;
		
		// Any letter other than S or W is taken as north or east, so "S12E045" becomes -12 and 45.
		if(latitud.equals("S")){
			latitudGrados = Double.parseDouble(latGrados) * (-1);
		}else{
			latitudGrados = Double.parseDouble(latGrados);
		}
		
		if(longitud.equals("W")){
			longitudGrados = Double.parseDouble(lonGrados) * (-1);
		}else{
			longitudGrados = Double.parseDouble(lonGrados);
		}	
		
		resultado = c.deg2utm(latitudGrados, longitudGrados, huso, letra);
		
		PuntosFinales[0] = resultado[0];
		PuntosFinales[1] = resultado[1];
		
		
		// Adds one degree minus one step to reach the last sample of the tile to the north-east.
		latitudFinal = latitudGrados + paso;
		longitudFinal = longitudGrados + paso;
		
		resultado = c.deg2utm(latitudFinal, longitudFinal, huso, letra);
		
		PuntosFinales[2] = resultado[0];
		PuntosFinales[3] = resultado[1];
		
		return PuntosFinales;
	}
	
	public double[] obtenerEsquinaSurOeste(ParametrosHgt[] p){
		// 9999 exceeds any valid degree, so the first tile always replaces it; an empty array
		// returns {9999, 9999}.
		double[] resultado = {9999,9999};
		
		for(int i = 0; i < p.length; i++){
			
			String nombre = p[i].getNombreHgt();	
			String latitud = ""+nombre.charAt(0);
			String latGrados = ""+nombre.charAt(1)+nombre.charAt(2);
			String longitud = ""+nombre.charAt(3);
			String lonGrados = ""+nombre.charAt(4)+nombre.charAt(5)+nombre.charAt(6);
			double latitudGrados, longitudGrados;
				
			if(latitud.equals("S")){
				latitudGrados = Double.parseDouble(latGrados) * (-1);
			}else{
				latitudGrados = Double.parseDouble(latGrados);
			}
				
			if(longitud.equals("W")){
				longitudGrados = Double.parseDouble(lonGrados) * (-1);
			}else{
				longitudGrados = Double.parseDouble(lonGrados);
			}
			
			// Both values are replaced together when either is smaller, so N37W001 then N38W002
			// ends at (38, -2), one tile's corner.
			if (latitudGrados < resultado[0] || longitudGrados < resultado[1]){
				resultado[0] = latitudGrados;
				resultado[1] = longitudGrados;
			}
		}
		
		return resultado;
	}

	public void setResolucionFilas(double resolucionFilas) {
		this.resolucionFilas = resolucionFilas;
	}
	
	public double getResolucionFilas(){
		return resolucionFilas;
	}
	
	public void setXllDesp(int xllDesp){
		this.xllDesp = xllDesp;
	}
	
	public void setYllDesp(int yllDesp){
		this.yllDesp = yllDesp;
	}
	
	public void setXllCorner_G(double xllCorner_G){
		this.xllCorner_G = xllCorner_G;
	}
	
	public void setYllCorner_G(double yllCorner_G){
		this.yllCorner_G = yllCorner_G;
	}
	
	/**
	 * Drops digits past nDec toward zero: (2.789, 1) gives 2.7 and (-2.789, 1) gives -2.7; zero
	 * takes the ceil branch and stays 0.
	 */
	public double truncar(double nD, int nDec)
	{ 	
		if(nD > 0){
			nD = Math.floor(nD * Math.pow(10.,nDec))/Math.pow(10.,nDec);
		}else{
		    nD = Math.ceil(nD * Math.pow(10.,nDec))/Math.pow(10.,nDec) ;
		}
	    return nD ; 
	}
	
}

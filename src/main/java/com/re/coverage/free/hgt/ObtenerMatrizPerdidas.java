/*
 * Builds a path-loss grid over a terrain height grid for one transmitter and writes it to a file.
 * For each cell it samples the straight run of cells from the transmitter, adds antenna heights
 * and an earth-curvature bulge, and picks a line-of-sight or an obstructed loss model.
 * escribirMatrizPerdidas drives the work through obtenerPerdidas. For each cell,
 * calculaPerfilFlecha must run before calculaFuniculo, and calculaFuniculo before the obstructed
 * sums, because they pass results through the perfil_flecha and indices_ptoscorte fields. Losses
 * combine free-space loss and diffraction terms, with frequency turned from Hz to MHz and
 * distances from cells to km.
 */
package com.re.coverage.free.hgt;

import android.widget.ProgressBar;

import com.re.coverage.free.general.Ruta;

public class ObtenerMatrizPerdidas {
	
	/**
	 * Terrain heights with row 0 at the north edge, as the row formula in escribirMatrizPerdidas
	 * shows; the output grid has the same shape.
	 */
	private double[][] matrizAlturas;
	/**
	 * frecuencia is divided by 1e6 to get MHz. resolucionFilas is the cell size in metres and is
	 * used for both rows and columns.
	 */
	private double frecuencia, factorK, resolucionFilas, alturaTx, alturaRx, xllCorner_UTM, yllCorner_UTM;
	private String nombreMapa;
	
	final double radioTierra=6370000;
	/**
	 * Scratch arrays for one profile, reallocated for every cell, so an instance works through one
	 * cell at a time.
	 */
	private double[] perfil_flecha;
	private int[] indices_ptoscorte;
	
	private double  xll_UTM_Tx, yll_UTM_Tx;
	private ProgressBar pb;
	
	/**
	 * Stores the grid setup and converts the transmitter's latitude and longitude through
	 * Conversor, taking utm[0] as northing and utm[1] as easting.
	 */
	public ObtenerMatrizPerdidas(double[][] matrizAlturas, double frecuencia, double factorK, double resolucionFilas,
			double alturaTx, double alturaRx, double xllCorner_UTM, double yllCorner_UTM, String nombreMapa, ProgressBar pb,
			double latitudTx, double longitudTx) {
		this.matrizAlturas=matrizAlturas;
		this.frecuencia=frecuencia;
		this.factorK=factorK;
		this.resolucionFilas=resolucionFilas;
		this.alturaTx=alturaTx;
		this.alturaRx=alturaRx;
		this.xllCorner_UTM=xllCorner_UTM;
		this.yllCorner_UTM=yllCorner_UTM;
		this.nombreMapa=nombreMapa;
		this.pb=pb;

		Conversor c = new Conversor();
		double[] utm=c.deg2utm(latitudTx, longitudTx);
		this.yll_UTM_Tx= utm[0];
		this.xll_UTM_Tx = utm[1];
	}

	/**
	 * Locates the transmitter cell, computes a loss for every cell, advancing the progress bar
	 * once per row, then writes the grid under Ruta.rutaCoverage plus nombreMapa. Returns null and
	 * writes nothing when the transmitter falls on row 0 or column 0.
	 */
	public  double[][] escribirMatrizPerdidas()
	{	
		
		
		// Rows count down from the top. For example, with 100 rows, a 25 m cell and the
		// transmitter 250 m north of yllCorner: 100 - 10 - 1 = 89.
		int filaTx = (this.matrizAlturas.length)-(int)((yll_UTM_Tx-yllCorner_UTM)/resolucionFilas)-1;
		int columnaTx = (int)((xll_UTM_Tx- xllCorner_UTM)/resolucionFilas); 

		double[][] matrizPerdidas = new double [this.matrizAlturas.length][this.matrizAlturas[0].length];
		
		pb.setMax(matrizPerdidas.length);
		pb.setProgress(0);
		
		if (filaTx!=0&&columnaTx!=0)
		{
		
			for (int i = 0; i<this.matrizAlturas.length; i++ ) 
			{
				for (int j = 0; j<this.matrizAlturas[i].length; j++ ) 
				{
					double incrementoFila = (filaTx-i)/filaTx;
					double incrementoColumna = (columnaTx-j)/columnaTx;

					matrizPerdidas[i][j] = obtenerPerdidas (this.matrizAlturas, incrementoFila, incrementoColumna, columnaTx, filaTx, i, j);
					
				}
				
				pb.setProgress(i);
				
			}
			EscribeFicheroPerdidas e = new EscribeFicheroPerdidas();		
			e.escribe(matrizPerdidas, xllCorner_UTM, yllCorner_UTM, resolucionFilas, Ruta.rutaCoverage+nombreMapa+"/");
			return matrizPerdidas;
		}	
		else {
			return null;
		}
	}

	private double obtenerPerdidas(double[][] matrizAlturas2,
			double incrementoFila, double incrementoColumna, int columnaTx, int filaTx, int filaInicial,
			int columnaInicial) {
				
			
			int dx = columnaInicial - columnaTx;
			int dy = filaInicial - filaTx;
			// e is the straight-line distance in cells and e1 = floor(e)+1 is the number of
			// samples. For dx=3, dy=4: e=5, e1=6, pasoX=0.6, pasoY=0.8.
			double e = Math.sqrt (dx * dx + dy * dy);
			int e1 =(int)(Math.floor(e)+1);
			perfil_flecha= new double[e1];
			indices_ptoscorte= new int[e1];
			double pasoX = 0;
			double pasoY = 0;
			// At the transmitter cell e is 0, which gives a one-sample profile with no step.
			if (e == 0) {
				pasoX = 0;
				pasoY = 0;
			}
			else {
				pasoX = dx / Math.floor(e);
				pasoY = dy / Math.floor(e);
			}
			int[] x = new int [e1];
			int[] y = new int[e1];

			// Celdas del trayecto entre el transmisor y el punto, redondeadas al entero mas cercano
			for (int i = 0; i < e1-1; i++) {
				// Rounds half up. With columnaTx=10 and pasoX=0.6, sample 1 is 10.6, which becomes
				// 11.
				if (columnaTx + i * pasoX - Math.floor(columnaTx + i * pasoX) < 0.5) {
					x[i]=(int) Math.floor(columnaTx + i * pasoX);
				}
				else {
					x[i]=(int) Math.ceil(columnaTx + i * pasoX);
				}
				if (filaTx + i * pasoY - Math.floor(filaTx + i * pasoY) < 0.5) {
					y[i]=(int) Math.floor(filaTx + i * pasoY);
				}
				else {
					y[i]=(int) Math.ceil(filaTx + i * pasoY);
				}
			}

			// The last sample is forced onto the target cell, so rounding drift cannot leave the
			// path short of it.
			x[e1-1] = columnaInicial;
			y[e1-1] = filaInicial;

			double[] arrayAlturas=new double[x.length];

			for (int i = 0; i < arrayAlturas.length; i++) {	

				// Indices outside the grid throw, and those samples get height 0.
				try
				{
					arrayAlturas[i]=matrizAlturas[y[i]][x[i]];


				}catch(Exception e2)
				{	
					arrayAlturas[i]=0;
				}
			}

			// The antenna heights are added only at the two ends, so the profile runs from antenna
			// top to antenna top.
			arrayAlturas[0]=arrayAlturas[0]+alturaTx;
			arrayAlturas[arrayAlturas.length-1]=arrayAlturas[arrayAlturas.length-1]+alturaRx;

			double distancia_total = e;
			// Holds e1+1 entries: sample i sits at e*i/floor(e), as the path steps, and the extra
			// last slot holds the full distance e again. For e=5, e1=6: 0, 1, ..., 5, then 5.
			double vector_distancias[] = new double [e1+1];
			for (int i=0; i<e1; i++)
			{
				vector_distancias[i]=(e1 > 1) ? distancia_total/(e1-1)*i : 0;
			}
			vector_distancias[vector_distancias.length-1]=distancia_total;

			// The line-of-sight test below uses arrayAlturas without the bulge. The diffraction
			// sums use the bulged perfil_flecha, which this call fills.
			this.perfil_flecha = calculaPerfilFlecha (arrayAlturas, e1, this.factorK, this.resolucionFilas);


			double perdidas;
			if (hayVisionDirecta(vector_distancias, arrayAlturas, e1)){

				perdidas= getPerdidasVisionDirecta(e1, vector_distancias, arrayAlturas);

			}
			else{

				perdidas= getPerdidasNoVisionDirecta(e1, vector_distancias, arrayAlturas);
			}


			// At the transmitter cell the distance is 0, so free-space loss is log10(0) =
			// -Infinity; that cell instead gets free-space loss at one cell, resolucionFilas
			// metres, given in km as espacioLibre takes it. NaN becomes -9999.
			try {
				if(!Double.isNaN(perdidas))
				{
					if (Double.isInfinite(perdidas))
					{
						return espacioLibre((frecuencia/1e6),resolucionFilas/1000);
					}
					else
					{
						return perdidas;
					}	
				}
				else
					return -9999;
			} catch (Exception ex) {
				return -9999;
			}
		
	}

	/**
	 * Obstructed case: sums the diffraction of each main obstacle chosen by calculaFuniculo, adds
	 * the largest sub-path diffraction between consecutive obstacles and a spacing correction,
	 * then adds free-space loss over the full distance.
	 */
	private double getPerdidasNoVisionDirecta(int ep1, double[] vector_distancias_actual, double[] alturas) {


		
		for (int i = 0; i < vector_distancias_actual.length; i++)
		{
			// Turns the distances from cells into km in place, which changes the caller's array, so
			// only one of the two loss methods may run per profile.
			vector_distancias_actual[i] = vector_distancias_actual[i]*this.resolucionFilas/1000;
		}
		
		
		// Fills indices_ptoscorte in ascending order, starting at 0 and ending at the last sample,
		// and returns how many entries are valid.
		int long_ptos = calculaFuniculo(ep1, this.resolucionFilas, vector_distancias_actual);
		double[] alturas_obs = new double[long_ptos];
		double [] distancias_obs = new double[long_ptos];



		double sumatorioLD = 0;	
		double L0 = 0;
		double frecMHz=this.frecuencia/1e6;

		for (int i = 0; i < long_ptos; i++) 
		{
			alturas_obs[i]=this.perfil_flecha[indices_ptoscorte[i]];
			distancias_obs[i]=vector_distancias_actual[indices_ptoscorte[i]];	

		}

		// The endpoints are not obstacles, so long_ptos points leave long_ptos-2 obstacles.
		int num_vanos = long_ptos - 2;

		// Difraccion en cada obstaculo principal del funiculo
		for (int i = 1; i <= (num_vanos); i++) {

			double d1 = distancias_obs[i] - distancias_obs[i-1];
			double d2 = distancias_obs[i+1] - distancias_obs[i ];
			double tang = ((alturas_obs[i+1] - alturas_obs[i-1]) / (d1 + d2));

			// tang*d1 + alturas_obs[i-1] is the height of the line joining the two neighbours at
			// the obstacle. After the sign flip, hi is positive when the obstacle rises above that
			// line.
			double hi = ((tang * d1) + alturas_obs[i-1]) - alturas_obs[i];
			hi = -1 * hi;

			double vi = (2.58 * Math.pow(10, -3)) * hi  * Math.sqrt(((d1 + d2) / (d1 * d2)) * frecMHz);
			// For vi = 0 this gives 6.9 + 20*log10(1.00499 - 0.1) ≈ 6.03.
			double Ldi = (6.9 + (20 * Math.log10(Math.sqrt(Math.pow(vi - 0.1, 2) + 1) + vi - 0.1)));

			sumatorioLD = sumatorioLD + Ldi;

		}
		

		double Lsdi = 0; 
		double Lsd_max = 0;

		// Difraccion de subtrayecto entre obstaculos consecutivos
		for (int c = 0; c < long_ptos - 1; c++)
		{
			double vimax = -100000;
			// Only pairs of obstacles with cells between them are checked. l counts cells
			// inclusive, so l>3 needs at least two cells in between.
			if (indices_ptoscorte[c] != indices_ptoscorte[c+1]-1)
			{
				int l=indices_ptoscorte[c+1]-indices_ptoscorte[c]+1;
				if (l>3)
				{
					for (int j = indices_ptoscorte[c] + 1; j <= (indices_ptoscorte[c + 1]-1); j++)
					{

						double d1 = vector_distancias_actual[j] - vector_distancias_actual[indices_ptoscorte[c]];
						double d2 = vector_distancias_actual[indices_ptoscorte[c + 1]] - vector_distancias_actual[j];
						double tang = ((this.perfil_flecha[indices_ptoscorte[c + 1]] - this.perfil_flecha[indices_ptoscorte[c]])/ (d1 + d2));
						double hi = ((tang * d1) + this.perfil_flecha[indices_ptoscorte[c]]) - this.perfil_flecha[j];
						hi = -1 * hi;
						double vi = (2.58 * Math.pow(10, -3)) * hi * Math.sqrt(((d1 + d2) / (d1 * d2)) * frecMHz);						

						if (vi > vimax)
						{
							vimax = vi;
						}
					}

					// Values of vimax at or below -1 count as no loss. Only the largest span
					// value, Lsd_max, enters the total.
					if (vimax > -1)
					{
						Lsdi = (6.9 + (20 * Math.log10(Math.sqrt(Math.pow(vimax - 0.1, 2) + 1) + vimax - 0.1)));
					}
					else
					{
						Lsdi = 0;
					}
					if (Lsdi > Lsd_max)
					{
						Lsd_max = Lsdi;
					}

				}
				else
				{
					Lsdi = 0;
				}

			}
		}

	
		double LD;
		
		// Cn multiplies the inner spans (a) by the total distance (b) and divides by the product
		// of each pair of adjacent spans (c). For obstacle distances 0, 2, 5, 9: a=3, b=9,
		// c=5*7=35, Cn≈0.771, adding about 1.13 dB.
		if (num_vanos > 1)
		{
			double a = 1;
			double b = 0;
			double c = 1;

			for (int i = 0; i < long_ptos; i++)
			{
				if (i < (long_ptos - 3))
				{
					a = a * (distancias_obs[i + 2] - distancias_obs[i + 1]);
				}
				b = distancias_obs[long_ptos - 1];
				if (i < (long_ptos - 2))
				{
					c = c * (distancias_obs[i + 2] - distancias_obs[i]);
				}
			}
			double Cn = (a * b) / c;

			LD = sumatorioLD + Lsd_max - 10 * Math.log10(Cn);

		}
		else
		{
			
			LD = sumatorioLD + Lsd_max;
		}

		
		double fs;
		// The last slot of the distance array holds the full path length e, now in km.
		fs = this.espacioLibre(frecMHz,vector_distancias_actual[vector_distancias_actual.length-1]);
		double perdidas;
		perdidas = LD + L0 +fs;

		return perdidas;	
	}

	
	/**
	 * Line-of-sight case: free-space loss plus the largest diffraction term from samples measured
	 * against the direct line between the antenna tops. Profiles of three samples or fewer get no
	 * diffraction term.
	 */
	private double getPerdidasVisionDirecta(int ep1, double[] distancias, double[] alturas) {
		
		double Ld = 0;		
		double Lfs;
		
		for (int i = 0; i < distancias.length; i++)
		{
			// This converts the caller's array to km in place, like the obstructed case does.
			distancias[i] = distancias[i]*this.resolucionFilas/1000;
		}
		
		double htx = alturas[0];
		double hrx = alturas[alturas.length-1];
		double posicionTx = distancias[0];
		double posicionRx = distancias[distancias.length-1];
		double Lsd_max = 0;
		double Lsdi;
		double R = distancias[distancias.length-1];
		double frecMHz = this.frecuencia/1e6;
		
		if (ep1 <= 3)
		{
			Lsd_max = 0;
		}
			
		else
		{
			for(int i=1;i<ep1-2;i++)
			{
				double d1 = distancias[i]-posicionTx;
				double d2 = posicionRx-distancias[i];
				double tang = (hrx-htx)/R;
				double hi = (tang*d1 + htx - alturas[i]);
				hi = -1*hi;
				double vi = 0.00258*Math.sqrt((frecMHz*(d1 + d2))/(d1*d2))*hi;
				if (vi > -1)
				{
					Lsdi = 6.90+20*Math.log10(Math.sqrt(Math.pow((vi-0.1),2)+1)+vi-0.1);
				}
				else
				{
					Lsdi = 0;
				}
				if (Lsdi > Lsd_max)
				{
					Lsd_max = Lsdi;
				}
			}
		}
	
		Lfs = this.espacioLibre(frecMHz,distancias[distancias.length-1]);
		
		double perdidas;
		perdidas = Ld + Lfs + Lsd_max;
		return perdidas;
	}
	
	/**
	 * Returns false as soon as a sample lies above the straight line from the first sample to
	 * sample longitud-1. A one-sample profile has slope 0 and passes.
	 */
	private boolean hayVisionDirecta(double distancias[], double alturas[], int longitud)
	{



		double[] recta1=new double[longitud];
		double tx_Y, tx_X, rx_X, rx_Y;
		boolean visionDirecta=true;
		tx_X = distancias[0];
		tx_Y = alturas[0];
		rx_X = distancias[longitud-1];
		rx_Y = alturas[longitud-1];
		double p;
		if (tx_X != rx_X) 
		{
			p=(tx_Y - rx_Y)/(tx_X - rx_X);
		}
		else
		{
			p=0;
		}

		for (int r = 0; r < longitud; r++) 
		{
			recta1[r]=(distancias[r] - tx_X)*p + tx_Y;
		}


		for (int r = 0; r < longitud; r++) 
		{
			if (recta1[r] < alturas[r]) 
			{
				visionDirecta=false;
				break;											
			}
			else{
				visionDirecta=true;

			}
		}
		return visionDirecta;
	}

	// Perdidas en espacio libre (frecuencia en MHz, distancia en km)
	private double espacioLibre(double frec, double distKm)
	{
		// For 100 MHz at 1 km: 32.45 + 40 + 0 = 72.45. Zero km gives -Infinity, which
		// obtenerPerdidas replaces.
		double L =  32.45 + (20 * Math.log10(frec)) + (20 * Math.log10(distKm));
		return L;
	}

	// Calcula los obstaculos que forman el funiculo del perfil; devuelve cuantos indices hay en indices_ptoscorte
	private int calculaFuniculo(int e1, double cellsize, double [] vector_distancias)
	{	
		// indicemax stays 0 when no sample before the receiver rises above 0, because maximoY
		// starts at 0.
		int indicemax = 0;
		int sigue = 0;
		int tope = 0;
		int iI = 0;
		int iD = 0;
		
		double recta[] = new double[e1];
		double dist[] = new double[e1]; 
		double perf[] = new double[e1]; 
		double pendientes[] = new double[e1];
		int cortes[] = new int[e1];
		int cd[] = new int[e1];
		int ci[] = new int[e1];
		
		double maximoY = 0;
	
		// The peak search skips the last sample, so the receiver end is never taken as the peak.
		for (int i=0;i<e1-1;i++)
		{	
			
			if ( perfil_flecha[i] > maximoY )
			{
				maximoY = perfil_flecha[i];
				indicemax = i;
			}

		}
	
		double maximoX = vector_distancias[indicemax];
		double tx_X = vector_distancias[0];
		double tx_Y = perfil_flecha[0];
		double rx_X = vector_distancias[e1-1];
		double rx_Y = perfil_flecha[e1-1];
		double p_tx;
		double p_rx;
	
		if (tx_X != maximoX)
		{
			p_tx = (tx_Y - maximoY)/(tx_X - maximoX);
		}
		else
		{
			p_tx = 0;
		}
		if (rx_X != maximoX)
		{
			p_rx = (rx_Y - maximoY)/(rx_X - maximoX);
		}
		else
		{
			p_rx = 0;
		}
	
		// Starts with two straight segments, transmitter to peak and peak to receiver. The peak is
		// recorded as a point unless it sits at an end.
		for(int i=0;i<=indicemax;i++)
		{			
			recta[i] = (vector_distancias[i] - maximoX)*p_tx + maximoY;
		}
		for(int i=indicemax+1;i<e1;i++)
		{		
			recta[i] = (vector_distancias[i] - maximoX)*p_rx + maximoY;
		}

		indices_ptoscorte[tope] = 0;
		tope++;
		if(indicemax != 0 && indicemax != e1 - 1)
		{
			indices_ptoscorte[tope] = indicemax;
			tope++;
		}
		indices_ptoscorte[tope] = e1 - 1;
		tope++;
	
		int indicemaxI = indicemax;
		int indicemaxD = indicemax;
		int sizecortes = 0;
	
		for(int i=0;i<e1;i++)
		{	
			if ( recta[i] < perfil_flecha[i] )
			{
				cortes[sizecortes] = i;
				sizecortes++;
				sigue = 1;
			}
		}
		
		// Each pass looks for samples above the current broken line. On the right, it tries
		// crossings from the farthest inward and keeps the first one visible from indicemaxD. On
		// the left, it tries from the nearest to the start and keeps the first one that sees
		// indicemaxI. It then sorts the points, redraws the line and repeats until no sample is
		// above it.
		while (sigue == 1)
		{
			int sizei = 0;
			int sized = 0;
			for(int i = 0; i < sizecortes; i++)
			{
				if(cortes[i] < indicemaxI )
				{
					ci[sizei] = cortes[i];
					sizei++;
				}
				if(cortes[i] > indicemaxD)
				{	
					cd[sized] = cortes[i];
					sized++;
				}
			}
		
			if (sized > 0)
			{
				for(int i = sized-1; i >= 0; i--)
				{
					int b = 0;
					for(int m = indicemaxD; m <= cd[i]; m++)
					{
						dist[b] = vector_distancias[m];
						perf[b] = perfil_flecha[m];
						b++;
					}
					boolean visionD = LOS(dist, perf, b);
					if (visionD==true)
					{
						iD = cd[i];
						indicemaxD = iD;
						break;
					}
				}
				// Stops early once indices_ptoscorte (length e1) is full.
				if (tope >= indices_ptoscorte.length)
				{
					return tope;
				}
				indices_ptoscorte[tope] = iD;
				tope++;
			}
	
			if (sizei > 0)
			{
				for(int i = 0; i < sizei; i++)
				{
					int b=0;
					for(int n = ci[i]; n <= indicemaxI; n++)
					{
						dist[b] = vector_distancias[n];
						perf[b] = perfil_flecha[n];
						b++;
					}
					boolean visionI = LOS(dist, perf, b);
					if (visionI==true)
					{
						iI = ci[i];
						indicemaxI = iI;
						break;
					}
				}
				if(tope >= indices_ptoscorte.length)
				{
					return tope;
				}
				indices_ptoscorte[tope] = iI;
				tope++;
			}
	
			// A bubble sort keeps the points in order along the path, which the segment rebuild
			// below and the callers rely on.
			for (int j=0;j<tope;j++)
			{
				for( int i=0;i<tope-1;i++)
				{
					if ( indices_ptoscorte[i] > indices_ptoscorte[i+1] )
					{
						int auxiliar =  indices_ptoscorte[i+1] ;
						indices_ptoscorte[i+1] =  indices_ptoscorte[i] ;
						indices_ptoscorte[i] = auxiliar;
					}
				}
			}	
	
		
			for(int i=0;i< tope - 1;i++)
			{
				double Xo1 = vector_distancias[indices_ptoscorte[i]];
				double Yo1 = perfil_flecha[indices_ptoscorte[i]];
				double Xo2 = vector_distancias[indices_ptoscorte[i+1]];
				double Yo2 = perfil_flecha[indices_ptoscorte[i+1]];

				if(Xo2 - Xo1 != 0)
				{
					pendientes[i] = (Yo2 - Yo1)/(Xo2 - Xo1);
				}
			}
	
			for(int j=0;j < (tope - 1);j++)
			{
		
				for(int i=indices_ptoscorte[j];i <= indices_ptoscorte[j+1];i++)
				{
					recta[i]= perfil_flecha[indices_ptoscorte[j]] + pendientes[j]*(vector_distancias[i] - vector_distancias[indices_ptoscorte[j]]);
				}
			}
	
			sizecortes = 0;
			sigue = 0;
			for(int i=0;i<e1;i++)
			{
				if ( recta[i] < perfil_flecha[i])
				{
					cortes[sizecortes] = i;
					sizecortes++;
					sigue = 1;
				}
			}
		}
	
		
		return tope;
	}

	/**
	 * Returns whether every sample lies on or below the line from the first to the last of the
	 * first longitud entries. calculaFuniculo reuses its scratch arrays, so later entries are
	 * ignored.
	 */
	private boolean LOS(double [] dis, double[] per, int longitud)
	{
		double[] recta1=new double[longitud];
		double tx_Y, tx_X, rx_X, rx_Y;
		boolean vision = true;
		tx_X=dis[0];
		tx_Y=per[0];
		rx_X=dis[longitud-1];
		rx_Y=per[longitud-1];
		double p;
		if (tx_X != rx_X) {
			p=(tx_Y - rx_Y)/(tx_X - rx_X);
		}
		else
		{
			p=0;
		}
		for (int r = 0; r < longitud; r++) {
			recta1[r]=(dis[r] - tx_X)*p + tx_Y;			
		}

		for (int r = 0; r < longitud; r++ ) {
			if (recta1[r] < per[r]) {
				vision=false;
				break;
			}
			else{
				vision = true;
			}
		}
		return vision;
	}

	// Suma al perfil la flecha debida a la curvatura terrestre con el factor K
	private double[] calculaPerfilFlecha(double [] perfil, int e1, double K, double cellsize)
	{
		double flecha;
		// F1 = cellsize²/(2·K·radioTierra), taking samples one cell apart. At sample i the bulge
		// is i·(e1-1-i)·F1, which is zero at both ends. For 25 m cells, K=4/3 and e1=101,
		// F1≈3.68e-5, so the middle sample rises about 0.092 m.
		double F1 = cellsize*cellsize/((2*K)*(radioTierra));
		
		for (int i = 0; i < e1; i++) {
			flecha = (e1-i-1)*i*F1;
			perfil_flecha[i]= perfil[i] + flecha;

		}
		
		return perfil_flecha;
	}
	
	

}

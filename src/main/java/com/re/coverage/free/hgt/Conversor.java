package com.re.coverage.free.hgt;

/**
 * Converts between decimal degrees and UTM metres. deg2utm returns {northing, easting} and utm2deg
 * returns {latitude, longitude}. Each call allocates a new array, so results already held by a
 * caller do not change.
 */
public class Conversor {

    private char hemis;
    private double resdeg2utm[], resutm2deg[];
    private char Letra = 'A';
    private double huso = 0.0;

    public Conversor() {

    }
    


    public char getLetra() {
	return Letra;
    }


    /**
     * Derives the zone from the longitude and the band letter from the latitude, and stores both
     * for getHuso and getLetra. For lo = -3.7, floor(-3.7/6 + 31) = 30, so the central meridian is
     * 30*6 - 183 = -3.
     */
    public double[] deg2utm(double lati, double longi) {

	resdeg2utm = new double[2];

	double la = lati; /* Latitude en grados decimales */
	double lo = longi; /* Longitude en grados decimales */

	/*
	 * Datos ETRS89 sa:
	 * Longitud del semieje mayor sb: Longitud del semieje
	 * menor
	 */
	double sa = 6378137.000000;
	double sb = 6356752.314245;
	// e2 is the second eccentricity, and c = a²/b is the polar radius of curvature.
	double e2 = Math.sqrt((sa * sa) - (sb * sb)) / sb;
	double e2cuadrada = e2 * e2;
	double c = (sa * sa) / sb;

	double lat = la * (Math.PI / 180); /* Latitud en radianes */
	double lon = lo * (Math.PI / 180); /* Longitud en radianes */

	/*
	 * Huso y meridiano central
	 */
	huso = Math.floor((lo / 6) + 31);
	double S = ((huso * 6) - 183);
	double deltaS = lon - (Math.PI / 180) * S;

	if (la < -72.0) {
	    Letra = 'C';
	}

	else if (la < -64.0) {
	    Letra = 'D';
	}

	else if (la < -56.0) {
	    Letra = 'E';
	}

	else if (la < -48.0) {
	    Letra = 'F';
	}

	else if (la < -40.0) {
	    Letra = 'G';
	}

	else if (la < -32.0) {
	    Letra = 'H';
	}

	else if (la < -24.0) {
	    Letra = 'J';
	}

	else if (la < -16.0) {
	    Letra = 'K';
	}

	else if (la < -8.0) {
	    Letra = 'L';
	}

	else if (la < 0.0) {
	    Letra = 'M';
	}

	else if (la < 8.0) {
	    Letra = 'N';
	}

	else if (la < 16.0) {
	    Letra = 'P';
	}

	else if (la < 24.0) {
	    Letra = 'Q';
	}

	else if (la < 32.0) {
	    Letra = 'R';
	}

	else if (la < 40.0) {
	    Letra = 'S';
	}

	else if (la < 48.0) {
	    Letra = 'T';
	}

	else if (la < 56.0) {
	    Letra = 'U';
	}

	else if (la < 64.0) {
	    Letra = 'V';
	}

	else if (la < 72.0) {
	    Letra = 'W';
	}
	
	else {
	    Letra = 'X';
	}

	double a = Math.cos(lat) * Math.sin(deltaS);
	double epsilon = 0.5 * Math.log((1 + a) / (1 - a));
	double nu = Math.atan(Math.tan(lat) / Math.cos(deltaS)) - lat;
	// 0.9996 is the UTM scale factor on the central meridian.
	double v = (c / (Math.sqrt((1 + (Math.cos(lat))* (Math.cos(lat)) * e2cuadrada)))) * 0.9996;
	double ta = (e2cuadrada / 2.0) * epsilon * epsilon * Math.cos(lat) * Math.cos(lat);
	double a1 = Math.sin(2 * lat);
	double a2 = a1 * (Math.cos(lat) * Math.cos(lat));
	double j2 = lat + (a1 / 2.0);
	double j4 = ((3 * j2) + a2) / 4.0;
	double j6 = ((5 * j4) + (Math.cos(lat) * a2 * Math.cos(lat))) / 3.0;
	double alfa = (3.0 / 4.0) * e2cuadrada;
	double beta = (5.0 / 3.0) * alfa * alfa;
	double gama = (35.0 / 27.0) * alfa * alfa * alfa;
	double Bm = 0.9996 * c * (lat - alfa * j2 + beta * j4 - gama * j6);
	// 500000 m is the false easting, so points west of the central meridian keep a positive
	// easting.
	double xx = epsilon * v * (1 + (ta / 3.0)) + 500000.0;
	double yy = nu * v * (1 + ta) + Bm;

	// Points south of the equator would have a negative northing, so it is raised by the false
	// northing of 10000000 m that utm2deg takes off again.
	if (yy < 0.0) {
	    yy = yy + 10000000.0;
	}

	resdeg2utm[1] = xx;
	resdeg2utm[0] = yy;

	return resdeg2utm;

    }

 

    /**
     * Uses the given zone instead of deriving one, so points near a zone edge share one grid.
     * letra is only stored and does not change the result. The huso field is not updated.
     */
    public double[] deg2utm(double lati, double longi, double huso, char letra) {

	resdeg2utm = new double[2];

	double la = lati;	//Latitud en grados
	double lo = longi;	//Longitud en grados

	/* Datos ETRS89 sa:
	 * Longitud del semieje Mayor
	 * sb: Longitud del semieje Menor
	 */
	
	double sa = 6378137.000000;
	double sb = 6356752.314245;
	double e2 = Math.sqrt((sa * sa) - (sb * sb)) / sb;
	double e2cuadrada = e2 * e2;
	double c = (sa * sa) / sb;

	double lat = la * (Math.PI / 180);	//Latitud en radianes
	double lon = lo * (Math.PI / 180);	//Longitud en radianes

	/* 
	 * Meridiano central del huso dado
	 */
			
	double S = ((6 * huso) - 183);
	
	double deltaS = lon - (Math.PI / 180) * S;
	
	this.Letra = letra;
	
	double a = Math.cos(lat) * Math.sin(deltaS);
	double epsilon = 0.5 * Math.log((1 + a) / (1 - a));
	double nu = Math.atan(Math.tan(lat) / Math.cos(deltaS)) - lat;
	double v = (c / (Math.sqrt((1 + (Math.cos(lat))* (Math.cos(lat)) * e2cuadrada)))) * 0.9996;
	double ta = (e2cuadrada / 2.0) * epsilon * epsilon * Math.cos(lat) * Math.cos(lat);
	double a1 = Math.sin(2 * lat);
	double a2 = a1 * (Math.cos(lat) * Math.cos(lat));
	double j2 = lat + (a1 / 2.0);
	double j4 = ((3 * j2) + a2) / 4.0;
	double j6 = ((5 * j4) + (Math.cos(lat) * a2 * Math.cos(lat))) / 3.0;
	double alfa = (3.0 / 4.0) * e2cuadrada;
	double beta = (5.0 / 3.0) * alfa * alfa;
	double gama = (35.0 / 27.0) * alfa * alfa * alfa;
	double Bm = 0.9996 * c * (lat - alfa * j2 + beta * j4 - gama * j6);
	double xx = epsilon * v * (1 + (ta / 3.0)) + 500000.0;
	double yy = nu * v * (1 + ta) + Bm;

	if (yy < 0.0) {
	    yy = yy + 10000000.0;
	}

	resdeg2utm[1] = xx;	//x (este)
	resdeg2utm[0] = yy;	//y (norte)

	return resdeg2utm;

    }


    public double getHuso() {
	return huso;
    }

    /**
     * Letters above 'M' mean northern hemisphere. A letter outside C..X only prints "Error" and
     * the conversion still runs.
     */
    public double[] utm2deg(double xx, double yy, double utmZone, char letra) {
	/*
	 * Método de conversión Coordenadas UTM a
	 * coordenadas Geográficas
	 * en metros y grados respectivamente
	 */

	resutm2deg = new double[2];

	//Determinamos si estamos por encima o por debajo del
	// Ecuador
	//en función de su letra
	if (letra > 'X' || letra < 'C') {
	    System.out.println("Error");
	}

	// In the southern hemisphere, 10,000,000 m is subtracted from the northing before inverting.
	if (letra > 'M') {
	    hemis = 'N';
	}
	else {
	    hemis = 'S';

	}
        
	
	double x = xx; // Este
	double y = yy; // Norte 
	double zone = utmZone;

	double sa = 6378137.000000;
	double sb = 6356752.314245;
	double e2 = (Math.sqrt((sa * sa) - (sb * sb))) / sb;
	double e2cuadrada = e2 * e2;
	double c = (sa * sa) / sb;
	double Y;

	//Para que no me vaya por debajo de 0 lo subo del
	// Ecuador
	double X = x - 500000.0;
	if ((hemis == 'S') || (hemis == 's')) {
	    Y = y - 10000000.0;
	}

	else {
	    Y = y;
	}

	// Calculamos el Huso (o zona) para saber cual es el
	// Meridiano Central
	// y poder deshacer la expresion
	double S = ((zone * 6) - 183);

	// Latitud aproximada, sin iterar
	double lat = Y / 6363651.2449104;

	// Calculamos ahora v con la Latitud aproximada
	double v = (c / (Math.sqrt((1 + (Math.cos(lat))* (Math.cos(lat)) * e2cuadrada)))) * 0.9996;

	// Calculamos a como A
	double a = X / v;

	// Deshacemos la serie
	double a1 = Math.sin(2 * lat);
	double a2 = a1 * (Math.cos(lat) * Math.cos(lat));
	double j2 = lat + (a1 / 2.0);
	double j4 = ((3 * j2) + a2) / 4.0;
	double j6 = ((5 * j4) + (Math.cos(lat) * Math.cos(lat) * a2)) / 3.0;
	double alfa = (3.0 / 4.0) * e2cuadrada;
	double beta = (5.0 / 3.0) * alfa * alfa;
	double gama = (35.0 / 27.0) * ((alfa * alfa * alfa));
	double Bm = 0.9996 * c * (lat - alfa * j2 + beta * j4 - gama * j6);
	double b = (Y - Bm) / v;
	double Epsi = ((a * a * e2cuadrada) / 2.0)
		* (Math.cos(lat) * Math.cos(lat));
	double Eps = a * (1 - (Epsi / 3.0));
	double nab = (1.0 - Epsi) * b + lat;
	double senoheps = (Math.exp(Eps) - Math.exp(-Eps)) / 2.0;
	double Delt = Math.atan(senoheps / (Math.cos(nab)));
	double TaO = Math.atan(Math.cos(Delt) * (Math.tan(nab)));
	// Longitude is the angle from the central meridian S of the given zone.
	double longitude = ((Delt * (180.0 / Math.PI)) + S); // longitud
	double latitude = (((1 + Math.cos(lat) * Math.cos(lat) * e2cuadrada
		- (3.0 / 2.0) * e2cuadrada * Math.sin(lat) * Math.cos(lat)
		* (TaO - lat))
		* (TaO - lat) + lat) * (180.0 / Math.PI)); // latitud

	resutm2deg[0] = latitude;
	resutm2deg[1] = longitude;

	return resutm2deg;

    }
    




}

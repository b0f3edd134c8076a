/*
 * Storage paths shared across the app as static strings under one root folder. rutaRaiz lacks the
 * trailing separator the other paths have, so callers appending names must add one.
 */
package com.re.coverage.free.general;

public class Ruta {

	public static String rutaEmplazamientos = "sdcard/RF Terrain Profiles/Sites/";
	public static String rutaRaiz = "sdcard/RF Terrain Profiles";
	public static String rutaMapas = "sdcard/RF Terrain Profiles/Visibility Maps/";
	public static String rutaHGT = "sdcard/RF Terrain Profiles/HGT/";
	
	public static String rutaCoverage = "sdcard/RF Terrain Profiles/Coverages/";
	public static String rutaLinkBudget = "sdcard/RF Terrain Profiles/LinkBudget/";
	
}

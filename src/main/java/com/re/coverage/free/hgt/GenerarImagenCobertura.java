/*
 * Turns a grid of path losses into a coverage bitmap, saves it as a PNG in the map's folder and
 * returns it. Cell [i][j] becomes pixel (x = j, y = i), so the bitmap is as wide as a row and as
 * tall as the grid.
 */
package com.re.coverage.free.hgt;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.re.coverage.free.general.Ruta;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws a loss grid as an image, one pixel per cell (row 0 north): a loss up to perdidasMaximas is
 * covered, a higher one is not, and -9999 (no data) stays transparent. The PNG is written to
 * Ruta.rutaCoverage + nombreMapa + "/imagenCobertura.png", where MostrarCobertura reads it back.
 */
public class GenerarImagenCobertura {

	public static final int COLOR_CUBIERTO = Color.rgb(0, 170, 0);
	public static final int COLOR_NO_CUBIERTO = Color.rgb(220, 0, 0);

	/**
	 * Returns null when the image cannot be written.
	 */
	public Bitmap generarImagen(double[][] perdidas, double perdidasMaximas, String nombreMapa) {
		int filas = perdidas.length;
		int columnas = perdidas[0].length;
		Bitmap imagen = Bitmap.createBitmap(columnas, filas, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < filas; i++) {
			for (int j = 0; j < columnas; j++) {
				// No data is an exact match on -9999. A loss equal to the limit counts as covered:
				// with perdidasMaximas 120, a loss of 120.0 is green and 120.5 is red.
				if (perdidas[i][j] == -9999)
					imagen.setPixel(j, i, Color.TRANSPARENT);
				else if (perdidas[i][j] <= perdidasMaximas)
					imagen.setPixel(j, i, COLOR_CUBIERTO);
				else
					imagen.setPixel(j, i, COLOR_NO_CUBIERTO);
			}
		}
		// The result of mkdirs is not checked; if the folder cannot be made, opening the file
		// throws and the method returns null.
		File dir = new File(Ruta.rutaCoverage + nombreMapa);
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, "imagenCobertura.png"));
			imagen.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return imagen;
	}
}

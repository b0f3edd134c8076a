/*
 * Builds a 61 × 61 height grid around a transmitter and runs ObtenerMatrizVisibilidad on it. It
 * then checks the clearance percentage returned for cells in the open, behind a ridge, past a bump
 * and past one high cell, and that the matrix file was written under Ruta.rutaMapas.
 */
package com.re.coverage.free.hgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;

import com.re.coverage.free.Datos;
import com.re.coverage.free.general.Ruta;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObtenerMatrizVisibilidadTest {

	@After
	public void limpiar() {
		// Runs after the test, whether it passed or failed.
		Datos.borrarTodo();
	}

	@Test
	public void lasCeldasTrasElCerroTienenMenosDespejamiento() throws Exception {
		// 61 x 61 cells of 90 m, a 100 m plain with a 400 m ridge five rows north of the 40 m
		// transmitter, which stands at the centre cell (row 30, column 30); receivers are 2 m. A
		// 115 m bump two cells east of the transmitter is cleared by the 40 m antenna beside it,
		// not by the 2 m one of the cell just past it.
		double[][] alturas = new double[61][61];
		for (int f = 0; f < 61; f++)
			for (int c = 0; c < 61; c++)
				alturas[f][c] = f == 25 && c >= 20 && c <= 40 ? 400 : 100;
		alturas[30][32] = 115;
		// Two cells west the receiver sees past a 123 m cell, 2 m over the 121 m line halfway;
		// the Fresnel radius there, 90 m from either end at 900 MHz, is 3.87 m: 24.19% is clear.
		alturas[30][29] = 123;
		double[] utm = new Conversor().deg2utm(37.5, -0.5);
		// Each corner coordinate is 30.5 cells of 90 m (2745 m) back from the transmitter's point:
		// 30 whole cells plus half of the centre one. The point then sits in the middle of cell
		// 30, which spans 2700 to 2790 m from the corner.
		double xll = utm[1] - 30.5 * 90, yll = utm[0] - 30.5 * 90;
		ObtenerMatrizVisibilidad v = new ObtenerMatrizVisibilidad(alturas, 900e6, 1.33, 90, 40, 2, xll, yll, "vis",
				new ProgressBar(RuntimeEnvironment.getApplication()), 37.5, -0.5);
		double[][] despejamiento = v.escribirMatrizvisibilidad();

		assertTrue(new File(Ruta.rutaMapas + "vis/matrizVisibilidad.txt").exists());
		// 100 is full clearance: ten rows south and ten columns east of the transmitter nothing
		// rises above the line of sight.
		assertEquals(100, despejamiento[40][30], 0);
		assertEquals(100, despejamiento[30][40], 0);
		// Column 33 is just past the bump three cells east. Rows 10 and 20 lie north of ridge row
		// 25, and row 20, column 35 is inside the ridge's columns 20 to 40.
		assertTrue(despejamiento[30][33] < 100);
		assertTrue(despejamiento[10][30] < 100);
		assertTrue(despejamiento[20][35] < 100);
		assertEquals(24.19, despejamiento[30][28], 0);
	}
}

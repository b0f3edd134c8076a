/*
 * Checks the loss matrix that ObtenerMatrizPerdidas builds over a three-row grid at 900 MHz. Only
 * the middle row has a height profile, and each case reads the loss 20 cells along that row. That
 * loss is compared with free-space loss over 1 km, either alone or plus a diffraction loss.
 */
package com.re.coverage.free.hgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;

import com.re.coverage.free.Datos;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The losses a coverage map is drawn from, along one row of a small grid, at 900 MHz. */
@RunWith(RobolectricTestRunner.class)
public class ObtenerMatrizPerdidasTest {
	/** Free-space loss over 1 km at 900 MHz. */
	private static final double ESPACIO_LIBRE_1KM = 32.45 + 20 * Math.log10(900);

	@After
	public void limpiar() {
		// Removes whatever files the run left, so each test starts from an empty store.
		Datos.borrarTodo();
	}

	/** Losses along row 1 of a three-row grid of 50 m cells; a 10 m transmitter stands at column 1. */
	private static double[] perdidas(double[] perfil, double alturaRx) {
		double[][] alturas = { new double[perfil.length], perfil, new double[perfil.length] };
		// The grid origin sits 75 m, one and a half 50 m cells, before this point on both axes,
		// which places the point inside cell 1 of each axis.
		double[] utm = new Conversor().deg2utm(37.5, -0.5);
		ObtenerMatrizPerdidas p = new ObtenerMatrizPerdidas(alturas, 900e6, 1.33, 50, 10, alturaRx, utm[1] - 75, utm[0] - 75,
				"perdidas", new ProgressBar(RuntimeEnvironment.getApplication()), 37.5, -0.5);
		return p.escribirMatrizPerdidas()[1];
	}

	@Test
	public void perdidasEnVistaYTrasLasCrestas() {
		// Over flat ground a receiver 20 cells away is 1 km off and clear of the ground: free
		// space alone.
		double[] llano = new double[22];
		// 20 cells of 50 m make 1000 m. Over flat ground, the result matches the 1 km constant.
		assertEquals(ESPACIO_LIBRE_1KM, perdidas(llano, 30)[21], 0.01);

		// Still in sight, a cell halfway rising to 0.1 m below the line from the 10 m antenna to
		// the 30 m one (20 m there) adds the sub-path loss of v = -0.0155: 5.90 dB.
		double[] roce = new double[22];
		roce[11] = 19.9;
		assertEquals(ESPACIO_LIBRE_1KM + 5.90, perdidas(roce, 30)[21], 0.02);

		// Out of sight behind one ridge halfway, 0.5 m over the line between the two 10 m
		// antennas: its knife-edge loss, v = 0.080, is 6.72 dB, on top of free space.
		double[] cresta = new double[22];
		cresta[11] = 10.5;
		assertEquals(ESPACIO_LIBRE_1KM + 6.72, perdidas(cresta, 10)[21], 0.01);

		// Out of sight behind two 30 m ridges two cells apart, a cell 0.1 m below the line from
		// the transmitter to the first ridge adds its sub-path loss too.
		double[] crestas = new double[22];
		crestas[9] = 30;
		crestas[11] = 30;
		double sinRoce = perdidas(crestas, 10)[21];
		crestas[5] = 19.9;
		// Only the difference from the two-ridge baseline is checked. Raising cell 5 must add more
		// than 5 dB on its own.
		assertTrue(perdidas(crestas, 10)[21] - sinRoce > 5);
	}
}

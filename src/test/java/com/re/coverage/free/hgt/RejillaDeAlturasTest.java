/*
 * Checks two steps of preparing SRTM3 heights. RecortaMatriz crops a full tile around a point and
 * reports the crop's lower-left corner through the ObtenerAlturaHgt it is given. InterpolaDatos2
 * resamples a small flat grid row by row.
 */
package com.re.coverage.free.hgt;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cropping and resampling the SRTM3 heights around a transmitter. */
@RunWith(RobolectricTestRunner.class)
public class RejillaDeAlturasTest {
	/**
	 * Spacing in degrees between samples of a 1201-sample tile, whose 1200 intervals span one
	 * degree.
	 */
	private static final double PASO = 1 / 1200.0;

	@Test
	public void elRecorteDaLaEsquinaDeLaPrimeraColumnaYLaUltimaFilaCopiadas() {
		// Each cell of the N37W001 tile holds its row * 2000 + its column, row 0 at the north.
		double[][] tesela = new double[1201][1201];
		for (int f = 0; f < 1201; f++)
			for (int c = 0; c < 1201; c++)
				tesela[f][c] = f * 2000 + c;
		double[] esquina = new double[2];
		// Captures the corner that recorta reports, longitude into esquina[1] and latitude into
		// esquina[0].
		ObtenerAlturaHgt obt = new ObtenerAlturaHgt("recorte") {
			@Override
			public void setXllCorner_G(double x) {
				esquina[1] = x;
			}

			@Override
			public void setYllCorner_G(double y) {
				esquina[0] = y;
			}
		};
		Conversor c = new Conversor();
		// Called for its side effect: afterwards getHuso and getLetra give the zone of this point.
		c.deg2utm(37.5, -0.5);
		double[][] recorte = new RecortaMatriz(c.getHuso(), c.getLetra()).recorta(tesela, new double[] { 37, -1 }, 37.5, -0.5, 5000, obt);

		int primeraColumna = (int) recorte[0][0] % 2000;
		int ultimaFila = (int) recorte[recorte.length - 1][0] / 2000;
		assertEquals(-1 + primeraColumna * PASO, esquina[1], 1e-9);
		// Row 0 is the tile's north edge, so the last copied row r puts the south edge at 37 +
		// (1200 − r) / 1200. For r = 840 that is 37.3.
		assertEquals(37 + (1200 - ultimaFila) * PASO, esquina[0], 1e-9);
	}

	@Test
	public void cadaFilaInterpoladaEmpiezaPorSuPrimerValor() {
		// At 37 degrees a row of 27 samples ends on a point between three samples; the next row
		// still starts with its own value.
		double[][] llano = new double[6][27];
		// On a flat grid every resampled value must be 100, wherever it falls between samples.
		for (double[] fila : llano)
			Arrays.fill(fila, 100);
		Conversor c = new Conversor();
		c.deg2utm(37, -0.5);
		double[][] r = new InterpolaDatos2(llano, 37, -0.5, new ObtenerAlturaHgt("interpolar"), 0, c.getHuso(), c.getLetra()).interpolaMatriz();
		for (double[] fila : r)
			assertEquals(100, fila[0], 0);
	}
}

package com.re.coverage.free.coverage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import com.re.coverage.free.Datos;
import com.re.coverage.free.R;
import com.re.coverage.free.emplazamiento.Emplazamiento;
import com.re.coverage.free.general.Ruta;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import srtm.SrtmTileServer;

@RunWith(RobolectricTestRunner.class)
public class CoverageTest {
	private static final File TESELAS = new File(System.getProperty("java.io.tmpdir"), "srtm-prueba");
	private static final int CUBIERTO = com.re.coverage.free.hgt.GenerarImagenCobertura.COLOR_CUBIERTO;
	private static final int NO_CUBIERTO = com.re.coverage.free.hgt.GenerarImagenCobertura.COLOR_NO_CUBIERTO;
	private SrtmTileServer servidor;

	@Before
	public void preparar() throws Exception {
		limpiar();
		servidor = new SrtmTileServer(TESELAS);
		servidor.usarComoProxy();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Datos.escribir(Ruta.rutaLinkBudget + "urbano-linkbudget.xml",
				"<xml>\n\t<perfilesAsignados></perfilesAsignados>\n\t<pire>43.0</pire>\n\t<grx>10.0</grx>\n\t<lrx>3.0</lrx>\n\t<s>-70.0</s>\n\t<lMax>120.0</lMax>\n\t<descripcion>Urbano</descripcion>\n</xml>\n");
	}

	@After
	public void limpiar() {
		if (servidor != null)
			servidor.stop();
		Datos.borrarTodo();
		Datos.borrar(TESELAS);
	}

	/**
	 * An SRTM3 tile: a 100 m plain with a 600 m hill around (latCerro, lonCerro), row 0 north,
	 * zipped where the tile server serves it.
	 */
	static void tesela(String nombre, int latSur, int lonOeste, double latCerro, double lonCerro) throws Exception {
		File zip = new File(TESELAS, "srtm/version2_1/SRTM3/Eurasia/" + nombre + ".hgt.zip");
		zip.getParentFile().mkdirs();
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			z.putNextEntry(new ZipEntry(nombre + ".hgt"));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(z));
			for (int f = 0; f < 1201; f++)
				for (int c = 0; c < 1201; c++) {
					double lat = latSur + 1 - f / 1200.0, lon = lonOeste + c / 1200.0;
					boolean cerro = Math.abs(lat - latCerro) < 0.004 && Math.abs(lon - lonCerro) < 0.02;
					out.writeShort(cerro ? 600 : 100);
				}
			out.flush();
			z.closeEntry();
		}
	}

	private static Activity siguiente(Activity desde) throws Exception {
		Intent intent = shadowOf(desde).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<Activity> clase = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	private static void devolver(Activity hijo, Activity padre) {
		shadowOf(padre).receiveResult(hijo.getIntent(), shadowOf(hijo).getResultCode(), shadowOf(hijo).getResultIntent());
	}

	private static void escribir(Activity a, int id, String valor) {
		((EditText) a.findViewById(id)).setText(valor);
	}

	/** Runs the wizard from the Coverage tab; returns it after the map screen has finished. */
	private static NuevoCoverage crearCobertura(String nombre, String lat, String lon, boolean sitioGuardado) throws Exception {
		MenuCoverage menu = Robolectric.buildActivity(MenuCoverage.class).setup().get();
		menu.crear(null);
		NuevoCoverage nuevo = (NuevoCoverage) siguiente(menu);
		Activity tx = siguiente(nuevo);
		if (sitioGuardado) {
			((DatosTXCoverage) tx).seleccionarEmplazamiento(null);
			Activity sitios = siguiente(tx);
			((ListView) sitios.findViewById(R.id.list)).performItemClick(null, 0, 0);
			devolver(sitios, tx);
		} else {
			escribir(tx, R.id.nombre, "Antena");
			escribir(tx, R.id.latitud, lat);
			escribir(tx, R.id.longitud, lon);
			escribir(tx, R.id.altura, "30");
		}
		escribir(tx, R.id.altRx, "2");
		((DatosTXCoverage) tx).aceptarEmplazamiento(null);
		devolver(tx, nuevo);

		escribir(nuevo, R.id.nombre, nombre);
		escribir(nuevo, R.id.frecuencia, "900");
		escribir(nuevo, R.id.radio, "5");
		nuevo.asignarLinkBudget(null);
		Activity lb = siguiente(nuevo);
		((ListView) lb.findViewById(R.id.list)).performItemClick(null, 0, 0);
		devolver(lb, nuevo);
		nuevo.aceptarDatosMapa(null);
		return nuevo;
	}

	/** The map screen computes the coverage; each step of its chain runs from the main looper. */
	private static GenerarImagenCobertura calcular(NuevoCoverage nuevo) throws Exception {
		GenerarImagenCobertura generar = (GenerarImagenCobertura) siguiente(nuevo);
		for (int i = 0; i < 6; i++)
			shadowOf(Looper.getMainLooper()).idle();
		return generar;
	}

	private static int color(Bitmap b, int x, int y) {
		return b.getPixel(x, y);
	}

	@Test
	public void nuevaCoberturaSeCalculaDibujaYGuarda() throws Exception {
		tesela("N37W001", 37, -1, 37.53, -0.5);
		NuevoCoverage nuevo = crearCobertura("mapa", "37.5", "-0.5", false);
		GenerarImagenCobertura generar = calcular(nuevo);
		assertTrue(generar.isFinishing());
		List<Overlay> capas = ((MapView) generar.findViewById(R.id.mapview)).getOverlays();
		assertTrue(capas.get(0) instanceof OverlayImagenCobertura);
		assertTrue(capas.get(1) instanceof ItemizedOverlayEstacionTx);
		assertArrayEquals(new String[] { "N37W001.hgt.zip" }, new File(Ruta.rutaHGT).list());

		devolver(generar, nuevo);
		Intent alTab = shadowOf(nuevo).getNextStartedActivity();
		assertTrue(nuevo.isFinishing());
		MostrarCoverageTab tab = Robolectric.buildActivity(MostrarCoverageTab.class, alTab).setup().get();
		TabHost th = tab.getTabHost();
		String[] etiquetas = { "Coverage", "Link budget" };
		Class<?>[] pantallas = { MostrarCobertura.class, LinkBudgetCoverage.class };
		for (int i = 0; i < 2; i++) {
			th.setCurrentTab(i);
			ShadowTabHost.ShadowTabSpec pestaña = shadowOf(shadowOf(th).getCurrentTabSpec());
			assertEquals(etiquetas[i], pestaña.getIndicatorLabel());
			assertEquals(pantallas[i].getName(), pestaña.getContentAsIntent().getComponent().getClassName());
		}

		String carpeta = Ruta.rutaCoverage + "mapa/";
		String datos = Datos.leer(carpeta + "coverage_data.xml");
		for (String valor : new String[] { "<nombreMapa>mapa</nombreMapa>", "<frecuencia>9.0E8</frecuencia>", "<factorK>1.33</factorK>",
				"<nombreTx>Antena</nombreTx>", "<latitudTx>37.5</latitudTx>", "<longitudTx>-0.5</longitudTx>", "<alturaTx>30.0</alturaTx>",
				"<radio>5.0</radio>", "<alturaRx>2.0</alturaRx>", "<metodoCalculo>UITR-526</metodoCalculo>" })
			assertTrue(valor, datos.contains(valor));
		assertTrue(new File(carpeta + "ASCIIPerdidas.txt").exists());
		assertEquals(Datos.leer(Ruta.rutaLinkBudget + "urbano-linkbudget.xml"), Datos.leer(carpeta + "urbano-linkbudget.xml"));

		// The transmitter sits at the centre of the image: it and the cells around it are covered.
		// North of it, behind the hill, nothing is covered, while the same cells to the south are.
		Bitmap imagen = BitmapFactory.decodeFile(carpeta + "imagenCobertura.png");
		int cx = imagen.getWidth() / 2, cy = imagen.getHeight() / 2;
		for (int x = cx - 3; x <= cx + 3; x++)
			for (int y = cy - 3; y <= cy + 3; y++)
				assertEquals(x + "," + y, CUBIERTO, color(imagen, x, y));
		int tapados = 0;
		for (int y = cy - 50; y <= cy - 42; y++)
			for (int x = cx - 12; x <= cx + 12; x++) {
				assertTrue(x + "," + y, color(imagen, x, y) != CUBIERTO);
				if (color(imagen, x, y) == NO_CUBIERTO)
					tapados++;
				assertEquals(CUBIERTO, color(imagen, x, 2 * cy - y));
			}
		assertTrue(tapados > 50);
	}

	@Test
	public void cercaDelBordeSeUnenDosOCuatroTeselas() throws Exception {
		tesela("N37W001", 37, -1, 0, 0);
		tesela("N37W002", 37, -2, 0, 0);
		tesela("N37E000", 37, 0, 0, 0);
		tesela("N38W001", 38, -1, 0, 0);
		tesela("N38E000", 38, 0, 0, 0);
		new Emplazamiento(37.6, -0.985, "Borde", 30).guardar(Ruta.rutaRaiz);
		String[][] casos = { { "dos", null, null, "N37W001.hgt.zip", "N37W002.hgt.zip" },
				{ "cuatro", "37.98", "-0.02", "N37E000.hgt.zip", "N37W001.hgt.zip", "N38E000.hgt.zip", "N38W001.hgt.zip" } };
		for (String[] c : casos) {
			Datos.borrar(new File(Ruta.rutaHGT));
			GenerarImagenCobertura generar = calcular(crearCobertura(c[0], c[1], c[2], c[1] == null));
			assertTrue(c[0], generar.isFinishing());
			String[] teselas = new File(Ruta.rutaHGT).list();
			Arrays.sort(teselas);
			assertArrayEquals(Arrays.copyOfRange(c, 3, c.length), teselas);
			String carpeta = Ruta.rutaCoverage + c[0] + "/";
			assertTrue(Datos.leer(carpeta + "coverage_data.xml").contains(c[1] == null ? "<nombreTx>Borde</nombreTx>" : "<latitudTx>37.98</latitudTx>"));
			Bitmap imagen = BitmapFactory.decodeFile(carpeta + "imagenCobertura.png");
			assertEquals(CUBIERTO, color(imagen, imagen.getWidth() / 2, imagen.getHeight() / 2));
		}
	}
}

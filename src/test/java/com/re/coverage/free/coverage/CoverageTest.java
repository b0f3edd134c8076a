/*
 * Drives the coverage wizard end to end under Robolectric against SRTM tiles built on the fly.
 * Each test starts from an empty data folder holding one link budget, with a local tile server fed
 * from TESELAS and AsyncTasks run inline. crearCobertura walks through the menu, the transmitter
 * form, the map form and the link budget list, and calcular starts the map screen and pumps the
 * main looper until the computation ends. The tests then check the saved XML, the fetched tiles
 * and the pixels of the coverage PNG, as well as input errors, missing or cut tiles, and showing
 * and deleting saved coverages.
 */
package com.re.coverage.free.coverage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.re.coverage.free.Pantallas.texto;
import static com.re.coverage.free.Pantallas.siguiente;
import static com.re.coverage.free.Pantallas.devolver;
import static com.re.coverage.free.Pantallas.escribir;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import srtm.SrtmTileServer;

@RunWith(RobolectricTestRunner.class)
public class CoverageTest {
	/**
	 * Tile zips are built here and erased after each test.
	 */
	private static final File TESELAS = new File(System.getProperty("java.io.tmpdir"), "srtm-prueba");
	/**
	 * The pixel colours are taken from the class that draws the PNG, so the checks follow any
	 * change to them.
	 */
	private static final int CUBIERTO = com.re.coverage.free.hgt.GenerarImagenCobertura.COLOR_CUBIERTO;
	private static final int NO_CUBIERTO = com.re.coverage.free.hgt.GenerarImagenCobertura.COLOR_NO_CUBIERTO;
	private SrtmTileServer servidor;

	@Before
	public void preparar() throws Exception {
		// Clears anything left by a run that stopped before its @After.
		limpiar();
		servidor = new SrtmTileServer(TESELAS);
		// From here the app's tile downloads are answered from TESELAS, so a test decides which
		// tiles exist by writing them first.
		servidor.usarComoProxy();
		// AsyncTasks run on the thread that executes them, so the background steps of the
		// computation finish during the looper idles in calcular.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// This is the only link budget, so item 0 of its list is always this one; its lMax of 120
		// dB is what the link budget tab shows later.
		Datos.escribir(Ruta.rutaLinkBudget + "urbano-linkbudget.xml",
				"<xml>\n\t<perfilesAsignados></perfilesAsignados>\n\t<pire>43.0</pire>\n\t<grx>10.0</grx>\n\t<lrx>3.0</lrx>\n\t<s>-70.0</s>\n\t<lMax>120.0</lMax>\n\t<descripcion>Urbano</descripcion>\n</xml>\n");
	}

	@After
	public void limpiar() {
		// JUnit makes a new instance for each test, so the server is still null when preparar
		// calls this.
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
			// The tile has 1201 × 1201 heights, north row first: row f is latitude latSur + 1 −
			// f/1200 and column c is longitude lonOeste + c/1200, so for N37W001 row 0 is 38° and
			// row 1200 is 37°. The hill covers |Δlat| < 0.004° and |Δlon| < 0.02°, about 9 rows by
			// 47 columns. With latCerro 0 and lonCerro 0, a tile away from 0°, 0° is flat.
			for (int f = 0; f < 1201; f++)
				for (int c = 0; c < 1201; c++) {
					double lat = latSur + 1 - f / 1200.0, lon = lonOeste + c / 1200.0;
					boolean cerro = Math.abs(lat - latCerro) < 0.004 && Math.abs(lon - lonCerro) < 0.02;
					// writeShort stores each height as a big-endian 16-bit value.
					out.writeShort(cerro ? 600 : 100);
				}
			// The DataOutputStream is never closed, because that would close the zip too, so its
			// buffer is flushed before the entry ends; without this the tail of the heights would
			// be lost.
			out.flush();
			z.closeEntry();
		}
	}

	/** Fills the transmitter form (typed and saved as a site, or a saved site picked) and returns to the map form. */
	private static NuevoCoverage formularioDelMapa(NuevoCoverage nuevo, String lat, String lon, boolean sitioGuardado) throws Exception {
		// NuevoCoverage opens the transmitter screen by itself on creation, so its intent is
		// already queued.
		Activity tx = siguiente(nuevo);
		if (sitioGuardado) {
			((DatosTXCoverage) tx).seleccionarEmplazamiento(null);
			// This is the saved-sites list; item 0 is picked, the one site saved beforehand in
			// each test that takes this path.
			Activity sitios = siguiente(tx);
			((ListView) sitios.findViewById(R.id.list)).performItemClick(null, 0, 0);
			devolver(sitios, tx);
		} else {
			// With the box checked below, the typed transmitter is also saved as a site; the first
			// test finds it as Antena.xml.
			escribir(tx, R.id.nombre, "Antena");
			escribir(tx, R.id.latitud, lat);
			escribir(tx, R.id.longitud, lon);
			escribir(tx, R.id.altura, "30");
			((CheckBox) tx.findViewById(R.id.checkBox1)).setChecked(true);
		}
		// Receiver height is 2 m, stored as alturaRx 2.0.
		escribir(tx, R.id.altRx, "2");
		((DatosTXCoverage) tx).aceptarEmplazamiento(null);
		devolver(tx, nuevo);
		return nuevo;
	}

	/** Runs the wizard from the Coverage tab; returns it after the map screen has finished. */
	private static NuevoCoverage crearCobertura(String nombre, String lat, String lon, boolean sitioGuardado) throws Exception {
		MenuCoverage menu = Robolectric.buildActivity(MenuCoverage.class).setup().get();
		menu.crear(null);
		NuevoCoverage nuevo = formularioDelMapa((NuevoCoverage) siguiente(menu), lat, lon, sitioGuardado);
		escribir(nuevo, R.id.nombre, nombre);
		// The frequency is typed in MHz: 900 is saved as frecuencia 9.0E8.
		escribir(nuevo, R.id.frecuencia, "900");
		// A radius of 5 km is the largest the free edition computes.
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
		// Six passes give every step that the chain posts in turn a chance to run; with fewer, the
		// checks may see a computation that has not ended.
		for (int i = 0; i < 6; i++)
			shadowOf(Looper.getMainLooper()).idle();
		return generar;
	}

	@Test
	public void nuevaCoberturaSeCalculaDibujaYGuarda() throws Exception {
		// The hill's centre is 0.03° north of the transmitter, so its shadow falls on the north
		// side only.
		tesela("N37W001", 37, -1, 37.53, -0.5);
		NuevoCoverage nuevo = crearCobertura("mapa", "37.5", "-0.5", false);
		GenerarImagenCobertura generar = calcular(nuevo);
		assertTrue(generar.isFinishing());
		List<Overlay> capas = ((MapView) generar.findViewById(R.id.mapview)).getOverlays();
		assertTrue(capas.get(0) instanceof OverlayImagenCobertura);
		assertTrue(capas.get(1) instanceof ItemizedOverlayEstacionTx);
		// A 5 km radius around 37.5, −0.5 stays inside one tile, so only that zip is fetched into
		// rutaHGT.
		assertArrayEquals(new String[] { "N37W001.hgt.zip" }, new File(Ruta.rutaHGT).list());

		// Handing the map result back makes NuevoCoverage start the tab screen and finish.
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
		// factorK 1.33 was never typed, so it is the form's default value.
		for (String valor : new String[] { "<nombreMapa>mapa</nombreMapa>", "<frecuencia>9.0E8</frecuencia>", "<factorK>1.33</factorK>",
				"<nombreTx>Antena</nombreTx>", "<latitudTx>37.5</latitudTx>", "<longitudTx>-0.5</longitudTx>", "<alturaTx>30.0</alturaTx>",
				"<radio>5.0</radio>", "<alturaRx>2.0</alturaRx>", "<metodoCalculo>UITR-526</metodoCalculo>" })
			assertTrue(valor, datos.contains(valor));
		assertTrue(new File(carpeta + "ASCIIPerdidas.txt").exists());
		assertTrue(new File(Ruta.rutaEmplazamientos + "Antena.xml").exists());
		// The coverage keeps its own byte-for-byte copy of the link budget it used.
		assertEquals(Datos.leer(Ruta.rutaLinkBudget + "urbano-linkbudget.xml"), Datos.leer(carpeta + "urbano-linkbudget.xml"));

		// The transmitter sits at the centre of the image: it and the cells around it are covered.
		// North of it, behind the hill, nothing is covered, while the same cells to the south are.
		Bitmap imagen = BitmapFactory.decodeFile(carpeta + "imagenCobertura.png");
		// Centre pixel of the image; the 7×7 block around it must be covered.
		int cx = imagen.getWidth() / 2, cy = imagen.getHeight() / 2;
		for (int x = cx - 3; x <= cx + 3; x++)
			for (int y = cy - 3; y <= cy + 3; y++)
				assertEquals(x + "," + y, CUBIERTO, imagen.getPixel(x, y));
		int tapados = 0;
		// These are rows 42–50 px north of the centre, 25 columns wide. Cells there may be
		// uncovered or transparent, so each one is only required not to be covered, and more than
		// 50 of the 225 must be uncovered.
		for (int y = cy - 50; y <= cy - 42; y++)
			for (int x = cx - 12; x <= cx + 12; x++) {
				assertTrue(x + "," + y, imagen.getPixel(x, y) != CUBIERTO);
				if (imagen.getPixel(x, y) == NO_CUBIERTO)
					tapados++;
				// 2·cy − y is the same distance to the south: with cy = 100, row 52 mirrors to row
				// 148, which must be covered.
				assertEquals(CUBIERTO, imagen.getPixel(x, 2 * cy - y));
			}
		assertTrue(tapados > 50);
	}

	@Test
	public void cercaDelBordeSeUnenDosOCuatroTeselas() throws Exception {
		// Flat tiles: N37W001 and its neighbours to the west, east, north and north-east.
		tesela("N37W001", 37, -1, 0, 0);
		tesela("N37W002", 37, -2, 0, 0);
		tesela("N37E000", 37, 0, 0, 0);
		tesela("N38W001", 38, -1, 0, 0);
		tesela("N38E000", 38, 0, 0, 0);
		// Borde is 0.015° east of the −1° tile edge, roughly 1.3 km and well inside the 5 km
		// radius, so the western tile N37W002 is needed too.
		new Emplazamiento(37.6, -0.985, "Borde", 30).guardar(Ruta.rutaRaiz);
		// Each case holds a name, a latitude, a longitude, then the tile zips expected in sorted
		// order; a null latitude picks the saved site Borde instead of typing one. The point
		// 37.98, −0.02 lies about 2 km from both the 38° and the 0° edges, so four tiles are
		// needed.
		String[][] casos = { { "dos", null, null, "N37W001.hgt.zip", "N37W002.hgt.zip" },
				{ "cuatro", "37.98", "-0.02", "N37E000.hgt.zip", "N37W001.hgt.zip", "N38E000.hgt.zip", "N38W001.hgt.zip" } };
		for (String[] c : casos) {
			// The folder is emptied before each case so that the listing shows only the tiles that
			// case fetched.
			Datos.borrar(new File(Ruta.rutaHGT));
			GenerarImagenCobertura generar = calcular(crearCobertura(c[0], c[1], c[2], c[1] == null));
			assertTrue(c[0], generar.isFinishing());
			String[] teselas = new File(Ruta.rutaHGT).list();
			// File.list gives no set order.
			Arrays.sort(teselas);
			assertArrayEquals(Arrays.copyOfRange(c, 3, c.length), teselas);
			String carpeta = Ruta.rutaCoverage + c[0] + "/";
			String datos = Datos.leer(carpeta + "coverage_data.xml");
			// The saved-site case is recognised by its transmitter name, the typed case by its
			// latitude.
			assertTrue(datos.contains(c[1] == null ? "<nombreTx>Borde</nombreTx>" : "<latitudTx>37.98</latitudTx>"));
			assertTrue(datos.contains("<alturaRx>2.0</alturaRx>"));
			Bitmap imagen = BitmapFactory.decodeFile(carpeta + "imagenCobertura.png");
			assertEquals(CUBIERTO, imagen.getPixel(imagen.getWidth() / 2, imagen.getHeight() / 2));
		}
	}

	@Test
	public void cadaDatoIncorrectoDaSuAvisoYNoSeCalculaNada() throws Exception {
		// A valid transmitter is set once; each case then changes only the map fields.
		NuevoCoverage nuevo = formularioDelMapa(Robolectric.buildActivity(NuevoCoverage.class).setup().get(), "37.5", "-0.5", false);
		// Each case holds a name, a frequency, a k factor, a radius and the expected toast, and
		// breaks one field. "-" and "." are refused as numbers and a radius of −1 as a value. The
		// last case is valid in every field but fails because no link budget has been assigned
		// yet.
		String[][] casos = { { "", "900", "1.33", "5", texto(R.string.introducirNombreEmplazamiento) },
				{ "mapa", "", "1.33", "5", texto(R.string.noFrec) }, { "mapa", "900", "", "5", texto(R.string.noFactorK) },
				{ "mapa", "900", "1.33", "", texto(R.string.noRadio) }, { "mapa", "900", "1.33", "-1", texto(R.string.noRadio) },
				{ "mapa", "-", "1.33", "5", texto(R.string.noFrec) }, { "mapa", "900", ".", "5", texto(R.string.noFactorK) },
				{ "mapa", "900", "1.33", ".", texto(R.string.noRadio) },
				{ "mapa", "900", "1.33", "5", texto(R.string.linkBudgetNoAsign) } };
		for (String[] c : casos) {
			escribir(nuevo, R.id.nombre, c[0]);
			escribir(nuevo, R.id.frecuencia, c[1]);
			escribir(nuevo, R.id.campoFactorK, c[2]);
			escribir(nuevo, R.id.radio, c[3]);
			nuevo.aceptarDatosMapa(null);
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
			// No screen is started for a refused form.
			assertNull(shadowOf(nuevo).getNextStartedActivity());
		}
		nuevo.asignarLinkBudget(null);
		Activity lb = siguiente(nuevo);
		((ListView) lb.findViewById(R.id.list)).performItemClick(null, 0, 0);
		devolver(lb, nuevo);
		// An existing folder of that name makes the name count as taken.
		new File(Ruta.rutaCoverage + "usado").mkdirs();
		escribir(nuevo, R.id.nombre, "usado");
		nuevo.aceptarDatosMapa(null);
		assertEquals(texto(R.string.nombreMapaEnUso), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(nuevo).getNextStartedActivity());

		// Over 5 km the free edition says so and computes nothing; its button opens the store.
		escribir(nuevo, R.id.nombre, "mapa");
		escribir(nuevo, R.id.radio, "5.5");
		nuevo.aceptarDatosMapa(null);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(texto(R.string.versionFree), shadowOf(dialogo).getMessage().toString());
		assertNull(shadowOf(nuevo).getNextStartedActivity());
		// The limit is checked before anything is written, so no map folder exists.
		assertFalse(new File(Ruta.rutaCoverage + "mapa").exists());
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent tienda = shadowOf(nuevo).getNextStartedActivity();
		// The store page named is com.re.coverage, not this app's own package.
		assertEquals("market://details?id=com.re.coverage", tienda.getDataString());
		assertTrue(nuevo.isFinishing());
	}

	@Test
	public void unaTeselaQueFaltaOQueSeCortaAvisaYNoGuardaDatos() throws Exception {
		// No tile has been written, so the server has nothing to give.
		GenerarImagenCobertura generar = calcular(crearCobertura("mapa", "37.5", "-0.5", false));
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialogo.isShowing());
		assertEquals(texto(R.string.archivosNoDisponibles), shadowOf(dialogo).getMessage().toString());
		// The map screen stays open behind the dialog.
		assertFalse(generar.isFinishing());
		assertFalse(new File(Ruta.rutaCoverage + "mapa/coverage_data.xml").exists());

		// A tile whose heights stop short can't be read whole, and no coverage is made of it.
		File zip = new File(TESELAS, "srtm/version2_1/SRTM3/Eurasia/N37W001.hgt.zip");
		zip.getParentFile().mkdirs();
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			z.putNextEntry(new ZipEntry("N37W001.hgt"));
			// This entry holds 1000 bytes instead of 1201 × 1201 × 2 = 2,884,802.
			z.write(new byte[1000]);
			z.closeEntry();
		}
		// Uses saved site item 0, the Antena site that the first run saved from its typed form.
		generar = calcular(crearCobertura("corta", null, null, true));
		assertEquals(texto(R.string.errorCrearVisibilidad), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(generar.isFinishing());
		assertFalse(new File(Ruta.rutaCoverage + "corta/coverage_data.xml").exists());
	}

	/** A saved coverage as the wizard leaves it: its data, its image and its link budget's copy. */
	private static void coberturaGuardada(String nombre) throws Exception {
		String carpeta = Ruta.rutaCoverage + nombre + "/";
		Datos.escribir(carpeta + "coverage_data.xml", "<Coverage>\n\t<nombreMapa>" + nombre
				+ "</nombreMapa>\n\t<frecuencia>9.0E8</frecuencia>\n\t<factorK>1.33</factorK>\n\t<nombreTx>Antena</nombreTx>\n"
				+ "\t<latitudTx>37.5</latitudTx>\n\t<longitudTx>-0.5</longitudTx>\n\t<alturaTx>30.0</alturaTx>\n\t<radio>5.0</radio>\n"
				+ "\t<alturaRx>2.0</alturaRx>\n\t<metodoCalculo>UITR-526</metodoCalculo>\n</Coverage>");
		// An all-zero loss grid is at or under the 120 limit everywhere, so the 40 × 40 image is
		// fully covered.
		new com.re.coverage.free.hgt.GenerarImagenCobertura().generarImagen(new double[40][40], 120, nombre);
		Datos.escribir(carpeta + "urbano-linkbudget.xml", Datos.leer(Ruta.rutaLinkBudget + "urbano-linkbudget.xml"));
	}

	/**
	 * Runs in NATIVE graphics mode so that drawing the map produces real pixels to test.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void unaCoberturaGuardadaSeMuestraYSeBorra() throws Exception {
		coberturaGuardada("sierra");
		coberturaGuardada("costa");
		MenuCoverage menu = Robolectric.buildActivity(MenuCoverage.class).setup().get();
		menu.abrir(null);
		Activity lista = siguiente(menu);
		ListView lv = (ListView) lista.findViewById(R.id.list);
		// The list is alphabetical, not in creation order.
		assertEquals("costa", lv.getItemAtPosition(0));
		assertEquals("sierra", lv.getItemAtPosition(1));
		// Position 1 opens sierra.
		lv.performItemClick(null, 1, 0);
		MostrarCoverageTab tab = (MostrarCoverageTab) siguiente(lista);
		TabHost th = tab.getTabHost();

		// The map tab: the saved image over the map, centred on the transmitter, and the box.
		th.setCurrentTab(0);
		Intent alMapa = shadowOf(shadowOf(th).getCurrentTabSpec()).getContentAsIntent();
		MostrarCobertura mapa = Robolectric.buildActivity(MostrarCobertura.class, alMapa).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		MapView mv = (MapView) mapa.findViewById(R.id.mapview);
		// The view is laid out at 480 × 800 so that the projection and the drawing have a real
		// size.
		mv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		mv.layout(0, 0, 480, 800);
		Point tx = mv.getProjection().toPixels(new GeoPoint(37500000, -500000), null);
		// The transmitter projects to the exact centre of the 480 × 800 view, at 240, 400.
		assertEquals(240, tx.x);
		assertEquals(400, tx.y);
		Bitmap pantalla = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		mv.draw(new Canvas(pantalla));
		// A corner far from the coverage image stands for the bare map. The point 20 px below the
		// transmitter lies inside the fully covered image, so it must differ from the corner and
		// lean green.
		int fondo = pantalla.getPixel(470, 790);
		int cubierto = pantalla.getPixel(240, 420);
		assertTrue(cubierto != fondo);
		assertTrue(Color.green(cubierto) > Color.red(cubierto));
		assertTrue(Color.red(pantalla.getPixel(14, 14)) < 80);

		// The link budget tab: read only, its description screen shows the description without editing.
		th.setCurrentTab(1);
		Intent alLb = shadowOf(shadowOf(th).getCurrentTabSpec()).getContentAsIntent();
		LinkBudgetCoverage lb = Robolectric.buildActivity(LinkBudgetCoverage.class, alLb).setup().get();
		// The name shown is the file name without -linkbudget.xml.
		assertEquals("urbano", ((TextView) lb.findViewById(R.id.nombre)).getText().toString());
		assertEquals("Lmax = 120.0 dB", ((TextView) lb.findViewById(R.id.Lmax)).getText().toString());
		assertEquals("Urbano", ((TextView) lb.findViewById(R.id.desc)).getHint().toString());
		assertEquals(View.GONE, lb.findViewById(R.id.aceptar).getVisibility());
		lb.editarDescripcion(null);
		Activity desc = siguiente(lb);
		assertEquals("Urbano", ((TextView) desc.findViewById(R.id.desc)).getText().toString());
		assertFalse(desc.findViewById(R.id.button1).isEnabled());

		// A long press, then Yes, deletes the folder; the long press is taken, so no tap follows.
		lista = Robolectric.buildActivity(ListCoverages.class).setup().get();
		lv = (ListView) lista.findViewById(R.id.list);
		// Position 0 is costa.
		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(Ruta.rutaCoverage + "costa").exists());
		// The list is refreshed to the one folder that is left.
		assertEquals(1, lv.getAdapter().getCount());

		// A coverage whose folder lost its link budget copy can't be opened, and says so.
		new File(Ruta.rutaCoverage + "sierra/urbano-linkbudget.xml").delete();
		// Position 0 is now sierra.
		lv.performItemClick(null, 0, 0);
		assertEquals(texto(R.string.errorAbrir), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(lista).getNextStartedActivity());
	}

	@Test
	public void sinCoberturasAvisaYCierra() {
		ListCoverages lista = Robolectric.buildActivity(ListCoverages.class).setup().get();
		// With no coverage folder at all, the list warns on creation and closes.
		assertEquals(texto(R.string.noCovCreados), ShadowToast.getTextOfLatestToast());
		assertTrue(lista.isFinishing());
	}
}

/*
 * Tests the site screens under Robolectric. They cover saving, validating and renaming sites, each
 * stored as one XML file under rutaEmplazamientos, and filling coordinates from a simulated GPS
 * fix or from a long press on the map, which is reached by turning the device. They also cover
 * listing, opening and deleting sites, including those grouped in a KML folder. Every test starts
 * and ends with an empty data folder, and helpers build the form from a given intent, type its
 * four fields, and simulate rotations and touches.
 */
package com.re.coverage.free.emplazamiento;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.re.coverage.free.Pantallas.filas;
import static com.re.coverage.free.Pantallas.texto;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.re.coverage.free.Datos;
import com.re.coverage.free.R;
import com.re.coverage.free.general.Ruta;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EmplazamientosTest {

	/**
	 * Runs both before and after each test, so a failed test leaves nothing behind for the next
	 * one.
	 */
	@Before
	@After
	public void limpiar() {
		Datos.borrarTodo();
	}

	/**
	 * An empty intent opens a blank form for a new site; an intent from the list opens it filled
	 * for editing.
	 */
	private static NuevoEmplazamiento formulario(Intent intent) {
		return Robolectric.buildActivity(NuevoEmplazamiento.class, intent).setup().get();
	}

	private static void rellenar(Activity a, String nombre, String lat, String lon, String alt) {
		((EditText) a.findViewById(R.id.nombre)).setText(nombre);
		((EditText) a.findViewById(R.id.latitud)).setText(lat);
		((EditText) a.findViewById(R.id.longitud)).setText(lon);
		((EditText) a.findViewById(R.id.altura)).setText(alt);
	}

	private static String campo(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/**
	 * Saves a site through the form itself, so the file has the form's own XML.
	 */
	private static void guardarSitio(String nombre, String lat, String lon, String alt) {
		NuevoEmplazamiento f = formulario(new Intent());
		rellenar(f, nombre, lat, lon, alt);
		f.aceptarEmplazamiento(null);
	}

	@Test
	public void nuevoEmplazamientoSeGuardaYUnNombreRepetidoSeRechaza() throws Exception {
		MenuEmplazamiento menu = Robolectric.buildActivity(MenuEmplazamiento.class).setup().get();
		menu.nuevoEmplazamiento(null);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		// The menu only queues the form's intent; the test builds the form from it.
		assertEquals(NuevoEmplazamiento.class.getName(), intent.getComponent().getClassName());

		NuevoEmplazamiento f = formulario(intent);
		rellenar(f, "Torre", "37.5", "-0.5", "30");
		f.aceptarEmplazamiento(null);
		assertEquals(texto(R.string.emplazamientoOk), ShadowToast.getTextOfLatestToast());
		assertTrue(f.isFinishing());
		guardarSitio("Cerro", "38.25", "-1.75", "12.5");

		String xml = Datos.leer(Ruta.rutaEmplazamientos + "Torre.xml");
		assertTrue(xml.contains("<nombre>Torre</nombre>"));
		// Longitude is stored as xcoord and latitude as ycoord, and the height "30" is kept as the
		// double 30.0.
		assertTrue(xml.contains("<xcoord>-0.5</xcoord>"));
		assertTrue(xml.contains("<ycoord>37.5</ycoord>"));
		assertTrue(xml.contains("<antennaHeight>30.0</antennaHeight>"));
		assertTrue(Datos.leer(Ruta.rutaEmplazamientos + "Cerro.xml").contains("<ycoord>38.25</ycoord>"));

		NuevoEmplazamiento otro = formulario(new Intent());
		rellenar(otro, "Torre", "1", "2", "3");
		otro.aceptarEmplazamiento(null);
		assertEquals(texto(R.string.emplazamientoRepetido), ShadowToast.getTextOfLatestToast());
		assertFalse(otro.isFinishing());
		// The refused duplicate leaves the first Torre file as it was.
		assertTrue(Datos.leer(Ruta.rutaEmplazamientos + "Torre.xml").contains("<ycoord>37.5</ycoord>"));
	}

	@Test
	public void cadaDatoIncorrectoDaSuAvisoYNoGuarda() {
		// Each case breaks one field (name, latitude, longitude, height) and gives the expected
		// toast. "-" is not a number and ±180.5 is outside the longitude range. Both 90 and −90
		// count as outside the latitude range, and a height of 0 or "." is refused.
		String[][] casos = {
				{ "", "37", "-1", "10", texto(R.string.introducirNombreEmplazamiento) },
				{ "A", "", "-1", "10", texto(R.string.noCoord) },
				{ "A", "37", "", "10", texto(R.string.noCoord) },
				{ "A", "-", "-1", "10", texto(R.string.noCoord) },
				{ "A", "37", "180.5", "10", texto(R.string.longitudFueraRango) },
				{ "A", "37", "-180.5", "10", texto(R.string.longitudFueraRango) },
				{ "A", "90", "180", "10", texto(R.string.latitudFueraRango) },
				{ "A", "-90", "-1", "10", texto(R.string.latitudFueraRango) },
				{ "A", "37", "-1", "", texto(R.string.noAlt) },
				{ "A", "37", "-1", "0", texto(R.string.noAlt) },
				{ "A", "37", "-1", ".", texto(R.string.noAlt) } };
		for (String[] c : casos) {
			NuevoEmplazamiento f = formulario(new Intent());
			rellenar(f, c[0], c[1], c[2], c[3]);
			f.aceptarEmplazamiento(null);
			assertEquals(c[0] + "," + c[1] + "," + c[2] + "," + c[3], c[4], ShadowToast.getTextOfLatestToast());
			// A refused form stays open.
			assertFalse(f.isFinishing());
		}
		// listFiles is null when the sites folder was never made.
		File[] sitios = new File(Ruta.rutaEmplazamientos).listFiles();
		assertTrue(sitios == null || sitios.length == 0);
	}

	@Test
	public void elPrimerFixDelGpsRellenaLasCoordenadasYCancelarLoPara() {
		// The permission and an enabled provider let the form register for GPS updates.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		NuevoEmplazamiento f = formulario(new Intent());
		f.obtenerCoordGPS(null);
		// A dialog is showing while the form waits for a fix.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.25);
		fix.setLongitude(-1.5);
		shadowOf(lm).simulateLocation(fix);
		// The fix is delivered through the main looper, so the looper is idled before checking.
		shadowOf(Looper.getMainLooper()).idle();
		// The fields hold the Double text of the fix, 37.25 and −1.5.
		assertEquals("37.25", campo(f, R.id.latitud));
		assertEquals("-1.5", campo(f, R.id.longitud));
		// The first fix also closes the waiting dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Cancelling the wait stops asking the GPS.
		f.obtenerCoordGPS(null);
		// A request is registered again, so the empty check below proves it was the cancel that
		// removed it.
		assertFalse(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void conElGpsApagadoAvisaYNoPide() {
		// With the provider off, the form only shows the toast: no request is made and no waiting
		// dialog shows.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		NuevoEmplazamiento f = formulario(new Intent());
		f.obtenerCoordGPS(null);
		assertEquals(texto(R.string.gpsDesactivado), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Turns the device to the given rotation and tells the activity, as Android would. */
	private static void girar(ActivityController<?> c, int rotacion) {
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotacion);
		Configuration conf = new Configuration(c.get().getResources().getConfiguration());
		// Only ROTATION_0 counts as portrait; ROTATION_90, 180 and 270 all set landscape.
		conf.orientation = rotacion == Surface.ROTATION_0 ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
		c.configurationChange(conf);
	}

	private static void pulsar(Activity a, float x, float y, long duracion) {
		// Both events carry a down time of t and the up event's time is t + duracion, so the press
		// length comes from event times rather than real waiting; 2500 ms counts as long and 500
		// ms as short in the tests below.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + duracion, MotionEvent.ACTION_UP, x + 3, y, 0));
	}

	@Test
	public void girarAbreElMapaYUnaPulsacionLargaDevuelveElPunto() {
		ActivityController<NuevoEmplazamiento> cf = Robolectric.buildActivity(NuevoEmplazamiento.class, new Intent()).setup();
		NuevoEmplazamiento f = cf.get();
		((EditText) f.findViewById(R.id.latitud)).setText("37.5");
		((EditText) f.findViewById(R.id.longitud)).setText("-0.5");
		// Turning to landscape with coordinates typed makes the form open MapaEmplazamiento,
		// passing them as string extras.
		girar(cf, Surface.ROTATION_90);
		Intent alMapa = shadowOf(f).getNextStartedActivity();
		assertEquals(MapaEmplazamiento.class.getName(), alMapa.getComponent().getClassName());
		assertEquals("37.5", alMapa.getStringExtra("latitud"));

		ActivityController<MapaEmplazamiento> cm = Robolectric.buildActivity(MapaEmplazamiento.class, alMapa).setup();
		MapView mapa = (MapView) cm.get().findViewById(R.id.mapview);
		pulsar(cm.get(), 40, 60, 2500);
		// The point is read where the finger is lifted, 3 px right of where it went down.
		GeoPoint esperado = mapa.getProjection().fromPixels(43, 60);
		// The pressed point is not the centre the map opened on.
		assertTrue(esperado.getLatitudeE6() != 37500000);
		// Turning back to portrait ends the map with RESULT_OK and the pressed point.
		girar(cm, Surface.ROTATION_0);
		assertTrue(cm.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cm.get()).getResultCode());
		Intent resultado = shadowOf(cm.get()).getResultIntent();

		// The result is fed to the original form instance, together with the intent that started
		// the map.
		shadowOf(f).receiveResult(alMapa, Activity.RESULT_OK, resultado);
		// The fields hold degrees and the point holds microdegrees, so E6 / 1E6 converts them:
		// 37,512,345 becomes 37.512345, compared within 1e-6.
		assertEquals(esperado.getLatitudeE6() / 1E6, Double.parseDouble(campo(f, R.id.latitud)), 1e-6);
		assertEquals(esperado.getLongitudeE6() / 1E6, Double.parseDouble(campo(f, R.id.longitud)), 1e-6);
	}

	@Test
	public void unaPulsacionCortaNoDevuelvePunto() {
		ActivityController<MapaEmplazamiento> cm = Robolectric.buildActivity(MapaEmplazamiento.class, new Intent()).setup();
		// 500 ms is not a long press, so no point is picked.
		pulsar(cm.get(), 40, 60, 500);
		girar(cm, Surface.ROTATION_90);
		// The map still ends with RESULT_OK, but its result carries no latitude.
		assertEquals(Activity.RESULT_OK, shadowOf(cm.get()).getResultCode());
		assertNull(shadowOf(cm.get()).getResultIntent().getStringExtra("latitud"));
	}

	@Test
	public void editarRenombraYBorrarPreguntaAntes() throws Exception {
		guardarSitio("Torre", "37.5", "-0.5", "30");
		guardarSitio("Alto", "38", "-1", "10");
		guardarSitio("Cerro", "38", "-2", "10");
		// A folder holding a Sites subfolder is listed as a KML group, "> costa", before the
		// sites.
		new File(Ruta.rutaEmplazamientos + "costa/Sites").mkdirs();
		MenuEmplazamiento menu = Robolectric.buildActivity(MenuEmplazamiento.class).setup().get();
		menu.editarEmplazamiento(null);
		BorrarEditarEmplazamiento lista = Robolectric.buildActivity(BorrarEditarEmplazamiento.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		ListView lv = (ListView) lista.findViewById(R.id.list);
		// Groups come first, then site names in alphabetical order without .xml.
		assertArrayEquals(new String[] { "> costa", "Alto", "Cerro", "Torre" }, filas(lv));

		// A tap opens the filled form; a name already taken is refused and both sites stay;
		// saving under a new name leaves only the new file.
		lv.performItemClick(null, 3, 0);
		// Position 3 is Torre; the tap queues the form's intent.
		Intent alForm = shadowOf(lista).getNextStartedActivity();
		NuevoEmplazamiento f = formulario(alForm);
		assertEquals("Torre", campo(f, R.id.nombre));
		assertEquals("37.5", campo(f, R.id.latitud));
		assertEquals("-0.5", campo(f, R.id.longitud));
		// The height comes back as it was saved, 30.0.
		assertEquals("30.0", campo(f, R.id.altura));
		((EditText) f.findViewById(R.id.nombre)).setText("Cerro");
		f.aceptarEmplazamiento(null);
		assertEquals(texto(R.string.emplazamientoRepetido), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(Ruta.rutaEmplazamientos + "Torre.xml").exists());
		assertTrue(Datos.leer(Ruta.rutaEmplazamientos + "Cerro.xml").contains("<ycoord>38.0</ycoord>"));
		((EditText) f.findViewById(R.id.nombre)).setText("Torre2");
		f.aceptarEmplazamiento(null);
		assertEquals(texto(R.string.editadoOk), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Ruta.rutaEmplazamientos + "Torre.xml").exists());
		assertTrue(Datos.leer(Ruta.rutaEmplazamientos + "Torre2.xml").contains("<ycoord>37.5</ycoord>"));
		// After an edit is saved, the form reopens the list.
		Intent otraVez = shadowOf(f).getNextStartedActivity();
		assertEquals(BorrarEditarEmplazamiento.class.getName(), otraVez.getComponent().getClassName());

		// A long press, taken so that no tap follows, asks first: No keeps the file, Yes deletes
		// it and refreshes the list.
		lista = Robolectric.buildActivity(BorrarEditarEmplazamiento.class, otraVez).setup().get();
		lv = (ListView) lista.findViewById(R.id.list);
		// Position 1 is Alto after the rename.
		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Dialog button clicks are handled through the main looper, so the looper is idled before
		// checking files.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(Ruta.rutaEmplazamientos + "Alto.xml").exists());
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(Ruta.rutaEmplazamientos + "Alto.xml").exists());
		assertEquals(texto(R.string.emplazamientoBorrado), ShadowToast.getTextOfLatestToast());
		// Torre2 sorts after Cerro.
		assertArrayEquals(new String[] { "> costa", "Cerro", "Torre2" }, filas(lv));
	}

	@Test
	public void sinEmplazamientosAvisaYCierra() {
		BorrarEditarEmplazamiento lista = Robolectric.buildActivity(BorrarEditarEmplazamiento.class).setup().get();
		// With no sites and no groups, the list warns on creation and closes.
		assertEquals(texto(R.string.noHayEmplazamientos), ShadowToast.getTextOfLatestToast());
		assertTrue(lista.isFinishing());
	}

	@Test
	public void losEmplazamientosDeUnKmlSeAbrenYSeBorran() throws Exception {
		String kml = Ruta.rutaEmplazamientos + "costa/Sites/";
		// guardar with a folder writes the site into that folder's Sites subfolder, so these two
		// make up the costa group.
		new Emplazamiento(37.1, -0.9, "Faro", 15).guardar(Ruta.rutaEmplazamientos + "costa");
		new Emplazamiento(37.2, -0.8, "Puerto", 5).guardar(Ruta.rutaEmplazamientos + "costa");
		BorrarEditarEmplazamiento lista = Robolectric.buildActivity(BorrarEditarEmplazamiento.class).setup().get();
		ListView lv = (ListView) lista.findViewById(R.id.list);
		// Row 0 is the "> costa" group; tapping it opens the group's screen with the group name as
		// the nombreKML extra.
		lv.performItemClick(null, 0, 0);
		Intent alKml = shadowOf(lista).getNextStartedActivity();
		assertEquals("costa", alKml.getStringExtra("nombreKML"));

		MostrarEmplazamientosKML k = Robolectric.buildActivity(MostrarEmplazamientosKML.class, alKml).setup().get();
		ListView lk = (ListView) k.findViewById(R.id.list);
		assertArrayEquals(new String[] { "Faro", "Puerto" }, filas(lk));
		// Tapping Faro ends the group screen with RESULT_OK; passed back to the list, that result
		// makes the list open the form filled with Faro's data.
		lk.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(k).getResultCode());
		shadowOf(lista).receiveResult(alKml, Activity.RESULT_OK, shadowOf(k).getResultIntent());
		NuevoEmplazamiento f = formulario(shadowOf(lista).getNextStartedActivity());
		assertEquals("Faro", campo(f, R.id.nombre));
		assertEquals("37.1", campo(f, R.id.latitud));

		// A fresh group screen is built, since the first one has finished.
		k = Robolectric.buildActivity(MostrarEmplazamientosKML.class, alKml).setup().get();
		lk = (ListView) k.findViewById(R.id.list);
		// Position 1 is Puerto; the long press is consumed.
		assertTrue(lk.getOnItemLongClickListener().onItemLongClick(lk, null, 1, 0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(kml + "Puerto.xml").exists());
		assertTrue(new File(kml + "Faro.xml").exists());
		// Only the chosen file is deleted, and the list shows what is left.
		assertArrayEquals(new String[] { "Faro" }, filas(lk));
	}
}

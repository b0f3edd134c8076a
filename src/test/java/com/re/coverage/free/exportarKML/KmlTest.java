package com.re.coverage.free.exportarKML;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.re.coverage.free.Pantallas.texto;
import static com.re.coverage.free.Pantallas.siguiente;
import static com.re.coverage.free.Pantallas.devolver;
import static com.re.coverage.free.Pantallas.filas;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.re.coverage.free.Datos;
import com.re.coverage.free.R;
import com.re.coverage.free.emplazamiento.Emplazamiento;
import com.re.coverage.free.emplazamiento.ImportarKML;
import com.re.coverage.free.emplazamiento.MenuEmplazamiento;
import com.re.coverage.free.general.Ruta;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KmlTest {
	private static final File OTRA_CARPETA = new File(Ruta.rutaRaiz + "/exportados");

	@Before
	@After
	public void limpiar() {
		Datos.borrarTodo();
	}

	private static ListView lista(Activity a) {
		return (ListView) a.findViewById(R.id.lista);
	}

	private static String[] sitios(String carpeta) {
		String[] nombres = new File(carpeta).list();
		Arrays.sort(nombres);
		return nombres;
	}

	private static ImportarKML importar(File kml) throws Exception {
		return importar(Uri.fromFile(kml.getAbsoluteFile()));
	}

	private static ImportarKML importar(Uri kml) throws Exception {
		MenuEmplazamiento menu = Robolectric.buildActivity(MenuEmplazamiento.class).setup().get();
		menu.importarKML(null);
		ImportarKML importar = (ImportarKML) siguiente(menu);
		Intent elegido = new Intent().setData(kml);
		shadowOf(importar).receiveResult(shadowOf(importar).getNextStartedActivity(), Activity.RESULT_OK, elegido);
		return importar;
	}

	/** The file picker answers with a content URI, which names the file only through its provider. */
	@Test
	public void importarGuardaCadaPlacemarkComoSitio() throws Exception {
		String kml = "<?xml version='1.0' encoding='UTF-8'?><kml><Document><name>Documento</name>"
				+ "<Placemark><name>Faro</name><LookAt><longitude>-0.9</longitude><latitude>37.1</latitude></LookAt></Placemark>"
				+ "<Placemark><name>Puerto</name><LookAt><longitude>-0.8</longitude><latitude>37.2</latitude></LookAt></Placemark>"
				+ "</Document></kml>";
		Uri uri = Uri.parse("content://com.android.providers.downloads.documents/document/msf%3A31");
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		shadowOf(cr).registerInputStream(uri, new ByteArrayInputStream(kml.getBytes(StandardCharsets.UTF_8)));
		RoboCursor nombre = new RoboCursor();
		nombre.setColumnNames(Arrays.asList(OpenableColumns.DISPLAY_NAME));
		nombre.setResults(new Object[][] { { "torres.kml" } });
		shadowOf(cr).setCursor(uri, nombre);
		ImportarKML importar = importar(uri);
		assertEquals(texto(R.string.importOk), ShadowToast.getTextOfLatestToast());
		assertTrue(importar.isFinishing());
		String carpeta = Ruta.rutaEmplazamientos + "torres/Sites/";
		assertArrayEquals(new String[] { "Faro.xml", "Puerto.xml" }, sitios(carpeta));
		Emplazamiento faro = new Emplazamiento();
		faro.abrir(Ruta.rutaEmplazamientos + "torres", "Faro");
		assertEquals(37.1, faro.getLatitud(), 0);
		assertEquals(-0.9, faro.getLongitud(), 0);
	}

	@Test
	public void importarCanceladoCierraYUnFicheroQueNoEsXmlAvisa() throws Exception {
		ImportarKML importar = Robolectric.buildActivity(ImportarKML.class).setup().get();
		shadowOf(importar).receiveResult(shadowOf(importar).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(importar.isFinishing());

		String roto = Ruta.rutaRaiz + "/in/roto.kml";
		Datos.escribir(roto, "PK\u0003\u0004 <<not xml>>");
		importar(new File(roto));
		assertEquals(texto(R.string.importNoOk), ShadowToast.getTextOfLatestToast());
	}

	private static void sitiosDeEjemplo() {
		new Emplazamiento(38.5, -1.5, "Alto", 10).guardar(Ruta.rutaRaiz);
		new Emplazamiento(38.6, -1.6, "Bajo", 10).guardar(Ruta.rutaRaiz);
		new Emplazamiento(37.1, -0.9, "Faro", 15).guardar(Ruta.rutaEmplazamientos + "costa");
		new Emplazamiento(37.2, -0.8, "Puerto", 5).guardar(Ruta.rutaEmplazamientos + "costa");
	}

	/**
	 * Chooses Alto and, through the costa folder row (tapped or long-pressed), that folder's two
	 * sites, the way a user moves between the selection screens.
	 */
	private static ExportarKML elegirSitios(boolean pulsacionLarga) throws Exception {
		MenuEmplazamiento menu = Robolectric.buildActivity(MenuEmplazamiento.class).setup().get();
		menu.exportarKML(null);
		ExportarKML exportar = (ExportarKML) siguiente(menu);
		exportar.selecEmp(null);
		Activity seleccionar = siguiente(exportar);
		ListView l = lista(seleccionar);
		assertEquals("> costa", l.getItemAtPosition(0));
		l.performItemClick(null, 1, 0);
		if (pulsacionLarga)
			assertTrue(l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0));
		else
			l.performItemClick(null, 0, 0);
		devolver(seleccionar, exportar);

		Activity carpeta = siguiente(exportar);
		if (!pulsacionLarga) {
			lista(carpeta).performItemClick(null, 0, 0);
			lista(carpeta).performItemClick(null, 1, 0);
			carpeta.onBackPressed();
		}
		assertTrue(carpeta.isFinishing());
		devolver(carpeta, exportar);

		seleccionar = siguiente(exportar);
		assertEquals("> costa (2)", lista(seleccionar).getItemAtPosition(0));
		seleccionar.onBackPressed();
		devolver(seleccionar, exportar);
		assertEquals("3 " + texto(R.string.empSel), ((TextView) exportar.findViewById(R.id.textView2)).getText().toString());
		((EditText) exportar.findViewById(R.id.nombreKML)).setText("salida");
		return exportar;
	}

	private static void comprobarKml(File kml) throws Exception {
		String texto = Datos.leer(kml.getPath());
		assertEquals(3, texto.split("<Placemark>", -1).length - 1);
		assertTrue(texto.contains("<name>Alto</name>"));
		assertTrue(texto.contains("<coordinates>-1.5,38.5,0</coordinates>"));
		assertTrue(texto.contains("<coordinates>-0.9,37.1,0</coordinates>"));
		assertTrue(texto.contains("<coordinates>-0.8,37.2,0</coordinates>"));
		assertFalse(texto.contains("Bajo"));

		// Importing it back gives the same sites.
		importar(kml);
		String carpeta = Ruta.rutaEmplazamientos + "salida";
		assertArrayEquals(new String[] { "Alto.xml", "Faro.xml", "Puerto.xml" }, sitios(carpeta + "/Sites"));
		Emplazamiento puerto = new Emplazamiento();
		puerto.abrir(carpeta, "Puerto");
		assertEquals(37.2, puerto.getLatitud(), 0);
		assertEquals(-0.8, puerto.getLongitud(), 0);
	}

	@Test
	public void exportarSinSelectorDeCarpetaEscribeEnLaRaiz() throws Exception {
		sitiosDeEjemplo();
		ExportarKML exportar = elegirSitios(false);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		exportar.aceptarKML(null);
		assertTrue(exportar.isFinishing());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		comprobarKml(new File(Ruta.rutaRaiz + "/salida.kml"));
	}

	@Test
	public void exportarALaCarpetaElegidaMarcandoLaCarpetaEntera() throws Exception {
		sitiosDeEjemplo();
		ExportarKML exportar = elegirSitios(true);
		exportar.aceptarKML(null);
		ShadowActivity.IntentForResult selector = shadowOf(exportar).getNextStartedActivityForResult();
		assertEquals("org.openintents.action.PICK_DIRECTORY", selector.intent.getAction());
		// Android sends no result back for a negative request code.
		assertTrue(selector.requestCode >= 0);
		shadowOf(exportar).receiveResult(selector.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(OTRA_CARPETA.getAbsoluteFile())));
		assertTrue(exportar.isFinishing());
		assertFalse(new File(Ruta.rutaRaiz + "/salida.kml").exists());
		comprobarKml(new File(OTRA_CARPETA, "salida.kml"));
	}

	@Test
	public void sinNombreOSinSitiosNoSeEscribeNada() throws Exception {
		sitiosDeEjemplo();
		ExportarKML exportar = Robolectric.buildActivity(ExportarKML.class).setup().get();
		((EditText) exportar.findViewById(R.id.nombreKML)).setText("salida");
		exportar.aceptarKML(null);
		assertEquals(texto(R.string.noEmpSel), ShadowToast.getTextOfLatestToast());

		exportar = elegirSitios(false);
		((EditText) exportar.findViewById(R.id.nombreKML)).setText("");
		exportar.aceptarKML(null);
		assertEquals(texto(R.string.noNombre), ShadowToast.getTextOfLatestToast());
		assertFalse(exportar.isFinishing());
		assertEquals(null, shadowOf(exportar).getNextStartedActivity());
		assertFalse(new File(Ruta.rutaRaiz + "/salida.kml").exists());
		assertFalse(new File(Ruta.rutaRaiz + "/.kml").exists());

		// A file of that name is left as it is, and the export says it failed.
		Datos.escribir(Ruta.rutaRaiz + "/salida.kml", "");
		((EditText) exportar.findViewById(R.id.nombreKML)).setText("salida");
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		exportar.aceptarKML(null);
		assertEquals(texto(R.string.KMLnoOk), ShadowToast.getTextOfLatestToast());
		assertFalse(exportar.isFinishing());
		assertEquals("", Datos.leer(Ruta.rutaRaiz + "/salida.kml"));
	}

	@Test
	public void unFicheroSinExtensionSeListaConSuNombre() throws Exception {
		sitiosDeEjemplo();
		Datos.escribir(Ruta.rutaEmplazamientos + "LEEME", "");
		Datos.escribir(Ruta.rutaEmplazamientos + "costa/Sites/LEEME", "");
		ExportarKML exportar = Robolectric.buildActivity(ExportarKML.class).setup().get();
		exportar.selecEmp(null);
		Activity seleccionar = siguiente(exportar);
		assertArrayEquals(new String[] { "> costa", "Alto", "Bajo", "LEEME" }, filas(lista(seleccionar)));
		lista(seleccionar).performItemClick(null, 0, 0);
		devolver(seleccionar, exportar);
		assertArrayEquals(new String[] { "Faro", "LEEME", "Puerto" }, filas(lista(siguiente(exportar))));
	}
}

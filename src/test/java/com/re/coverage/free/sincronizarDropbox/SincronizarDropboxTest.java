/*
 * Runs SincronizarDropbox under Robolectric against a DropboxAPI whose server is a temporary
 * folder named by the dropbox.folder property. Each test first links from the screen. It then
 * clicks synchronize and idles the main looper, so the upload and download tasks and their toasts
 * finish before the test checks which files moved each way.
 */
package com.re.coverage.free.sincronizarDropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.re.coverage.free.Pantallas.texto;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SincronizarDropboxTest {
	private static final File DROPBOX = new File(System.getProperty("java.io.tmpdir"), "dropbox-prueba");
	// What the Dropbox folder of the data root holds: the data root's name, as on a device.
	private static final String EN_DROPBOX = DROPBOX + "/" + new File(Ruta.rutaRaiz).getName() + "/";

	@Before
	public void preparar() {
		limpiar();
		// DropboxAPI reads this on every call, so it must be set before the screen synchronizes.
		System.setProperty("dropbox.folder", DROPBOX.getPath());
		// The upload and the download run one after the other, as on AsyncTask's serial executor.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void limpiar() {
		Datos.borrarTodo();
		Datos.borrar(DROPBOX);
		// Cleared so that later tests fall back to DropboxAPI's default folder.
		System.clearProperty("dropbox.folder");
	}

	private static ActivityController<SincronizarDropbox> vinculada() {
		ActivityController<SincronizarDropbox> c = Robolectric.buildActivity(SincronizarDropbox.class).setup();
		// Before linking, the synchronize button is hidden.
		assertEquals(View.GONE, c.get().findViewById(R.id.sincronizar).getVisibility());
		c.get().findViewById(R.id.linkDropbox).performClick();
		assertEquals(texto(R.string.unlinkDropbox), ((Button) c.get().findViewById(R.id.linkDropbox)).getText().toString());
		return c;
	}

	private static void sincronizar(SincronizarDropbox s) {
		s.findViewById(R.id.sincronizar).performClick();
		// Idling the main looper runs the tasks' queued callbacks, so their toasts exist by the
		// time the test checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sincronizarSubeLoQueFaltaYBajaLoQueSoloTieneDropbox() throws Exception {
		Datos.escribir(Ruta.rutaEmplazamientos + "Torre.xml", "local");
		Datos.escribir(Ruta.rutaLinkBudget + "urbano-linkbudget.xml", "lb");
		Datos.escribir(Ruta.rutaHGT + "N37W001.hgt.zip", "zip");
		Datos.escribir(EN_DROPBOX + "Sites/Torre.xml", "remoto");
		Datos.escribir(EN_DROPBOX + "Coverages/mapa/coverage_data.xml", "cov");

		ActivityController<SincronizarDropbox> c = vinculada();
		sincronizar(c.get());
		// The one upload is the link budget and the one download is the coverage file. Torre.xml,
		// present on both sides, is counted in neither.
		assertTrue(ShadowToast.showedToast("1 " + texto(R.string.archivosSubidos)));
		assertTrue(ShadowToast.showedToast("1 " + texto(R.string.archivosDesc)));
		assertEquals("lb", Datos.leer(EN_DROPBOX + "LinkBudget/urbano-linkbudget.xml"));
		// The HGT tile was not uploaded: no HGT folder appears on the Dropbox side.
		assertFalse(new File(EN_DROPBOX + "HGT").exists());
		// Downloads land under /sdcard/ followed by the data root's name.
		assertEquals("cov", Datos.leer("/sdcard/" + new File(Ruta.rutaRaiz).getName() + "/Coverages/mapa/coverage_data.xml"));
		// A file on both sides keeps each side's own content.
		assertEquals("local", Datos.leer(Ruta.rutaEmplazamientos + "Torre.xml"));
		assertEquals("remoto", Datos.leer(EN_DROPBOX + "Sites/Torre.xml"));

		// The link outlives the screen; unlinking says so and takes synchronizing away.
		c.pause().stop().destroy();
		SincronizarDropbox otra = Robolectric.buildActivity(SincronizarDropbox.class).setup().get();
		Button link = (Button) otra.findViewById(R.id.linkDropbox);
		assertEquals(texto(R.string.unlinkDropbox), link.getText().toString());
		assertEquals(View.VISIBLE, otra.findViewById(R.id.sincronizar).getVisibility());
		link.performClick();
		assertEquals(texto(R.string.unlinkedOk), ShadowToast.getTextOfLatestToast());
		assertEquals(texto(R.string.linkDropbox), link.getText().toString());
		assertEquals(View.GONE, otra.findViewById(R.id.sincronizar).getVisibility());
		// A new screen after unlinking also hides synchronize, so the unlink persisted.
		assertEquals(View.GONE, Robolectric.buildActivity(SincronizarDropbox.class).setup().get().findViewById(R.id.sincronizar).getVisibility());
	}

	@Test
	public void unaCarpetaDeDropboxQueNoSePuedeListarDaError() {
		// Nothing was written to the Dropbox folder, so it does not exist. metadata fails there,
		// and the screen shows errorDesc.
		sincronizar(vinculada().get());
		assertEquals(texto(R.string.errorDesc), ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Drives the link-budget screens under Robolectric as a user would. MenuLinkBudget opens DatosTX,
 * whose PIRE goes to DatosRX, which opens the result screen; that screen computes Lmax and saves
 * the budget by name as XML under CARPETA. The Pantallas helpers fill fields and fetch the
 * activity each screen started, so every step relies on the one before it. Further tests cover
 * input warnings, reopening and renaming a saved budget, and copying a budget into profile folders
 * under Profiles.
 */
package com.re.coverage.free.linkbudget;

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
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.re.coverage.free.Datos;
import com.re.coverage.free.Pantallas;
import com.re.coverage.free.R;
import com.re.coverage.free.general.Ruta;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LinkBudgetTest {
	private static final String CARPETA = Ruta.rutaRaiz + "/LinkBudget/";

	/**
	 * Runs both before and after each test, so no test sees budgets or profiles that another one
	 * left behind.
	 */
	@Before
	@After
	public void limpiar() {
		Datos.borrarTodo();
	}

	private static String ver(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String[] filas(Activity a) {
		return Pantallas.filas((ListView) a.findViewById(R.id.list));
	}

	/** DatosTX in Pt mode, then DatosRX: the result screen of a new link budget. */
	private static MostrarLinkBudgetNuevo nuevo() throws Exception {
		MenuLinkBudget menu = Robolectric.buildActivity(MenuLinkBudget.class).setup().get();
		menu.crear(null);
		Activity tx = siguiente(menu);
		escribir(tx, R.id.pt, "30");
		escribir(tx, R.id.lt, "2");
		escribir(tx, R.id.gt, "15");
		((DatosTX) tx).aceptar(null);
		Activity rx = siguiente(tx);
		// 43 = Pt 30 + Gt 15 − Lt 2.
		assertEquals(43.0, rx.getIntent().getDoubleExtra("pire", 0), 0);
		escribir(rx, R.id.grx, "10");
		escribir(rx, R.id.lrx, "2");
		escribir(rx, R.id.s, "-90");
		((DatosRX) rx).aceptar(null);
		return (MostrarLinkBudgetNuevo) siguiente(rx);
	}

	/** Types a description through EditarDescrLinkBudget and accepts it. */
	private static void describir(MostrarLinkBudgetNuevo lb, String descripcion) throws Exception {
		lb.editarDescripcion(null);
		Activity desc = siguiente(lb);
		escribir(desc, R.id.desc, descripcion);
		((EditarDescrLinkBudget) desc).aceptar(null);
		devolver(desc, lb);
	}

	/** Opens the description screen from its button, which shows the description, and cancels it. */
	private static void cancelarDescripcion(Activity lb, String descripcion) throws Exception {
		lb.findViewById(R.id.desc).performClick();
		Activity desc = siguiente(lb);
		assertEquals(descripcion, ver(desc, R.id.desc));
		((EditarDescrLinkBudget) desc).cancelar(null);
		devolver(desc, lb);
	}

	@Test
	public void nuevoLinkBudgetCalculaLmaxYSeGuardaConSuDescripcion() throws Exception {
		MostrarLinkBudgetNuevo lb = nuevo();
		// 141 = PIRE 43 + Grx 10 − Lrx 2 − S (−90).
		assertEquals("Lmax = 141.0 dB", ver(lb, R.id.Lmax));
		escribir(lb, R.id.nombre, "urbano");

		describir(lb, "Enlace urbano de prueba en 900 MHz");
		cancelarDescripcion(lb, "Enlace urbano de prueba en 900 MHz");
		// The hint shows only the first 20 characters of this 34-character description, then
		// "...". The 14-character description in the reopening test is shown whole.
		assertEquals("Enlace urbano de pru...", ((TextView) lb.findViewById(R.id.desc)).getHint().toString());

		lb.aceptar(null);
		assertTrue(lb.isFinishing());
		// Saved as <name>-linkbudget.xml, with every number written as a double.
		String xml = Datos.leer(CARPETA + "urbano-linkbudget.xml");
		assertTrue(xml.contains("<pire>43.0</pire>"));
		assertTrue(xml.contains("<grx>10.0</grx>"));
		assertTrue(xml.contains("<lrx>2.0</lrx>"));
		assertTrue(xml.contains("<s>-90.0</s>"));
		assertTrue(xml.contains("<lMax>141.0</lMax>"));
		assertTrue(xml.contains("<descripcion>Enlace urbano de prueba en 900 MHz</descripcion>"));
	}

	@Test
	public void enModoPireSePasaLaPireEscrita() throws Exception {
		DatosTX tx = Robolectric.buildActivity(DatosTX.class).setup().get();
		// PIRE mode: the typed value is passed on as it is, not computed from Pt, Lt and Gt.
		tx.findViewById(R.id.radioPire).performClick();
		escribir(tx, R.id.pire, "40");
		tx.aceptar(null);
		assertEquals(40.0, shadowOf(tx).getNextStartedActivity().getDoubleExtra("pire", 0), 0);
	}

	@Test
	public void cadaCampoVacioOSinNumeroDaSuAvisoYNoSigue() throws Exception {
		// Each row holds Pt, Lt, Gt and the expected warning. The "." row shows that text which
		// does not parse as a number gets the same warning as an empty field.
		String[][] casosTx = { { "", "2", "15", texto(R.string.ptVacio) }, { "30", "", "15", texto(R.string.ltVacio) },
				{ "30", "2", "", texto(R.string.gtVacio) }, { "30", ".", "15", texto(R.string.ltVacio) } };
		for (String[] c : casosTx) {
			DatosTX tx = Robolectric.buildActivity(DatosTX.class).setup().get();
			escribir(tx, R.id.pt, c[0]);
			escribir(tx, R.id.lt, c[1]);
			escribir(tx, R.id.gt, c[2]);
			tx.aceptar(null);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			// No started activity proves that the screen stopped at the warning.
			assertNull(shadowOf(tx).getNextStartedActivity());
		}
		DatosTX tx = Robolectric.buildActivity(DatosTX.class).setup().get();
		escribir(tx, R.id.pt, "30");
		escribir(tx, R.id.lt, "2");
		escribir(tx, R.id.gt, "15");
		// Even with Pt, Lt and Gt filled in, PIRE mode still asks for its own field.
		tx.findViewById(R.id.radioPire).performClick();
		tx.aceptar(null);
		assertEquals(texto(R.string.pireVacio), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tx).getNextStartedActivity());

		String[][] casosRx = { { "", "2", "-90", texto(R.string.grxVacio) }, { "10", "", "-90", texto(R.string.lrxVacio) },
				{ "10", "2", "", texto(R.string.sVacio) }, { "10", "2", "-", texto(R.string.sVacio) } };
		for (String[] c : casosRx) {
			// DatosRX reads the PIRE that DatosTX would normally pass as an extra.
			DatosRX rx = Robolectric.buildActivity(DatosRX.class, new Intent().putExtra("pire", 43.0)).setup().get();
			escribir(rx, R.id.grx, c[0]);
			escribir(rx, R.id.lrx, c[1]);
			escribir(rx, R.id.s, c[2]);
			rx.aceptar(null);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(rx).getNextStartedActivity());
		}

		MostrarLinkBudgetNuevo lb = nuevo();
		lb.aceptar(null);
		assertEquals(texto(R.string.noNombre), ShadowToast.getTextOfLatestToast());
		assertFalse(lb.isFinishing());
		// Nothing was saved: the folder is either absent or empty.
		assertFalse(new File(CARPETA).exists() && new File(CARPETA).list().length > 0);
	}

	@Test
	public void abrirUnLinkBudgetGuardadoYRenombrarlo() throws Exception {
		MostrarLinkBudgetNuevo lb = nuevo();
		escribir(lb, R.id.nombre, "urbano");
		lb.aceptar(null);
		lb = nuevo();
		escribir(lb, R.id.nombre, "rural");
		describir(lb, "Corto & <bajo>");
		lb.aceptar(null);

		MenuLinkBudget menu = Robolectric.buildActivity(MenuLinkBudget.class).setup().get();
		menu.abrir(null);
		Activity lista = siguiente(menu);
		// rural, saved second, is listed first.
		assertArrayEquals(new String[] { "rural", "urbano" }, filas(lista));
		((ListView) lista.findViewById(R.id.list)).performItemClick(null, 0, 0);
		Activity antiguo = siguiente(lista);
		assertEquals("rural", ver(antiguo, R.id.nombre));
		assertEquals("PIRE = 43.0 dBm", ver(antiguo, R.id.pireTV));
		assertEquals("S = -90.0 dBm", ver(antiguo, R.id.sTV));
		assertEquals("Lmax = 141.0 dB", ver(antiguo, R.id.Lmax));
		cancelarDescripcion(antiguo, "Corto & <bajo>");
		assertEquals("Corto & <bajo>", ((TextView) antiguo.findViewById(R.id.desc)).getHint().toString());

		escribir(antiguo, R.id.nombre, "campo");
		((MostrarLinkBudgetAntiguo) antiguo).aceptar(null);
		String[] ficheros = new File(CARPETA).list();
		Arrays.sort(ficheros);
		// Saving under a new name replaces rural's file rather than adding a third one; urbano is
		// untouched.
		assertArrayEquals(new String[] { "campo-linkbudget.xml", "urbano-linkbudget.xml" }, ficheros);
		// The &, < and > in the description are escaped in the XML.
		assertTrue(Datos.leer(CARPETA + "campo-linkbudget.xml").contains("<descripcion>Corto &amp; &lt;bajo&gt;</descripcion>"));
	}

	@Test
	public void sinLinkBudgetsAvisaYCierra() {
		// With no saved budgets, the list screen warns and closes as soon as it is created.
		ListaLinkBudget lista = Robolectric.buildActivity(ListaLinkBudget.class).setup().get();
		assertEquals(texto(R.string.noLinkBudCreados), ShadowToast.getTextOfLatestToast());
		assertTrue(lista.isFinishing());
	}

	private static void elegirPerfil(Activity asignar, String nombre) throws Exception {
		((AsignarPerfilLinkBudget) asignar).asignar(null);
		Activity selec = siguiente(asignar);
		// Folder names are listed upper case before lower case, and B appears even though it holds
		// files.
		assertArrayEquals(new String[] { "A", "B", "a" }, filas(selec));
		((ListView) selec.findViewById(R.id.list)).performItemClick(null, Arrays.asList(filas(selec)).indexOf(nombre), 0);
		devolver(selec, asignar);
	}

	@Test
	public void asignarPerfilesYGuardarCopiaElLinkBudgetEnCadaUno() throws Exception {
		String perfiles = Ruta.rutaRaiz + "/Profiles/";
		new File(perfiles + "A").mkdirs();
		new File(perfiles + "a").mkdirs();
		Datos.escribir(perfiles + "B/viejo-linkbudget.xml", "<xml/>");
		Datos.escribir(perfiles + "B/notas.txt", "notas");

		MostrarLinkBudgetNuevo lb = nuevo();
		lb.asignarPerfil(null);
		Activity asignar = siguiente(lb);
		elegirPerfil(asignar, "A");
		elegirPerfil(asignar, "B");
		elegirPerfil(asignar, "a");
		// Choosing a after A added nothing: a name that differs from an assigned one only in case
		// is not assigned again.
		assertArrayEquals(new String[] { "A", "B" }, filas(asignar));

		Button desasignar = (Button) asignar.findViewById(R.id.button2);
		// Unassign stays disabled until a row of the assigned list is selected.
		assertFalse(desasignar.isEnabled());
		((ListView) asignar.findViewById(R.id.list)).performItemClick(null, 0, 0);
		assertTrue(desasignar.isEnabled());
		desasignar.performClick();
		assertArrayEquals(new String[] { "B" }, filas(asignar));
		((AsignarPerfilLinkBudget) asignar).aceptar(null);
		// The remaining profiles go back to the result screen in the extra perfilesAsignados.
		assertArrayEquals(new String[] { "B" }, shadowOf(asignar).getResultIntent().getStringArrayExtra("perfilesAsignados"));
		devolver(asignar, lb);

		escribir(lb, R.id.nombre, "urbano");
		lb.aceptar(null);
		String[] enB = new File(perfiles + "B").list();
		Arrays.sort(enB);
		// Saving copied the budget into B, kept notas.txt there and removed B's older
		// viejo-linkbudget.xml.
		assertArrayEquals(new String[] { "notas.txt", "urbano-linkbudget.xml" }, enB);
		assertEquals(Datos.leer(CARPETA + "urbano-linkbudget.xml"), Datos.leer(perfiles + "B/urbano-linkbudget.xml"));
		// The saved XML also records the profiles it was assigned to.
		assertTrue(Datos.leer(CARPETA + "urbano-linkbudget.xml").contains("<perfilesAsignados>B</perfilesAsignados>"));
		// A was unassigned before saving, so it got no copy.
		assertEquals(0, new File(perfiles + "A").list().length);
	}

	@Test
	public void sinPerfilesAvisaYCierra() {
		SelecPerfilLinkBudget selec = Robolectric.buildActivity(SelecPerfilLinkBudget.class).setup().get();
		// Without profile folders, the selection screen warns and closes as soon as it is created.
		assertEquals(texto(R.string.nohayPerfiles), ShadowToast.getTextOfLatestToast());
		assertTrue(selec.isFinishing());
	}
}

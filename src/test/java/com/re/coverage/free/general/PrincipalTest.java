/*
 * Robolectric tests of the main tabbed activity, Principal. Its three tabs must start the site,
 * coverage and link-budget menus, it must reopen on the last tab chosen, and its share and sync
 * actions must start the right intents. The AppRater prompt is driven through valorar, which
 * clears the last recorded dialog, shows the prompt and presses one button. The test then reads
 * started intents and the "apprater" preferences to see when the prompt stops coming back.
 * primerBoton searches the view tree depth-first to find each menu's first button.
 */
package com.re.coverage.free.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.re.coverage.free.coverage.MenuCoverage;
import com.re.coverage.free.coverage.NuevoCoverage;
import com.re.coverage.free.emplazamiento.MenuEmplazamiento;
import com.re.coverage.free.emplazamiento.NuevoEmplazamiento;
import com.re.coverage.free.linkbudget.DatosTX;
import com.re.coverage.free.linkbudget.MenuLinkBudget;
import com.re.coverage.free.sincronizarDropbox.SincronizarDropbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {

	@Test
	public void abreConTresPestañasYCadaUnaMuestraSuMenu() {
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the package manager, so Principal starts exactly as the
		// launcher would start it.
		Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Principal principal = Robolectric.buildActivity(Principal.class, lanzador).setup().get();
		TabHost tabHost = principal.getTabHost();

		// The three arrays are indexed by tab position and must stay in the same order: label,
		// menu class, then the activity started by that menu's first button.
		String[] etiquetas = { "Sites", "Coverage", "Link budget" };
		Class<?>[] menus = { MenuEmplazamiento.class, MenuCoverage.class, MenuLinkBudget.class };
		Class<?>[] primeraOpcion = { NuevoEmplazamiento.class, NuevoCoverage.class, DatosTX.class };
		for (int i = 0; i < 3; i++) {
			tabHost.setCurrentTab(i);
			ShadowTabHost.ShadowTabSpec pestaña = shadowOf(shadowOf(tabHost).getCurrentTabSpec());
			assertEquals(etiquetas[i], pestaña.getIndicatorLabel());
			Intent intent = pestaña.getContentAsIntent();
			assertEquals(menus[i].getName(), intent.getComponent().getClassName());

			// The tab's activity shows its menu, whose first button starts the first option.
			@SuppressWarnings("unchecked")
			Activity menu = Robolectric.buildActivity((Class<Activity>) menus[i], intent).setup().get();
			// primerBoton returns the first Button in depth-first order, so this relies on "New"
			// coming before every other button in the menu's layout.
			Button nuevo = (Button) primerBoton(menu.getWindow().getDecorView());
			assertEquals("New", nuevo.getText().toString());
			nuevo.performClick();
			assertEquals(primeraOpcion[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void laSiguienteVezAbreEnLaPestañaElegida() {
		ActivityController<Principal> c = Robolectric.buildActivity(Principal.class).setup();
		assertEquals(0, c.get().getTabHost().getCurrentTab());
		c.get().getTabHost().setCurrentTab(2);
		// The full pause, stop and destroy cycle lets Principal store the tab chosen. The fresh
		// instance built next must read that tab back as 2, not the default 0.
		c.pause().stop().destroy();
		assertEquals(2, Robolectric.buildActivity(Principal.class).setup().get().getTabHost().getCurrentTab());
	}

	@Test
	public void compartirDaElEnlaceDeLaTiendaYDropboxAbreLaSincronizacion() {
		Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
		principal.compartir(null);
		Intent selector = shadowOf(principal).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		// The send intent is wrapped in a chooser, so the real ACTION_SEND intent has to be read
		// from the chooser's EXTRA_INTENT.
		Intent enviar = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, enviar.getAction());
		assertEquals("text/plain", enviar.getType());
		assertTrue(enviar.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.re.coverage.free"));

		principal.sincrDropbox(null);
		assertEquals(SincronizarDropbox.class.getName(), shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
	}

	/** Shows the rating prompt and presses one of its buttons; returns whether it was shown. */
	private static boolean valorar(Activity a, int boton) {
		// Without this reset, a dialog shown by an earlier call would still be the latest one and
		// would be counted as shown now.
		ShadowAlertDialog.reset();
		AppRater.app_launched(a);
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d == null || !d.isShowing())
			return false;
		d.getButton(boton).performClick();
		// Running the main looper's pending work lets the button's effects, such as a started
		// activity or saved preferences, take hold before the caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}

	@Test
	public void laValoracionAbreLaTiendaYNoVuelveTrasValorarONoGracias() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The neutral button starts nothing and does not stop the prompt, since the next call
		// shows it again.
		assertTrue(valorar(a, DialogInterface.BUTTON_NEUTRAL));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(valorar(a, DialogInterface.BUTTON_POSITIVE));
		Intent tienda = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tienda.getAction());
		assertEquals("market://details?id=com.re.coverage.free", tienda.getDataString());
		// After the positive button, the prompt no longer shows.
		assertTrue(!valorar(a, DialogInterface.BUTTON_NEUTRAL));

		// Clearing the "apprater" preferences brings the prompt back, so the negative button can
		// be checked the same way.
		a.getSharedPreferences("apprater", 0).edit().clear().commit();
		assertTrue(valorar(a, DialogInterface.BUTTON_NEGATIVE));
		assertTrue(!valorar(a, DialogInterface.BUTTON_NEUTRAL));
	}

	private static View primerBoton(View v) {
		if (v instanceof Button)
			return v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View b = primerBoton(g.getChildAt(i));
				if (b != null)
					return b;
			}
		}
		// Returns null for a leaf that is not a Button, so the parent loop moves on to its next
		// child.
		return null;
	}
}

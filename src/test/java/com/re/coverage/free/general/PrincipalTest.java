package com.re.coverage.free.general;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.re.coverage.free.coverage.MenuCoverage;
import com.re.coverage.free.coverage.NuevoCoverage;
import com.re.coverage.free.emplazamiento.MenuEmplazamiento;
import com.re.coverage.free.emplazamiento.NuevoEmplazamiento;
import com.re.coverage.free.linkbudget.DatosTX;
import com.re.coverage.free.linkbudget.MenuLinkBudget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {

	@Test
	public void abreConTresPestañasYCadaUnaMuestraSuMenu() {
		Application app = RuntimeEnvironment.getApplication();
		Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Principal principal = Robolectric.buildActivity(Principal.class, lanzador).setup().get();
		TabHost tabHost = principal.getTabHost();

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
			Button nuevo = (Button) primerBoton(menu.getWindow().getDecorView());
			assertEquals("New", nuevo.getText().toString());
			nuevo.performClick();
			assertEquals(primeraOpcion[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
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
		return null;
	}
}

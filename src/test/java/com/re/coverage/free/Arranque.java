/*
 * Boots the app in a simulated device and dumps what its first screens show. The launcher intent
 * starts Principal, whose TabHost is walked tab by tab to print labels and target classes while
 * the first tab's intent is kept. That intent is then started as its own activity, and captura
 * lays out and draws each activity's window into a PNG.
 */
package com.re.coverage.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;

import com.re.coverage.free.general.Principal;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Starts the app under Robolectric, as the README says: launches Principal from the manifest's
 * launcher intent, prints each tab's label and the activity it opens, starts the first tab's
 * activity as Android's TabHost would, and writes PNGs of both screens under target/. Not part of
 * the test suite (its name does not end in Test); run it with
 * mvn test -Dtest=Arranque -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

	@Test
	public void arrancar() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Principal principal = Robolectric.buildActivity(Principal.class, lanzador).setup().get();
		TabHost tabHost = principal.getTabHost();
		Intent primeraPestaña = null;
		// There is no end condition: the loop stops when the shadow TabHost throws
		// IndexOutOfBoundsException for an index past the last tab, for example i = 3 with three
		// tabs.
		for (int i = 0;; i++) {
			tabHost.setCurrentTab(i);
			TabHost.TabSpec spec;
			try {
				spec = shadowOf(tabHost).getCurrentTabSpec();
			} catch (IndexOutOfBoundsException fin) {
				break;
			}
			ShadowTabHost.ShadowTabSpec pestaña = shadowOf(spec);
			System.out.println("Tab " + (i + 1) + ": " + pestaña.getIndicatorLabel() + " -> "
					+ pestaña.getContentAsIntent().getComponent().getClassName());
			if (i == 0)
				primeraPestaña = pestaña.getContentAsIntent();
		}
		// Leaves the host on its first tab, matching the activity started below.
		tabHost.setCurrentTab(0);
		@SuppressWarnings("unchecked")
		Class<Activity> clase = (Class<Activity>) Class.forName(primeraPestaña.getComponent().getClassName());
		Activity menu = Robolectric.buildActivity(clase, primeraPestaña).setup().get();
		captura(principal, "principal.png");
		captura(menu, "primera-pestana.png");
	}

	private static void captura(Activity activity, String nombre) throws Exception {
		View raiz = activity.getWindow().getDecorView();
		// No real screen lays the window out here, so it is measured and placed at an exact
		// 480×800 before drawing; NATIVE graphics mode makes the draw produce real pixels.
		raiz.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		raiz.layout(0, 0, 480, 800);
		Bitmap imagen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		raiz.draw(new Canvas(imagen));
		// Falls back to the working directory when the basedir property is unset.
		File destino = new File(System.getProperty("basedir", "."), "target/" + nombre);
		try (FileOutputStream out = new FileOutputStream(destino)) {
			imagen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + destino.getAbsolutePath());
	}
}

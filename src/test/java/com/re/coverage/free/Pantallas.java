/*
 * Static helpers for Robolectric tests: read a string resource, start the queued activity, pass a
 * result back, type into a field and read list rows.
 */
package com.re.coverage.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Moves between screens the way Android would, for the tests. */
public class Pantallas {

	public static String texto(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Starts the activity that was started last. */
	public static Activity siguiente(Activity desde) throws Exception {
		// Takes the intent off the shadow's queue of started activities, so a second call returns
		// the following one; setup runs the activity through create, start and resume.
		Intent intent = shadowOf(desde).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<Activity> clase = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	/** Hands the finished child's result to the activity that started it. */
	public static void devolver(Activity hijo, Activity padre) {
		// Passes the child's own starting intent so that the parent is matched to the request it
		// made.
		shadowOf(padre).receiveResult(hijo.getIntent(), shadowOf(hijo).getResultCode(), shadowOf(hijo).getResultIntent());
	}

	public static void escribir(Activity a, int id, String valor) {
		((EditText) a.findViewById(id)).setText(valor);
	}

	public static String[] filas(ListView lista) {
		// Each row is the adapter item's toString.
		String[] filas = new String[lista.getAdapter().getCount()];
		for (int i = 0; i < filas.length; i++)
			filas[i] = lista.getAdapter().getItem(i).toString();
		return filas;
	}
}

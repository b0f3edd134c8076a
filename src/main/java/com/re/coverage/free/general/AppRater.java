/*
 * Shows a rate-the-app dialog unless a flag in the private "apprater" preferences says not to.
 * app_launched reads the flag and, when it is unset, builds the dialog with an editor of those
 * same preferences. The positive and negative buttons set the flag through that editor, while the
 * neutral button only closes the dialog, so the next call shows it again.
 */
package com.re.coverage.free.general;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.re.coverage.free.R;

/**
 * Asks the user to rate the app on the store. Once the user rated it or said no thanks, it asks no
 * more; "later" asks again on a later call.
 */
public class AppRater {
	private static final String PREFS = "apprater";
	private static final String NO_MOSTRAR = "noMostrar";

	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!prefs.getBoolean(NO_MOSTRAR, false))
			mostrarDialogo(context, prefs.edit());
	}

	private static void mostrarDialogo(final Context context, final SharedPreferences.Editor editor) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(context.getString(R.string.valorar));
		dialog.setMessage(context.getString(R.string.valorarMensaje));
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.valorar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The flag is committed before the store is opened, so it is kept even when
				// startActivity throws.
				editor.putBoolean(NO_MOSTRAR, true).commit();
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
			}
		});
		// A null listener still closes the dialog but writes nothing.
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.recordarMasTarde), (DialogInterface.OnClickListener) null);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.noGracias), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				editor.putBoolean(NO_MOSTRAR, true).commit();
			}
		});
		dialog.show();
	}
}

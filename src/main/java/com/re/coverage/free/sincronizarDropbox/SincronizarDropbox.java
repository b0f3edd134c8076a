/*
 * Links the app to a Dropbox account and runs a two-way sync of the data folder. onCreate builds
 * one session from the stored key and secret, and onResume finishes any sign-in that has just
 * succeeded and stores its tokens. Every change of link state ends in mostrarEstado, which
 * relabels the link button and shows the sync button only while linked. Unlinking drops the
 * session link and clears the stored tokens.
 */
package com.re.coverage.free.sincronizarDropbox;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.re.coverage.free.R;
import com.re.coverage.free.general.Ruta;

import java.io.File;

/**
 * Links or unlinks the Dropbox account and synchronizes the data folder with the Dropbox folder of
 * the same name: first SubirArchivos, then DescargarArchivos. The link is kept in
 * SharedPreferences across launches.
 */
public class SincronizarDropbox extends Activity {
	// Placeholders: the app's Dropbox key and secret are not part of this code.
	private static final String APP_KEY = "APP_KEY";
	private static final String APP_SECRET = "APP_SECRET";
	private static final String PREFS = "dropbox";
	private static final String ACCESS_KEY = "accessKey";
	private static final String ACCESS_SECRET = "accessSecret";

	private DropboxAPI<AndroidAuthSession> mApi;
	private Button linkDropbox;
	private Button sincronizar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sincronizar_dropbox);
		linkDropbox = (Button) findViewById(R.id.linkDropbox);
		sincronizar = (Button) findViewById(R.id.sincronizar);

		AndroidAuthSession session = new AndroidAuthSession(new AppKeyPair(APP_KEY, APP_SECRET));
		SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
		// Both tokens must be present; with either one missing the session starts unlinked and the
		// user has to sign in again.
		String key = prefs.getString(ACCESS_KEY, null);
		String secret = prefs.getString(ACCESS_SECRET, null);
		if (key != null && secret != null)
			session.setAccessTokenPair(new AccessTokenPair(key, secret));
		mApi = new DropboxAPI<AndroidAuthSession>(session);
		// Needs the two buttons found above, as it writes to them.
		mostrarEstado();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sign-in happens in another screen, so its outcome is picked up when this activity comes
		// back to the front.
		comprobarAutenticacion();
	}

	/**
	 * Completes a sign-in that has succeeded and keeps its tokens.
	 */
	private void comprobarAutenticacion() {
		AndroidAuthSession session = mApi.getSession();
		// Only a completed sign-in writes tokens; otherwise the method just refreshes the buttons.
		if (session.authenticationSuccessful()) {
			session.finishAuthentication();
			AccessTokenPair tokens = session.getAccessTokenPair();
			getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(ACCESS_KEY, tokens.key)
					.putString(ACCESS_SECRET, tokens.secret).commit();
		}
		mostrarEstado();
	}

	public void linkDropbox(View v) {
		if (mApi.getSession().isLinked()) {
			mApi.getSession().unlink();
			getSharedPreferences(PREFS, MODE_PRIVATE).edit().clear().commit();
			Toast.makeText(this, getString(R.string.unlinkedOk), Toast.LENGTH_SHORT).show();
			mostrarEstado();
		} else {
			mApi.getSession().startAuthentication(this);
			// The check runs at once, but a sign-in that is still under way is completed later by
			// onResume.
			comprobarAutenticacion();
		}
	}

	/**
	 * Both tasks run on AsyncTask's serial executor, so the download starts after the upload.
	 */
	public void sincronizar(View v) {
		new SubirArchivos(this, mApi, Ruta.rutaRaiz).execute();
		// The remote path is "/" plus the last folder of rutaRaiz; File drops a trailing slash, so
		// ".../datos/" and ".../datos" both give "/datos".
		new DescargarArchivos(this, mApi, "/" + new File(Ruta.rutaRaiz).getName()).execute();
	}

	private void mostrarEstado() {
		boolean vinculado = mApi.getSession().isLinked();
		linkDropbox.setText(vinculado ? R.string.unlinkDropbox : R.string.linkDropbox);
		sincronizar.setVisibility(vinculado ? View.VISIBLE : View.GONE);
	}
}

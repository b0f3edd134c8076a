// Stand-in for the Dropbox v1 SDK (com.dropbox.client2), not served by any registry. Sign-in is
// not rebuilt: startAuthentication opens no browser and completes at once with a local token.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

public class AndroidAuthSession {
	private AccessTokenPair tokens;
	private boolean autenticado;

	/**
	 * Ignores the key pair; the real session keeps it to sign requests.
	 */
	public AndroidAuthSession(AppKeyPair appKeyPair) {
	}

	public void startAuthentication(Context context) {
		autenticado = true;
	}

	public boolean authenticationSuccessful() {
		return autenticado;
	}

	public void finishAuthentication() {
		autenticado = false;
		tokens = new AccessTokenPair("stand-in", "stand-in");
	}

	public AccessTokenPair getAccessTokenPair() {
		return tokens;
	}

	public void setAccessTokenPair(AccessTokenPair tokens) {
		this.tokens = tokens;
	}

	public boolean isLinked() {
		return tokens != null;
	}

	public void unlink() {
		tokens = null;
	}
}

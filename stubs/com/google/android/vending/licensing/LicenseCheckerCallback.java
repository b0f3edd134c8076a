// Stand-in for the Play licensing library (com.google.android.vending.licensing), not served by
// any registry: the callback interface that Principal implements.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}

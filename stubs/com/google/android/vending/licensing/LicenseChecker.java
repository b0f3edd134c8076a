// Stand-in for the Play licensing library (com.google.android.vending.licensing), not served by
// any registry: only the constructor that Principal calls. The app never starts a check, and this
// stand-in has no way to grant a licence.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}
}

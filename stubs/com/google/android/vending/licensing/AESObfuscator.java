// Stand-in for the Play licensing library (com.google.android.vending.licensing), not served by
// any registry: only the constructor that Principal calls. It obfuscates nothing.
package com.google.android.vending.licensing;

public class AESObfuscator {
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}

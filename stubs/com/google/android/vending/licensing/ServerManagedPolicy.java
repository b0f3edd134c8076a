// Stand-in for the Play licensing library (com.google.android.vending.licensing), not served by
// any registry: only the constructor that Principal calls. It holds no licence and allows nothing.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}

// Stand-in for the Dropbox v1 SDK (com.dropbox.client2), not served by any registry: the token
// pair of a linked account, which the app keeps to stay linked across launches.
package com.dropbox.client2.session;

public class AccessTokenPair {
	public final String key;
	public final String secret;

	public AccessTokenPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}

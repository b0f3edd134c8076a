// Stand-in for the Dropbox v1 SDK (com.dropbox.client2), not served by any registry: the error of
// every Dropbox call.
package com.dropbox.client2.exception;

public class DropboxException extends Exception {
	public DropboxException(String message) {
		super(message);
	}
}

// Stand-in for the Dropbox v1 SDK (com.dropbox.client2), not served by any registry. Its "server"
// is a folder on this machine, named by the system property dropbox.folder (by default
// <java.io.tmpdir>/dropbox): metadata lists real entries, getFile and putFile copy real bytes.
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DropboxAPI<SESS_T extends AndroidAuthSession> {

	public static class Entry {
		public String path;
		public boolean isDir;
		public boolean isDeleted;
		public List<Entry> contents;
	}

	private final SESS_T session;

	public DropboxAPI(SESS_T session) {
		this.session = session;
	}

	public SESS_T getSession() {
		return session;
	}

	private static File carpeta() {
		return new File(System.getProperty("dropbox.folder", System.getProperty("java.io.tmpdir") + "/dropbox"));
	}

	/** "//a//b/" and "a/b" both name "/a/b". */
	private static String normalizar(String path) {
		String p = ("/" + path).replaceAll("/+", "/");
		return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
	}

	private File fichero(String path) throws DropboxException {
		if (!session.isLinked())
			throw new DropboxException("Not linked");
		return new File(carpeta(), normalizar(path));
	}

	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
		File f = fichero(path);
		if (!f.exists())
			throw new DropboxException("Path not found: " + path);
		Entry e = new Entry();
		e.path = normalizar(path);
		e.isDir = f.isDirectory();
		if (list && e.isDir) {
			e.contents = new ArrayList<Entry>();
			String[] nombres = f.list();
			Arrays.sort(nombres);
			// Truncates to fileLimit sorted entries, and to none if fileLimit ≤ 0. Dropbox v1
			// treats 0 or less as its default and refuses folders over the limit.
			for (int i = 0; i < nombres.length && i < fileLimit; i++)
				e.contents.add(metadata(e.path + "/" + nombres[i], fileLimit, null, false, null));
		}
		return e;
	}

	public void getFile(String path, String rev, OutputStream out, Object listener) throws DropboxException {
		File f = fichero(path);
		try (InputStream in = new FileInputStream(f)) {
			copiar(in, out);
		} catch (IOException e) {
			throw new DropboxException(e.toString());
		}
	}

	public Entry putFile(String path, InputStream in, long length, String parentRev, Object listener) throws DropboxException {
		File f = fichero(path);
		f.getParentFile().mkdirs();
		// Always overwrites. Dropbox v1 renames the upload unless parentRev matches the existing
		// file's rev.
		try (OutputStream out = new FileOutputStream(f)) {
			copiar(in, out);
		} catch (IOException e) {
			throw new DropboxException(e.toString());
		}
		return metadata(path, 1, null, false, null);
	}

	private static void copiar(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
	}
}

// Stand-in for the SRTM tile server that hgt.GestionaHgt downloads from, which can't be reached
// here: a small HTTP server on 127.0.0.1 that serves the files of a folder by URL path
// (srtm/version2_1/SRTM3/<region>/<tile>.hgt.zip) and answers 404 for a missing one. The app keeps
// its URLs: usarComoProxy points the JVM's http.proxyHost/http.proxyPort at this server.
package srtm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class SrtmTileServer {
	private final HttpServer server;
	private final File carpeta;

	public SrtmTileServer(File carpeta) throws IOException {
		this.carpeta = carpeta;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::servir);
		server.start();
	}

	private void servir(HttpExchange intercambio) throws IOException {
		File f = new File(carpeta, intercambio.getRequestURI().getPath());
		if (f.isFile()) {
			byte[] datos = Files.readAllBytes(f.toPath());
			intercambio.sendResponseHeaders(200, datos.length);
			try (OutputStream out = intercambio.getResponseBody()) {
				out.write(datos);
			}
		} else {
			intercambio.sendResponseHeaders(404, -1);
		}
		intercambio.close();
	}

	public void usarComoProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}
}

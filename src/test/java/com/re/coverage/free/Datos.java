/*
 * Helpers that build and erase test files: a recursive delete, writing a text file together with
 * its folders, and reading one back as UTF-8.
 */
package com.re.coverage.free;

import com.re.coverage.free.general.Ruta;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Test data under the app's data folder, which each test starts and ends without. */
public class Datos {

	public static void borrarTodo() {
		borrar(new File(Ruta.rutaRaiz));
	}

	public static void borrar(File f) {
		// listFiles gives null for a plain file or a missing path, so the recursion stops there
		// and delete is still tried; a missing path is left as it is.
		File[] hijos = f.listFiles();
		if (hijos != null)
			for (File h : hijos)
				borrar(h);
		f.delete();
	}

	public static void escribir(String ruta, String texto) throws IOException {
		File f = new File(ruta);
		f.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(f)) {
			w.write(texto);
		}
	}

	public static String leer(String ruta) throws IOException {
		return new String(Files.readAllBytes(new File(ruta).toPath()), StandardCharsets.UTF_8);
	}
}

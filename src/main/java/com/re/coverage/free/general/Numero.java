/*
 * Tells whether a form field's text parses as a double.
 */
package com.re.coverage.free.general;

/**
 * Checks the text of a numeric form field before the form parses it.
 */
public class Numero {

	/**
	 * True when Double.parseDouble reads the text. An empty field, or a lone "." or "-" that the
	 * numeric keyboard lets through, gives false.
	 */
	public static boolean esNumero(String texto) {
		try {
			// parseDouble trims surrounding spaces and accepts forms such as "1e3", "NaN" and
			// "Infinity", so these also give true.
			Double.parseDouble(texto);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}

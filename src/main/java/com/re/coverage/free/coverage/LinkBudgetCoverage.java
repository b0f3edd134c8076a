package com.re.coverage.free.coverage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.re.coverage.free.R;
import com.re.coverage.free.general.Ruta;
import com.re.coverage.free.linkbudget.EditarDescrLinkBudget;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Read-only view of one link budget file. It fills the data layout with the file's values and
 * disables that layout's editing controls.
 */
public class LinkBudgetCoverage extends Activity {
	private String nombreLinkBudget;
	private File lb;
	private double pireD, grxD, lrxD, sD, lMaxD = 0;
	private String perfilesAsignadosString, descripcion;
	private String[] perfilesAsignados;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without extras, lb stays null and no layout is set.
		lb = null;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Datos de la actividad creadora
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			nombreLinkBudget = extras.getString("nombreLink");
			// Ruta.rutaLinkBudget is concatenated directly, so it must end with a path separator.
			lb = new File(Ruta.rutaLinkBudget + nombreLinkBudget);
			try {
				// Any exception while reading or displaying leaves the screen open with the
				// errorAbrir toast.
				representarLinkBudget();
			} catch (Exception e) {
				Toast toast = Toast.makeText(this, getString(R.string.errorAbrir),Toast.LENGTH_LONG);
				toast.show();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Representa el link budget seleccionado en el ListView
	 * 
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private void representarLinkBudget() throws XmlPullParserException,
			IOException {
		// Must come before every findViewById below, which look up views in this layout.
		setContentView(R.layout.datos_mostrar_linkbudget);
		// Desactivamos el boton de añadir descripcion
		Button desc = (Button) findViewById(R.id.button01);
		// button01 is only disabled, not hidden, because it is reused below to show the
		// assigned-profile count.
		desc.setClickable(false);
		desc.setEnabled(false);
		// Leemos el archivo
		leerArchivo(lb);
		// Ocultamos el boton de debajo de añadir descripcion
		Button aceptar = (Button) findViewById(R.id.aceptar);
		aceptar.setClickable(false);
		aceptar.setEnabled(false);
		aceptar.setVisibility(View.GONE);
		// Inicializamos los TextView
		TextView pire = (TextView) findViewById(R.id.pireTV);
		TextView grx = (TextView) findViewById(R.id.grxTV);
		TextView lrx = (TextView) findViewById(R.id.lrxTV);
		TextView s = (TextView) findViewById(R.id.sTV);
		TextView lMax = (TextView) findViewById(R.id.Lmax);
		TextView descripcionTV = (TextView) findViewById(R.id.desc);
		// Nombre del link Budget
		TextView nombreLBTV = (TextView) findViewById(R.id.nombre);
		// Se le asignan los valores a los TextView
		pire.setText("PIRE = " + pireD + " dBm");
		grx.setText("Grx = " + grxD + " dB");
		lrx.setText("Lrx = " + lrxD + " dB");
		s.setText("S = " + sD + " dBm");
		lMax.setText("Lmax = " + lMaxD + " dB");
		// Comprobamos si tiene perfiles asignados
		if (!perfilesAsignadosString.equals("")) {
			// Separamos los perfiles asignados
			if (perfilesAsignadosString.contains("//")) {
				perfilesAsignados = perfilesAsignadosString.split("//");
			} else {
				perfilesAsignados = new String[1];
				perfilesAsignados[0] = perfilesAsignadosString;
			}
			Button pa = (Button) findViewById(R.id.button01);
			pa.setText(perfilesAsignados.length + " "
					+ getString(R.string.numPerfAsign));
		} else {
			// Si no tiene perfiles asignados inicializamos el boton a 0
			Button pa = (Button) findViewById(R.id.button01);
			pa.setText(0 + " " + getString(R.string.numPerfAsign));
		}
		// Le añadimos el nombre del Link Budget al textView
		nombreLBTV
				.setText(lb.getName()
						.substring(
								0,
								lb.getName()
										.lastIndexOf("-linkbudget.xml")));
		// The name set above is the file name with its "-linkbudget.xml" suffix cut off, so
		// "urban-linkbudget.xml" shows "urban". A name without that suffix makes substring throw.
		pire.setText("PIRE = " + pireD + " dBm");
		grx.setText("Grx = " + grxD + " dB");
		lrx.setText("Lrx = " + lrxD + " dB");
		s.setText("S = " + sD + " dBm");
		lMax.setText("Lmax = " + lMaxD + " dB");
		// Si tiene descripcion la pone, sino pone un texto por defecto
		if (!descripcion.equalsIgnoreCase("")) {
			// Longer descriptions are shown as their first 20 characters plus "...". Any line
			// break is shown as a space.
			if (descripcion.length() > 20) {
				descripcionTV.setHint(descripcion.substring(0, 20).replace("\n",
						" ")
						+ "...");
			} else {
				descripcionTV.setHint(descripcion.replace("\n", " "));
			}
		} else {
			descripcionTV
					.setHint(getResources().getString(R.string.noDescription));
		}
	}

	/**
	 * Lanza la actividad de la descripcion del link budget, sin permitir
	 * editarla
	 * 
	 * @param v
	 */
	public void editarDescripcion(View v) {
		// "editar" false opens the screen without editing.
		Intent intent = new Intent();
		intent.setClass(LinkBudgetCoverage.this,
				EditarDescrLinkBudget.class);
		// Mandamos la descripcion como extra
		intent.putExtra("descripcion", descripcion);
		// Indicamos que no se puede editar
		intent.putExtra("editar", false);
		startActivityForResult(intent, 2);
	}

	/**
	 * Lee los datos del archivo seleccionado
	 * */
	private void leerArchivo(File file) throws XmlPullParserException,
			IOException {
		// Sets fields by tag name, case-insensitively. Tags that are absent leave numbers at 0 and
		// strings null. A missing file is only printed.
		XmlPullParserFactory factory;
		XmlPullParser parser;
		InputStream stream;
		System.out.println("rutaaa " + file.getAbsolutePath());
		if (file.exists()) {
			factory = XmlPullParserFactory.newInstance();
			parser = factory.newPullParser();
			stream = new FileInputStream(file);
			try {
				parser.setInput(stream, null);
				int event = parser.getEventType();
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equalsIgnoreCase("perfilesAsignados")) {
							// nextText returns "" for an empty element, and representarLinkBudget
							// treats "" as meaning no profiles.
							perfilesAsignadosString = parser.nextText();
						} else if (name.equalsIgnoreCase("pire")) {
							pireD = Double.parseDouble(parser.nextText());
						} else if (name.equalsIgnoreCase("grx")) {
							grxD = Double.parseDouble(parser.nextText());
						} else if (name.equalsIgnoreCase("lrx")) {
							lrxD = Double.parseDouble(parser.nextText());
						} else if (name.equalsIgnoreCase("s")) {
							sD = Double.parseDouble(parser.nextText());
						} else if (name.equalsIgnoreCase("lMax")) {
							lMaxD = Double.parseDouble(parser.nextText());
						} else if (name.equalsIgnoreCase("descripcion")) {
							descripcion = parser.nextText();
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					case XmlPullParser.TEXT:
						break;
					}
					event = parser.next();
				}
			} finally {
				stream.close();
			}
		} else {
			System.out.println("No existe el archivooo");
		}
	}
}

/*
 * Builds a coverage map from the transmitter, receiver and map parameters passed in the launching
 * intent's extras. Those values are loaded into a CoberturaRE in order: transmitter data, then
 * receiver data, then map data. The map data includes the maximum losses that
 * getPerdidasLinkBudget reads from a link budget XML file. A satellite MapView is then centred on
 * the transmitter and handed, with the progress bar and status views, to generarPerdidas.
 * finishActivity ends the screen with RESULT_OK.
 */
package com.re.coverage.free.coverage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.re.coverage.free.R;
import com.re.coverage.free.general.Ruta;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GenerarImagenCobertura extends MapActivity {
	private ProgressBar pb;
	private RelativeLayout accionLayout;
	private TextView accionText;
	private MapView mapView;
	/**
	 * Created only when the intent carries extras; otherwise it stays null and no map is
	 * generated.
	 */
	private CoberturaRE cobertura ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.mapview);
		// Obtenemos los elementos del layout que vamos a cambiar
		mapView = (MapView) findViewById(R.id.mapview);
		pb = (ProgressBar) findViewById(R.id.progressBar1);
		accionText = (TextView) findViewById(R.id.accionMapaText);
		accionLayout = (RelativeLayout) findViewById(R.id.accionMapa);
		// Recoge los datos de la actividad creadora
		Bundle extras = getIntent().getExtras();
		// Recoge los datos
		if (extras != null) {
			// Datos transmisor
			cobertura = new CoberturaRE();
			// getDouble yields 0.0 for a missing key, so absent extras silently become zero
			// coordinates or heights.
			double latitudTx = extras
					.getDouble("latitudTx");
			double longitudTx = extras
					.getDouble("longitudTx");
			String nombreTx = extras.getString("nombreTx");
			double alturaTx = extras
					.getDouble("alturaTx");
			cobertura.setDatosTx(nombreTx, latitudTx, longitudTx, alturaTx);
			// Datos receptor
			double alturaRx = extras
					.getDouble("alturaRx");
			double radio = extras.getDouble("radio");
			cobertura.setDatosRx(alturaRx, radio);
			// Datos mapa
			String nombreMapa = extras.getString("nombreMapa");
			double frecuencia = extras
					.getDouble("frecuencia");
			double factorK = extras.getDouble("factorK");
			String metodoCalculo = extras.getString("metodoCalculo");
			// Perdidas max
			String linkBudget = extras.getString("linkBudget");
			// Stays 0 when the link budget file is absent or any parse error is caught below.
			double perdidasLinkBudget = 0;
			try {
				perdidasLinkBudget = getPerdidasLinkBudget(linkBudget);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// Runs after the transmitter and receiver setters so every parameter is in place
			// before generarPerdidas.
			cobertura.setDatosMapa(nombreMapa, frecuencia, factorK,
					perdidasLinkBudget, metodoCalculo);
			// Centramos el mapa en la posicion del transmisor
			GeoPoint point = new GeoPoint(
					(int) (latitudTx * 1E6), (int) (longitudTx * 1E6));
			// The GeoPoint above uses microdegrees, so latitude 40.4168 becomes 40416800 after the
			// int cast.
			MapController controller = mapView.getController();
			controller.animateTo(point);
			controller.setZoom(12);
			mapView.setSatellite(true);
			//Generamos el mapa
			try {
				//Generamos las imagenes de las perdidas
				cobertura.generarPerdidas(Ruta.rutaCoverage,this, mapView, pb, accionText,accionLayout);
			} catch (IllegalStateException e) {
				// Generation failures are only printed; the activity stays open on the centred
				// map.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Obtiene las perdidas Maximas a traves del LB, accediendo al xml
	 * 
	 * @param linkBudget
	 *            guarda el nombre del linkBudget utilizado
	 * @return las perdidas máximas
	 * @throws XmlPullParserException
	 * @throws IOException
	 */

	private double getPerdidasLinkBudget(String linkBudget)
			throws XmlPullParserException, IOException {
		XmlPullParserFactory factory;
		XmlPullParser parser;
		InputStream stream;
		File file;
		double perdidas = 0;
		// A null linkBudget concatenates as the text "null", which leads to the not-found branch.
		file = new File(Ruta.rutaRaiz + "/LinkBudget/" +linkBudget);
		// Si existe entra
		if (file.exists()) {
			factory = XmlPullParserFactory.newInstance();
			parser = factory.newPullParser();
			stream = new FileInputStream(file);
			try {
				parser.setInput(stream, null);
				int event = parser.getEventType();
				// Contenidos de la etiqueta
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						// Guardamos las perdidas del archivo
						if (name.equalsIgnoreCase("lMax")) {
							// If several lMax tags appear, the last one wins. Non-numeric text
							// throws NumberFormatException, which onCreate catches, leaving 0.
							perdidas = Double.parseDouble(parser
									.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					case XmlPullParser.TEXT:
						break;
					}
					// Sgte. Tag
					event = parser.next();
				}
			} finally {
				// Closes the stream even when parsing throws.
				stream.close();
			}
			return perdidas;
		}
		// Si no existe, retorna las perdidas por defecto
		else {
			System.out.println("No existe el archivooo");
			// Returns the initial 0 as the default loss.
			return perdidas;
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		// No route is drawn on this map, as MapActivity requires this answer.
		return false;
	}

	/**
	 * The result intent names NuevoCoverage; the caller receives it with RESULT_OK.
	 */
	public void finishActivity() {
		Intent intent = new Intent();
		intent.setClass(GenerarImagenCobertura.this, NuevoCoverage.class);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
    }

}

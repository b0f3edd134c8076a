/*
 * Shows a saved coverage map on a map view, using the transmitter position, radius, frequency and
 * link budget name passed as intent extras. onCreate stores the extras in fields and starts
 * DibujarMapas, whose background step does nothing. Its onPostExecute reads those fields on the UI
 * thread. It decodes the coverage PNG, reads the maximum loss from the link budget XML, and adds
 * an OverlayImagenCobertura plus a transmitter marker. It then centres the map there in satellite
 * mode.
 */
package com.re.coverage.free.coverage;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.re.coverage.free.R;
import com.re.coverage.free.general.Ruta;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MostrarCobertura extends MapActivity 
{

	private MapView mapView;
	private String nombreCov;
	private double latitudTx;
	private double longitudTx;
	/**
	 * Radius in km; OverlayImagenCobertura multiplies it by 1000 to size the image and prints it
	 * as "r = … km".
	 */
	private double radio;
	private Bitmap imagenCobertura;
	private double frecuencia;
	/**
	 * File name of the link budget XML, resolved under Ruta.rutaRaiz + "/LinkBudget/" by
	 * getPerdidasLinkBudget.
	 */
	private String linkBudget;
	
	public void onCreate (Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
	    // Window features must be requested before setContentView adds content, or Android throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    setContentView(R.layout.mapview);

	    mapView = (MapView) findViewById(R.id.mapview);
	    
	    // This screen only displays a finished map, so the map action control from the shared
	    // layout is hidden.
	    findViewById(R.id.accionMapa).setVisibility(View.GONE);
	    
	    Bundle bundle = getIntent().getExtras();
	    
	    // Without extras the fields stay at their defaults and no task runs, so only the bare map
	    // is shown.
	    if (bundle!=null)
	    {
	    	nombreCov=bundle.getString("nombreMapa");
			latitudTx=bundle.getDouble("latitudTx");
			longitudTx=bundle.getDouble("longitudTx");
			radio=bundle.getDouble("radio");
			frecuencia=bundle.getDouble("frecuencia");
			linkBudget=bundle.getString("linkBudget");
			new DibujarMapas().execute();
	    }   
	}
	
	private class DibujarMapas extends AsyncTask <String, Integer, Void>
	{
	    protected Void doInBackground(String... params) 
	    {
	        return null;
	    }
	    // The map view and its overlays are only touched on the UI thread.
	    protected void onPostExecute(Void result) 
	    {
	    	dibujarMapas();
	    }
	    
	    
		private void dibujarMapas()
	    {
			// decodeFile returns null when the file is missing or undecodable; the overlay's draw
			// catches the failure of its resize-and-draw step, so the info box is still painted.
			imagenCobertura=BitmapFactory.decodeFile(Ruta.rutaCoverage+nombreCov+"/imagenCobertura.png");
			OverlayImagenCobertura oic = new OverlayImagenCobertura(imagenCobertura,latitudTx,longitudTx, radio,mapView,frecuencia,getPerdidasLinkBudget(linkBudget));
			mapView.getOverlays().add(oic);		
			Drawable drawable = MostrarCobertura.this.getResources().getDrawable(R.drawable.emp);
			ItemizedOverlayEstacionTx iotx = new ItemizedOverlayEstacionTx(drawable,MostrarCobertura.this,true);
			// GeoPoint takes microdegrees, e.g. latitude 40.4168 becomes 40416800; the cast
			// truncates any further digits.
			GeoPoint p = new GeoPoint((int)(latitudTx*1E6),(int)(longitudTx*1E6));
			// The coverage name is used as both the marker title and its snippet.
			OverlayItem ebTx = new OverlayItem(p, nombreCov, nombreCov);
			iotx.addOverlay(ebTx);
			mapView.getOverlays().add(iotx);
			MapController mc = mapView.getController();
			mc.animateTo(p);
			mc.setZoom(12);
			mapView.setSatellite(true);
	    }
		
		/**
		 * Streams the XML and returns the text of an lMax tag, matched case-insensitively, as a
		 * double. <lMax>120.5</lMax> gives 120.5, and if several lMax tags appear the last one
		 * wins. A missing file, bad XML or non-numeric text all yield 0.
		 */
		private double getPerdidasLinkBudget(String linkBudget)
		{
			double perdidas=0;
			File file = new File(Ruta.rutaRaiz+"/LinkBudget/"+linkBudget);
			InputStream in = null;
			//Si existe el archivoo
		    try 
		    {
					    if(file.exists())
					    {
						    // Obtenemos el factory para pictar xml
						    XmlPullParserFactory pullParserFactory;
							pullParserFactory = XmlPullParserFactory.newInstance();
					        XmlPullParser parser = pullParserFactory.newPullParser(); 
					        // Cargamos el archivo con el objeto File
					        in = new FileInputStream (file);
					        // Indicamos a parser lo que va a leer
					        parser.setInput(in, null);
						    
						    // Obtenemos el tipo de evento actual
						    int eventType = parser.getEventType();
						 
						    // Recorremos el documento hasta el final
						    while (eventType != XmlPullParser.END_DOCUMENT)
						    {
						    	// Only START_TAG events matter; every other event just advances
						    	// the parser.
						    	switch (eventType)
						    	{
								    // Comenzamos leyendo el XML
								    case XmlPullParser.START_DOCUMENT:
									    break;
									 // Etiqueta encontrada
								    case XmlPullParser.START_TAG:
								    	// Obtenemos el nombre de la etiqueta para saber cual leer.
								    	if (parser.getName().equalsIgnoreCase("lMax"))
									    {
								    		// nextText moves the parser to the matching end tag,
								    		// so the following next() continues after the element.
								    		perdidas=Double.parseDouble(parser.nextText());
									    }
								    	break;
								}
							// Pasamos a la siguiente etiqueta
							eventType = parser.next();
						  	
						    }
					    }
					    else
					    {
					    	System.out.println ("No existe el archivooo");
					    }
			} 
		    catch (Exception e) {perdidas=0;
			}
		    finally {
		    	// Closing happens whether parsing succeeded or not; a close failure is ignored so
		    	// the computed loss is still returned.
		    	try { if (in != null) in.close(); } catch (IOException e) {}
		    }
			return perdidas;
		}
	}
	

    @Override 
    protected boolean isRouteDisplayed() 
    {
        return false; 
    } 
	public void onConfigurationChanged(Configuration newConfig) 
	{
	      super.onConfigurationChanged(newConfig);
	}
}

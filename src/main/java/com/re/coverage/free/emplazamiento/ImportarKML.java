/*
 * Imports sites from a KML file that the user picks. onCreate starts a file picker for the KML
 * type, and onActivityResult stores the chosen URI and its display name before calling
 * obtenerEmpKML. That method parses the stream, creates one Emplazamiento per Placemark, and saves
 * each one as XML in a folder named after the KML file. The site lists then show that folder as a
 * "> " entry. The screen closes on success or when the picker is cancelled.
 */
package com.re.coverage.free.emplazamiento;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.widget.Toast;

import com.re.coverage.free.R;
import com.re.coverage.free.general.Ruta;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ImportarKML extends Activity
{

	/**
	 * Set in onActivityResult before obtenerEmpKML opens it.
	 */
	private Uri uriFicheroKML;
	/**
	 * Starts as the URI's last path segment and is replaced by the provider's display name when
	 * the query returns a row; its last extension is cut off to name the target folder.
	 */
	private String nombreFichero;
	/**
	 * Request code matched again in onActivityResult.
	 */
	private static final int PICKFILE_RESULT_CODE = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
		fileIntent.setType("application/vnd.google-earth.kml+xml"); //KML
		
		try 
		{
		    // When no file picker exists, only a toast appears and the screen stays open.
		    startActivityForResult(fileIntent, PICKFILE_RESULT_CODE);
		}
		catch (ActivityNotFoundException ex) 
		{
		    // No program available to handle the intent
			Toast toast = Toast.makeText(this, getResources().getString(R.string.noAdArchivos), Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) 
	{
	    switch (requestCode) 
	    {
	        case PICKFILE_RESULT_CODE: //seleccionar archivo KML
	            if (resultCode == RESULT_OK) 
	            {  
	            	// The file is read through the URI, a content:// one as well as a file:// one;
	            	// a content URI gives its file name only through the provider.
	            	this.uriFicheroKML = imageReturnedIntent.getData();
	            	this.nombreFichero = imageReturnedIntent.getData().getLastPathSegment();
	            	Cursor cursor = getContentResolver().query(uriFicheroKML, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
	            	if (cursor != null)
	            	{
	            		if (cursor.moveToFirst())
	            			this.nombreFichero = cursor.getString(0);
	            		cursor.close();
	            	}
	            	// Obtenemos sus datos y los guardamos sus emplazamientos.
	            	obtenerEmpKML();
	            }
	            else
	            {
	            	// A cancelled or failed pick closes the screen without importing.
	            	finish();
	            }
	            break;
	    }
	}
	
	private void obtenerEmpKML()
	{
		// A coordinate that is not a number ends in the last catch, which shows the importNoOk
		// message and leaves the screen open.
		InputStream in = null;
		try 
        {
            in = getContentResolver().openInputStream(this.uriFicheroKML);
            
            if(in != null)
            {
            	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    			XmlPullParser parser = factory.newPullParser();

            	parser.setInput(in, null);
            	
            	ArrayList<Emplazamiento> empl = new ArrayList<Emplazamiento>(0);
            	
            	int eventType = parser.getEventType();
            	// Counts the Placemarks read so far, so empl.get(i-1) is the last one added.
            	int i = 0;
            	// Keeps name, longitude and latitude tags outside a Placemark, such as the
            	// document's own name, from being applied; the Placemark end tag clears it.
            	boolean dentroDePlacemark = false;
            	
            	while (eventType != XmlPullParser.END_DOCUMENT)
    			{
            		String name;
        			switch (eventType)
					{
        				case XmlPullParser.START_TAG:
        					name = parser.getName();
        					if (name.equalsIgnoreCase("Placemark"))
        					{
        						empl.add(new Emplazamiento());
        						i++;
        						dentroDePlacemark = true;
        					}
        					else if (name.equalsIgnoreCase("name") && dentroDePlacemark)
        					{
        						empl.get(i-1).setNombre(parser.nextText());
        					}
        					else if (name.equalsIgnoreCase("longitude") && dentroDePlacemark)
        					{
        						// Reads separate longitude and latitude elements; a Placemark
        						// without them keeps the 0.0 and empty name from the empty
        						// constructor.
        						empl.get(i-1).setLongitud(Double.parseDouble(parser.nextText()));
        					}
        					else if (name.equalsIgnoreCase("latitude") && dentroDePlacemark)
        					{
        						empl.get(i-1).setLatitud(Double.parseDouble(parser.nextText()));
        					}
        					break;
        				
        				case XmlPullParser.END_TAG:
        					if (parser.getName().equalsIgnoreCase("Placemark"))
         					{
         						dentroDePlacemark = false;
         					}
        					break;
        		    }
        			eventType = parser.next();
            	}
            	
            	// Each site is saved under Ruta.rutaEmplazamientos + the file name without its
            	// last extension: "rutas.kml" gives the folder "rutas", and guardar adds
            	// "/Sites/<name>.xml". A file name without a dot makes substring throw, which ends
            	// in the last catch. guardar writes nothing for a name whose file already exists,
            	// and the import still counts as done.
            	for (int j = 0; j < empl.size(); j++)
            	{
            		System.out.println("Entramos "+j);
            		empl.get(j).guardar(Ruta.rutaEmplazamientos+nombreFichero.substring(0, nombreFichero.lastIndexOf(".")));
            	}
            }
            // A null stream skips parsing but still reaches this success message.
            Toast toast = Toast.makeText(this, getString(R.string.importOk), Toast.LENGTH_SHORT);
			toast.show();
            finish();

        } catch (IOException e) {
        	System.out.println("IOException"+e.getCause());
            e.printStackTrace();
            Toast toast = Toast.makeText(this, getString(R.string.importNoOk), Toast.LENGTH_SHORT);
			toast.show();
        } catch (XmlPullParserException e) {
			System.out.println("ParserConfigurationException"+e.getCause());
        	Toast toast = Toast.makeText(this, getString(R.string.importNoOk), Toast.LENGTH_SHORT);
			toast.show();
			e.printStackTrace();
		} catch (Exception e) {
			Toast toast = Toast.makeText(this, getString(R.string.importNoOk), Toast.LENGTH_SHORT);
			toast.show();
		} finally {
			try { if (in != null) in.close(); } catch (IOException e) {}
		}
	}
}

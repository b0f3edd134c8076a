/*
 * Lets the user pick a saved site from the sites folder and hands its values back to the calling
 * screen. actualizarLista fills the list, dropping the extension from files and marking subfolders
 * with "> ". A plain entry is parsed at once by obtenerDatosXML. A marked folder is first opened
 * in MostrarEmplazamientosKML under request code 1, and the site name it returns reaches the same
 * parser through onActivityResult. The parsed strings go back as extras of a RESULT_OK result, and
 * the screen closes.
 */
package com.re.coverage.free.coverage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.re.coverage.free.R;
import com.re.coverage.free.emplazamiento.MostrarEmplazamientosKML;
import com.re.coverage.free.general.Ruta;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SeleccionarEmplazamientoLista extends Activity implements AdapterView.OnItemClickListener
{
	private String[] nombreEmp;
	private String [] nombresEmp;
	private ListView lista;	
	private File dir;
	/**
	 * Name of the last tapped entry; for a folder it holds the folder name without the "> " mark.
	 */
	private String emplazamiento;
	
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lista_emplazamientos);
		
		lista = (ListView) findViewById(R.id.list);
		TextView texto = (TextView) findViewById(R.id.text);
		TextView texto2 = (TextView) findViewById(R.id.textView1);
	
		// actualizarLista may already call finish() here when the folder is empty; the setup below
		// still runs, and the screen closes once onCreate returns.
		actualizarLista();
		
		lista.setTextFilterEnabled(true);
		lista.setOnItemClickListener(this);
		
		texto.setText("Seleccione emplazamiento");
		texto2.setText("");
		
	}
	
	public void actualizarLista()
	{
		this.dir = new File(Ruta.rutaEmplazamientos);
		if (!this.dir.exists())
			this.dir.mkdirs ();
			
		// The loop below pairs these two listings of the same folder by index, so it expects both
		// to hold the same entries in the same order.
		final File [] elementos = this.dir.listFiles();
		this.nombresEmp = this.dir.list();
		
		// An empty or unreadable folder shows a toast and closes the screen, so an empty list is
		// never shown.
		if (elementos != null && elementos.length != 0)
		{
			for (int i = 0; i < nombresEmp.length; i++)
			{
				// A file loses only its last extension: "norte.xml" shows as "norte", "a.b.xml" as
				// "a.b", and a name without a dot stays as it is. A folder shows as "> name", the
				// mark that onItemClick checks for.
				if (elementos[i].isFile())
					this.nombresEmp[i] = elementos[i].getName().replaceFirst("\\.[^.]*$", "");
				else if (elementos[i].isDirectory())
					this.nombresEmp[i] = "> "+elementos[i].getName();
			}
			// Sorting is by character code, so "> " entries come after names that start with a
			// digit but before names that start with a letter.
			Arrays.sort(this.nombresEmp);
			this.lista.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, this.nombresEmp));
		}
		else
		{
			Toast toast = Toast.makeText(SeleccionarEmplazamientoLista.this, getResources().getString(R.string.noHayEmplazamientos), Toast.LENGTH_SHORT);
			toast.show();
			finish();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> av, View v, int posicion, long id) 
	{		
		this.emplazamiento = this.lista.getItemAtPosition(posicion).toString();
		
		// The mark "> " is two characters long, which is why substring starts at 2: "> rutas"
		// gives "rutas".
		if (this.emplazamiento.startsWith(">"))
		{
			this.emplazamiento = this.emplazamiento.substring(2, this.emplazamiento.length());
			Intent emplazamientosKML = new Intent();
			emplazamientosKML.setClass(this, MostrarEmplazamientosKML.class);
			emplazamientosKML.putExtra("nombreKML", this.emplazamiento);
			startActivityForResult(emplazamientosKML, 1);
		} else
			obtenerDatosXML(this.emplazamiento);
	}
	
	/**
	 * Reads Ruta.rutaEmplazamientos + name + ".xml", so the name must be a stripped list entry or
	 * the name returned by the KML screen.
	 */
	private void obtenerDatosXML(String nombreEmplazamiento)
	{
		InputStream in = null;
		try
		{
			String nombre = "";
			// Values stay strings; a tag missing from the file leaves its default, "0.0" for the
			// numbers and empty for the name.
			String latitud = "0.0";
			String longitud = "0.0";
			String alturaAntena = "0.0";
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();

			in = new FileInputStream(Ruta.rutaEmplazamientos + nombreEmplazamiento + ".xml");
			parser.setInput(in, null);
    		int eventType = parser.getEventType();

    		while (eventType != XmlPullParser.END_DOCUMENT)
    		{
    			String name;
    			switch (eventType)
    			{
    				// Only start tags are handled. Names match ignoring case, and nextText takes
    				// the element's text, so a repeated tag keeps its last value.
    				case XmlPullParser.START_TAG:
    					name = parser.getName();
    					if (name.equalsIgnoreCase("nombre"))
    					{
    						nombre = parser.nextText();
    					}
    					else if (name.equalsIgnoreCase("xcoord"))
    					{
    						longitud = parser.nextText();
    					}
    					else if (name.equalsIgnoreCase("ycoord"))
    					{
    						latitud = parser.nextText();
    					}
    					else if (name.equalsIgnoreCase("antennaHeight"))
    					{
    						alturaAntena = parser.nextText();
    					}
    					
    					break;
    			}
    			eventType = parser.next();
    		}
    		Intent i = new Intent();
    		i.setClass(SeleccionarEmplazamientoLista.this, DatosTXCoverage.class);
    		i.putExtra("nombre", nombre);
    		i.putExtra("longitud", longitud);
    		i.putExtra("latitud", latitud);
    		i.putExtra("alturaAntena", alturaAntena);
    		// The caller receives the four strings under these keys; the DatosTXCoverage class set
    		// on the intent is not started here.
    		setResult(Activity.RESULT_OK, i);
    		finish();
			
		} catch (IOException io) { 
			System.out.println("Entra en IOException");
			io.printStackTrace();
		} catch (NullPointerException npe) {
			System.out.println("Entra en NullPointerException");
			npe.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			try { if (in != null) in.close(); } catch (IOException e) {}
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    switch (requestCode) 
	    {
	    	case 1: //Resultado de la apertura de ventanas de emplazamientos KML
	    		if (resultCode == Activity.RESULT_OK) 
	    		{
	    			// The returned name goes to obtenerDatosXML unchanged, so it is read relative
	    			// to Ruta.rutaEmplazamientos like a listed file.
	    			String rutaEmp = data.getStringExtra("rutaEmplazamiento");
	    			obtenerDatosXML(rutaEmp);
	    		}
	    		break;
	    }
	}
	 
}

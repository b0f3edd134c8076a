/*
 * Lists the saved sites so the user can edit one with a tap or delete one with a long press. The
 * list is built as in the site picker, with folders marked by "> ". A tap on a file parses its XML
 * and opens NuevoEmplazamiento with the values as extras. A tap on a folder goes through
 * MostrarEmplazamientosKML first. A long press stores the target in emplazamiento and borradoDir
 * and shows a confirmation dialog; onClick then deletes the site file or the whole folder and
 * refreshes the list.
 */
package com.re.coverage.free.emplazamiento;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.re.coverage.free.R;
import com.re.coverage.free.general.Ruta;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BorrarEditarEmplazamiento extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DialogInterface.OnClickListener
{
	private File dir;
	private String [] nombresEmp;
	private ListView lista;
	/**
	 * Site chosen by the last tap or long press; only its name is used, and its coordinates stay
	 * 0.0.
	 */
	private Emplazamiento emplazamiento;
	/**
	 * Set by onItemLongClick and read by onClick, so it is fixed before the dialog appears; true
	 * means the target is a folder entry.
	 */
	private boolean borradoDir;
	
	public void onCreate(Bundle bundle) 
	{
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lista_emplazamientos);
		this.lista = (ListView) findViewById(R.id.list);
		
		actualizarLista();
		
		this.lista.setTextFilterEnabled(true);
		this.lista.setOnItemClickListener(this);
		this.lista.setOnItemLongClickListener(this);

	}

	public void onItemClick(AdapterView<?> av, View v, int posicion, long id) 
	{
		String nombre_emplazamiento = this.lista.getItemAtPosition(posicion).toString();
		
		if (nombre_emplazamiento.startsWith(">"))
		{
			nombre_emplazamiento = nombre_emplazamiento.substring(2, nombre_emplazamiento.length());
			Intent emplazamientosKML = new Intent();
			emplazamientosKML.setClass(this, MostrarEmplazamientosKML.class);
			emplazamientosKML.putExtra("nombreKML", nombre_emplazamiento);
			startActivityForResult(emplazamientosKML, 1);
		}
		else
		{
			this.emplazamiento = new Emplazamiento(0.0, 0.0, nombre_emplazamiento);
			obtenerDatosXML(nombre_emplazamiento);
		}
	}
	
	/**
	 * Uses the same parsing as the site picker, but it starts NuevoEmplazamiento as a new screen
	 * and closes this list instead of returning a result.
	 */
	private void obtenerDatosXML(String nombreEmplazamiento)
	{
		InputStream in = null;
		try
		{
			String nombre = "";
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
    		i.setClass(BorrarEditarEmplazamiento.this, NuevoEmplazamiento.class);
    		i.putExtra("nombre", nombre);
    		i.putExtra("longitud", longitud);
    		i.putExtra("latitud", latitud);
    		i.putExtra("alturaAntena", alturaAntena);
			startActivity(i);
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
	
	public void actualizarLista(){
		this.dir = new File(Ruta.rutaEmplazamientos);
		if (!this.dir.exists())
			this.dir.mkdirs ();
			
		final File [] elementos = this.dir.listFiles();
		this.nombresEmp = this.dir.list();
		
		// An empty folder shows a toast and closes the screen; otherwise the loop pairs the two
		// listings by index, as in the site picker.
		if (elementos.length != 0)
		{
			for (int i = 0; i < nombresEmp.length; i++)
			{
				if (elementos[i].isFile())
					this.nombresEmp[i] = elementos[i].getName().replaceFirst("\\.[^.]*$", "");
				else if (elementos[i].isDirectory())
					this.nombresEmp[i] = "> "+elementos[i].getName();
			}
			// Folder entries ("> ") sort before names that start with a letter and after names
			// that start with a digit.
			Arrays.sort(this.nombresEmp);
			this.lista.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, this.nombresEmp));
		}
		else
		{
			Toast toast = Toast.makeText(BorrarEditarEmplazamiento.this, getResources().getString(R.string.noHayEmplazamientos), Toast.LENGTH_SHORT);
			toast.show();
			finish();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> av, View v, int posicion, long id) 
	{
		String nombre_emplazamiento = this.lista.getItemAtPosition(posicion).toString();
		// Strips the two-character mark so the name is the folder's own; borradoDir records which
		// kind of entry it was.
		if (nombre_emplazamiento.startsWith(">"))
		{
			this.borradoDir = true;
			nombre_emplazamiento = nombre_emplazamiento.substring(2, nombre_emplazamiento.length());
		}
		else
			this.borradoDir = false;
		
		this.emplazamiento = new Emplazamiento(0.0, 0.0, nombre_emplazamiento);
		crearDialog();
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}
	
	private void crearDialog()
	{
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getResources().getString(R.string.borrarEmp2));
		alertDialog.setMessage(getResources().getString(R.string.borrarEmpPreg));
    	// The positive button calls this activity's onClick, and the negative one only cancels.
    	// Because setCancelable(false) is set, the dialog closes only through these buttons.
    	alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.si), this);
    	alertDialog.setCancelable(false);
    	alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.no), new DialogInterface.OnClickListener() 
		{ 
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
    	alertDialog.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		boolean borrado;
		
		dialog.cancel();
		
		// A single site is deleted through Emplazamiento.borrar, which removes Ruta.rutaRaiz +
		// "/Sites/" + name + ".xml"; a folder goes to borrarDirectorio.
		if (this.borradoDir)
			borrado = borrarDirectorio(this.emplazamiento.getNombre());
		else
			borrado = this.emplazamiento.borrar(Ruta.rutaRaiz);
		
		if (borrado)
		{
			Toast toast = Toast.makeText(BorrarEditarEmplazamiento.this, getResources().getString(R.string.emplazamientoBorrado), Toast.LENGTH_SHORT);
			toast.show();
			// Only a successful delete rebuilds the list; if the folder is now empty,
			// actualizarLista closes the screen.
			actualizarLista();
		}
		else
		{
			Toast toast = Toast.makeText(BorrarEditarEmplazamiento.this, getResources().getString(R.string.emplazamientoNoBorrado), Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	/**
	 * Deletes every file in the folder's Sites subfolder, then Sites, then the folder itself.
	 * Example for "rutas": Ruta.rutaEmplazamientos + "rutas/Sites/" is emptied and removed, then
	 * Ruta.rutaEmplazamientos + "rutas".
	 */
	private boolean borrarDirectorio(String nombreDir)
	{
		boolean borrado = false, borradoAnterior = true;
		File dir2 = null;
		
		File dir = new File(Ruta.rutaEmplazamientos + nombreDir + "/Sites/");
		dir2 = new File(Ruta.rutaEmplazamientos + nombreDir);
		File[] files = dir.listFiles();
		// Inside the loop, borrado is false only when both this file and the previous one failed
		// to delete.
		for (int i = 0; i < files.length; i++)
		{
			borrado = files[i].delete();
			if (!borrado && !borradoAnterior)
				borrado = false;
			else
				borrado = true;
			
			borradoAnterior = borrado;
		}

		borradoAnterior = dir.delete();
		
		// The returned value comes from this step alone. It is false only when both the Sites
		// folder and the site folder fail to delete, so it is true if either one was removed.
		if (!dir2.delete() && !borradoAnterior)
			borrado = false;
		else
			borrado = true;
	
		return borrado;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    switch (requestCode) 
	    {
	    	case 1: //Resultado de la apertura de ventanas de emplazamientos KML
	    		if (resultCode == Activity.RESULT_OK) 
	    		{
	    			// The name returned by the KML screen is read relative to
	    			// Ruta.rutaEmplazamientos, like a listed file.
	    			String rutaEmp = data.getStringExtra("rutaEmplazamiento");
	    			obtenerDatosXML(rutaEmp);
	    		}
	    		break;
	    }
	}	 
}

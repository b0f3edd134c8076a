/*
 * Lists the sites stored under one KML folder, named by the nombreKML extra, and lets the user
 * pick or delete one. actualizarLista reads that folder's Sites directory into a sorted list of
 * names with their extensions removed. A tap returns the chosen entry in the result intent as a
 * path relative to the sites root, then closes the screen. A long press asks for confirmation; on
 * yes it deletes through Emplazamiento and refreshes the list.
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
import android.widget.TextView;
import android.widget.Toast;

import com.re.coverage.free.R;
import com.re.coverage.free.general.Ruta;

import java.io.File;
import java.util.Arrays;

public class MostrarEmplazamientosKML extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DialogInterface.OnClickListener{
	private ListView lista;
	private File dir;
	private String[] nombresEmp;
	/**
	 * Built in onCreate as Ruta.rutaEmplazamientos + nombreKML + "/Sites/". It stays null when the
	 * launch intent has no extras; new File(null) in actualizarLista then throws, and the catch
	 * shows the Error toast.
	 */
	private String ruta;
	private Emplazamiento emplazamiento;
	private String nombreKML;
	// Al crear la actividad
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lista_emplazamientos);
		lista = (ListView) this.findViewById(R.id.list);
		TextView texto = (TextView) findViewById(R.id.text);
		Bundle extra = getIntent().getExtras();
		if (extra != null){
			nombreKML = extra.getString("nombreKML");
			texto.setText(nombreKML);
			ruta = Ruta.rutaEmplazamientos + nombreKML +"/Sites/";
		}
		actualizarLista();
		lista.setTextFilterEnabled(true); // activamos el filtro de lectura de
											// objetos////
		lista.setOnItemClickListener(this);
		lista.setOnItemLongClickListener(this);

	}
	// Al pulsar en un fichero
	public void onItemClick(AdapterView<?> parent, View view, int posicion, long id) {
		String nombre_emplazamiento = lista.getItemAtPosition(posicion).toString();
		Intent intent = new Intent();
		// The value is relative: list item Torre in KML folder Zona gives "Zona/Sites/Torre".
		intent.putExtra("rutaEmplazamiento", nombreKML + "/Sites/" + nombre_emplazamiento);
		setResult(RESULT_OK, intent);
		finish();
	}
	// Actualizar la lista con los nombres de ficheros
	public void actualizarLista() {
		try {
			// A missing folder is created first, so listing it yields an empty array, which leads
			// to the no-sites toast and finish() rather than the Error toast.
			dir = new File(ruta);
			// Si el directorio no existe, lo crearemos
			if (!dir.exists())
				dir.mkdirs();
			// Obtenemos los ficheros que hay dentro de este directorio
			File[] elementos = dir.listFiles();
			// Obtenemos los nombres de los directorios / ficheros
			nombresEmp = dir.list();
			System.out.println(ruta + "----->" + elementos.length);
			if (elementos.length == 0) {
				Toast toast = Toast.makeText(this, getResources().getString(
						R.string.noHayEmplazamientos), Toast.LENGTH_SHORT);
				toast.show();
				finish();
			} else {
				// Hacemos un barrido por elemento
				for (int i = 0; i < nombresEmp.length; i++)
					if (elementos[i].isFile())
						nombresEmp[i] = elementos[i].getName().replaceFirst("\\.[^.]*$", "");
					else if (elementos[i].isDirectory())
						nombresEmp[i] = "> " + elementos[i].getName().replaceFirst("\\.[^.]*$", "");
				// Sorting runs after the "> " prefix is added, so directory entries are ordered by
				// that prefix and come before names starting with a letter.
				Arrays.sort(nombresEmp);
				lista.setAdapter(new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_1, nombresEmp));
			}
		} catch (Exception e) {
			Toast toast = Toast.makeText(this, "Error", Toast.LENGTH_SHORT);
			toast.show();
		}

	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int posicion, long id) {
		String nombre_emplazamiento = lista.getItemAtPosition(posicion).toString();
		// Only the name is filled in; latitude and longitude are passed as 0.
		emplazamiento = new Emplazamiento(0, 0, nombre_emplazamiento);
		crearDialog();
		return true;
	}
	private void crearDialog() {

		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(this.getResources().getString(R.string.borrarEmp2));
		alertDialog.setMessage(this.getResources().getString(R.string.borrarEmpPreg));
		// This activity listens for the yes button only; the no button has its own listener, which
		// just cancels.
		alertDialog.setButton(this.getResources().getString(R.string.si),this);
		alertDialog.setCancelable(false);
		alertDialog.setButton2(this.getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		alertDialog.show();

	}
	/**
	 * Runs only for the yes button. The folder handed to borrar is built from the app name under
	 * sdcard/, not from ruta. A successful delete reloads the list, which finishes the screen if
	 * the folder is now empty.
	 */
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		boolean borrado = emplazamiento.borrar("sdcard/" + this.getString(R.string.app_name) +"/Sites/"+nombreKML);
		if (borrado) {
			Toast toast = Toast.makeText(this, this.getResources().getString(
					R.string.emplazamientoBorrado), Toast.LENGTH_SHORT);
			toast.show();
			actualizarLista();
		} else {
			Toast toast = Toast.makeText(this, this.getResources().getString(
					R.string.emplazamientoNoBorrado), Toast.LENGTH_SHORT);
			toast.show();
		}
	}
}

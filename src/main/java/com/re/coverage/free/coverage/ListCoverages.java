package com.re.coverage.free.coverage;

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
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Lists the coverage folders under Ruta.rutaCoverage. A tap opens one, and a long press asks to
 * delete it. This class is also the dialog's "yes" listener.
 */
public class ListCoverages extends Activity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, DialogInterface.OnClickListener {
	private ListView lista;
	private double frecuencia,factorK,latitudTx,longitudTx,alturaTx,alturaRx,radio;
	private String nombreTx,metodoCalculo;
	private String nombreCovBorrar;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lista_perfiles);
		lista = (ListView) findViewById(R.id.list);
		// Needs lista already assigned, because it sets the adapter on it. It may call finish, but
		// onCreate still goes on to set the listeners.
		actualizarLista();
		// Asignamos al listener del click de la lista
		lista.setOnItemClickListener(this);
		// Asignamos al listener del click largo de la lista
		lista.setOnItemLongClickListener(this);
		// Inicializamos el texto del titulo
		TextView texto;
		texto = (TextView) findViewById(R.id.text);
		// Ponemos el titulo al apartado de coverage
		texto.setText(getResources().getString(R.string.coverage));
	}

	/**
	 * Actualiza la lista
	 */
	public void actualizarLista() {
		try{
		// Obtenemos el directorio de las coberturas
		File file = new File(Ruta.rutaCoverage);
		// Si no existe, lo creamos
		if (!file.exists()) {
			// If the folder cannot be created or read, list() returns null, and the exception
			// lands in the catch below with the noSdcard message.
			file.mkdirs();
		}
		// Obtenemos los nombres de los archivos del directorio
		String[] nombresCov = file.list();
		// Si la longitud es 0, quiere decir que no hay ninguno creado, y por
		// tanto avisamos y cerramos la actividad
		if (nombresCov.length == 0) {
			// Closing with a toast is the intended exit when no coverage exists yet.
			Toast toast = Toast.makeText(ListCoverages.this,
					getResources().getString(R.string.noCovCreados),
					Toast.LENGTH_SHORT);
			toast.show();
			finish();
		}
		// Si no entramos por aqui
		else {
			// Ordenamos el array
			Arrays.sort(nombresCov);
			// Llenamos la lista con el Array Adapter
			lista.setAdapter(new ArrayAdapter(this,
					android.R.layout.simple_list_item_1, nombresCov));
		}
		}catch(Exception e){
			// Any failure here, not just missing storage, shows noSdcard and closes the screen.
			Toast toast = Toast.makeText(ListCoverages.this, getString(R.string.noSdcard),
					Toast.LENGTH_LONG);
			toast.show();
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int posicion,
			long id) {
		// Obtenemos el nombre de la cobertura seleccionada
		String nombreCov = lista.getItemAtPosition(posicion).toString();
		// The coverage folder carries its own copy of the link budget. Only that file's name is
		// passed on; without one, the errorAbrir toast is shown.
		try {
		String linkBudget = getLinkBudget(nombreCov);
		// coverage_data.xml supplies every extra below. Both "nombreMapa" and "nombreCov" carry
		// the folder name.
		leerArchivo(new File(Ruta.rutaCoverage + nombreCov + "/coverage_data.xml"));
		Intent intent = new Intent();
		intent.setClass(this, MostrarCoverageTab.class);
		// Los pasamos como extras
		intent.putExtra("nombreMapa", nombreCov);
		intent.putExtra("latitudTx", latitudTx);
		intent.putExtra("longitudTx", longitudTx);
		intent.putExtra("nombreTx", nombreTx);
		intent.putExtra("alturaTx", alturaTx);
		intent.putExtra("alturaRx", alturaRx);
		intent.putExtra("radio", radio);
		intent.putExtra("frecuencia", frecuencia);
		intent.putExtra("factorK", factorK);
		intent.putExtra("metodoCalculo", metodoCalculo);
		intent.putExtra("linkBudget", linkBudget);
		intent.putExtra("nombreCov", nombreCov);
		// Lanzamos la nueva actividad
		this.startActivity(intent);
		// Matamos esta
		this.finish();
		}catch (Exception e){
			showToast(getString(R.string.errorAbrir));
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects the folder to contain a file ending in "-linkbudget.xml". If several match, the last
	 * one in listFiles order is returned, and that order is unspecified.
	 */
	private String getLinkBudget(String nombreCoverage){
		File dir = new File(Ruta.rutaCoverage + nombreCoverage+"/");
		File[] files = dir.listFiles();
		File lb = null;
		for (int i = 0; i < files.length; i++) {
			if(files[i].getName().endsWith("-linkbudget.xml")){
				lb = files[i];
			}
		}
		return lb.getName();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int posicion,
			long id) {

		// Kept in a field because the dialog's positive button calls onClick, which has no other
		// way to know the item.
		nombreCovBorrar = lista.getItemAtPosition(posicion).toString();
		crearDialog();
		return true;
	}

	/**
	 * Método que crea el cuadro de diálogo para borrar la cobertura
	 */
	private void crearDialog() {
		// Not cancelable, so the back key cannot dismiss it; only Yes or No closes it.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// Titulo
		alertDialog.setTitle(getResources().getString(R.string.borrarEmp2));
		// Mensajes
		alertDialog.setMessage(getResources().getString(R.string.borrarEmpPreg));
		// Boton de confirmacion
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources()
				.getString(R.string.si), this);
		// Para que no desaparezca el dialog
		alertDialog.setCancelable(false);
		// Boton de denegacion
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources()
				.getString(R.string.no), new DialogInterface.OnClickListener() {
			// Deniegas el cuadro de dialogo y no hacemos nada
			public void onClick(DialogInterface dialog, int id) {
				// Cerramos el cuadro de dialogo
				dialog.cancel();
			}
		});
		// Mostramos el cuadro de dialogo
		alertDialog.show();
	}

	/**
	 * Positive button only. On success the list is reloaded, and if that leaves it empty the
	 * activity closes.
	 */
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		boolean borrado = borrarDirectorio(nombreCovBorrar);
		if (borrado) {
			Toast toast = Toast.makeText(ListCoverages.this,
					getResources().getString(R.string.emplazamientoBorrado),
					Toast.LENGTH_SHORT);
			toast.show();
			actualizarLista();
		} else {
			Toast toast = Toast.makeText(ListCoverages.this,
					getResources().getString(R.string.emplazamientoNoBorrado),
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Borra la cobertura
	 * 
	 * @param nombreDir
	 *            nombre de la cobertura que hay que borrar
	 * @return devuelve si lo ha borrado o no
	 */
	private boolean borrarDirectorio(String nombreDir) {
		boolean borrado = true, borradoAnterior = true;
		File dir = new File(Ruta.rutaCoverage + nombreDir);
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			borrado = files[i].delete();
			// Control de todos los archivos
			if (borrado && borradoAnterior) {
				borrado = true;
			} else {
				borrado = false;
			}
			borradoAnterior = borrado;
		}
		// The folder is deleted last because File.delete only removes empty directories.
		borrado = dir.delete();
		if (borrado && borradoAnterior) {
			borrado = true;
		} else {
			borrado = false;
		}
		return borrado;
	}
	
	
	/** Lee los datos del archivo seleccionado
	 * */
	private void leerArchivo(File file) throws XmlPullParserException, IOException
	{
		// These are instance fields, so a tag missing from this file keeps the value from the
		// previous read, or 0/null on the first read.
		XmlPullParserFactory factory;
		XmlPullParser parser;
		InputStream stream;
		
		System.out.println("rutaa "+file.getAbsolutePath());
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
						if (name.equalsIgnoreCase("frecuencia")) {
							frecuencia = Double.parseDouble(parser.nextText());
						} else if (name.equalsIgnoreCase("factorK")) {
							factorK = Double.parseDouble(parser.nextText());
						} else if (name.equalsIgnoreCase("nombreTx")) {
							nombreTx = parser.nextText();
						} else if (name.equalsIgnoreCase("latitudTx")) {
							latitudTx = Double.parseDouble(parser.nextText());
						} else if (name.equalsIgnoreCase("longitudTx")) {
							longitudTx = Double.parseDouble(parser.nextText());
						} else if (name.equalsIgnoreCase("alturaTx")) {
							alturaTx = Double.parseDouble(parser.nextText());
						} else if (name.equalsIgnoreCase("alturaRx")) {
							alturaRx = Double.parseDouble(parser.nextText());
						} else if (name.equalsIgnoreCase("radio")) {
							radio = Double.parseDouble(parser.nextText());
						}else if (name.equalsIgnoreCase("metodoCalculo")) {
							metodoCalculo = parser.nextText();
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
				stream.close();
			}
		}
		// Si no existe, lo indicamos por consola
		else {
			System.out.println("No existe el archivooo");
		}
	}
	
	/**
	 * Short-duration toast shown from this activity.
	 */
	private void showToast(String msg) {
		Toast toast = Toast.makeText(ListCoverages.this, msg,
				Toast.LENGTH_SHORT);
		toast.show();
	}
}

package com.re.coverage.free.sincronizarDropbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.re.coverage.free.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Clase que sincroniza los archivos del directorio cuya ruta le llega por parametro en segundo plano. Antes de subir
 * un archivo comprobamos si existe ya en el directorio de Dropbox. Si existe no lo sube.
 * Para sincronizar recorre el directorio de la Sd.
 * */
public class SubirArchivos extends AsyncTask<Void, Long, Boolean>{
	
	/*
	 * Cliente de la API de Dropbox
	 */
	private DropboxAPI<AndroidAuthSession> mApi;
	
	/*
	 * Ruta del directorio de la Sd que se quiere subir.
	 */
	private String RUTA_DIRECTORIO;
	
	/*
	 * Controla el progress mostrado en la pantalla.
	 */
	private final ProgressDialog mDialog;
	
	/*
	 * Contexto de la actividad que llama a la tarea.
	 */
	private Context context;
	
	/*
	 * Controla el numero de elementos que se han subido
	 */
	private int numElementos;
	
	/*
	 * Indica si ha habido algún fallo durante la sincronización
	 */
	private boolean error;
	
	/**
	 * Constructor del AsyncTask. Guarda el contenido del context, de la sesion de dropbox y la ruta raiz.
	 * Crea el progressDialog que indica que se están sincronizando la carpeta.
	 * @param context compartido con la activity.
	 * @param api sesion en dropbox.
	 * @param dropboxPath ruta del directorio.
	 */
	public SubirArchivos(Context context, DropboxAPI<AndroidAuthSession> api, String dropboxPath) {
		this.context = context;
		mApi = api;
		this.RUTA_DIRECTORIO = dropboxPath;
		numElementos = 0;
		
		mDialog = ProgressDialog.show(context, context.getResources().
				getString(R.string.sincronizando),context.getResources().
				getString(R.string.minutos), true,false);
		
	}

	/**
	 * Tarea que se ejecuta en segundo plano, sube los elementos del directorio de la Sd a Dropbox.
	 * Antes de subirlos comprueba que no existan ya en Dropbox.
	 * @return true si la subida fue correcta, false en caso contrario.
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		return subir();
	}
	
	/**
	 * Sincroniza todo el contenido del directorio de la Sd donde se guardan las entradas al proyecto.
	 * @return true si la subida fue correcta, false en caso contrario.
	 */
	private boolean subir() {
		try {
			boolean resultado = true;
			File raiz = new File(RUTA_DIRECTORIO);
			// listFiles gives null if the path is not a readable directory. Nothing is uploaded
			// then, and the result shows 0 files.
			File [] archivos = raiz.listFiles();
			if(archivos != null){
				for(int i=0; i< archivos.length; i++){
					File elemento = archivos[i];
					if(elemento.isDirectory()){
						sincronizarCarpeta(archivos[i], elemento.getAbsolutePath());
					}else{
						sincronizarArchivo(elemento, elemento.getAbsolutePath());

					}
				}
			}
			// Always true here. Failures of single files only set error.
			return resultado;
		} catch (DropboxException e1) {
			error = true;
			e1.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Recorre el contenido de la carpeta de la SD. Repite el proceso para el directorio de entrada.
	 * @param raiz carpeta donde se guarda los archivos.
	 * @param ruta ruta completa hasta el elemento.
	 * @throws DropboxException si se produce algún error de Dropbox durante la subida
	 */
	private void sincronizarCarpeta(File raiz, String ruta)throws DropboxException{
		// This is a substring test on the full absolute path, so any folder whose path contains
		// "HGT" anywhere is skipped with everything below it. Files lying directly in the root
		// folder never pass through this check.
		if(!ruta.contains("HGT")){//Directorio que no debe sincronizarse.
			File[] dir=raiz.listFiles();
			if(dir != null){
				for(int i=0; i<dir.length; i++){
					File elemento= dir[i];
					if(dir[i].isDirectory()){
						sincronizarCarpeta(elemento, elemento.getAbsolutePath());
					}else{
						//Es un archivo, comprobamos si ya existe.
						sincronizarArchivo(elemento, elemento.getAbsolutePath());
						
					}
				}
			}
		}else{//Directorio que no se debe sincronizar, en este caso /HGT
			System.out.println("Directorio HGT no sincronizado");
		}
	}
	
	/**
	 * Comprobamos que el archivo exista en la ruta correspondiente. Si no existe lo subimos
	 * @param file de entrada
	 * @param ruta con el directorio del archivo en la Sd
	 */
	private void sincronizarArchivo(File file, String ruta){
		//La ruta en la nube es distinta, no /sdcard
		String rutaDropbox = ruta.replace("/sdcard", "/");
		// The replace changes every "/sdcard" in the path. For example, "/sdcard/proj/a.txt"
		// becomes "//proj/a.txt".
		DropboxAPI.Entry archivo = null;
		boolean existe = true;
		try {
			// Only this path's own entry is requested, with no child list. Any DropboxException,
			// network errors included, is read as "does not exist" and leads to an upload attempt.
			archivo = mApi.metadata(rutaDropbox, 1, null, false, null);
		} catch (DropboxException e) {
			existe = false;
		}
		// Uploads only when the lookup failed or the entry is marked deleted. Files already in
		// Dropbox are never overwritten.
		if(!existe || archivo.isDeleted){//No existe o fue borrado, lo subimos
			subirArchivo(file, rutaDropbox);
		}
	}
	
	/**
	 * Sube el archivo a Dropbox.Lo guardamos en la ruta de entrada.
	 * @param archivo con el archivo que se quiere subir.
	 * @param rutaDropbox ruta a donde lo queremos subir.
	 */
	private void subirArchivo(File archivo, String rutaDropbox) {
		InputStream in = null;
		try {
			in = new FileInputStream(archivo);
			// The length is taken from the local file when the upload starts.
			mApi.putFile(rutaDropbox ,in, archivo.length(), null, null);
			
			// Counts only uploads that finished without an exception.
			numElementos++;
		} catch (Exception e) {
			System.out.println("--------&&&&----------");
			// One failed upload does not stop the walk. It only marks the final result as an
			// error.
			error = true;
			e.printStackTrace();
		} finally {
			try { if (in != null) in.close(); } catch (IOException e) {}
		}
	}
	
	/**
	 * Metodo que se ejecuta al terminar el asyncTask. Muestra si la subida se ha realizado de manera
	 * correcta.
	 * Elimina el progress dialog.
	 */
	@Override
	protected void onPostExecute(final Boolean result) {
		mDialog.dismiss();
		if (result && !error) {
			showToast(numElementos+" " +context.getResources().getString(R.string.archivosSubidos));
		} else {
			showToast(context.getResources().getString(R.string.errorDesc));
		}
	}
	
	/**
	 * Muestra en un Toast el mensaje de entrada.
	 */
	private void showToast(String msg) {
		Toast error = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		error.show();
	}	

}

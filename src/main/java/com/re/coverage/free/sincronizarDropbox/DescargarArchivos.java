package com.re.coverage.free.sincronizarDropbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.re.coverage.free.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Clase que sincroniza los archivos de un directorio de Dropbox en segundo plano. Antes de descargar
 * un archivo comprobamos si existe ya en el directorio. Si existe no lo descarga.
 * Para sincronizar recorre el mapa con el contenido.
 * */
public class DescargarArchivos extends AsyncTask<Void, Long, Boolean>{

	private DropboxAPI<AndroidAuthSession> mApi;
	
	/**
	 * Dropbox folder listed at the start. Local paths are built from each entry's own Dropbox
	 * path, not from this value.
	 */
	private String RUTA_DIRECTORIO;
	
	private final ProgressDialog mDialog;
	
	private Context context;
	
	/*
	 * Controla el número de elementos que se han sincronizado
	 * */
	private int numElementos;
	
	/*
	 * Indica si ha habido algún fallo durante la sincronización
	 * */
	private boolean error;
	
	/**
	 * Constructor del AsyncTask. Guarda el contenido del context, de la sesion de dropbox y la ruta raiz.
	 * Crea el progressDialog que indica que se están sincronizando la carpeta.
	 * @param context compartido con la activity.
	 * @param api sesion en dropbox.
	 * @param dropboxPath ruta del directorio.
	 */
	public DescargarArchivos(Context context, DropboxAPI<AndroidAuthSession> api, String dropboxPath) {
		this.context = context;
		mApi = api;
		RUTA_DIRECTORIO = dropboxPath;
		numElementos = 0;
		
		// Runs in the constructor, so the task must be created on the UI thread. The dialog is
		// indeterminate and cannot be cancelled by the user.
		mDialog = ProgressDialog.show(context, context.getResources().
				getString(R.string.sincronizando),context.getResources().
				getString(R.string.minutos), true,false);
		
	}

	/**
	 * Tarea que se ejecuta en segundo plano, descarga los elementos del directorio de Dropbox.
	 * Antes de descargarlos comprueba que no existan ya en el erectorio de destino.
	 * @return true si la descarga fue correcta, false en caso contrario.
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		return descargar();
	}

	/**
	 * Tarea principal que descarga los archivos.
	 * @return true si la descarga fue correcta, false en caso contrario.
	 */
	private boolean descargar() {
		try {
			System.out.println(RUTA_DIRECTORIO);
			// Passing true asks for the folder's children, at most 1000 per call. A null contents
			// list means there is nothing to walk.
			DropboxAPI.Entry raiz = mApi.metadata(RUTA_DIRECTORIO, 1000, null, true, null);
			List<DropboxAPI.Entry> dir=raiz.contents;
			if(dir != null){
				for(int i=0; i<dir.size(); i++){
					DropboxAPI.Entry elemento= dir.get(i);
					if(dir.get(i).isDir){//Es directorio, repetimos el proceso.
						DropboxAPI.Entry dirInterno = mApi.metadata(elemento.path, 1000, null, true, null);
						// The ruta argument is passed through unchanged. It does not decide where
						// files are written.
						sincronizarCarpeta(dirInterno, RUTA_DIRECTORIO);
					}else{
						//Es un archivo, comprobamos si ya existe.
						sincronizarArchivo(elemento, RUTA_DIRECTORIO);
						
					}
				}
			}
			// Returns true even if single files failed. Those failures only set error, which
			// onPostExecute also checks.
			return true;
		} catch (DropboxException e) {
			// A listing failure stops the whole walk. Files already written stay on the card.
			error = true;
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Recorre el mapa con el contenido de la carpeta de Dropbox. Repite el proceso de descarga de archivos
	 * para el directorio de entrada.
	 * @param raiz carpeta donde se guarda el mapa con el contenido del directorio que se quiere sincronizar.
	 * @param ruta ruta al directorio en Dropbox.
	 * @throws DropboxException si se produce algún error de Dropbox durante la descarga
	 */
	private void sincronizarCarpeta(DropboxAPI.Entry raiz, String ruta)throws DropboxException{
		List<DropboxAPI.Entry> dir=raiz.contents;
		if(dir != null){
			for(int i=0; i<dir.size(); i++){
				DropboxAPI.Entry elemento= dir.get(i);
				if(dir.get(i).isDir){
					DropboxAPI.Entry dirInterno = mApi.metadata(elemento.path, 1000, null, true, null);
					sincronizarCarpeta(dirInterno, ruta);
				}else{
					//Es un archivo, comprobamos si ya existe.
					sincronizarArchivo(elemento, ruta);
					
				}
			}
		}
	}
	
	/**
	 * Comprobamos si el archivos existe ya en la misma ruta en el directorio de la Sd. Si existe no lo descargamos.
	 * En caso contrario, lo descargamos.
	 * @param elemento entry con el mapa de datos del elemento de Dropbox.
	 * @param ruta del archivo.
	 * @throws DropboxException si se produce algún error de Dropbox durante la descarga
	 */
	private void sincronizarArchivo(DropboxAPI.Entry elemento, String ruta)throws DropboxException{
		// Existence is checked only by local path. A file already on the card is never downloaded
		// again, even if it changed in Dropbox.
		File file = new File("/sdcard/"+elemento.path);
		if(!file.exists()){
			// The entry is fetched again, and its path gives the destination, e.g. "/a/b.txt" goes
			// to "/sdcard/a/b.txt".
			DropboxAPI.Entry archivo = mApi.metadata(elemento.path, 1000, null, true, null);
			String rutaFinal = "/sdcard"+archivo.path;
			descargarArchivo(archivo, rutaFinal);
		}
	}
	
	/**
	 * Metodo para descargar el archivo. Si no existe ese directorio en la sd lo crea antes de escribir el archivo.
	 * @param archivo mapa con la entry correspondiente al archivo que se quiere descargar.
	 * @param ruta directorio de la Sd donde se guardará el archivo
	 */
	private void descargarArchivo(DropboxAPI.Entry archivo, String ruta) {
		// The whole file is kept in memory before anything is written. If the download fails, no
		// local file is created, so the next sync tries it again.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		File file = new File(ruta);
		FileOutputStream out = null;
		try {
			mApi.getFile(archivo.path, null, outputStream, null);
			File dir = file.getParentFile();
			// Parent folders must exist before createNewFile and FileOutputStream can write the
			// file.
			if(!dir.exists()) dir.mkdirs();
			file.createNewFile();
			out = new FileOutputStream(file);
			outputStream.writeTo(out);
			out.flush();
			out.close();
			
			// Counts only files that were actually written.
			numElementos++;
		} catch (Exception e) {
			// One failed file does not stop the others. The error is reported in the final
			// message. A file cut short is removed, so the next sync fetches it again.
			error = true;
			e.printStackTrace();
			if (out != null) {
				try { out.close(); } catch (IOException e1) {}
				file.delete();
			}
		} 
	}
	
	/**
	 * Metodo que se ejecuta al terminar el asyncTask. Muestra si la descarga se ha realizado de manera
	 * correcta.
	 * Elimina el progress dialog.
	 */
	@Override
	protected void onPostExecute(final Boolean result) {
		// Runs on the UI thread. The dialog is closed whatever the outcome.
		mDialog.dismiss();
		if (result && !error) {
			showToast(numElementos+" " +context.getResources().getString(R.string.archivosDesc));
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

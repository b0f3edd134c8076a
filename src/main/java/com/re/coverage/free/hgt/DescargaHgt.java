/*
 * Downloads one file from a URL into the HGT directory under the given name, copying it in
 * 1000-byte chunks. Any failure while connecting, reading or writing closes and deletes the partly
 * written file, if one was opened, and is rethrown as FileNotFoundException, so callers see a
 * single exception type.
 */
package com.re.coverage.free.hgt;

import com.re.coverage.free.general.Ruta;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DescargaHgt {

	private URL url;

	public DescargaHgt() {

	}
	/**
	 * rutaDescarga is the full URL; nombre is concatenated directly onto Ruta.rutaHGT to form the
	 * destination path.
	 */
	public void DescargaFichero(String rutaDescarga, String nombre) throws FileNotFoundException {

	      InputStream is = null;
	      FileOutputStream fos = null;
	      try {                 
	                  System.out.println("Comienza proceso descarga");
	                  System.out.println(rutaDescarga);
	                  url = new URL(rutaDescarga);
	                  
	                  URLConnection urlCon = url.openConnection(); 
	                 
	                  is = urlCon.getInputStream();
	                 
	                  fos = new FileOutputStream(Ruta.rutaHGT+nombre);   
	                  byte[] array = new byte[1000];                     
	                  int leer = is.read(array);
	                 
	                  // read returns -1 at end of stream, so the loop stops there.
	                  while (leer > 0) {
	                      fos.write(array, 0, leer);
	                      leer = is.read(array);
	                     
	                  }
	                 
	                  is.close();
	                  fos.close();
	                  System.out.println("Conexión cerrada y archivo descargado");
	                 
	      } catch (Exception e) {              
	      
		  // A file cut short is removed, or a later call would take it for the whole tile.
		  if (fos != null) {
			  try { fos.close(); } catch (IOException e1) {}
			  new File(Ruta.rutaHGT+nombre).delete();
		  }
		  throw new FileNotFoundException();
	      
	      } finally {
		  // On the error path the input stream may still be open, so it is closed here whatever
		  // happened in the try block.
		  try { if (is != null) is.close(); } catch (IOException e) {}
	      }
	}

	
}

/*
 * Extracts every entry of a zip archive in the HGT directory into that same directory through a
 * 2048-byte buffer. ficheroDestino resolves each destination and rejects any that would land
 * outside the directory. Errors are printed, not rethrown, and the finally block closes whichever
 * streams were opened.
 */
package com.re.coverage.free.hgt;

import com.re.coverage.free.general.Ruta;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DescomprimeHgt {

	private int BUFFER = 2048;
		
	public DescomprimeHgt() {
		
	}
	
	public void descomprimir(String nombreArchivo) {
		
		System.out.println("Comienza Descompresión de " + nombreArchivo);
		
		FileInputStream fis = null;
		ZipInputStream zis = null;
		BufferedOutputStream dest = null;
		
		try {
			
			fis = new FileInputStream(Ruta.rutaHGT+nombreArchivo);
			
		    zis =  new ZipInputStream(new BufferedInputStream(fis));
		    ZipEntry entry;
		    
		    //Descomprimimos un archivo cada vez
		    while ((entry = zis.getNextEntry()) != null) {
		    	
		    	byte data[] = new byte[BUFFER];
		    	
		    	//Creamos el fichero destino
		    	FileOutputStream fos = new FileOutputStream(ficheroDestino(entry.getName()));
		    	
		    	//Creamos el buffer de escritura en el fichero destino
		    	dest = new BufferedOutputStream(fos,BUFFER);
		    	int count;
		    	
		    	// Here -1 marks the end of the current entry, not of the whole archive.
		    	while ((count = zis.read(data, 0, BUFFER)) != -1) {
		    		dest.write(data, 0, count);
		    	}
		    	
		    	// vaciamos el buffer y cerramos el fichero destino
		    	dest.flush();
		    	dest.close();
		    
		    }
		    
		    fis.close();
		    zis.close();
		    System.out.println("Descompresión terminada de " + nombreArchivo);
		    
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { if (dest != null) dest.close(); } catch (IOException e) {}
			try { if (zis != null) zis.close(); } catch (IOException e) {}
			try { if (fis != null) fis.close(); } catch (IOException e) {}
		}
	}
	
	/**
	 * Canonical paths resolve '..' segments, so an entry named ../x is refused. The separator
	 * added to the prefix stops a sibling folder such as hgt2 from passing as hgt.
	 */
	private File ficheroDestino(String nombreEntrada) throws IOException {
		String base = new File(Ruta.rutaHGT).getCanonicalPath();
		File destino = new File(Ruta.rutaHGT+nombreEntrada);
		String rutaDestino = destino.getCanonicalPath();
		String prefijo = base.endsWith(File.separator) ? base : base + File.separator;
		if (!rutaDestino.startsWith(prefijo)) {
			throw new IOException("Entrada fuera del directorio de destino: " + nombreEntrada);
		}
		return destino;
	}
	
}

/*
 * Clears the HGT directory of everything the unzip step left behind, keeping only the downloaded
 * .zip archives.
 */
package com.re.coverage.free.hgt;

import com.re.coverage.free.general.Ruta;

import java.io.File;

public class BorraFicheros {

	public BorraFicheros() {

	}

	
	public void borraHgt() {
		
		/*
		 * Eliminar ficheros descomprimidos. Mantenemos los ".zip"
		 */
		
		String dir = Ruta.rutaHGT;
		File dirObject = new File(dir);
        File [] dirList= dirObject.listFiles();
        
        // The suffix test is case-insensitive, so .ZIP files also stay.
        for(int i=0; i<dirList.length; i++)
        	if(!dirList[i].getAbsolutePath().toLowerCase().endsWith(".zip"))
        		dirList[i].delete();
		
	}
	
}

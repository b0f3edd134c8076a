package com.re.coverage.free.hgt;

import com.re.coverage.free.general.Ruta;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Checks that a height tile zip is present under Ruta.rutaHGT and tries to download it through
 * DescargaHgt when it is missing.
 */
public class GestionaHgt
{
	private DescargaHgt dhgt;
	private String [] nrutas=new String[6];
	private int cont;
	private boolean existeFichero;
	public GestionaHgt()
	{
		nrutas[0]="Eurasia";
		nrutas[1]="North_America";
		nrutas[2]="South_America";
		nrutas[3]="Africa";
		nrutas[4]="Australia";
		nrutas[5]="Islands";
		cont=0;
		dhgt=new DescargaHgt();
		existeFichero=true;
	}
	/**
	 * fichero is the tile name without extension. Ruta.rutaHGT is joined to it directly, so it
	 * must end with a path separator.
	 */
	public boolean compruebaDescarga(String fichero)
	{
		
		File dir=new File(Ruta.rutaHGT);
		if(!dir.exists())
		{
			dir.mkdirs();
		}
		
		//recibimos el nombre del fichero que hay que bajar
		
		String ruta=Ruta.rutaHGT+fichero+".hgt.zip";
		File f= new File(ruta);
		//si no esta descargado en local, se busca en cada region del servidor
		if(!f.exists())
		{
			try
			{
				// Regions are tried in the order of nrutas, and only FileNotFoundException moves
				// on to the next one, so the first region holding the file wins.
				dhgt.DescargaFichero("http://dds.cr.usgs.gov/srtm/version2_1/SRTM3/"+nrutas[0]+"/"+fichero+".hgt.zip",fichero+".hgt.zip");
			}
			catch (FileNotFoundException e)
			{
				//si no ha sido encontrado, esta en otro punto del mundo
				try
				{
					dhgt.DescargaFichero("http://dds.cr.usgs.gov/srtm/version2_1/SRTM3/"+nrutas[1]+"/"+fichero+".hgt.zip",fichero+".hgt.zip");
				}
				catch (FileNotFoundException e1)
				{
					//si no ha sido encontrado, esta en otro punto del mundo
					try
					{
						dhgt.DescargaFichero("http://dds.cr.usgs.gov/srtm/version2_1/SRTM3/"+nrutas[2]+"/"+fichero+".hgt.zip",fichero+".hgt.zip");
					}
					catch (FileNotFoundException e2)
					{
					//si no ha sido encontrado, esta en otro punto del mundo
						try
						{
							dhgt.DescargaFichero("http://dds.cr.usgs.gov/srtm/version2_1/SRTM3/"+nrutas[3]+"/"+fichero+".hgt.zip",fichero+".hgt.zip");
						}
						catch (FileNotFoundException e3)
						{
						//si no ha sido encontrado, esta en otro punto del mundo
							try
							{
								dhgt.DescargaFichero("http://dds.cr.usgs.gov/srtm/version2_1/SRTM3/"+nrutas[4]+"/"+fichero+".hgt.zip",fichero+".hgt.zip");
							}
							catch (FileNotFoundException e4)
							{
							//si no ha sido encontrado, esta en otro punto del mundo
								try
								{
									dhgt.DescargaFichero("http://dds.cr.usgs.gov/srtm/version2_1/SRTM3/"+nrutas[5]+"/"+fichero+".hgt.zip",fichero+".hgt.zip");
								}
								catch (FileNotFoundException e5)
								{
									//no esta en ninguna region del servidor
									existeFichero=false;
								}
							}
						}
					}
				}
			}
			if(!existeFichero)
			{
				System.out.println("Al menos uno de los archivos necesarios no está disponible en el servidor o no puede ser accedido localmente");
			}
		}
		// existeFichero is set to true only in the constructor. Once one tile is not found, this
		// instance returns false for every later call, even for tiles already on disk.
		return existeFichero;
	}
	
}

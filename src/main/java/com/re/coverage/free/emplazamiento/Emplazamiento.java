package com.re.coverage.free.emplazamiento;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A site with position, antenna height and terrain height, stored as one XML file per site under
 * <ruta>/Sites/.
 */
public class Emplazamiento 
{
	private double latitud;
	private double longitud;
	private String nombre;
	private double alturaAntena;
	private double alturaTerreno;
	
	/*
	 * Constructor de la clase.
	 * @param latitud de tipo double con el valor de latitud del emplazamiento
	 * @param longitud de tipo double con el valor de longitud del emplazamiento
	 * @param nombre de tipo String con el nombre del emplazamiento
	 */
	public Emplazamiento (double latitud, double longitud, String nombre)
	{
		this.latitud = latitud;
		this.longitud = longitud;
		this.nombre = nombre;
		this.alturaAntena = 0.0;
		this.alturaTerreno = 0.0;
	}
	
	/*
	 * Constructor de la clase.
	 * @param latitud de tipo double con el valor de latitud del emplazamiento
	 * @param longitud de tipo double con el valor de longitud del emplazamiento
	 * @param nombre de tipo String con el nombre del emplazamiento
	 * @param altAntena de tipo double con la altura de la antena
	 */
	public Emplazamiento (double latitud, double longitud, String nombre, double altAntena)
	{
		this.latitud = latitud;
		this.longitud = longitud;
		this.nombre = nombre;
		this.alturaAntena = altAntena;
		this.alturaTerreno = 0.0;
	}
	
	/*
	 * Constructor vacío de la clase.
	 * Todos los valores son inicializados a valores nulos (0.0 en el caso de tipo double y "" cadena vacía en los tipo String).
	 */
	public Emplazamiento ()
	{
		this.latitud = 0.0;
		this.longitud = 0.0;
		this.nombre = "";
		this.alturaAntena = 0.0;
		this.alturaTerreno = 0.0;
	}
	
	public Emplazamiento (String nombre)
	{
		this.latitud = 0.0;
		this.longitud = 0.0;
		this.nombre = nombre;
		this.alturaAntena = 0.0;
		this.alturaTerreno = 0.0;
	}
	
	/*
	 * Método para guardar el emplazamiento en la ruta indicada en fichero en formato XML.
	 * @param ruta de tipo String con la ruta de la ubicación de los emplazamientos donde va a ser añadido el nuevo.
	 * @return boolean devuelve el valor true si el guardado ha sido correcto y false si no ha sido posible.
	 */
	public boolean guardar (String ruta)
	{
		boolean guardadoOk = false;
		// The file is <ruta>/Sites/<nombre>.xml, and the folder is created when it is missing.
		File dir = new File(ruta + "/Sites/");
		if (!dir.exists())
			dir.mkdirs ();
		File file = new File(dir, this.nombre + ".xml");
		
		try 
		{				
			// An existing file is never overwritten, so saving the same name twice returns false.
			// The containment check rejects names that resolve outside Sites, e.g. "../x".
			if(estaDentroDe(dir, file) && !file.exists())
			{
				// If writing fails after this line, an empty file stays behind and later saves
				// under the same name return false.
				file.createNewFile();
		
				BufferedWriter out = new BufferedWriter(new FileWriter(file));
				// Everything is written on one line with no line breaks. Only the name is escaped,
				// and numbers use Double.toString, e.g. 40.5.
				out.append("<xml>");
				out.append("	<nombre>"+escaparXml(this.nombre)+"</nombre>");
				out.append("	<descripcion/>");
				out.append("	<tipo>null</tipo>");
				// xcoord holds longitude and ycoord latitude; every reader relies on this mapping.
				out.append("	<xcoord>"+this.longitud+"</xcoord>");
				out.append("	<ycoord>"+this.latitud+"</ycoord>");
				out.append("	<antennaHeight>"+this.alturaAntena+"</antennaHeight>");
				out.append("	<elevationTerrain>"+this.alturaTerreno+"</elevationTerrain>");
				out.append("</xml>");
				out.flush();
				out.close();
				guardadoOk = true;
			}
		} catch (Exception ioe) { 
			ioe.printStackTrace();
			guardadoOk = false;
		}
		
		return guardadoOk;
	}
	
	/*
	 * Comprueba que el fichero indicado queda dentro del directorio base.
	 */
	private static boolean estaDentroDe(File base, File file) throws IOException
	{
		// The trailing separator keeps a sibling such as "Sites2" from matching the prefix
		// "Sites". Canonical paths resolve ".." and links before the comparison.
		String rutaBase = base.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(rutaBase);
	}
	
	/*
	 * Escapa los caracteres reservados de XML en el texto indicado.
	 */
	private static String escaparXml(String texto)
	{
		if (texto == null)
			return null;
		// "&" must be replaced first, or the "&" of the later entities would be escaped again.
		// Example: "A&B<1>" becomes "A&amp;B&lt;1&gt;". A null name stays null and is written as
		// "null".
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/*
	 * Método para borrar el emplazamiento de la ruta indicada.
	 * @param ruta de tipo String con la ruta de la ubicación de los emplazamientos de donde va a ser borrado.
	 * @return boolean devuelve el valor true si el borrado ha sido correcto y false si no ha sido posible.
	 */
	public boolean borrar (String ruta)
	{
		boolean borradoOk = false;
		File file = new File(ruta + "/Sites/", this.nombre +".xml");		
		// Returns false when the file does not exist.
		borradoOk = file.delete();
		return borradoOk;
	}
	
	/*
	 * Método que obtiene y devuelve el valor de la latitud del emplazamiento.
	 * @param void
	 * @return double devuelve la latitud del emplazamiento.
	 */
	public double getLatitud()
	{
		return this.latitud;
	}
	
	/*
	 * Método que obtiene y devuelve el valor de la longitud del emplazamiento.
	 * @param void
	 * @return double devuelve la longitud del emplazamiento.
	 */
	public double getLongitud()
	{
		return this.longitud;
	}
	
	/*
	 * Método que obtiene y devuelve el valor del nombre del emplazamiento.
	 * @param void
	 * @return String devuelve el nombre del emplazamiento.
	 */
	public String getNombre()
	{
		return this.nombre;
	}
	
	/*
	 * Método que asigna el valor de la latitud al emplazamiento.
	 * @param latitud valor double de la latitud del emplazamiento.
	 * @return void
	 */
	public void setLatitud(double latitud)
	{
		this.latitud = latitud;
	}
	
	/*
	 * Método que asigna el valor de la longitud al emplazamiento.
	 * @param longitud valor double de la longitud del emplazamiento.
	 * @return void
	 */
	public void setLongitud(double longitud)
	{
		this.longitud = longitud;
	}
	
	/*
	 * Método que asigna el valor del nombre al emplazamiento.
	 * @param nombre del emplazamiento en formato String.
	 * @return void
	 */
	public void setNombre(String nombre)
	{
		this.nombre = nombre;
	}
	
	/*
	 * Método que obtiene y devuelve el valor de la altura de la antena del emplazamiento.
	 * @param void
	 * @return double devuelve la altura de la antena del emplazamiento.
	 */
	public double getAlturaAntena ()
	{
		return this.alturaAntena;
	}
	
	/*
	 * Método que asigna el valor de la altura de la antena al emplazamiento.
	 * @param alturaAnt valor double de la altura de la antena.
	 * @return void
	 */
	public void setAlturaAntena(double alturaAnt)
	{
		this.alturaAntena = alturaAnt;
	}
	
	/*
	 * Método que obtiene y devuelve el valor de la altura del terreno del emplazamiento.
	 * @param void
	 * @return double devuelve la altura del terreno del emplazamiento.
	 */
	public double getAlturaTerreno ()
	{
		return this.alturaTerreno;
	}
	
	/*
	 * Método que asigna el valor de la altura del terreno al emplazamiento.
	 * @param altura valor double de la altura del terreno.
	 * @return void
	 */
	public void setAlturaTerreno(double altura)
	{
		this.alturaTerreno = altura;
	}
	
	/**
	 * Loads <ruta>/Sites/<nombre>.xml into this object.
	 */
	public void abrir (String ruta, String nombre)
	{
		File file = new File(ruta + "/Sites/", nombre+".xml");		
		System.out.println("rutaa "+file.getAbsolutePath());
		if (file.exists())
		{
			InputStream in = null;
			try
			{
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = factory.newPullParser();

				in = new FileInputStream(ruta +"/Sites/"+ nombre+".xml");
				parser.setInput(in, null);
    			int eventType = parser.getEventType();

    			// Values are gathered in locals and copied only after the whole file is parsed, so
    			// a bad number or broken XML leaves the object unchanged. A missing tag gives 0.0,
    			// and a missing nombre tag keeps the name passed in.
    			double latitud = 0.0;
    			double longitud = 0.0;
    			double alturaAntena = 0.0;
    			double alturaTerreno = 0.0;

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
    							longitud = Double.parseDouble(parser.nextText());
    						}
							else if (name.equalsIgnoreCase("ycoord"))
    						{
    							latitud = Double.parseDouble(parser.nextText());
    						}
							else if (name.equalsIgnoreCase("antennaHeight"))
    						{
    							alturaAntena = Double.parseDouble(parser.nextText());
    						}
							else if (name.equalsIgnoreCase("elevationTerrain"))
    						{
    							alturaTerreno = Double.parseDouble(parser.nextText());
    						}
							break;
					}
					eventType = parser.next();
				}
				this.nombre = nombre;
				this.longitud = longitud;
				this.latitud = latitud;
				this.alturaAntena = alturaAntena;
				this.alturaTerreno = alturaTerreno;
			}
			catch (Exception e)
			{ 
				System.out.println("Exception!!");
				System.out.println("Exception Cause->"+e.getCause());
				System.out.println("Exception Message->"+e.getMessage());
			}
			finally
			{
				try { if (in != null) in.close(); } catch (IOException e) {}
			}
		}
		else
		{
			System.out.println("No existe el archivooo");
		}
	
	}
	
}

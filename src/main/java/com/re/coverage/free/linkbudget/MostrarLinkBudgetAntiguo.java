package com.re.coverage.free.linkbudget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.re.coverage.free.R;
import com.re.coverage.free.general.Ruta;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Muestra los datos de un LinkBubget seleccionado el cual fue creado en con una
 * versión anterior del programa
 * 
 *
 */
public class MostrarLinkBudgetAntiguo extends Activity
{

	/**
	 * TextView que muestra el valor calculado del PIRE
	 */
    private TextView pire;
    /**
     * variable con el valor calculado del PIRE
     */
    private double pireD;
    /**
     * TextView que muestra el valor calculado del grx
     */
    private TextView grx;
    /**
     * variable con el valor calculado del GRX
     */
    private double grxD;
    /**
     * TextView que muestra el valor del lrx
     */
    private TextView lrx;
    /**
     * variable con el valor del Lrx
     */
    private double lrxD;
    /**
     * TextView que muestra el valor de la sensibilidad
     */
    private TextView s;
    /**
     * valor de la sensibilidad
     */
    private double sD;
    /**
     * TextView del valor del lMax
     */
    private TextView lMax;
    /**
     * valor del lMax
     */
    private double lMaxD = 0.0;
    /**
     * TextView del nombre del linkBudget
     */
    private TextView nombreLBTV;
    /**
     * nombre del archivo
     */
    private String nombreInicial;
    /**
     * textView de la descripción del linkBudget
     */
    private TextView descripcionTV;
    /**
     * Descripción del archivo
     */
    private String descripcion;
    /**
     * Nombres de los perfiles asignados en un solo String, separados por "//"
     */
    private String perfilesAsignadosString;
    /**
     * ArrayString con los nombres de los perfiles asignados al linkBudget
     */
    private String perfilesAsignados[];
  
    
    
    	 /**
         * Crea una instancia de la clase.Obtiene los valores alamacenados en el archivo <i>nombre</i>
         * y los muetra en sus respectivos campos
         * @param savedInstanceState Parametros que contienen la información para la creación de la actividad
         *  
         */
		@Override
		public void onCreate(Bundle savedInstanceState) 
		{
			// requestWindowFeature must run before setContentView, as Android requires. Otherwise
			// the title bar cannot be removed and the call throws.
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);  
		    setContentView(R.layout.datos_mostrar_linkbudget);
		    pire = (TextView) findViewById(R.id.pireTV);
		    grx = (TextView) findViewById(R.id.grxTV);
		    lrx = (TextView) findViewById(R.id.lrxTV);
		    s = (TextView) findViewById(R.id.sTV);
		    lMax = (TextView) findViewById(R.id.Lmax);
		    descripcionTV = (TextView) findViewById(R.id.desc);
		    nombreLBTV = (TextView)findViewById(R.id.nombre);
		    perfilesAsignadosString = "";
		    descripcion="";
		    Button boton = (Button) findViewById(R.id.button01);
		    // The assign-profiles button stays hidden and unclickable here. Its label is still set
		    // below, so the view must exist in the layout.
		    boton.setVisibility(View.GONE);
		    boton.setClickable(false);
		    Bundle extras = getIntent().getExtras(); 
		    if (extras != null)
			{
		    			// nombreInicial is the bare link budget name. The file read is
		    			// "<name>-linkbudget.xml" under the LinkBudget folder of Ruta.rutaRaiz.
		    			nombreInicial = extras.getString("nombreLink");
		    			try
		    			{
	    					File file = new File (Ruta.rutaRaiz+"/LinkBudget/"+nombreInicial+"-linkbudget.xml");	    					
		    				// leerArchivo only overwrites fields whose tags it finds. If the file
		    				// is missing, the numbers stay 0.0 and the strings stay empty.
		    				leerArchivo(file);
		    				System.out.println("-->"+perfilesAsignadosString);
		    				// Profile names are stored joined by "//". For example, "A//B" gives
		    				// ["A","B"] and a label of 2, and a string with no "//" gives a
		    				// one-element array. An empty string leaves perfilesAsignados null and
		    				// the label shows 0.
		    				if(!(perfilesAsignadosString.equals("")))
		    				{
		    					// Descompone los nombres de los perfiles asginados guardados en el xml en un Array de Strings
		    					if(perfilesAsignadosString.contains("//"))
		    						perfilesAsignados  = perfilesAsignadosString.split("//");
		    					else 
		    					{
		    						perfilesAsignados = new String[1];
		    						perfilesAsignados[0] = perfilesAsignadosString;
		    					}
		    					Button pa = (Button)findViewById(R.id.button01);
				    			pa.setText(perfilesAsignados.length +" "+getString(R.string.numPerfAsign));
		    				}
		    				
		    				else
		    				{
		    					Button pa = (Button)findViewById(R.id.button01);
				    			pa.setText("0 "+getString(R.string.numPerfAsign));
		    				}
		    				nombreLBTV.setText(nombreInicial);
		    				pire.setText("PIRE = "+pireD+" dBm");
		    	    		grx.setText("Grx = "+grxD+" dB");
		    	    		lrx.setText("Lrx = "+lrxD+" dB");
		    	    		s.setText("S = "+sD+" dBm");
		    	    		lMax.setText("Lmax = "+lMaxD+" dB");
		    				// Only the hint shows the description. Text longer than 20 characters
		    				// is cut to its first 20 plus "...", so a 25-character text shows 20
		    				// characters and the dots.
		    				if(!descripcion.equalsIgnoreCase(""))// si hay alguna descripción ingresada
	    					{
		    					// si la descripción es muy largs se recorta su tamaño para el texto
		    					if(descripcion.length()>20)
		    					{
		    						descripcionTV.setHint(descripcion.substring(0,20).replace("\n", " ")+"...");
		    					}
		    					else
		    					{
		    						descripcionTV.setHint(descripcion.replace("\n", " "));
		    					}
	    					}
				    		else
				    		{
				    			descripcionTV.setHint(getResources().getString(R.string.noDescription));
				    		}
		    			}
		    			catch (Exception e) 
		    			{
		    				// Any read or parse failure ends up here, including a
		    				// NumberFormatException from a non-numeric value. Fields parsed before
		    				// the failure keep their new values, and the labels above are not
		    				// filled.
		    				e.printStackTrace();
		    				showToast(getResources().getString(R.string.errorAbrir));
		    			}
					} 
		 }//fin onCreate
		 
	     
	  
	    /**
	     * Lee el contenido de un archivo XML y almacena los datos del archivo en las variables 
	     * correspondientes de la clase
	     * @param file Archivo a leer
	     * @throws XmlPullParserException En caso de que no se pueda crear el objeto para parzear el archivo
	     * @throws IOException En caso de que haya un problema al abrir o parsear el archivo
	     */
		private void leerArchivo(File file) throws XmlPullParserException, IOException
		{
			// A missing file is not an error. The method returns with every field unchanged.
			System.out.println("rutaa "+file.getAbsolutePath());
	    	if(file.exists())
	    	{
	    		 XmlPullParserFactory pullParserFactory;
	    		 XmlPullParser parser;
	    		 pullParserFactory = XmlPullParserFactory.newInstance();
		         parser = pullParserFactory.newPullParser();

		         InputStream in_s = new FileInputStream(file);
		         try {
			         // A null encoding lets the parser take the encoding from the XML declaration or
			         // its own default.
			         parser.setInput(in_s, null);
		 
			         int eventType = parser.getEventType();
		 
			         while (eventType != XmlPullParser.END_DOCUMENT)
			         {
			        	String eltName = null;
			        	switch (eventType)
			        	{
					        // Only start tags are examined. Text and end tags are skipped by
					        // parser.next() below.
					        case XmlPullParser.START_TAG:
					                eltName = parser.getName();
				 
					                // Tag names are matched ignoring case, so <LMAX> also fills lMaxD.
					                // If a tag repeats, the last occurrence wins.
					                if ("perfilesAsignados".equalsIgnoreCase(eltName)) 
					                {
					                	// nextText() consumes the text and moves the parser to the
					                	// matching end tag. The following next() then continues after
					                	// that element.
					                	perfilesAsignadosString = parser.nextText();
					                } 
				               
					                else if ("pire".equalsIgnoreCase(eltName)) 
					                {
					                	// parseDouble throws on an empty or non-numeric value. The
					                	// exception leaves this method and ends the read.
					                	pireD = Double.parseDouble(parser.nextText());
					                } 
				                
					                else if ("grx".equalsIgnoreCase(eltName)) 
					                {
					                	grxD = Double.parseDouble(parser.nextText());
					                } 
				                
					                else if ("lrx".equalsIgnoreCase(eltName)) 
					                {
					                	lrxD = Double.parseDouble(parser.nextText());
					                } 
				                
					                else if ("s".equalsIgnoreCase(eltName)) 
					                {
					                	sD= Double.parseDouble(parser.nextText());
					                } 
				                
					                else if("lMax".equalsIgnoreCase(eltName))
					                {
					                	lMaxD = Double.parseDouble(parser.nextText());
					                }
					                else if ("descripcion".equalsIgnoreCase(eltName)) 
					                {
					                	descripcion = parser.nextText();
					                } 
					               break;
			        	}
			        	eventType = parser.next();
			         }
		         } finally {
		         	in_s.close();
		         }
		        
	    	}
	    	else
	    		System.out.println("No existe el archivooo");
		}//fin leerArchivo
	    

	    
	    /**
	     * Evento click del boton "Asignar Perfil" el cual muestra un ListView con los perfiles creados
	     * en el dispositivo.
	     * @param view Boton que generó el evento
	     */
    	public void asignarPerfil(View view) 
		{
			Intent intentA = new Intent ();
	        intentA.setClass(this, AsignarPerfilLinkBudget.class);
	        // When no profiles have been assigned yet, the extra is a null array.
	        intentA.putExtra("perfilesAsignados",perfilesAsignados);
	        // Request code 1 is matched in onActivityResult to take back the chosen profiles.
	        startActivityForResult(intentA, 1);

		}
    	
    	
    	 /**
    	   * Evento onClick del boton aceptar, al hacer 'click' se guardan los parámetros calculados del LinkBudget
    	   * los cuales son: Sensibilidad, PIRE, GRX < LRX; en un archivo XML y dicho archivo es copiado a la carpeta de
    	   * los perfiles para asignar el linkBudget al perfil.
    	   * @param view Boton que genero el evento
    	   */
    	public void aceptar(View view)
    	{
    	
    		// Saving runs before copying, because the copy reads the link budget file named from
    		// nombreLBTV. A file that can't be written keeps this screen open with guardar's
    		// error toast.
    		if(datosCorrectos() && guardar())
    		{
	    		copiarArchivos();
	    		finish();
    		}
    	}//fin aceptar
	    
    	
    	 /**
      	 * Verifica que se haya ingresado un nombre para el linkBudget
      	 * @return True si la información introducida es correcta y False en caso contrario
      	 */
      	private boolean datosCorrectos()
    	{
    		// Only an empty name is rejected. A name made only of spaces passes.
    		boolean correcto = true;
    		
    		// si no se ingresó un nombre se despliega un toast
    		if(nombreLBTV.getText().toString().equals(""))
    		{
    			showToast(getResources().getString(R.string.noNombre));
    			correcto = false;
    		}    		
    		
    		return correcto;
    	}//fin datosCorrectos

    
	    /**
    	 *Metodo para guardar los datos en un archivo XML en la SDcard
    	 * @return True si se ha guardado y False en caso contrario
    	 */
    	private boolean guardar() 
    	{
    		 BufferedWriter out=null;

    		     try 
    		     {
    		    	// obtiene el nombre introducido por el usuario y lo convierte en String
	    		    String nombreLB =nombreLBTV.getText().toString();
	    		    File fileAntiguo = new File (Ruta.rutaRaiz+"/LinkBudget/"+nombreInicial+"-linkbudget.xml");
	    		    fileAntiguo.delete();
	    		    File root = new File(Ruta.rutaRaiz+"/LinkBudget/");
	    		    if (!root.exists()) 
	    		    {
	    		            root.mkdirs();
	    		    }
	    	        File file = new File(root, nombreLB+"-linkbudget.xml");

	    			// createNewFile returns false when the file already exists. FileWriter
	    			// truncates it anyway, so a saved link budget with the same name is
	    			// overwritten.
	    			file.createNewFile();

	    	        out = new BufferedWriter(new FileWriter(file));
	    	        
	    	        // The array is joined with no trailing separator to match the split in
	    	        // onCreate. For example, ["A","B","C"] becomes "A//B//C", and a null array
	    	        // writes an empty element.
	    	        perfilesAsignadosString = "";// se reinicia el String para evitar que se almacenen perfiles eliminados del linkBudget
	    	        // elementos del ArrayString para pasarlos a un digo formato String, cada nombre se separa por "//" para poder volver a tenerlos como un Array
	    	        if(perfilesAsignados!=null)
	    	        {
	    			    for(int i= 0;i<perfilesAsignados.length;i++)
	    			    {
	    			    	if(i!=perfilesAsignados.length-1)
	    			    		perfilesAsignadosString = perfilesAsignadosString + perfilesAsignados[i]+ "//";
	    			    	else 
	    			    		perfilesAsignadosString = perfilesAsignadosString + perfilesAsignados[i];
	    			    }
	    			 }
	    	        
	    				// The doubles are written with Double.toString, for example 30.0 or -90.0,
	    				// which parseDouble reads back in leerArchivo.
	    				out.append("<xml>\n");
		    	        //Escribiendo los datos en el XML
	    	        	out.append("\t<perfilesAsignados>"+perfilesAsignadosString+"</perfilesAsignados>\n");
	    	        	out.append("\t<pire>"+pireD+"</pire>\n");
	    	        	out.append("\t<grx>"+grxD+"</grx>\n");
	    	        	out.append("\t<lrx>"+lrxD+"</lrx>\n");
	    	        	out.append("\t<s>"+sD+"</s>\n");
	    	        	out.append("\t<lMax>"+lMaxD+"</lMax>\n");
	    	        	out.append("\t<descripcion>"+TextUtils.htmlEncode(descripcion)+"</descripcion>\n");
	    	        	out.append("</xml>\n");
		            	out.flush();
		            	out.close();
		            	return true;

    		    } catch (Exception e) {
    		    	showToast(getResources().getString(R.string.errorGuardarLinkBudget));
    		    	return false;
    		    }

    	}
	    
	    
    	
	    /**
	     * Copia el archivo XML guardado en la carpeta de los perfiles
	     */
	     private void copiarArchivos()
	     {
	    	 String nombreLB =nombreLBTV.getText().toString();
	    	 File file = new File("sdcard/RF Terrain Profiles/LinkBudget/"+nombreLB+"-linkbudget.xml");
			 try
			 {
				 if(perfilesAsignados!=null)
	    			{
	    	    		 // For each assigned profile, every earlier link budget file in its folder
	    	    		 // is removed before the new one is copied. An exception stops the
	    	    		 // remaining profiles and shows the error toast.
	    	    		 for(int i = 0;i<perfilesAsignados.length;i++)
	    	    		 {
	    	    			 File  rootPath = new File("sdcard/RF Terrain Profiles/Profiles/"+perfilesAsignados[i]+"/");				 
		    	    		 File destino = new File(rootPath,nombreLB+"-linkbudget.xml");
		    	    		 System.out.println("Ruta "+destino.getPath());
		    	    		 borrarLinkBudget(rootPath);
		    	    		 copiar(file,destino);
	    	    		 }
	    	    		
	
	   	        	} 
	    			
				 // The success toast also shows when no profiles are assigned and nothing was
				 // copied.
				 showToast(getResources().getString(R.string.linkBudgetguardadoOk));
				 
			 }
			catch(Exception e)
			{
				e.printStackTrace();
				showToast(getResources().getString(R.string.errorGuardarLinkBudget));
			}
	    }
	    
	     /**
	      * Borra los archivos de linkBudget existentes en la carpeta de un perfil
	      * @param ruta Ruta en la cual se encuentran los archivos a eliminar
	      */
	     private void borrarLinkBudget(File ruta)
	     {
	    	 // Every file ending in "-linkbudget.xml" is deleted, not only the one with the
	    	 // current name. So a profile folder keeps a single link budget.
	    	 File archivosInternos[] = ruta.listFiles();
	    	 for(int i = 0;i<archivosInternos.length;i++)
	    	 {
	    		 if(archivosInternos[i].getName().endsWith("-linkbudget.xml"))
	    			 archivosInternos[i].delete();
	    	 }
	     }
	 	
		/**
		 * Copia el contenido de un archivo en otro archivo
		 * @param dirOrigen Direccion del archivo a copiar
		 * @param dirDestino Ruta del archivo donde se copia el otro archivo
		 * @throws Exception En caso de que no se pueda copiar el archivo
		 */
		public static void copiar(File dirOrigen, File dirDestino)throws Exception
		{
		    InputStream in = new FileInputStream(dirOrigen);
		    OutputStream out = new FileOutputStream(dirDestino);
		    // The copy runs in 1024-byte chunks until read() returns -1. FileOutputStream
		    // truncates an existing destination first.
		    try
		    {
		    	byte[] buf = new byte[1024];
		    	int len;
		    	while ((len = in.read(buf)) > 0) 
		    	{
		    	    out.write(buf, 0, len);
		    	}
		    	out.flush();         
		    }
		    finally
		    {
		    	in.close();
		    	out.close();
		    }
		}//fin copiar
    
		
    	/**
    	 * Abre la actividad donde se edita la descripción
    	 * @param view Boton que generó el evento
    	 */
    	public void editarDescripcion(View view) 
    	{
    		 Intent intent = new Intent ();
    	     intent.setClass(this, EditarDescrLinkBudget.class);
    	     // se le pasa a la actividad la descripción
    	     intent.putExtra("descripcion", descripcion);
    	     intent.putExtra("editar", true);
    	     // Request code 2 is matched in onActivityResult to take back the edited description.
    	     startActivityForResult(intent, 2);
  
    	}
    	
    	
    	/**
    	 * Recibe los resutlados que se generaron despues de haber regresado a esta actividad segun el tipo de información
    	 * antes ingresada
    	 */
    	@Override
    	public void onActivityResult (int requestCode, int resultCode, Intent data)
		{
		      super.onActivityResult(requestCode, resultCode, data);
		      
		      // si se creó correctamente la asociación
		      if(requestCode == 1 && resultCode == RESULT_OK)
		      {
		    	  // The returned array replaces the previous one completely. If it is null, the
		    	  // button label keeps its old count.
		    	  perfilesAsignados = data.getStringArrayExtra("perfilesAsignados");
		    	  // muestra el número de perfiles asignados
		    	  if(perfilesAsignados!= null)
		    	  {
		    		  Button pa = (Button)findViewById(R.id.button01);
			    	  pa.setText(perfilesAsignados.length +" "+getString(R.string.numPerfAsign));
		    	  }
		    	  	 
		      }
		      
		      
		      
		      else if(requestCode == 2 && resultCode == RESULT_OK)
		      {
		    	  descripcion = data.getStringExtra("descripcion");
		    	  // The hint follows the same 20-character truncation rule used in onCreate.
		    	  if(!descripcion.equalsIgnoreCase(""))// si hay alguna descripción ingresada
			    	{
		    		  // si la descripción es muy largs se recorta su tamaño para el texto
		    		  if(descripcion.length()>20)
		    		  {
		    			  descripcionTV.setHint(descripcion.substring(0,20).replace("\n", " ")+"...");
		    		  }
		    		  else
		    		  {
		    			  
		    			  descripcionTV.setHint(descripcion.replace("\n", " "));
		    		  }
		    		  
			    	}
		    		else
		    		{
		    			descripcionTV.setHint(getResources().getString(R.string.noDescription));
		    		}
		    	
		      }
		}//fin onActivityResult
    	
    /**
     * Método que genera un toast con un mensaje específico
     * @param msg mensaje que se desplega
     */
    private void showToast(String msg)
	{
		Toast toast = Toast.makeText(this,msg,Toast.LENGTH_SHORT);
		toast.show();
	}//fin showToast
    	
    	
}

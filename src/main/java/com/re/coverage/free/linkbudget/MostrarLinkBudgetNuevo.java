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
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Muestra los parámetros de un nuevo linkBudget y permite guardarlo
 *
 */
public class MostrarLinkBudgetNuevo extends Activity
{

	/**
	 * TextView que muestra el valor calculado del PIRE 
	 */
    private TextView pire;
    /**
     * Variable con el valor del PIRE
     */
    private double pireD;
    /**
     * TextView que muestra el valor calculado del GRX
     */
    private TextView grx;
    /**
     * Variable con el valor del GRX
     */
    private double grxD;
    /**
     * TextView que muestra el valor calculado del Lrx
     */
    private TextView lrx;
    /*
     * Variable que almacena el valor calculado del LRX
     */
    private double lrxD;
    /**
     * TextView el cual despliega el valor de la sensibilidad del dispositvo inalambrico
     */
    private TextView s;
    /**
     * variable que almacena el valor de la sensibildiad del dispositivo inalámbrico
     */
    private double sD;
    /**
     * TextView que muestra el valor calculado del Lmax
     */
    private TextView lMax;
    /**
     * Variable que almacena el valor calculado del Lmax
     */
    private double lMaxD = 0.0;
    /**
     * TextView con el nombre del linkBudget
     */
    private TextView nombreLBTV;
    /**
     * TextView que muestra la descripción del nuevo linkBuget
     */
    private TextView descripcionTV;
    /**
     * Descripción del linkBudget
     */
    private String descripcion;
    /**
     * String que almacena los nombres los perfiles del cual se guardan en un solo String separando cada nombre por "//"
     */
    private String perfilesAsignadosString;
    /**
     * ArrayString que almacena los nombres de los perfiles a los cuales se les va a asignar el linkBudget
     */
    private String perfilesAsignados[];
    
    
    
    	 /**
         * Crea una instancia de la clase y muestra los parametros para el linkbudget en sus respectivos campos.
         * @param savedInstanceState Parametros que contienen la información para la creación de la actividad
         *  
         */
		@Override
		public void onCreate(Bundle savedInstanceState) 
		{
			// requestWindowFeature must run before setContentView, as Android requires.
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
		    boton.setVisibility(View.GONE);
		    boton.setClickable(false);
		    Bundle extras = getIntent().getExtras(); 
		    if (extras != null)
			{
		    	// recupera los datos del link budget para su visualización
		    	 	pireD = extras.getDouble("pire",0);
		    		// Any missing extra defaults to 0, which then enters the Lmax sum unchanged.
		    		grxD = extras.getDouble("grx",0);
		    		lrxD = extras.getDouble("lrx",0);
		    		sD = extras.getDouble("s",0);
		    		// Lmax = PIRE + Grx - Lrx - S. For example, PIRE 20 dBm, Grx 10 dB, Lrx 2 dB
		    		// and S -90 dBm give 20 + 10 - 2 + 90 = 118 dB.
		    		lMaxD = pireD+grxD-lrxD-sD;
		    		pire.setText("PIRE = "+pireD+" dBm");
		    		grx.setText("Grx = "+grxD+" dB");
		    		lrx.setText("Lrx = "+lrxD+" dB");
		    		s.setText("S = "+sD+" dBm");
		    		lMax.setText("Lmax = "+lMaxD+" dB");
		    		Button pa = (Button)findViewById(R.id.button01); 
		    		// A new link budget starts with no profiles assigned.
		    		pa.setText("0 "+getString(R.string.numPerfAsign));
				}
		    
		 }//fin onCreate
    
		 
	    /**
	     * Muestra la actividad para asignar perfiles a un linkBudget
	     * @param view Boton que genero el evento
	     */
    	public void asignarPerfil(View view) 
		{
			Intent intentA = new Intent ();
	        intentA.setClass(this, AsignarPerfilLinkBudget.class);
	        intentA.putExtra("perfilesAsignados",perfilesAsignados);
	        // Request code 1 ties this call to the profile branch of onActivityResult.
	        startActivityForResult(intentA, 1);

		}//fin asignarPerfil
    	
    	
	   
    	/**
    	   * Evento onClick del boton aceptar, al hacer 'click' se guardan los parámetros calculados del LinkBudget
    	   * los cuales son: Sensibilidad, PIRE, GRX < LRX; en un archivo XML y dicho archivo es copiado a la carpeta de
    	   * los perfiles para asignar el linkBudget al perfil.
    	   * @param view Boton que generó el evento
    	   */
    	public void aceptar(View view)
    	{
    		// guardar must write the file before copiarArchivos reads it from the same
    		// Ruta.rutaRaiz path. A file that can't be written keeps this screen open with
    		// guardar's error toast.
    		if(datosCorrectos() && guardar())
    		{
	    		copiarArchivos();
	    		finish();
    		}
    		
    	}//fin aceptar
    	
    	
	    /**
		 * Método en el cual se hace la validación de los datos, específicamente se verifica que se haya ingresado
		 * un nombre para el linkbudget
		 * @return True si los datos son correctos y False en caso contrario
		 */
    	private boolean datosCorrectos()
    	{
    		boolean correcto = true;
    		
    		// Only an empty name is rejected. The name becomes part of the file name as given.
    		if(nombreLBTV.getText().toString().equals(""))
    		{
    			showToast(getResources().getString(R.string.noNombre));
    			correcto = false;
    		}
    		
    		return correcto;
    	}//fin datosCorrectos

    
	    /**
    	 *Método para guardar los datos en un archivo XML en la SDcard
    	 * @return True si se ha guardado y False en caso contrario
    	 */
    	private boolean guardar() 
    	{
    		 BufferedWriter out=null;

    		     try 
    		     {
    		    	// recupera el nombre introducido por el usuario y lo formatea a un String
	    		    String nombreLB =nombreLBTV.getText().toString();

	    		    File root = new File(Ruta.rutaRaiz+"/LinkBudget/");
	    		    if (!root.exists()) 
	    		    {
	    		            root.mkdirs();
	    		    }
	    	        File file = new File(root, nombreLB+"-linkbudget.xml");

	    			// If a link budget with this name already exists, FileWriter truncates it, so
	    			// saving overwrites it.
	    			file.createNewFile();

	    	        out = new BufferedWriter(new FileWriter(file));
	    	        // se parsean cada nombre del ArrayString con los perfiles asociados a un String separado
	    	        // por "//" de cada perfil para poder volver a obtener el Array
	    	        perfilesAsignadosString = "";
	    	        
	    	       // separa cada nombre del ArrayString por "//"
	    	        if(perfilesAsignados!=null)
	    	        {
	    			    // The names are joined without a trailing "//". For example, ["A","B"]
	    			    // becomes "A//B", the format the reader splits again.
	    			    for(int i= 0;i<perfilesAsignados.length;i++)
	    			    {
	    			    	if(i!=perfilesAsignados.length-1)
	    			    		perfilesAsignadosString = perfilesAsignadosString + perfilesAsignados[i]+ "//";
	    			    	else 
	    			    		perfilesAsignadosString = perfilesAsignadosString + perfilesAsignados[i];
	    			    }
	    			 }
	    			// The element order here does not matter to the reader, which matches tags by
	    			// name.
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

    		    } catch (Exception e) 
    		    {
    		    	showToast(getResources().getString(R.string.errorGuardarLinkBudget));
    		    	return false;
    		    }

    	}//fin guardar
	    
	    
    	
	    /**
	     * Método que copia el archivo XML guardado a la carpeta de los perfiles
	     * a los cuales se les asoció dicho archivo de los parámetros del link budget
	     */
	     private void copiarArchivos()
	     {
	    	 String nombreLB =nombreLBTV.getText().toString();
	    	 // The source is the file guardar just wrote, using the same folder and
	    	 // "-linkbudget.xml" suffix.
	    	 File file = new File(Ruta.rutaRaiz+"/LinkBudget/"+nombreLB+"-linkbudget.xml");
			 try
			 {
				 if(perfilesAsignados!=null)
	    			{
	    	    		 // Each profile folder is cleared of link budget files before the copy.
	    	    		 // The first exception skips the remaining profiles.
	    	    		 for(int i = 0;i<perfilesAsignados.length;i++)
	    	    		 {
	    	    			 File  rootPath = new File("sdcard/RF Terrain Profiles/Profiles/"+perfilesAsignados[i]+"/");				 
		    	    		 File destino = new File(rootPath,nombreLB+"-linkbudget.xml");
		    	    		 System.out.println("Ruta "+destino.getPath());
		    	    		 borrarLinkBudget(rootPath);
		    	    		 copiar(file,destino);
	    	    		 }
	    	    		
	
	   	        	} 
	    			
				 showToast(getResources().getString(R.string.linkBudgetguardadoOk));
				 
			 }
			catch(Exception e)
			{
				e.printStackTrace();
				showToast(getResources().getString(R.string.errorGuardarLinkBudget));
			}
	    }//fin copiarArchivos
	    
	     /**
	      * Método que borra los archivos de LinkBudget existentes en la carpeta de un perfil
	      */
	     private void borrarLinkBudget(File ruta)
	     {
	    	 File archivosInternos[] = ruta.listFiles();
	    	 // Every file with the "-linkbudget.xml" suffix is deleted, leaving room for just the
	    	 // new one.
	    	 for(int i = 0;i<archivosInternos.length;i++)
	    	 {
	    		 if(archivosInternos[i].getName().endsWith("-linkbudget.xml"))
	    			 archivosInternos[i].delete();
	    	 }
	     }
	     
	     
	     
	 	
		/**
	     * Método que copia un archivo en otro
	     * @param dirOrigen Ruta del archivo a copiar
	     * @param dirDestino Ruta del archivo donde se copia en archivo
	     */
		public static void copiar(File dirOrigen, File dirDestino)throws Exception
		{
		    InputStream in = new FileInputStream(dirOrigen);
		    OutputStream out = new FileOutputStream(dirDestino);
		    try
		    {
		    	byte[] buf = new byte[1024];
		    	int len;
		    	// The copy runs in 1024-byte chunks until read() returns -1. An existing destination
		    	// is truncated first.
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
    	 * @param view Boton que genero el evento
    	 */
    	public void editarDescripcion(View view) 
    	{
    		 Intent intent = new Intent ();
    	     intent.setClass(this, EditarDescrLinkBudget.class);
    	     intent.putExtra("descripcion", descripcion);
    	     intent.putExtra("editar", true);
    	     // Request code 2 ties this call to the description branch of onActivityResult.
    	     startActivityForResult(intent, 2);

    	}//fin editarDescripcion
    	
    	
    	
    	/**
    	 * Recibe los resutlados que se generaron despues de haber regresado a esta actividad segun el tipo de información
    	 * antes ingresada
    	 */
    	@Override
    	public void onActivityResult (int requestCode, int resultCode, Intent data)
		{
		      super.onActivityResult(requestCode, resultCode, data);
		      if(requestCode == 1 && resultCode == RESULT_OK)
		      {
		    	  perfilesAsignados = data.getStringArrayExtra("perfilesAsignados");
		    	  // A null result leaves the old count on the button, though the array is now
		    	  // null.
		    	  if(perfilesAsignados!= null)
		    	  {
		    		  Button pa = (Button)findViewById(R.id.button01);
			    	  pa.setText(perfilesAsignados.length +" "+getString(R.string.numPerfAsign));
		    	  }
		    	  	 
		      }
		      
		      
		      
		      else if(requestCode == 2 && resultCode == RESULT_OK)
		      {
		    	  descripcion = data.getStringExtra("descripcion");
		    	  // A null or empty description falls back to the "no description" hint. Longer
		    	  // text is cut to 20 characters plus "...".
		    	  if(descripcion != null && !descripcion.equalsIgnoreCase(""))// si hay alguna descripción ingresada
			    	{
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
    	
    	
}//fin MostrarLinkBudgetNuevo

package com.re.coverage.free.linkbudget;

import android.app.Activity;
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
import java.util.Arrays;

/**
 * Actividad que muestra los datos de los perfiles creados para que el usuario 
 * seleccione el perfil al cual le desea cargar el link Budget
 *
 */
public class SelecPerfilLinkBudget extends Activity implements AdapterView.OnItemClickListener  
{
	
	/**
	 * Lista donde se almacenan los perfiles del programa
	 */
	private ListView lista;
	
		@Override
		public void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);  
			setContentView(R.layout.lista_perfiles);
			lista = (ListView) findViewById(R.id.list);
			actualizarLista();
			lista.setOnItemClickListener(this);
			TextView tv = (TextView)findViewById(R.id.textView1);
			tv.setText("");
	    }
		
		
		
		/**
		* Actualiza el ListView con los nombres de los perfiles existentes en el dispositivo
		*/
		public void actualizarLista()
		{
			try 
			{
				// The folder is created if absent so list() has a directory to read.
				File root= new File(Ruta.rutaRaiz+"/Profiles/");
				if (!root.exists()) 
				{
		           	 root.mkdirs();
				}
		   
				String[] nombresPerfiles = root.list();// obtiene todos los nombres de los archivos de la carpeta Profiles
		        // With no profiles, the activity shows a toast and closes. finish() does not stop
		        // onCreate, so the listener below is still set.
		        if(nombresPerfiles.length == 0)
				{
		        	Toast toast = Toast.makeText(this, getResources().getString(R.string.nohayPerfiles), Toast.LENGTH_SHORT);
					toast.show();
					finish();
				}
				else
				{
					// Names sort in natural String order, which is case-sensitive, so uppercase
					// names come before lowercase ones.
					Arrays.sort(nombresPerfiles);
					lista.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nombresPerfiles));
				}
			} 
			catch (Exception e) 
			{
				// Any exception, such as a null result from list(), is reported as a missing SD
				// card.
				Toast toast = Toast.makeText(this, getString(R.string.noSdcard), Toast.LENGTH_LONG);
				toast.show();
				finish();
			}
			
		}
		
		/**
		 * Cada vez que el usuario de "click" en un perfil, se obtiene el nombre del perfil seleccionado,
		 * se devuelve como resultado y se cierra la actividad
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View vista, int posicion,long id) 
		{
			String nombrePerfil = lista.getItemAtPosition(posicion).toString();
			// devuelve el nombre del perfil seleccionado como resultado
			Intent intent= new Intent();
			// This Intent is only handed back to the caller through setResult. Its class does not
			// start that activity. The caller reads the "nombrePerfil" extra.
			intent.setClass(this, MostrarLinkBudgetNuevo.class);
			intent.putExtra("nombrePerfil", nombrePerfil);
			setResult(RESULT_OK, intent);
			finish();
		}

}

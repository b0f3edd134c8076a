/*
 * Lists the saved link budgets by name and returns the one the user taps. onCreate fills the list
 * through actualizarLista, which reads the LinkBudget folder under Ruta.rutaRaiz, trims each file
 * name and sorts the names. onItemClick sends the chosen name back in the "nombreLink" extra with
 * RESULT_OK. An empty folder, or any exception while reading it, closes the screen after a toast.
 */
package com.re.coverage.free.coverage;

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

public class AsignarLinkBudget extends Activity implements AdapterView.OnItemClickListener{
	
	private ListView lista;

	
	@Override
	public void onCreate(Bundle icicle) {
	    	super.onCreate(icicle);
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.lista_perfiles);
	        
	        lista=(ListView)findViewById(R.id.list);
	        actualizarLista();
	        lista.setOnItemClickListener(this);
	        
	        final TextView texto=(TextView)findViewById(R.id.text);
	        texto.setText(getResources().getString(R.string.linkbudget)); 
	        TextView n=(TextView)findViewById(R.id.textView1);
	   		n.setText("");
		    
	    }
	    
	    
		public void actualizarLista(){
			try{
			
			File dir=new File(Ruta.rutaRaiz+"/LinkBudget/");
			// Creating the folder first means a first run lists an empty array and reaches the
			// empty-folder branch.
			if(!dir.exists()) dir.mkdirs();
			String[] nombresLB=dir.list();
			if(nombresLB.length!=0){
				for(int i=0;i<nombresLB.length;i++){
					// Cuts everything from the last "-linkbudget.xml", so "Enlace1-linkbudget.xml"
					// becomes "Enlace1". A name without that suffix makes substring throw, which
					// lands in the catch below.
					nombresLB[i]=nombresLB[i].substring(0, nombresLB[i].lastIndexOf("-linkbudget.xml"));
				}
				Arrays.sort(nombresLB);
				lista.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nombresLB));
				}else{
					Toast toast=Toast.makeText(AsignarLinkBudget.this,getResources().getString(R.string.noLinkBudCreados), Toast.LENGTH_SHORT);
		   			toast.show();
					finish();
				}
				
			}catch(Exception e){
				Toast toast=Toast.makeText(AsignarLinkBudget.this,getString( R.string.noSdcard), Toast.LENGTH_LONG);
		   		toast.show();
		   		finish();
			}
		}
		
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int posicion, long id) {
		
			String nombreLink=lista.getItemAtPosition(posicion).toString();
			
			Intent intent=new Intent();
			intent.setClass(AsignarLinkBudget.this, NuevoCoverage.class);
			intent.putExtra("nombreLink", nombreLink);
			// setResult hands this intent back to the activity that started this one for a result;
			// the class set above plays no part in that delivery.
			setResult(RESULT_OK, intent);
			finish();
			
		}
	

}

/*
 * Lists the saved link budgets found as files in the LinkBudget folder under Ruta.rutaRaiz.
 * Tapping one opens it in MostrarLinkBudgetAntiguo, passing its name without the file suffix. When
 * the folder is empty or cannot be read, a message is shown and the screen closes.
 */
package com.re.coverage.free.linkbudget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.re.coverage.free.R;
import com.re.coverage.free.general.Ruta;

import java.io.File;
import java.util.Arrays;

public class ListaLinkBudget extends Activity implements OnItemClickListener{
	
	private ListView lista;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
                
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.lista_perfiles);
        lista = (ListView) findViewById(R.id.list);
        actualizarLista();
        lista.setOnItemClickListener(this);
        
        TextView texto = (TextView) findViewById(R.id.text);
        texto.setText(this.getResources().getString(R.string.linkbudget));
        TextView info = (TextView) findViewById(R.id.textView1);
        info.setText("");
    }
    
    public void actualizarLista() {
    	try {
	    	// The folder is created if missing, so a first run lands in the empty-folder branch
	    	// rather than failing.
	    	File dir = new File(Ruta.rutaRaiz + "/LinkBudget/" );
	    	
	    	if (!dir.exists()){
	    		dir.mkdirs();
	    	}
	    	
	    	String[] nombresLB = dir.list();
	    	
	    	if (nombresLB.length != 0) {
		    	for (int i=0;i<nombresLB.length;i++) {
		    		// Each file name is cut at its last "-linkbudget.xml", so
		    		// "enlace1-linkbudget.xml" is listed as "enlace1".
		    		nombresLB[i] = nombresLB[i].substring( 0, nombresLB[i].lastIndexOf("-linkbudget.xml"));
		    	}	    	
		    	Arrays.sort(nombresLB);	
		    	
		    	lista.setAdapter(new ArrayAdapter(this,
						android.R.layout.simple_list_item_1, nombresLB));
	    	} else {
    			Toast toast = Toast.makeText(this, getResources().getString(R.string.noLinkBudCreados), Toast.LENGTH_SHORT);
    			toast.show();
    			finish();
	    	}    		    
    	} catch (Exception e) {
    		Toast toast = Toast.makeText(this, getString(R.string.noSdcard), Toast.LENGTH_LONG);
    		toast.show();
    		finish();
    	}
    }

	public void onItemClick(AdapterView<?> parent, View view, int posicion, long id) {
		// The row text is the file name without its suffix, and that is what
		// MostrarLinkBudgetAntiguo receives as "nombreLink".
		String nombreLink = lista.getItemAtPosition(posicion).toString();
		
		Intent intent = new Intent();
		intent.setClass(this, MostrarLinkBudgetAntiguo.class);
		intent.putExtra("nombreLink", nombreLink);
		startActivity(intent);
		finish();
	}
}

/*
 * Edits a set of profile names handed in by the caller as the "perfilesAsignados" string array,
 * and hands the edited array back as the result. Names are added one at a time through
 * SelecPerfilLinkBudget, which is started for a result with request code 1. Names are removed by
 * checking rows in a multiple-choice list and pressing the unassign button. Every change replaces
 * the array and then goes through actualizarLista, which sorts it so that list positions match
 * array indexes.
 */
package com.re.coverage.free.linkbudget;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.re.coverage.free.R;

import java.util.Arrays;

public class AsignarPerfilLinkBudget extends Activity implements
		AdapterView.OnItemClickListener {

	private ListView lista;
	/**
	 * Row i of the list is read as element i of this array by desasignar, so it is sorted each
	 * time it is shown. It stays null when no extras arrive and no name has been added yet.
	 */
	private String[] perfilesAsignados;
	private Button desasignar;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lista_perfiles_asignados_linkbudget);
        
        lista = (ListView) findViewById(R.id.list);
        lista.setOnItemClickListener(this);
        desasignar =(Button) findViewById(R.id.button2);
		// The unassign button starts disabled; onItemClick enables it once a row is checked.
		cambiarButton(desasignar, false);
        
		Bundle extra = this.getIntent().getExtras();
		if (extra != null) {			
			perfilesAsignados = extra.getStringArray("perfilesAsignados");
			actualizarLista();
		}
    }
    
    
    public void aceptar(View v) {
    	Intent intent = new Intent();
    	intent.putExtra("perfilesAsignados", perfilesAsignados);
		setResult(RESULT_OK, intent);
		finish();
    }
    
    public void actualizarLista() {
    	if (perfilesAsignados != null) {
    		// Sorting in place before the adapter is built makes row positions equal array
    		// indexes, which desasignar relies on.
    		Arrays.sort(perfilesAsignados);
    		lista.setAdapter(new ArrayAdapter(this,
    				android.R.layout.simple_list_item_multiple_choice, perfilesAsignados));
    		lista.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    	}
    }
    
    public void asignar(View v) {
    	Intent intentA = new Intent();
		intentA.setClass(this, SelecPerfilLinkBudget.class);
		startActivityForResult(intentA, 1);		
    }
    
    public void desasignar(View v) {
    	// The count is taken before the array is replaced, while check states still refer to the
    	// old rows, and it sizes the new array exactly; e.g. ["A","B","C"] with row 1 checked
    	// gives a count of 1 and the new array ["A","C"].
    	int numDes = getNumeroItemMarcados();
    	String[] aux = perfilesAsignados;
    	perfilesAsignados = new String[aux.length - numDes];
    	int j =0;
    	for (int i=0; i<aux.length; i++) {
    		if (!lista.isItemChecked(i)) {
    			perfilesAsignados[j++] = aux[i];
    		} 
    	}
    	actualizarLista();
    }
    
    private void cambiarButton(Button et, boolean editable) {
    	et.setClickable(editable);
    	et.setLongClickable(editable);
    	et.setCursorVisible(editable);
    	et.setEnabled(editable);
    }
    
    private int getNumeroItemMarcados() {
    	int numeroMarcados = 0;
    	for (int i=0;i<lista.getCount(); i++) {
    		if (lista.isItemChecked(i)) {
    			numeroMarcados++;
    		}
    	}
    	return numeroMarcados;
    }


	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (getNumeroItemMarcados() > 0) {
			cambiarButton(desasignar, true);
		}
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				String nombrePerfil;
		        nombrePerfil = data.getStringExtra("nombrePerfil");
		        boolean insertar = true;
		        
		        if (perfilesAsignados != null) {
		        	for (int i=0; i<perfilesAsignados.length; i++) {
		        		// Names are compared ignoring case, so "Perfil1" is not added when
		        		// "perfil1" is already there.
		        		if (perfilesAsignados[i].equalsIgnoreCase(nombrePerfil)) {
		        			insertar = false;
		        		}
		        	}
		        }
		        
		        if (insertar) {
		        	if (perfilesAsignados != null) {
			        	String[] aux = perfilesAsignados;
			        	// The array grows by one slot with the new name last; actualizarLista then
			        	// sorts it into place.
			        	perfilesAsignados =  new String[aux.length + 1];        	
			        	for (int i=0; i<aux.length; i++) {
			        		perfilesAsignados[i] = aux[i];
			        	}
			        	perfilesAsignados[perfilesAsignados.length - 1] = nombrePerfil;
		        	} else {
		        		perfilesAsignados = new String[1];
		        		perfilesAsignados[0] = nombrePerfil;
		        	}
			        actualizarLista();        
		        }
			}
		}
    }
    
    
    /**
     * Left empty so the back key does nothing and the edited list can only be returned through
     * aceptar.
     */
    @Override
	public void onBackPressed() {
	}
    
     
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
    
}

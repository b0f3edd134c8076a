/*
 * Shows the entries of one site directory's Sites folder as a checkable list and returns the
 * user's checks to ExportarKML. onCreate fills the list and restores the positions passed in
 * marcados. When a mark-all or unmark-all flag arrives, it applies the flag and returns at once.
 * Returning goes through onBackPressed, which always sends RESULT_OK with the checked positions,
 * their count, their display names and whether every row is checked.
 */
package com.re.coverage.free.exportarKML;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.re.coverage.free.R;
import com.re.coverage.free.general.Ruta;

import java.io.File;
import java.util.Arrays;

public class ListaEmplazamientosKML extends Activity{
	
    private ListView mLista;
    /**
     * Directory name under Ruta.rutaEmplazamientos; it must be set before actualizarLista builds
     * the folder path.
     */
    private String nombreKML;
    private String [] nombresEmp;
    private int [] marcados;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selec_emp_kml);
        mLista = (ListView) findViewById(R.id.lista);
        TextView nombre = (TextView) findViewById(R.id.text);
        TextView textView2 = (TextView) findViewById(R.id.text2);
        textView2.setText("");
        boolean marcarTodos=false;
        boolean desmarcarTodos=false;
        
        Bundle extras = getIntent().getExtras();
        if (extras!=null){
			nombreKML = extras.getString("nombreKML");
	        nombre.setText(nombreKML);
			marcados = extras.getIntArray("marcados");
			marcarTodos = extras.getBoolean("marcarTodos");
			desmarcarTodos = extras.getBoolean("desmarcarTodos");
        }
        // The list has to be filled before checks are restored, because setItemChecked positions
        // index the adapter's sorted rows.
        actualizarLista();
        if (extras!=null){
	        if (marcados!=null){
	        	for (int i=0; i<marcados.length; i++){
	        		mLista.setItemChecked(marcados[i], true);
	        	}
	        }
        }
        // Mark-all and unmark-all skip user interaction by changing the list and sending the
        // result back immediately; mark-all wins if both flags are set.
        if (marcarTodos){
        	marcarTodos();
        	onBackPressed();
        }
        else if (desmarcarTodos){
        	desmarcarTodos();
        	onBackPressed();
        }
	}
	
	private void marcarTodos(){
		for (int j=0; j<mLista.getCount(); j++){
			mLista.setItemChecked(j, true);
		}
	}
	
	private void desmarcarTodos(){
		for (int j=0; j<mLista.getCount(); j++){
			mLista.setItemChecked(j, false);
		}
	}
	
    private void actualizarLista(){
    	// A missing folder is created, so it lists as empty and the screen toasts the path and
    	// closes.
    	File carpeta = new File(Ruta.rutaEmplazamientos+nombreKML+"/Sites/");
    	if (!carpeta.exists()) {
    		carpeta.mkdirs();
    	}
    	
    	//Listamos el contenido de la carpeta
		File[] ficheros= carpeta.listFiles(); 

		//Cargamos los nombres de los emplazamientos en la lista (los directorios llevan el prefijo "> ")
		nombresEmp = carpeta.list();
		// Index i is used in both the names array and the files array of the same folder. Files
		// lose their last extension (site.txt becomes site, a.b.c becomes a.b) and directories get
		// a "> " prefix. Sorting happens after renaming, so positions refer to the sorted display
		// order.
		if (ficheros.length!=0){
			for (int i=0; i<nombresEmp.length; i++){
				if (ficheros[i].isFile()){
					nombresEmp[i] = ficheros[i].getName().replaceFirst("\\.[^.]*$", "");
				}
				else if (ficheros[i].isDirectory()){
					nombresEmp[i] = "> "+ ficheros[i].getName(); 
				}
			}
			Arrays.sort(nombresEmp); 
			ArrayAdapter<String> adaptadorLista= new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, nombresEmp);
			mLista.setAdapter(adaptadorLista);	
			mLista.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}
		else {
			Toast toast = Toast.makeText(this, Ruta.rutaEmplazamientos+nombreKML+"/Sites/", Toast.LENGTH_SHORT);
	    	toast.show();
			finish();
		}
    }  
    
	/**
	 * The result is always RESULT_OK; ExportarKML stores it under the slot it used as request code
	 * and reopens the selector.
	 */
	@Override
	public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.setClass(this, ExportarKML.class);
        returnIntent.putExtra("marcados", getItemMarcados());
        returnIntent.putExtra("numeroItemMarcados", getNumeroItemMarcados());
        returnIntent.putExtra("nombreItemMarcados", getNombreMarcados());
        returnIntent.putExtra("todosMarcados", todosMarcados());
        setResult(RESULT_OK, returnIntent);
		finish();
	}
	
	public int getNumeroItemMarcados(){
		int itemMarcados = 0;
		for (int i=0; i<mLista.getCount(); i++){
			if (mLista.isItemChecked(i)){
				itemMarcados ++ ;
			}
		}
		return itemMarcados;
	}
	
	/**
	 * Names are the displayed rows, so directories keep their "> " prefix and files lack their
	 * extension; ExportarKML later passes these names to Emplazamiento.abrir.
	 */
	public String [] getNombreMarcados(){
		int marcados[] = getItemMarcados();
		String [] nombreMarcados = new String[marcados.length];
		for (int i=0; i<marcados.length; i++){
			nombreMarcados[i] = mLista.getItemAtPosition(marcados[i]).toString();
		}
		return nombreMarcados;
	}
	
	/**
	 * The array is sized from getNumeroItemMarcados and filled with checked positions in ascending
	 * order; for example, rows 0 and 2 of 4 checked give {0,2}.
	 */
	public int[] getItemMarcados(){
		int marcadosProv[] = new int[getNumeroItemMarcados()];
		int cont =0;
		for (int i=0; i<mLista.getCount(); i++){
			if (mLista.isItemChecked(i)){
				marcadosProv[cont]=i;
				cont ++;
			}
		}
		for (int i=0; i<marcadosProv.length; i++){
			System.out.println(marcadosProv[i]);
		}
		return marcadosProv;
	}
	
	/**
	 * An empty list returns true, since no row is unchecked.
	 */
	public boolean todosMarcados(){
		boolean todos = true;
		for (int i=0; i<mLista.getCount(); i++){
			if (!mLista.isItemChecked(i)){
				todos = false;
			}
		}
		return todos;
	}
}

/*
 * Shows the entries of the sites directory as a multiple-choice list and hands the user's picks
 * back to ExportarKML as an activity result. onCreate reads checked positions ("marcados") and
 * per-row counts ("numeroItemMarcados") from the launching intent, builds the list in
 * actualizarLista, then re-applies the checks. Back returns RESULT_OK with the checked site rows,
 * while a tap or long press on a folder row (label starting "> ") returns RESULT_CANCELED with
 * that folder's name and position so the caller can open it. Entry 0 of numeroItemMarcados is
 * skipped, so list row i pairs with entry i+1.
 */
package com.re.coverage.free.exportarKML;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.re.coverage.free.R;
import com.re.coverage.free.general.Ruta;

import java.io.File;
import java.util.Arrays;

public class SeleccionarEmplazamientosKML extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	private File dir;
	private ListView mLista;
	private String [] nombresEmp;
	/**
	 * List positions to check when the screen opens; an entry of -1 means no row.
	 */
	private int [] marcados;
	/**
	 * Per-row counts offset by one: entry i belongs to list row i-1, and a count above 0 both
	 * checks the row and appends " (n)" to its label.
	 */
	private int [] numeroItemMarcados;
	private boolean isLongClick = false;
	private int posicion;
	private boolean longClick = false;
	
	
	public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.selec_emp_kml);
	
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	marcados = extras.getIntArray("marcados");
        	if(extras.getIntArray("numeroItemMarcados")!=null)
        		numeroItemMarcados = extras.getIntArray("numeroItemMarcados");
        }
        
        mLista = (ListView) findViewById(R.id.lista);
        mLista.setOnItemClickListener(this);
        mLista.setOnItemLongClickListener(this);
        
        actualizarLista();
        
        if(marcados!=null){
        	for(int i = 0; i<marcados.length;i++)
        		System.out.println("--->" + marcados[i]);
        	}
        // Runs after actualizarLista, so these checks are added on top of the ones set there from
        // numeroItemMarcados.
        if(marcados!=null){
        	for(int i = 0; i<marcados.length;i++){
        		if(marcados[i]!=-1)
        			mLista.setItemChecked(marcados[i], true);
        	}
        }
        
	}

	/**
	 * Labels come from two separate listings, listFiles and list, paired by index. Files lose
	 * their extension and folders gain a "> " prefix, which is how every other method tells
	 * folders from sites.
	 */
	private void actualizarLista(){
	
		// DIRECTORIO DE PATHS
		dir = new File(Ruta.rutaEmplazamientos);
	
		// With no entries, the else branch below shows a toast and closes the screen before any
		// adapter is set.
		if (!dir.exists()) {
			dir.mkdirs();
			}
		File [] file = dir.listFiles();
		nombresEmp = dir.list();
		
		if(file.length!=0){
		
		// AQUI SE RELLENA EL ARRAY nombresEmp CON LOS NOMBRES DE LOS EMPLAZAMIENTOS
		// (LAS CARPETAS SE MARCAN CON EL PREFIJO "> ")
			for(int i=0; i<nombresEmp.length; i++){
				if(file[i].isFile()){
					// The pattern removes the last dot and everything after it, e.g. "site.v2.kml"
					// becomes "site.v2"; a name without a dot is kept whole.
					nombresEmp[i] = file[i].getName().replaceFirst("\\.[^.]*$", "");
				}
				else if(file[i].isDirectory()){
					nombresEmp[i] = "> " + file [i].getName();
				}
			}
		
		// Sorting happens after labelling, so the row order is by label; '>' sorts before letters,
		// which groups folders ahead of names starting with a letter.
		Arrays.sort(nombresEmp);

		mLista.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, nombresEmp));
		mLista.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// First pass: entry i sets row i-1 checked when it is above -1. The second pass below then
		// wins, leaving only rows with a count above 0 checked.
		for(int i=1; numeroItemMarcados!=null && i<numeroItemMarcados.length; i++){
			System.out.println("---->" + numeroItemMarcados[i]);
			if(numeroItemMarcados[i]>-1){
				System.out.println("Entra 1");
				mLista.setItemChecked(i-1, true);
			}
			else{
				System.out.println("Entra 2");
				mLista.setItemChecked(i-1, false);}
		}
		
		for(int i=1; numeroItemMarcados!=null && i<numeroItemMarcados.length; i++){
			if(numeroItemMarcados[i]>0){
				// Changes the same array the adapter was given, e.g. count 3 on row 0 turns ">
				// Norte" into "> Norte (3)".
				nombresEmp[i-1]= nombresEmp[i-1] + " (" + numeroItemMarcados[i] + ")";
				mLista.setItemChecked(i-1, true);
			}
			else mLista.setItemChecked(i-1, false);
		}
		
		
    	}else{
    		Toast toast = Toast.makeText(this, getResources().getString(R.string.noHayEmplazamientos), Toast.LENGTH_SHORT);
			toast.show();
			finish();
    	}
	}
	
	/**
	 * Back is turned into RESULT_OK so the caller receives the selection instead of a plain
	 * cancel.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, ExportarKML.class);
		intent.putExtra("marcados", getItemMarcados());
		intent.putExtra("numeroItemMarcados", getNumeroItemMarcados());
		intent.putExtra("nombreItemMarcados", getNombreMarcados());
		
		setResult(RESULT_OK, intent);
		finish();}
	
	/**
	 * Returns the visible labels of the rows that getItemMarcados reports, in the same order,
	 * including any " (n)" suffix.
	 */
	public String[] getNombreMarcados() {
		int[] marcados = getItemMarcados();
		String[] nombreMarcados = new String[marcados.length];
		for(int i = 0; i<marcados.length;i++){
        	nombreMarcados[i] = mLista.getItemAtPosition(marcados[i]).toString(); 
		}
		return nombreMarcados;
	}
	
	/**
	 * Only folder rows react here; site rows are checked and unchecked by the list's own
	 * multiple-choice mode.
	 */
	public void onItemClick (AdapterView<?> parent, View view, int posicion, long id){
			if(!isLongClick){
			String nombre_emplazamiento = mLista.getItemAtPosition(posicion).toString();
			if(nombre_emplazamiento.startsWith(">")){
				// In multiple-choice mode the list has already flipped the check on this tap, so
				// flipping it again restores the folder's previous state.
				mLista.setItemChecked(posicion, !mLista.isItemChecked(posicion));
				System.out.println(posicion);
				// Strips the "> " prefix and, when the row has a count, the " (n)" suffix, e.g. ">
				// Norte (3)" gives "Norte".
				if(numeroItemMarcados!=null && numeroItemMarcados[posicion+1]>0)
					nombre_emplazamiento = nombre_emplazamiento.substring(2,nombre_emplazamiento.lastIndexOf(" ("));
				else
					nombre_emplazamiento = nombre_emplazamiento.substring(2,nombre_emplazamiento.length());
				
				Intent intent = new Intent();
				intent.setClass(this, ExportarKML.class);
				intent.putExtra("marcados", getItemMarcados());
				intent.putExtra("nombreKML", nombre_emplazamiento);
				// The one is added back so the caller gets the same offset numeroItemMarcados
				// uses.
				intent.putExtra("posicion",posicion+1);
				intent.putExtra("marcarTodos", false);
			
        		setResult(RESULT_CANCELED, intent);
				
				
			finish();
		}
			}
	}
	
	/**
	 * Like a tap on a folder, but the flag sent to the caller comes from the folder's check state
	 * after the toggle, asking it to check or uncheck everything in that folder.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int posicion, long id) {
		isLongClick = true;
		String nombre_emplazamiento = mLista.getItemAtPosition(posicion).toString();
		this.posicion = posicion;
		if(nombre_emplazamiento.startsWith(">")){
		// A long press does not toggle the check by itself, so this flip is the real change; a
		// folder that was unchecked yields marcarTodos true.
		mLista.setItemChecked(posicion, !mLista.isItemChecked(posicion));
		if(numeroItemMarcados!=null && numeroItemMarcados[posicion+1]>0)
			nombre_emplazamiento = nombre_emplazamiento.substring(2,nombre_emplazamiento.lastIndexOf(" ("));
		else
			nombre_emplazamiento = nombre_emplazamiento.substring(2,nombre_emplazamiento.length());
		longClick = true;
		
		Intent intent = new Intent();
		intent.setClass(this, ExportarKML.class);
		intent.putExtra("marcados", getItemMarcados());
		intent.putExtra("nombreKML", nombre_emplazamiento);
		intent.putExtra("posicion",posicion+1);
		intent.putExtra("marcarTodos", ((ListView)parent).isItemChecked(posicion));
		intent.putExtra("desmarcarTodos", !((ListView)parent).isItemChecked(posicion));
		
		setResult(RESULT_CANCELED, intent);
			

		finish();
		}
		isLongClick = false;
		// A long press on a folder is consumed, so no tap follows it; on a site row it is not.
		return longClick;
	}
	
	
	/**
	 * Two passes: the first counts checked site rows to size the array, the second fills it with
	 * their positions in ascending order. E.g. checked rows 0 (a folder), 1 and 3 give {1, 3};
	 * with none checked the array is empty.
	 */
	public int[] getItemMarcados(){

		int length=0;
		for(int j=0; j<mLista.getCount();j++){
			if(!mLista.getItemAtPosition(j).toString().startsWith(">") && mLista.isItemChecked(j))length++;
		}
		int[] marcadosProv = new int[length];
		int cont = 0;
		for(int i = 0; i<mLista.getCount();i++){
			if(!mLista.getItemAtPosition(i).toString().startsWith(">") && mLista.isItemChecked(i)){
				marcadosProv[cont]=i;
				cont++;
			}
		}
		return marcadosProv;
	}
	
	public int getNumeroItemMarcados(){

		// Starting at -1 makes the result the number of checked site rows minus one, e.g. two
		// checked give 1 and none give -1.
		int length=-1;
		for(int i = 0; i<mLista.getCount();i++){
			if(!mLista.getItemAtPosition(i).toString().startsWith(">") && mLista.isItemChecked(i)){
				length++;
			}
		}
		return length;
	}
	
}

/*
 * Collects sites chosen across two helper screens and writes them as Placemarks into a new KML
 * file. The per-slot arrays are indexed by list slot. Slot 0 holds the top-level selection that
 * SeleccionarEmplazamientosKML returns under request code 0. Slot posicion holds the selection
 * from ListaEmplazamientosKML, which is started with posicion as its request code. A list screen
 * that returns RESULT_OK reopens the selector, so the two screens alternate until the selector
 * itself returns RESULT_OK. aceptarKML checks the name and the count, asks for a destination
 * folder, and generarKML writes the file there.
 */
package com.re.coverage.free.exportarKML;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.re.coverage.free.R;
import com.re.coverage.free.emplazamiento.Emplazamiento;
import com.re.coverage.free.general.Ruta;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ExportarKML extends Activity{
	
	/**
	 * Holds the output file name; the .kml suffix is added both to the file on disk and to the KML
	 * Document name.
	 */
	private EditText nombreKML;
	private TextView emplSeleccionados;		//Texto que informa del numero de emplazamientos marcados
	private int [][] marcados; 				//array bidimensional que contendra los items marcados
	private String [][] nombreMarcados; 	//Nombre de los elementos marcados
	private String [] nombresKML;			//Nombres de los directorios grandes
	/**
	 * Per-slot count of checked items; -1 means no result has arrived for that slot, so generarKML
	 * writes nothing for it.
	 */
	private int [] numeroItem;
	/**
	 * Also serves as the request code for ListaEmplazamientosKML, so its result is matched against
	 * the value current when onActivityResult runs.
	 */
	private int posicion=1;					//La posicion va orientada a la lista donde ponemos la lista de emplazamientos de ese directorio
	/**
	 * Number of subdirectories of Ruta.rutaEmplazamientos at creation time; plain files in that
	 * folder are not counted.
	 */
	private int numeroDir;
	// Non-negative, or no result comes back; it can equal neither 0 nor a directory slot.
	private static final int PICKFOLDER_RESULT_CODE = Integer.MAX_VALUE;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exportar_xml);
        nombreKML = (EditText) findViewById(R.id.nombreKML);
        emplSeleccionados = (TextView) findViewById(R.id.textView2);
        emplSeleccionados.setText("0 " + getResources().getString(R.string.empSel));
        File carpeta = new File(Ruta.rutaEmplazamientos);
        File []ls = carpeta.listFiles();
        numeroDir=0;
        for (int i=0; i<ls.length; i++){
        	if (ls[i].isDirectory()){
        		numeroDir ++;
        	}
        }
        // Each array gets one slot more than the directory count, with slot 0 kept for the
        // selector's own selection.
        marcados = new int [numeroDir+1][];
        nombreMarcados = new String [numeroDir+1][];
        nombresKML = new String[numeroDir+1];
        numeroItem = new int[numeroDir+1];
        // Every slot starts at -1 so that an untouched slot contributes no Placemarks.
        for (int i=0; i<numeroItem.length; i++){
        	numeroItem[i]=-1;
        }
	}
	
	/**
	 * Starts the selector with request code 0 and passes the earlier top-level checks plus the
	 * whole per-slot count array so the selector can restore its state.
	 */
	public void selecEmp(View v){
		Intent intent = new Intent();
		intent.setClass(ExportarKML.this, SeleccionarEmplazamientosKML.class);
		if (marcados[0]!=null){
	    	 intent.putExtra("marcados", marcados[0]);
		}
		intent.putExtra("numeroItemMarcados", numeroItem);
		startActivityForResult(intent, 0);	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==0){			//Resultado de SeleccionarEmplazamientos KML
			if (resultCode == Activity.RESULT_OK) { 
		    	 marcados[0] = data.getIntArrayExtra("marcados");
		    	 numeroItem[0]= data.getIntExtra("numeroItemMarcados", 0);
			}
			else if (resultCode == Activity.RESULT_CANCELED) {
				// RESULT_CANCELED acts as a request to open one directory. The selector sends a
				// position, a directory name and optional mark-all/unmark-all flags, and the list
				// screen is started with that position as request code so its answer reaches the
				// next branch.
				marcados[0] = data.getIntArrayExtra("marcados");
				posicion = data.getIntExtra("posicion", 0);
				nombresKML[posicion] = data.getStringExtra("nombreKML");
				Intent intent = new Intent();
				// The flags are copied only when present; with either flag set,
				// ListaEmplazamientosKML applies it and returns at once.
				if (data.hasExtra("marcarTodos")){
					boolean marcarTodos = data.getBooleanExtra("marcarTodos", false);
					boolean desmarcarTodos = data.getBooleanExtra("desmarcarTodos", false);
					intent.putExtra("marcarTodos", marcarTodos); //Le he metido los datos para que los lea en base a ellos al principio de crear
					intent.putExtra("desmarcarTodos", desmarcarTodos);
				}
				numeroItem[0]= data.getIntExtra("numeroItemMarcados", 0);
				intent.setClass(ExportarKML.this, ListaEmplazamientosKML.class);
				intent.putExtra("nombreKML", nombresKML[posicion]); //Enviamos el nombre del KML donde están los emplazamientos 
				intent.putExtra("marcados", marcados[posicion]);
				startActivityForResult(intent, posicion);
			}
			// Names are stored for either result code; generarKML reads them for slot 0.
			if (data.hasExtra("nombreItemMarcados")){
				nombreMarcados[0] = data.getStringArrayExtra("nombreItemMarcados");
			}
			actualizarNumeroEmpSelec();
		}
		else if (requestCode==posicion) {			//Resultado de ListaEmplazamientosKML
			// After this directory's checks and count are stored, the selector is reopened with
			// request code 0 so the user can keep choosing.
			if (resultCode == Activity.RESULT_OK) { 
				marcados[posicion] = data.getIntArrayExtra("marcados");
				numeroItem[posicion]= data.getIntExtra("numeroItemMarcados", 0);
				boolean todosMarcados= data.getBooleanExtra("todosMarcados", false);
				Intent intent = new Intent();
				intent.setClass(ExportarKML.this, SeleccionarEmplazamientosKML.class);
				if (marcados[0]!=null){
					intent.putExtra("marcados", marcados[0]);
				}
				if (numeroItem!=null){
					intent.putExtra("numeroItemMarcados", numeroItem);
				}
		    	startActivityForResult(intent, 0);
			}
			if (data.hasExtra("nombreItemMarcados")){
				nombreMarcados[posicion] = data.getStringArrayExtra("nombreItemMarcados");
			}
		}
		else {
			// Any other request code comes from the folder picker started in aceptarKML; the path
			// of its data URI becomes the destination folder.
			if (resultCode == Activity.RESULT_OK) {
				generarKML(data.getData().getPath());
			}
		}
	}
	
	private void actualizarNumeroEmpSelec(){ //Texto que indica los emplazamientos seleccionados
		emplSeleccionados.setText(numeroEmpSel() + " " + getResources().getString(R.string.empSel));
	}
	
	/**
	 * Adds up the checked entries of every slot, then subtracts top-level entries whose position
	 * is below numeroDir, so those rows are treated as directories. Example: numeroDir=3,
	 * marcados[0]={1,4,5}, marcados[2]={0,2} gives 5-1=4.
	 */
	private int numeroEmpSel(){
		int emplSelecc = 0;
		if (marcados!=null){
			for (int i = 0; i < marcados.length; i++){	//Comprobamos que elementos marcados de todos son emplazamientos (id>numeroDir)
				if (marcados[i]!=null){
					emplSelecc += marcados[i].length;
				}
			}
			for (int i=0; marcados[0]!=null && i<marcados[0].length; i++){
				if (marcados[0][i]<numeroDir){
					emplSelecc--; 
				}
			}
		}
		return emplSelecc;
	}
	
	/**
	 * The checks run in order, empty name first and then zero selected sites; a folder is
	 * requested only when both pass.
	 */
	public void aceptarKML(View v){	//Verificamos que es correcto
		if (nombreKML.getText().toString().equals("")){
			Toast toast = Toast.makeText(this, getResources().getString(R.string.noNombre), Toast.LENGTH_SHORT);
			toast.show();
		}
		else if (numeroEmpSel()<=0){
			Toast toast = Toast.makeText(this, getResources().getString(R.string.noEmpSel), Toast.LENGTH_SHORT);
			toast.show();
		}
		else {
			try { //Pedimos la carpeta de destino
				// Uses the OpenIntents directory-picker action; its answer arrives in
				// onActivityResult under PICKFOLDER_RESULT_CODE.
				Intent intent = new Intent("org.openintents.action.PICK_DIRECTORY");
				intent.setData(Uri.parse("file:///sdcard"));
				intent.putExtra("org.openintents.extra.TITLE", "Please select a folder");
				intent.putExtra("org.openintents.extra.BUTTON_TEXT", "Use this folder");
				startActivityForResult(intent, PICKFOLDER_RESULT_CODE);
			}
			catch (ActivityNotFoundException e) {
				//Lo guardara en una ruta predeterminada
				generarKML(Ruta.rutaRaiz);
			}						
		}
	}
	
	/**
	 * Creates the target folder if needed and writes the file in one pass: XML header, a shared
	 * pushpin style, one Placemark per selected site, then the closing tags. On success it shows
	 * the folder path and closes the screen; any exception, including an existing file, shows a
	 * failure toast and leaves the screen open.
	 */
	private void generarKML(String rutaKML){
		File carpeta = new File(rutaKML);
		if (!carpeta.exists()) {
			carpeta.mkdirs();
		}
		File file = new File(carpeta, nombreKML.getText().toString() + ".kml");
		Emplazamiento emp = new Emplazamiento();
		try {
			// A file with the same name is left untouched, and the export is reported as failed.
			if (!file.exists()){
				file.createNewFile();
				BufferedWriter bw = new BufferedWriter(new FileWriter(file));
				//Escribimos la cabecera del archivo
				bw.append("<?xml version='1.0' encoding='UTF-8'?>"+"\n"); 
				bw.append("<kml xmlns='http://www.opengis.net/kml/2.2' xmlns:gx='http://www.google.com/kml/ext/2.2' xmlns:kml='http://www.opengis.net/kml/2.2' xmlns:atom='http://www.w3.org/2005/Atom'>"+"\n");
				bw.append("<Document>"+"\n");
				
				// The StyleMap msn_ylw-pushpin pairs the normal style sn_ylw-pushpin (scale 1.1)
				// with the highlight style sh_ylw-pushpin (scale 1.3). Every Placemark refers to
				// the map, so these ids must match the styleUrl values.
				String linea = "";
				//Nombre del documento KML
				linea += "<name>" + nombreKML.getText().toString() + ".kml" + "</name>"+"\n";
				//Configuracion del icono
				linea += "<StyleMap id='msn_ylw-pushpin'>"+"\n";
				linea += "<Pair>"+"\n";
					linea += "<key>normal</key>"+"\n";
					linea += "<styleUrl>#sn_ylw-pushpin</styleUrl>"+"\n";
				linea += "</Pair>"+"\n";
				linea += "<Pair>"+"\n";
					linea += "<key>highlight</key>"+"\n";
					linea += "<styleUrl>#sh_ylw-pushpin</styleUrl>"+"\n";
				linea += "</Pair>"+"\n";
				linea += "</StyleMap>"+"\n";
				linea += "<Style id='sh_ylw-pushpin'>"+"\n";
					linea += "<IconStyle>"+"\n";
					linea += "<scale>1.3</scale>"+"\n";
					linea += "<Icon>"+"\n";
						linea += "<href>http://maps.google.com/mapfiles/kml/pushpin/ylw-pushpin.png</href>"+"\n";
					linea += "</Icon>"+"\n";
					linea += "<hotSpot x='20' y='2' xunits='pixels' yunits='pixels'/>"+"\n";
					linea += "</IconStyle>"+"\n";
					linea += "<LineStyle>"+"\n";
					linea += "<color>ff0000aa</color>"+"\n";
					linea += "<width>2</width>"+"\n";
					linea += "</LineStyle>"+"\n";
				linea += "</Style>"+"\n";
				linea += "<Style id='sn_ylw-pushpin'>"+"\n";
					linea += "<IconStyle>"+"\n";
						linea += "<scale>1.1</scale>"+"\n";
						linea += "<Icon>"+"\n";
							linea += "<href>http://maps.google.com/mapfiles/kml/pushpin/ylw-pushpin.png</href>"+"\n";
						linea += "</Icon>"+"\n";
						linea += "<hotSpot x='20' y='2' xunits='pixels' yunits='pixels'/>"+"\n";
						linea += "</IconStyle>"+"\n";
						linea += "<LineStyle>"+"\n";
						linea += "<color>ff0000aa</color>"+"\n";
						linea += "<width>2</width>"+"\n";
						linea += "</LineStyle>"+"\n";
				linea += "</Style>"+"\n";
				bw.append(linea);
				
				//Escribimos todos los emplazamientos, teniendo cuidado para el caso de un emplazamiento individual
				for (int i=0; i<numeroItem.length; i++){
					// Slot 0 runs numeroItem[0]+1 times and every other slot runs numeroItem[i]
					// times, so a slot left at -1 writes nothing. Example: numeroItem={2,-1,3}
					// reads three names from slot 0, none from slot 1 and three from slot 2.
					int lim = numeroItem[i];
					if (i == 0){
						lim = lim+1;
					}
					for (int item=0; item<lim; item++){
						System.out.println("Entra para guardar" + item);
						// Slot 0 names are opened from Ruta.rutaRaiz and other slots from the site
						// folder joined with that slot's directory name; each abrir call reloads
						// the same Emplazamiento before its getters are read.
						if (i==0){
							emp.abrir(Ruta.rutaRaiz, nombreMarcados[i][item]);
						}
						else{
							System.out.println("----->"+Ruta.rutaEmplazamientos+nombresKML[i]);
							emp.abrir(Ruta.rutaEmplazamientos+nombresKML[i], nombreMarcados[i][item]);
						}
						String lin = "<Placemark>"+"\n";
						lin += "<name>" + emp.getNombre() + "</name>"+"\n";
						lin += "<LookAt>"+"\n";
							lin += "<longitude>" + emp.getLongitud() + "</longitude>"+"\n";
							lin += "<latitude>" + emp.getLatitud() + "</latitude>"+"\n";
							lin += "<altitude>" + 0 + "</altitude>"+"\n";				//TODO Pongo altitud 0, habria que ponerla del emplazamiento
							lin += "<heading>2.113259922698156e-011</heading>"+"\n";
							lin += "<tilt>" + 0 + "</tilt>"+"\n";
							lin += "<range>1099.850408077239</range>"+"\n";
							lin += "<gx:altitudeMode>relativeToSeaFloor</gx:altitudeMode>"+"\n";
						lin += "</LookAt>"+"\n";
						lin += "<styleUrl>#msn_ylw-pushpin</styleUrl>"+"\n";
						lin += "<Point>"+"\n";
							// KML expects longitude first, then latitude, then altitude, which is
							// fixed at 0 here.
							lin += "<coordinates>" + emp.getLongitud() + "," + emp.getLatitud() + "," + 0 + "</coordinates>"+"\n";
						lin += "</Point>"+"\n";
						lin += "</Placemark>"+"\n";
						bw.append(lin);
					}
				}
				//Fin del doc
				linea = "</Document>"+"\n";
				linea += "</kml>"+"\n";
				bw.append(linea);
				bw.close();
			}
			else {
				throw new IOException(file.getPath() + " already exists");
			}
			// Reached only after the file is written and closed; the toast names the folder, not
			// the file.
			Toast toast = Toast.makeText(ExportarKML.this, getResources().getString(R.string.KMLok) + " " + rutaKML, Toast.LENGTH_LONG);
	    	toast.show();
	    	finish();
		}
		catch (Exception e) {
			Toast toast = Toast.makeText(ExportarKML.this, getResources().getString(R.string.KMLnoOk), Toast.LENGTH_SHORT);
	    	toast.show();
		}
	}
}

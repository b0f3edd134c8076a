/*
 * Form for creating or editing a site's name, latitude, longitude and antenna height, saved
 * through Emplazamiento.guardar. Launch extras switch it into edit mode and prefill the fields;
 * the old name is kept so the old file can be removed. Rotating the device to ROTATION_90 opens
 * MapaEmplazamiento for a result with request code 1. The point chosen there comes back through
 * onActivityResult into the coordinate fields. ObtenerCoordGPS offers another way to fill them.
 */
package com.re.coverage.free.emplazamiento;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.re.coverage.free.R;
import com.re.coverage.free.general.Numero;
import com.re.coverage.free.general.ObtenerCoordGPS;
import com.re.coverage.free.general.Ruta;

import java.io.File;

public class NuevoEmplazamiento extends Activity {
	private EditText nombre, latitud, longitud, altura;
	private Emplazamiento emplazamiento;
	/**
	 * True only when the launch intent has extras; nombreAnterior then holds the site's previous
	 * name, used to locate its old .xml file.
	 */
	private boolean editar;
	private String nombreAnterior;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.datos_emplazamiento);
		Toast toast = Toast.makeText(this, this.getString(R.string.seleccionarEmplazamientoMapa), Toast.LENGTH_LONG);
		toast.show();
		latitud = (EditText) findViewById(R.id.latitud);
		longitud = (EditText) findViewById(R.id.longitud);
		nombre = (EditText) findViewById(R.id.nombre);
		altura = (EditText) findViewById(R.id.altura);
		Bundle extra = getIntent().getExtras();
		if (extra != null){
			nombre.setText(extra.getString("nombre"));
			nombreAnterior = extra.getString("nombre");
			longitud.setText(extra.getString("longitud"));
			latitud.setText(extra.getString("latitud"));
			altura.setText(extra.getString("alturaAntena"));
			editar = true;
		}
		
	}
	
	public void aceptarEmplazamiento(View V) {
		if (datosCorrectos()) {
			// These parses follow datosCorrectos, which has already checked each value with
			// Numero.esNumero.
			double lat = Double.parseDouble(latitud.getText().toString());
			double lon = Double.parseDouble(longitud.getText().toString());
			String nom = nombre.getText().toString();
			double alt = Double.parseDouble(altura.getText().toString());
			emplazamiento = new Emplazamiento(lat, lon, nom, alt);
			// Kept under its name, the site's old file is deleted before guardar runs, which
			// never overwrites; renamed, the old file is deleted only once the new one is saved.
			File file = new File(Ruta.rutaEmplazamientos + nombreAnterior +".xml");
			if (editar && nom.equals(nombreAnterior)){
				file.delete();
			}
			// A false result from guardar is reported as a repeated site, and the form stays open
			// so the user can change it.
			boolean guardadoOk = emplazamiento.guardar(Ruta.rutaRaiz);
			if (guardadoOk){
				if (editar){
					if (!nom.equals(nombreAnterior))
						file.delete();
					Toast toast = Toast.makeText(this, this.getString(R.string.editadoOk), Toast.LENGTH_SHORT);
					toast.show();
					Intent intent = new Intent();
					intent.setClass(this, BorrarEditarEmplazamiento.class);
					intent.putExtra("accion","editar");
					// After an edit the site list opens again in editar mode and this form
					// finishes; after a create the form just finishes.
					startActivity(intent);
				}
				else{
					Toast toast = Toast.makeText(this, this.getString(R.string.emplazamientoOk), Toast.LENGTH_SHORT);
					toast.show();
				}
				finish();
			}
			else{
				Toast toast = Toast.makeText(this, this.getString(R.string.emplazamientoRepetido), Toast.LENGTH_SHORT);
				toast.show();
			}
	
		}
	}
	/**
	 * Checks run in order and stop at the first failure, showing one toast. Longitude must be
	 * within [-180, 180] inclusive, latitude strictly between -90 and 90, altitude above 0. A
	 * numeric field whose text is not a number gets the same toast as an empty one.
	 */
	private boolean datosCorrectos() {
		boolean correctos = true;
		// Only an empty name is rejected; a name made only of spaces passes this check.
		if (nombre.getText().toString().equals("")) {
			Toast toast = Toast.makeText(this, this.getResources().getString(
					R.string.introducirNombreEmplazamiento), Toast.LENGTH_SHORT);
			toast.show();
			correctos = false;
		} else if (!Numero.esNumero(latitud.getText().toString())
				|| !Numero.esNumero(longitud.getText().toString())) {
			Toast toast = Toast.makeText(this, this.getResources().getString(
					R.string.noCoord), Toast.LENGTH_SHORT);
			toast.show();
			correctos = false;
		} else if (Double.parseDouble(longitud.getText().toString())<-180.00 || Double.parseDouble(longitud.getText().toString())>180.00){
				Toast toast = Toast.makeText(this, this.getResources().getString(
						R.string.longitudFueraRango), Toast.LENGTH_SHORT);
				toast.show();
				correctos = false;
		} else if (Double.parseDouble(latitud.getText().toString()) <= -90.00 || Double.parseDouble(latitud.getText().toString())>=90.00){
			Toast toast = Toast.makeText(this, this.getResources().getString(
					R.string.latitudFueraRango), Toast.LENGTH_SHORT);
			toast.show();
			correctos = false;
		} else if (!Numero.esNumero(altura.getText().toString()) || Double.parseDouble(altura.getText().toString()) <= 0){
			Toast toast = Toast.makeText(this, this.getResources().getString(
					R.string.noAlt), Toast.LENGTH_SHORT);
			toast.show();
			correctos = false;
		}

		return correctos;
	}
	/**
     * Recoge las coordenadas elegidas en el mapa de emplazamiento y las
     * escribe en los campos de latitud y longitud.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // Only request code 1, the map launch from onConfigurationChanged, is handled; a cancelled
        // result leaves the fields unchanged.
        case (1):
           if (resultCode == Activity.RESULT_OK) {
              latitud.setText(data.getStringExtra("latitud"));
              longitud.setText(data.getStringExtra("longitud"));
            }
           break;
        }
    }
    public void obtenerCoordGPS(View v){
    	// Hands the two coordinate fields and this activity to ObtenerCoordGPS and starts its
    	// lookup.
    	ObtenerCoordGPS coord = new ObtenerCoordGPS(latitud, longitud, this);
    	coord.obtenerCoordenadas();
    }
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Obtenemos la orientacion de la pantalla
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		int orientacionDeLaPantalla;
		orientacionDeLaPantalla = display.getOrientation();
		// Only ROTATION_90 opens the map; other rotations, ROTATION_270 included, do nothing here.
		// getOrientation is the older name of Display.getRotation.
		if (orientacionDeLaPantalla == Surface.ROTATION_90) {
			
			Intent intent = new Intent();
			intent.setClass(this, MapaEmplazamiento.class);
			// If either field has text, both are sent as typed, and MapaEmplazamiento marks that
			// point. With both fields empty no extras are added, and the map opens on its default
			// centre.
			if (!latitud.getText().toString().equals("") || !longitud.getText().toString().equals("")){
				intent.putExtra("longitud", longitud.getText().toString());
				intent.putExtra("latitud", latitud.getText().toString());
				
			}
			startActivityForResult(intent, 1);
		}
	}
}

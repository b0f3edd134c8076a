/*
 * Collects the transmitter position, name and antenna height, plus a receiver height, and returns
 * them to the activity that started it. onCreate prefills the fields from the intent extras. The
 * user can also fill them from the saved-site list (request code 2), from the map picker opened by
 * rotating the device (request code 1), or from GPS, and onActivityResult copies each answer back
 * into the fields. aceptarEmplazamiento runs datosCorrectos, copies the values into empl and, if
 * the box is ticked, saves the site before returning. The back key opens Principal instead of
 * going back to the caller.
 */
package com.re.coverage.free.coverage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.re.coverage.free.R;
import com.re.coverage.free.emplazamiento.Emplazamiento;
import com.re.coverage.free.emplazamiento.MapaEmplazamiento;
import com.re.coverage.free.general.Numero;
import com.re.coverage.free.general.ObtenerCoordGPS;
import com.re.coverage.free.general.Principal;
import com.re.coverage.free.general.Ruta;

/**
 * Form for the transmitter site. It returns latitude, longitude, name and height as strings, and
 * the receiver height as the double "alturaRx", whether or not the site is saved.
 */
public class DatosTXCoverage extends Activity {

	private EditText longitud,latitud,altura,nombre,altRx;
	private CheckBox checkBox;
	private TextView texto;
	/**
	 * Built once in onCreate from nombre_emplazamiento and refilled from the fields each time the
	 * user accepts.
	 */
	private Emplazamiento empl;
	private String nombre_emplazamiento;

	  @Override
	    public void onCreate(Bundle savedInstanceState) {	   	 
		
	    	   
	    	
	    		super.onCreate(savedInstanceState);
	    		requestWindowFeature(Window.FEATURE_NO_TITLE);
		        setContentView(R.layout.datos_tx_coverage);
		        
		        
		        Toast toast=Toast.makeText(DatosTXCoverage.this,getString( R.string.seleccionarEmplazamientoMapa), Toast.LENGTH_LONG);
			   	 toast.show();
			   	 
		        latitud=(EditText)findViewById(R.id.latitud);
		        longitud=(EditText)findViewById(R.id.longitud);
		        nombre=(EditText)findViewById(R.id.nombre);
		        altura=(EditText)findViewById(R.id.altura);
		        texto=(TextView)findViewById(R.id.texto);
		        checkBox=(CheckBox)findViewById(R.id.checkBox1);
		        altRx=(EditText)findViewById(R.id.altRx);
		        
		       
		        
		        // Without extras, nombre_emplazamiento stays null, and that null is what the
		        // Emplazamiento below receives.
		        Bundle extra= getIntent().getExtras();
		        if(extra!=null){ 
		        	nombre_emplazamiento=extra.getString("emplazamiento");
		        	texto.setText(nombre_emplazamiento);
		        	nombre.setText(extra.getString("nombre"));
		        	longitud.setText(extra.getString("longitud"));
		        	latitud.setText(extra.getString("latitud"));
		        	altura.setText(extra.getString("alturaAntena"));
		        	
		        }
		        empl=new Emplazamiento(nombre_emplazamiento);  
		        
		        System.out.println("hasdasdfañj");
		    	
	    }

	    
	/*Cuando pulsamos sobre un boton seleccionarSEmplazamientoA aceptar*/	 
	public void aceptarEmplazamiento (View v){
		// The parseDouble calls below rely on datosCorrectos having accepted each field, e.g.
		// altura "12.5" becomes 12.5.
		if(datosCorrectos()){
			String lat=latitud.getText().toString();
			String lon=longitud.getText().toString();
			String alt=altura.getText().toString();
			String nombre=this.nombre.getText().toString();
			
			// Values are copied into empl before the checkbox is read, so empl holds them whether
			// or not the site is saved.
			empl.setLatitud(Double.parseDouble(lat));
			empl.setLongitud(Double.parseDouble(lon));
			empl.setNombre(nombre);
			empl.setAlturaAntena(Double.parseDouble(alt));

			
			// When checked, the site is saved first.
			if(checkBox.isChecked()){
				//hay q comprobar q el nombre no de espacios, sea vacio o este repetido
				if(nombre.equals("")){
					Toast toast=Toast.makeText(DatosTXCoverage.this,getString( R.string.introducirNombreEmplazamiento), Toast.LENGTH_LONG);
					toast.show();
					
				}else{
					// A false return shows the emplazamientoRepetido toast and keeps the form
					// open, so the user can change the name and accept again.
					boolean guardado=empl.guardar(Ruta.rutaRaiz);
					if(guardado){
						Toast toast=Toast.makeText(DatosTXCoverage.this,getString( R.string.emplazamientoOk), Toast.LENGTH_LONG);
						toast.show();
						
						Intent intent=new Intent();
						
						
						intent.putExtra("longitud", lon);
						intent.putExtra("latitud", lat);
						intent.putExtra("nombre", nombre);
						intent.putExtra("altura", alt);
						intent.putExtra("alturaRx", Double.parseDouble(altRx.getText().toString()));
						setResult(RESULT_OK, intent);
						// On this branch the result is set only after a successful save; a failed
						// save returns nothing.
						finish();
						
				 		
					}else{
						Toast toast=Toast.makeText(DatosTXCoverage.this,getString( R.string.emplazamientoRepetido), Toast.LENGTH_LONG);
						toast.show();
					}
				}
			}else{
				Intent intent=new Intent();
				intent.putExtra("longitud", lon);
				intent.putExtra("latitud", lat);
				intent.putExtra("nombre", nombre);
				intent.putExtra("altura", alt);
				
				// Sent as a double, unlike the other values. datosCorrectos checks that this
				// field holds a number.
				intent.putExtra("alturaRx", Double.parseDouble(altRx.getText().toString()));
				
				
				
				setResult(RESULT_OK, intent);
				
				
				finish();
			}
			
		
			
				
		}
		
		 
	}
	
	/**
	 * Checks run in order and stop at the first failure, so only one toast is shown. Longitude
	 * accepts -180 to 180 inclusive, while latitude excludes exactly -90 and 90. A numeric field
	 * whose text is not a number gets the same toast as an empty one.
	 */
	private boolean datosCorrectos(){
		boolean correctos=true;	
		
		// Text is compared as typed, so a name made only of spaces passes this check.
		if(this.nombre.getText().toString().equals("")){
			Toast toast=Toast.makeText(DatosTXCoverage.this,getResources().getString(R.string.introducirNombreEmplazamiento), Toast.LENGTH_SHORT);
	   		toast.show();
	   		correctos=false;
		}else if(!Numero.esNumero(this.latitud.getText().toString()) || !Numero.esNumero(this.longitud.getText().toString())){
			Toast toast=Toast.makeText(DatosTXCoverage.this,getResources().getString(R.string.noCoord), Toast.LENGTH_SHORT);
	   		toast.show();
	   		correctos=false;
		}else if(Double.parseDouble(this.longitud.getText().toString())<-180 || Double.parseDouble(this.longitud.getText().toString())>180){
			Toast toast=Toast.makeText(DatosTXCoverage.this,getResources().getString(R.string.longitudFueraRango), Toast.LENGTH_SHORT);
	   		toast.show();
	   		correctos=false;
		}else if(Double.parseDouble(this.latitud.getText().toString())<=-90 || Double.parseDouble(this.latitud.getText().toString())>=90){
			Toast toast=Toast.makeText(DatosTXCoverage.this,getResources().getString(R.string.latitudFueraRango), Toast.LENGTH_SHORT);
	   		toast.show();
	   		correctos=false;
		}else if(!Numero.esNumero(this.altura.getText().toString()) || Double.parseDouble(this.altura.getText().toString())<0){
			Toast toast=Toast.makeText(DatosTXCoverage.this,getResources().getString(R.string.noAlturaTx), Toast.LENGTH_SHORT);
	   		toast.show();
	   		correctos=false;
		}else if(!Numero.esNumero(this.altRx.getText().toString())){
			Toast toast=Toast.makeText(DatosTXCoverage.this,getResources().getString(R.string.noAltRx), Toast.LENGTH_SHORT);
	   		toast.show();
	   		correctos=false;
		}

		return correctos;
	}
	
	/*Cuando pulsamos sobre un boton seleccionarSEmplazamientoA*/	 
	public void seleccionarEmplazamiento (View v){
		Intent intent=new Intent();
		intent.setClass(DatosTXCoverage.this, SeleccionarEmplazamientoLista.class);
		// Request code 2 routes the answer to the case 2 branch of onActivityResult; the list is
		// sent the empA string under "emplazamiento".
		intent.putExtra("emplazamiento", getString(R.string.empA));
		startActivityForResult(intent, 2);
	}
	
	public void obtenerCoordGPS(View v){
		// Passes the latitude and longitude fields themselves, not their text, together with this
		// activity.
		ObtenerCoordGPS coord=new ObtenerCoordGPS(latitud,longitud, this);
		coord.obtenerCoordenadas();
	}
	

	/**
	 * Turning the device a quarter turn (ROTATION_90, as in NuevoEmplazamiento) opens the map
	 * picker with request code 1. Its result fills in only the coordinates.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// getOrientation reports the display rotation, so it is compared with Surface constants
		// rather than Configuration orientation values.
		Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay(); 
		int orientacionDeLaPantalla = display.getOrientation();
		System.out.println("Entramosssssss");

		if (orientacionDeLaPantalla==Surface.ROTATION_90){		
			Intent intent=new Intent();
			intent.setClass(DatosTXCoverage.this, MapaEmplazamiento.class);
			// Current coordinates go to the picker if either field has text; when both are empty
			// the picker gets no coordinate extras.
			if(!this.latitud.getText().toString().equals("") || !this.longitud.getText().toString().equals("")){
				intent.putExtra("longitud", longitud.getText().toString());
				intent.putExtra("latitud", latitud.getText().toString());
				
			}
	        startActivityForResult(intent,1);
			
	    }
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {  
	    super.onActivityResult(requestCode, resultCode, data);
	  
	    switch(requestCode){ 
	      // Map picker result: only the coordinates are replaced, and name and heights keep what
	      // was typed.
	      case 1:
	    	  if(resultCode==RESULT_OK){ 
		    	  this.latitud.setText(data.getStringExtra("latitud"));
		    	  this.longitud.setText(data.getStringExtra("longitud"));		         
		      }
	    	  
	    	  break;
	      // Saved-site result: the height arrives under "alturaAntena", the key onCreate also
	      // reads, while this activity returns it as "altura".
	      case 2:
	    	  if(resultCode==RESULT_OK){ 
	    		  
	    		  this.latitud.setText(data.getStringExtra("latitud"));
		    	  this.longitud.setText(data.getStringExtra("longitud"));	
		    	  this.nombre.setText(data.getStringExtra("nombre"));	
	    		  this.altura.setText(data.getStringExtra("alturaAntena"));	

		      }
	      break; 
	      }
	}
	
	@Override
	public void onBackPressed() {
		// No setResult here, so a caller waiting on this activity gets RESULT_CANCELED while
		// Principal opens in its place.
		Intent intent=new Intent();
  		intent.setClass(DatosTXCoverage.this, Principal.class);			
  		startActivity(intent);
  		finish();   
	}
	
}

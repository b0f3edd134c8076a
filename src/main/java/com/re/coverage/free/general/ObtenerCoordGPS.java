/*
 * Fills two text fields with the device's latitude and longitude from a single GPS fix.
 * obtenerCoordenadas opens a cancelable progress dialog and registers this object for GPS updates,
 * and the first non-null location in onLocationChanged unregisters it, closes the dialog and
 * writes both fields. When GPS is off it shows a toast and closes the dialog without registering.
 * pd and mLocationManager are set only in obtenerCoordenadas, so the callbacks depend on it having
 * run first.
 */
package com.re.coverage.free.general;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.re.coverage.free.R;

public class ObtenerCoordGPS implements LocationListener{

	LocationManager mLocationManager;
	Location currentLocation = null;
	Location mLocation;
	TextView outlat;
	TextView outlong;
	EditText latitud;
	EditText longitud;
	Context context;
	 private ProgressDialog pd;  
	
	
	public ObtenerCoordGPS(EditText latitud, EditText longitud, Context context){
		this.latitud = latitud;
		this.longitud = longitud;
		this.context = context;
	 }
	
	 
	 public void obtenerCoordenadas(){
			
		 // The final true makes the dialog cancelable, which the cancel listener below needs to
		 // stop the updates.
		 pd = ProgressDialog.show(context, context.getResources().getString(R.string.buscando), context.getResources().getString(R.string.buscandoSenalGPS), true, true);
		 pd.show();
		 		 		
	     mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	     
	     // Minimum time and distance of 0 ask for every update. The first fix ends them in
	     // onLocationChanged.
	     // Cancelling the wait stops the updates too.
	     pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    	 public void onCancel(DialogInterface dialog) {
	    		 mLocationManager.removeUpdates(ObtenerCoordGPS.this);
	    	 }
	     });
	     // Only the GPS provider is checked; no other provider is tried when it is off.
	     if(mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
	    	 mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
	     else
	     {
	    	 Toast.makeText(context, context.getResources().getString(R.string.gpsDesactivado),Toast.LENGTH_LONG).show();
	    	 pd.dismiss();
	     }
	     
	    
	 }
	
		
	@Override
	public void onLocationChanged(Location location) {
		if(location != null){
			mLocationManager.removeUpdates(this);
			pd.dismiss();
			// Coordinates are written in decimal degrees as Java prints a double, e.g. "40.4168".
			latitud.setText(String.valueOf(location.getLatitude()));
			longitud.setText(String.valueOf(location.getLongitude()));
		}
	}

	
	/**
	 * Provider changes are ignored, so the dialog stays up until a fix arrives or the user
	 * cancels.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		
	}

	
	@Override
	public void onProviderEnabled(String provider) {
	
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}


	

}

/*
 * Lets the user pick a site location on a satellite map and sends it back to the activity that
 * launched this one. onCreate centres the map on a fixed default point. When latitude and
 * longitude extras arrive as decimal strings, it places the single marker there instead. A press
 * held over two seconds without horizontal drift moves the marker to the touched pixel. A
 * configuration change ends the activity and returns the marked point, if there is one, as
 * decimal-degree string extras in the result intent.
 */
package com.re.coverage.free.emplazamiento;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.re.coverage.free.R;

import java.util.List;

public class MapaEmplazamiento extends MapActivity {
	private MapView mapView;
	private MyItemizedOverlayEmplazamientos itemizedoverlay;
	/**
	 * Set when the launch intent has extras; onCreate then parses the latitud and longitud strings
	 * those extras carry.
	 */
	private boolean mostrarEmplazamiento = false;
	/**
	 * gpoint holds the last marked point and this flag says whether one exists;
	 * onConfigurationChanged reads gpoint only when the flag is true.
	 */
	private boolean emplazamientoSeleccionado = false;
	private String longitud;
	private String latitud;
	private GeoPoint gpoint;
	/**
	 * Time and x position of the last ACTION_DOWN, used on ACTION_UP to detect a long, steady
	 * press.
	 */
	private long eventTime;
	private double XAnterior;

	@Override

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mapview);
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		MapController mc = mapView.getController();
		String coordinates[] = { "37.598859", "-0.985146" };
		double latitude = Double.parseDouble(coordinates[0]);
		double longitude = Double.parseDouble(coordinates[1]);
		// GeoPoint takes integer microdegrees: 37.598859 becomes 37598859 and -0.985146 becomes
		// -985146, with the cast truncating toward zero.
		GeoPoint p = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
		mapView.setClickable(true);
		mc.animateTo(p);
		mc.setZoom(14);
		mapView.setSatellite(true);
		mapView.setStreetView(true);
		Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.mapaEmplazamiento), Toast.LENGTH_LONG);
		toast.show();
		Bundle extra = getIntent().getExtras();
		if (extra != null){
			longitud = extra.getString("longitud");
			latitud =extra.getString("latitud");
			mostrarEmplazamiento = true;
		}
		// obtenemos el drawable
		Drawable drawable = this.getResources().getDrawable(R.drawable.emp);
		// creamos el primer overlay con nuestro drawable
		itemizedoverlay = new MyItemizedOverlayEmplazamientos(drawable, this);

		if (mostrarEmplazamiento) {
			List<Overlay> mapOverlays = mapView.getOverlays();
			// Same microdegree conversion as the default point; the marked point then replaces the
			// default centre at the closer zoom of 18.
			int lati = (int) ((Double.parseDouble(latitud)) * 1000000.0);
			int lon =(int)( (Double.parseDouble(longitud)) * 1000000.0);
			GeoPoint point = new GeoPoint(lati, lon);
			// generamos otro punto
			OverlayItem overlayitem = new OverlayItem(point, "Emplazamiento", "Emplazamiento");
			itemizedoverlay.addOverlay(overlayitem);
			mapOverlays.add(itemizedoverlay);
			mc.animateTo(point);
			mc.setZoom(18);
			emplazamientoSeleccionado = true;
			gpoint = point;
		
		}
		// The layout's bottom action bar is hidden on this screen.
		RelativeLayout menuInferior = (RelativeLayout)findViewById(R.id.accionMapa);
		menuInferior.setVisibility(View.GONE);

	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			eventTime = event.getEventTime();
			XAnterior = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// Example: down at x=100, up 2500 ms later at x=105; 2500 > 2000 and 105 lies in [93,
			// 107], so the marker is placed. Only the x coordinate is compared.
			long tiempo = event.getEventTime() - eventTime; 
			final int rangoPulsacion = 7;
			//Comprobamos que pulso mas de 2 segundos sin desplazarse.
			if(tiempo > 2000 && event.getX() >= XAnterior - rangoPulsacion && event.getX() <= XAnterior + rangoPulsacion)
			{
				vibrar(100);
				// Obtenemos el Projection de nuestro mapa
				Projection proj = mapView.getProjection();
				// The pixel is converted through the current projection, so the point depends on
				// the map's pan and zoom at release; addOverlay replaces the overlay's one item,
				// moving the marker rather than adding a second.
				gpoint = proj.fromPixels((int) event.getX(), (int) event.getY());
				GeoPoint point = proj.fromPixels((int) event.getX(), (int) event.getY());
				// generamos otro punto
				OverlayItem overlayitem = new OverlayItem(point, "Emplazamiento", "Emplazamiento");
				itemizedoverlay.addOverlay(overlayitem);
				List<Overlay> mapOverlays = mapView.getOverlays();
				mapOverlays.add(itemizedoverlay);
				emplazamientoSeleccionado = true;
			}
			else
				eventTime = 0l;
				
			break;
		case MotionEvent.ACTION_MOVE:
		}
		// The event is passed on in every case, so panning and the zoom controls keep working,
		// even after a marker is placed.
		return super.dispatchTouchEvent(event);
	}

	private void vibrar (long milliseconds) { 
		Vibrator v = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE); 
		v.vibrate(milliseconds); 
		}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The result goes to whichever activity started this one for a result; NuevoEmplazamiento
		// does so with request code 1.
		Intent intent = new Intent();
		intent.setClass(this, NuevoEmplazamiento.class);
		if (emplazamientoSeleccionado) {
			int lat = gpoint.getLatitudeE6();
			int lon = gpoint.getLongitudeE6();
			System.out.println(lon + "," + lat);
			// Microdegrees are turned back into decimal strings, so 37598859 becomes "37.598859".
			// With no selected point the intent has no coordinates, but the result is still
			// RESULT_OK.
			String latitud = Double.toString(lat / 1000000.0);
			String longitud = Double.toString(lon / 1000000.0);
			intent.putExtra("latitud", latitud);
			intent.putExtra("longitud", longitud);
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	
}

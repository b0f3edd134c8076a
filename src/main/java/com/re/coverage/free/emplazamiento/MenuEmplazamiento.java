/*
 * Menu screen for site management whose handlers each open another activity: a new site, editing
 * through BorrarEditarEmplazamiento in editar mode, KML import and KML export.
 */
package com.re.coverage.free.emplazamiento;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.re.coverage.free.R;
import com.re.coverage.free.exportarKML.ExportarKML;

public class MenuEmplazamiento extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_emplazamiento);
	}

	/**
	 * Each handler takes the clicked View, the signature a layout onClick attribute needs, and
	 * starts its target without waiting for a result.
	 */
	public void nuevoEmplazamiento(View v){
		Intent intent = new Intent();
		intent.setClass(this, NuevoEmplazamiento.class);
		startActivity(intent);
	}
	public void editarEmplazamiento(View v){
		Intent intent = new Intent();
		intent.setClass(this, BorrarEditarEmplazamiento.class);
		intent.putExtra("accion","editar");
		startActivity(intent);
	}
	public void importarKML(View v){
		// setClass makes the intent explicit, so ImportarKML is started even though the
		// GET_CONTENT action is set.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setClass(this, ImportarKML.class);
		startActivity(intent);
	}
	public void exportarKML(View v){
		Intent intent = new Intent();
		intent.setClass(this, ExportarKML.class);
		startActivity(intent);
	}
}

/*
 * Second step in creating a link budget: collects three receive-side numbers and forwards them,
 * with the "pire" value received from DatosTX, to MostrarLinkBudgetNuevo. Values are parsed only
 * after datosCorrectos has checked each field. The screen finishes after starting the next one, so
 * it is removed from the back stack.
 */
package com.re.coverage.free.linkbudget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.re.coverage.free.R;
import com.re.coverage.free.general.Numero;

public class DatosRX extends Activity {
	
	private EditText grx;
	private EditText lrx;
	private EditText s;
	
	private double pire;
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.datos_rx_linkbudget);
        
        grx = (EditText) findViewById(R.id.grx);
        lrx = (EditText) findViewById(R.id.lrx);
        s = (EditText) findViewById(R.id.s);
        
		Bundle extra = this.getIntent().getExtras();
		if (extra != null) {
			// Falls back to 0 when the extra is missing; with no extras at all the field keeps its
			// default of 0 as well.
			pire = extra.getDouble("pire", 0);
		}
        
    }
    
    public void aceptar(View v) {
    	if (datosCorrectos()) {
    		// Parsing happens only after datosCorrectos passed, so these fields already hold
    		// numbers.
    		double grxD = Double.parseDouble(grx.getText().toString());
    		double lrxD = Double.parseDouble(lrx.getText().toString());
    		double sD = Double.parseDouble(s.getText().toString());
			
			Intent intent = new Intent();
			intent.setClass(this, MostrarLinkBudgetNuevo.class);
			intent.putExtra("pire", pire);
			intent.putExtra("grx", grxD);
			intent.putExtra("lrx", lrxD);
			intent.putExtra("s", sD);
			startActivity(intent);
			finish();		
    	}
    }
    
    /**
     * Fields are checked in screen order, and only the first one that is empty or holds no number
     * is reported.
     */
    private boolean datosCorrectos() {
    	boolean datosCorrectos =false;
    	
    	if (!Numero.esNumero(grx.getText().toString())) {
    		showToast(getResources().getString(R.string.grxVacio));
    	} else if (!Numero.esNumero(lrx.getText().toString())) {
    		showToast(getResources().getString(R.string.lrxVacio));
    	} else if (!Numero.esNumero(s.getText().toString())) {
    		showToast(getResources().getString(R.string.sVacio));
    	} else {
    		datosCorrectos = true;
    	}
    	return datosCorrectos;
    }
    
    private void showToast(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.show();   	
    }        

}

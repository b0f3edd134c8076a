/*
 * First step in creating a link budget, chosen by two radio buttons that this class keeps mutually
 * exclusive by hand. In one mode the user enters a transmit power, loss and gain; in the other the
 * user types the PIRE directly. setPireEnable makes only the fields of the chosen mode editable.
 * aceptar validates those fields, reduces them to a single PIRE value and passes it as the "pire"
 * extra to DatosRX, then finishes this screen.
 */
package com.re.coverage.free.linkbudget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.re.coverage.free.R;
import com.re.coverage.free.general.Numero;

public class DatosTX extends Activity {
	
	private EditText pt;
	private EditText lt;
	private EditText gt;
	private EditText pire;
	
	private RadioButton radioPt;
	private RadioButton radioPire;
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.datos_tx_linkbudget);
        
       	pire = (EditText) findViewById(R.id.pire);    		
        pt = (EditText) findViewById(R.id.pt);
        lt = (EditText) findViewById(R.id.lt);
        gt = (EditText) findViewById(R.id.gt);
        
        radioPt = (RadioButton) findViewById(R.id.radioPt);
        radioPire = (RadioButton) findViewById(R.id.radioPire);
        // Only the three component fields are editable at start; this does not check either radio,
        // and while neither is checked datosCorrectos returns false.
        setPireEnable(false);
        
        radioPt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			  	// Both radios are set explicitly on each click, so exactly one of them is checked
			  	// after any click.
			  	radioPt.setChecked(true);
			  	radioPire.setChecked(false);
			  	setPireEnable(false);
			}
        });
        
        radioPire.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			  	radioPt.setChecked(false);
			  	radioPire.setChecked(true);
			  	setPireEnable(true);
			}
        });
        
    }
    
    /**
     * enable=true unlocks only the PIRE field and locks the three component fields; false does the
     * opposite.
     */
    private void setPireEnable(boolean enable) {
		cambiarEditText(pire, enable);
		cambiarEditText(pt, !enable);
		cambiarEditText(lt, !enable);
		cambiarEditText(gt, !enable);
    }
    
    private void cambiarEditText(EditText et, boolean editable) {
    	et.setClickable(editable);
    	et.setLongClickable(editable);
    	et.setCursorVisible(editable);
    	et.setEnabled(editable);   	
    }
    
    public void aceptar(View v) {
    	if (datosCorrectos()) {
    		double pireD= getPire();
    		
			Intent intent = new Intent();
			intent.setClass(this, DatosRX.class);
			intent.putExtra("pire", pireD);
			startActivity(intent);
			finish();
    	}
    }
    
    /**
     * Returns 0 when neither radio is checked, but aceptar calls this only after datosCorrectos
     * passed, so one of them is.
     */
    private double getPire() {
    	double pireD = 0;
    	if (radioPt.isChecked()) {
        	double ptD = Double.parseDouble(pt.getText().toString());
    		double ltD = Double.parseDouble(lt.getText().toString());
    		double gtD = Double.parseDouble(gt.getText().toString());
    		// Transmit power minus loss plus gain, e.g. pt 30, lt 2 and gt 15 give 43.
    		pireD = ptD - ltD + gtD; 
	    } else if (radioPire.isChecked()) {
	    	pireD = Double.parseDouble(pire.getText().toString());
	    }
    	
    	return pireD;
    }
    
    /**
     * Only the fields of the selected mode are checked, each for a number. With neither radio
     * checked this returns false, so aceptar does nothing.
     */
    private boolean datosCorrectos() {
    	boolean datosCorrectos = false;
    	
    	if (radioPt.isChecked()) {
    		if (!Numero.esNumero(pt.getText().toString())) {
        		showToast(getResources().getString(R.string.ptVacio));
        	} else if (!Numero.esNumero(lt.getText().toString())) {
        		showToast(getResources().getString(R.string.ltVacio));
        	} else if (!Numero.esNumero(gt.getText().toString())) {
        		showToast(getResources().getString(R.string.gtVacio));
    		} else {
    			datosCorrectos = true;
    		}
    	} else if (radioPire.isChecked()) {
    		if (!Numero.esNumero(pire.getText().toString())) {
        		showToast(getResources().getString(R.string.pireVacio));
    		} else {
    			datosCorrectos = true;
    		}
    	}
    	
    	return datosCorrectos;
    }
    
    private void showToast(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.show();   	
    }       

}

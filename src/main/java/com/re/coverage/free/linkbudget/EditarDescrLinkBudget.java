/*
 * Shows a description passed in the "descripcion" extra and returns a description to the caller as
 * the result. The "editar" extra decides whether the accept button works. aceptar returns the text
 * currently in the field, while cancelar returns the description as it arrived. Both use
 * RESULT_OK, so the caller can tell them apart only by the text.
 */
package com.re.coverage.free.linkbudget;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.re.coverage.free.R;

public class EditarDescrLinkBudget extends Activity {
	
	private String descripcion;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.editar_descripcion_linkbudget);
        

		Bundle extra = this.getIntent().getExtras();
        if (extra != null) {
            descripcion = extra.getString("descripcion");
            
            TextView desc = (TextView) findViewById(R.id.desc);
            desc.setText(descripcion);

    		Button aceptar = (Button) findViewById(R.id.button1);
    		// A missing "editar" extra reads as false, which leaves the accept button disabled.
    		boolean editar = extra.getBoolean("editar");
    		aceptar.setEnabled(editar);
    		aceptar.setClickable(editar);

            desc.setClickable(editar);
        }
       
    }

    
    public void aceptar(View v) {
    	TextView desc = (TextView) findViewById(R.id.desc);
    	descripcion = desc.getText().toString();
		Intent intent = new Intent();
		intent.setClass(this, MostrarLinkBudgetNuevo.class);
		intent.putExtra("descripcion", descripcion);
		setResult(RESULT_OK, intent);
		finish();
    }

    public void cancelar(View v) {
    	Intent intent = new Intent();
    	intent.setClass(this, MostrarLinkBudgetNuevo.class);
		// Returns the value read in onCreate, which discards any edits; that value is null when no
		// extras arrived.
		intent.putExtra("descripcion", descripcion);
		setResult(RESULT_OK, intent);
		finish();
    }

    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
}

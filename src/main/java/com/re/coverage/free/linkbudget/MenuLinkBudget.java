/*
 * Entry menu for link budgets: crear starts a new one at DatosTX, and abrir lists saved ones in
 * ListaLinkBudget. Neither call finishes the menu, so it stays beneath the screens it opens.
 */
package com.re.coverage.free.linkbudget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.re.coverage.free.R;

public class MenuLinkBudget extends Activity {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu_linkbudget);        
    }
   
    public void crear(View v) {
    	Intent intent = new Intent();
    	intent.setClass(this, DatosTX.class);
		startActivity(intent);    		  	
    }
    
    public void abrir(View v) {
    	Intent intent = new Intent();
    	intent.setClass(this, ListaLinkBudget.class);
		startActivity(intent);    		  	    	
    }
}

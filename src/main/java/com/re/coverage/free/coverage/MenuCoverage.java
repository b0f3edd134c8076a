/*
 * Shows the coverage menu without a title bar. The crear handler opens NuevoCoverage to build a
 * new coverage, and abrir opens ListCoverages to browse saved ones; each takes the clicked View as
 * layout onClick handlers require.
 */
package com.re.coverage.free.coverage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.re.coverage.free.R;

/**
 * Menú
 * 
 */
public class MenuCoverage extends Activity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_coverage);
	}

	public void crear(View v)
	{
		Intent intent = new Intent();
		intent.setClass(this, NuevoCoverage.class);
		startActivity(intent);
	}
	
	public void abrir(View v)
	{
		Intent intent = new Intent();
		intent.setClass(this, ListCoverages.class);
		startActivity(intent);
	}
}

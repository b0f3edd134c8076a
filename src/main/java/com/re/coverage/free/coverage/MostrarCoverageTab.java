/*
 * Hosts two tabs for one coverage: the map tab runs MostrarCobertura with the creation extras
 * copied from this activity's intent, and the link budget tab runs LinkBudgetCoverage with the
 * link budget name. The map tab is added first, so it is the one shown on entry. Both tabs read
 * getIntent().getExtras(), so this activity must be started with extras.
 */
package com.re.coverage.free.coverage;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import com.re.coverage.free.R;

public class MostrarCoverageTab extends TabActivity 
{
	/**
	 * Holds the linkBudget extra, which NuevoCoverage sets to the name plus "-linkbudget.xml".
	 */
	private String nombreLinkBudget;

	private TabHost mTabHost;
	private Resources mResources;
	/**
	 * TAG_CREATE identifies the link budget tab, and TAG_SCHEDULED identifies the coverage map
	 * tab.
	 */
	private static final String TAG_CREATE = "Create";
	private static final String TAG_SCHEDULED = "Scheduled";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_cov);
		mTabHost = getTabHost();
		mResources = getResources();
		//Link budget del coverage
		nombreLinkBudget=getIntent().getExtras().getString("linkBudget");
		
		
		// Order matters: the first tab added becomes the current tab.
		añadirTab1();
		añadirTab2();
		
	}
	private void añadirTab1()
	{
		Bundle bundle = getIntent().getExtras();
		Intent intentCoverage = new Intent();
		// Reuses an existing MostrarCobertura instance from the back stack instead of creating
		// another one.
		intentCoverage.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Each extra is copied one by one, so a key added by the caller but not listed here never
		// reaches MostrarCobertura.
		intentCoverage.putExtra("latitudTx", bundle.getDouble("latitudTx"));
		intentCoverage.putExtra("longitudTx", bundle.getDouble("longitudTx"));
		intentCoverage.putExtra("nombreTx", bundle.getString("nombreTx"));
		intentCoverage.putExtra("alturaTx", bundle.getDouble("alturaTx"));
		intentCoverage.putExtra("alturaRx", bundle.getDouble("alturaRx"));
		intentCoverage.putExtra("radio", bundle.getDouble("radio"));
		intentCoverage.putExtra("nombreMapa", bundle.getString("nombreMapa"));
		intentCoverage.putExtra("frecuencia", bundle.getDouble("frecuencia"));
		intentCoverage.putExtra("factorK", bundle.getDouble("factorK"));
		intentCoverage.putExtra("metodoCalculo", bundle.getString("metodoCalculo"));
		intentCoverage.putExtra("linkBudget", bundle.getString("linkBudget"));
		//Asignamos la clase que queremos que se muestre en la pestaña
		intentCoverage.setClass(this, MostrarCobertura.class);

		// Añadimos la nueva pestaña 
		TabHost.TabSpec spec = mTabHost.newTabSpec(TAG_SCHEDULED);
		// Asignamos el nombre que tendra que con la texto de la etiqueta en el layout.
		spec.setIndicator(mResources.getString(R.string.coverage));
		// Asignamos la actividad a la pestaña
		spec.setContent(intentCoverage);
		// Adding the tab starts MostrarCobertura as an embedded activity using intentCoverage.
		mTabHost.addTab(spec);
	}
	
	private void añadirTab2()
	{
		Intent intentLinkBudget = new Intent();
		intentLinkBudget.setClass(this, LinkBudgetCoverage.class);
		// The link budget tab receives the name under the key "nombreLink", not "linkBudget".
		intentLinkBudget.putExtra("nombreLink", nombreLinkBudget);

		//pestaña Link Budget
		TabHost.TabSpec spec = mTabHost.newTabSpec(TAG_CREATE);
		spec.setIndicator(mResources.getString(R.string.linkbudget));
		spec.setContent(intentLinkBudget);
		mTabHost.addTab(spec);
	}


	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}
}

package com.re.coverage.free.general;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.re.coverage.free.R;
import com.re.coverage.free.coverage.MenuCoverage;
import com.re.coverage.free.emplazamiento.MenuEmplazamiento;
import com.re.coverage.free.linkbudget.MenuLinkBudget;
import com.re.coverage.free.sincronizarDropbox.SincronizarDropbox;

public class Principal extends TabActivity {
	private TabHost mTabHost;
	// Placeholder salt
	private static final byte[] SALT = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };
	
	private static final String BASE64_PUBLIC_KEY ="YOUR_BASE64_PUBLIC_KEY";	
	private static final String PREF_STICKY_TAB = "stickyTab";
	private static final String TAG_SCHEDULED = "Scheduled";
	private static final String TAG_CREATE = "Create";

	private Resources mResources;
	private LicenseCheckerCallback mLicenseCheckerCallback;
	private LicenseChecker mChecker;
	private String android_id;
	/**
	 * Math.random() is uniform over [0, 1), so about 15 resumes in 100 reach the rating helper.
	 */
	private static double probMensaje = 0.15;

	
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE); 
        
        setContentView(R.layout.tab_principal);
                
        mTabHost = getTabHost();
        mResources = getResources();
        
        // The order of these calls fixes the tab indexes 0, 1 and 2 that the saved preference
        // refers to.
        añadirTab1();
        añadirTab2();    
        añadirTab3();
        // Opens on the tab that onPause remembered.
        mTabHost.setCurrentTab(PreferenceManager.getDefaultSharedPreferences(this).getInt(PREF_STICKY_TAB, 0));
        
        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
		mLicenseCheckerCallback = new MyLicenseCheckerCallback(this);
		mChecker = new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(SALT, getPackageName(), android_id)),
				BASE64_PUBLIC_KEY);
        
    }
    
    @Override
    protected void onPause() {
        super.onPause();

        // Remember the selected tab
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor ed = prefs.edit();
        int curTab = mTabHost.getCurrentTab();
        ed.putInt(PREF_STICKY_TAB, curTab);
        // commit writes synchronously, so the index is stored before the activity can be stopped.
        ed.commit();
    }

    
    @Override
	protected void onResume() {
		super.onResume();
		
		if(Math.random()<=probMensaje)
			AppRater.app_launched(this);
	}

	private void añadirTab1() {
		// Every tab will have its own Intent
        Intent emplazamientoIntent = new Intent(this, MenuEmplazamiento.class);
        
        // Initialize a TabSpec for each tab and add it to the TabHost
        TabHost.TabSpec spec = mTabHost.newTabSpec(TAG_SCHEDULED);
        spec.setIndicator(mResources.getString(R.string.emplazamientos), mResources.getDrawable(R.drawable.emp));
        spec.setContent(emplazamientoIntent);
        
        mTabHost.addTab(spec);
	}
	
	private void añadirTab2(){
		// Every tab will have its own Intent
        Intent profileIntent = new Intent(this, MenuCoverage.class);
        
        // Initialize a TabSpec for each tab and add it to the TabHost
        TabHost.TabSpec spec = mTabHost.newTabSpec(TAG_CREATE);
        // Unlike the first tab, this indicator has only a label and no icon.
        spec.setIndicator(mResources.getString(R.string.coverage));
        spec.setContent(profileIntent);
        mTabHost.addTab(spec);
	}
	
	private void añadirTab3(){
		// Every tab will have its own Intent
        Intent profileIntent = new Intent(this, MenuLinkBudget.class);
        
        // Initialize a TabSpec for each tab and add it to the TabHost
        TabHost.TabSpec spec = mTabHost.newTabSpec(TAG_CREATE);
        spec.setIndicator(mResources.getString(R.string.linkbudget));
        spec.setContent(profileIntent);
        mTabHost.addTab(spec);
	}
	
	/**
	 * Opens the synchronisation screen as a separate activity on top of the tabs.
	 */
	public void sincrDropbox(View v){
		Intent intent = new Intent();
		intent.setClass(this, SincronizarDropbox.class);
		startActivity(intent);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Sends a plain-text message with a store link built from this package's name through the
	 * system chooser.
	 */
	public void compartir(View v){
		System.out.println("Entra");
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, "Download RF Terrain Visibility " 
				+ "https://play.google.com/store/apps/details?id="+getPackageName());
		startActivity(Intent.createChooser(intent, "Share"));
	}
	
	/**
	 * allow and applicationError only return; dontAllow is the one outcome that changes the
	 * screen.
	 */
	public class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        Context context;
        
        public MyLicenseCheckerCallback(Context context){
        	this.context = context;
        }
        
        public void allow(int policyReason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
        }

        public void dontAllow(int policyReason) {
            // Should not allow access: show a dialog that takes the user to Market.
        	crearDialog();
        }

        public void applicationError(int errorCode) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
        }
        
        /**
         * The dialog cannot be dismissed with back, so the user must press the button, which opens
         * this package's store page and finishes Principal.
         */
        private void crearDialog(){
        	AlertDialog dialog = new AlertDialog.Builder(context).create();
     		dialog.setMessage(context.getResources().getString(R.string.noLicense));
     		dialog.setButton(context.getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {      
     	        public void onClick(DialogInterface dialog, int id) {      
     	        	dialog.cancel();
     	        	Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+getPackageName()));
     	        	startActivity(marketIntent);
     				finish();
     	        }
     		});
     		dialog.setCancelable(false);
     		dialog.show();
        }
    }
}

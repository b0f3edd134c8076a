/*
 * Runs a step-by-step wizard to create a coverage map. The wizard starts by requesting transmitter
 * data from DatosTXCoverage. On success, it stores that data in the shared field intent and builds
 * the map-data form. The form lets the user assign a link budget through AsignarLinkBudget and is
 * checked by datosCorrectos. After checking, the radius is tested against the free-version limit,
 * the link budget file is copied into the new coverage folder, and the remaining extras go into
 * the same intent. That intent is sent to GenerarImagenCobertura, and when that returns OK it is
 * redirected to MostrarCoverageTab and the wizard finishes.
 */
package com.re.coverage.free.coverage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.re.coverage.free.R;
import com.re.coverage.free.general.Numero;
import com.re.coverage.free.general.Ruta;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class NuevoCoverage extends Activity
{

	private EditText nombreCoverage;
	private EditText frecuencia;
	private EditText radio;
	private EditText factorK;
	private Spinner unidadesFrecuencia;
	private Spinner metodosCalculo;
	private TextView linkAsign;
	/**
	 * Becomes true only after AsignarLinkBudget returns OK, and datosCorrectos refuses the form
	 * until then.
	 */
	private boolean linkBudgetAsignado=false;
	

	/**
	 * Collects extras across every step, then is reused for both GenerarImagenCobertura and
	 * MostrarCoverageTab, so each step adds to the same bundle.
	 */
	private Intent intent;
	/**
	 * Request codes that onActivityResult uses to tell the callbacks apart; DATOS_MAPA is not
	 * passed to any call here.
	 */
	final int DATOS_TRANSMISOR = 1;
	final int ASIGNAR_LINKBUDGET = 4;
	final int DATOS_MAPA = 3;
	final int GENERAR_IMAGEN=2;
	private String nombreLinkBudgetAsignado;

	/**
	 * Only one calculation method is offered, so the spinner always reports this value.
	 */
	final String[] metodosCalculoS= {"UITR-526"};
	
	public void onCreate (Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState); 
	    
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    intent= new Intent();
	    intent.setClass(this, MostrarCoverageTab.class);
	    
	    Intent i = new Intent();
		i.setClass(this, DatosTXCoverage.class);
		// No content view is set yet; the form only appears once transmitter data comes back OK.
		startActivityForResult(i, DATOS_TRANSMISOR);
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
        // Check which request we're responding to
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode)
        {
        
        case DATOS_TRANSMISOR:
	        // If the result is not OK, the form is never built and the activity stays without
	        // content.
	        if (resultCode == RESULT_OK) 
	        {
				String nombreTx = data.getStringExtra("nombre");
				// Latitude, longitude and height come back as strings, and parseDouble throws if
				// any is not numeric; alturaRx and radio come back as doubles.
				double latitudTx =  Double.parseDouble(data.getStringExtra("latitud"));
				double longitudTx = Double.parseDouble(data.getStringExtra("longitud"));
				double alturaTx = Double.parseDouble(data.getStringExtra("altura"));
				double alturaRx = data.getExtras().getDouble("alturaRx");
				double radio = data.getExtras().getDouble("radio");

				intent.putExtra("latitudTx", latitudTx);
				intent.putExtra("longitudTx", longitudTx);
				intent.putExtra("nombreTx", nombreTx);
				intent.putExtra("alturaTx", alturaTx);
				intent.putExtra("alturaRx", alturaRx);
				// This radius is overwritten by the one typed in the form in aceptarDatosMapa.
				intent.putExtra("radio", radio);
				
				recogerDatosMapa();
	        }
		break;
		
		case GENERAR_IMAGEN:
            if (resultCode == RESULT_OK) 
    	    { 
	    	    // generarImagen pointed the shared intent at GenerarImagenCobertura, so its class
	    	    // must be switched back before the tab screen starts.
	    	    intent.setClass(this, MostrarCoverageTab.class);
	    	    startActivity(intent);
	    	    // Finishing the activity removes the wizard from the back stack, so Back from the
	    	    // map does not reopen the form.
	    	    finish();
            }
       	break;
       	
		case ASIGNAR_LINKBUDGET:
	        if (resultCode == RESULT_OK) 
	        {
	           	nombreLinkBudgetAsignado=data.getStringExtra("nombreLink");
	           	linkBudgetAsignado=true;
	           	System.out.println(nombreLinkBudgetAsignado);
	       	    // linkAsign exists only after recogerDatosMapa has run, and the assign button is
	       	    // part of that form.
	       	    linkAsign.setText(nombreLinkBudgetAsignado);
	        }
		break;
	    }
	}    
	
	//Datos Mapa
	private void recogerDatosMapa ()
	{
		setContentView(R.layout.datos_coverage);
		
	    nombreCoverage = (EditText) findViewById(R.id.nombre);
	    frecuencia = (EditText) findViewById(R.id.frecuencia);
	    radio = (EditText) findViewById(R.id.radio);
	    factorK = (EditText) findViewById(R.id.campoFactorK);
	    // Default for factorK.
	    factorK.setText("1.33");
	    
		unidadesFrecuencia = (Spinner) findViewById(R.id.unidadesFrecuencia);
		String[] frecuencias = {"Hz","kHz","MHz","GHz"}; 
		ArrayAdapter <String> adaptador = new ArrayAdapter<String>(this,
				  android.R.layout.simple_spinner_dropdown_item, frecuencias); 
		unidadesFrecuencia.setAdapter(adaptador); 
		// Index 2 preselects "MHz" in the units list.
		unidadesFrecuencia.setSelection(2);
		
    	metodosCalculo = (Spinner) findViewById(R.id.metodoCalculo);
	    ArrayAdapter <String> adaptador2 = new ArrayAdapter<String>(this,
			  android.R.layout.simple_spinner_dropdown_item, metodosCalculoS); 
	    metodosCalculo.setAdapter(adaptador2); 
	    metodosCalculo.setSelection(0);
	    
	    linkAsign = (TextView) findViewById(R.id.linkAssign);
	}

	/**
	 * Free-version radius limit, in the km units that the overlay prints.
	 */
	private int maxRadioFree=5;
	public void aceptarDatosMapa(View v)
	{
		if(datosCorrectos())
		{
			double radioD = Double.parseDouble(radio.getText().toString());
			// For example, a radius of 7 opens the upgrade dialog and creates nothing, while 5
			// passes because the test is strictly greater than.
			if(radioD>maxRadioFree)
			{
				crearDialogVersionFree();
			}
			else
			{
				// The source is Ruta.rutaLinkBudget + name + "-linkbudget.xml". It is copied into
				// Ruta.rutaCoverage + coverage name, and that folder is created if missing.
				copiarLinkBudget(Ruta.rutaLinkBudget+nombreLinkBudgetAsignado+"-linkbudget.xml", Ruta.rutaCoverage+nombreCoverage.getText().toString(),nombreLinkBudgetAsignado+"-linkbudget.xml");
				// Multiplier that converts the entered value to Hz; the largest, 1000000000, still
				// fits in an int.
				int udsFrec=0;
				double frecuencia = Double.parseDouble(this.frecuencia.getText().toString());
				if (unidadesFrecuencia.getSelectedItem().toString()=="Hz")
				{
					udsFrec=1;
				}
				else if (unidadesFrecuencia.getSelectedItem().toString()=="kHz")
				{
					udsFrec=1000;
				}
				else if (unidadesFrecuencia.getSelectedItem().toString()=="MHz")
				{
					udsFrec=1000000;
				}
				else if (unidadesFrecuencia.getSelectedItem().toString()=="GHz")
				{
					udsFrec=1000000000;
				}
		
				// The frequency is stored in Hz; OverlayImagenCobertura later divides it back down
				// to GHz, MHz, KHz or Hz for display.
				frecuencia = frecuencia*udsFrec;
		
				intent.putExtra("nombreMapa", nombreCoverage.getText().toString());
				intent.putExtra("frecuencia", frecuencia);
				// datosCorrectos has already checked this text with Numero.esNumero before it is
				// parsed here.
				intent.putExtra("factorK", Double.parseDouble(factorK.getText().toString()));
				intent.putExtra("radio", radioD);
		
				intent.putExtra("metodoCalculo", metodosCalculo.getSelectedItem().toString());
				intent.putExtra("linkBudget", nombreLinkBudgetAsignado+"-linkbudget.xml");
				// Marks the intent as coming from a newly created coverage for the activities that
				// receive it.
				intent.putExtra("nuevoCoverage", true);
		
				generarImagen();
			}
		}
		
	}
	
	private void crearDialogVersionFree()
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// The alert buttons show the versionFree text plus an upgrade choice and a cancel choice.
		alertDialog.setMessage(getResources().getString(R.string.versionFree));
		alertDialog.setButton(Dialog.BUTTON_POSITIVE,getResources().getString(R.string.irGooglePlay), new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int id) 
            {
                dialog.cancel(); 
                // Opens the market URI with ACTION_VIEW, then finishes the wizard, so the entered
                // data is discarded.
                Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.re.coverage"));
        		startActivity(goMarket);
        		finish();
            }
        });
		alertDialog.setButton(Dialog.BUTTON_NEGATIVE,getResources().getString(R.string.cancelar),new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int id) 
            {
                dialog.cancel(); 
            }
        });
		// Non-cancelable, so the dialog can only be closed by one of its two buttons.
		alertDialog.setCancelable(false);
		alertDialog.show();
	}
	
	private void generarImagen()
	{
		// setClass changes the shared intent.
		intent.setClass(this, GenerarImagenCobertura.class);
	    // The result comes back to onActivityResult under GENERAR_IMAGEN.
	    startActivityForResult(intent, GENERAR_IMAGEN);
	}
	/**
	 * Checks run in order, and only the first failing check shows its toast. The folder-existence
	 * check runs only after every field is valid. A radius of 0 passes, but a negative radius is
	 * rejected.
	 */
	private boolean datosCorrectos()
	{
		boolean datosCorrectos=true;
    	//Comprobar Nombre Mapa
    	if (nombreCoverage.getText().toString().equals(""))
    	{
			Toast toast = Toast.makeText (this, getResources().getString(R.string.introducirNombreEmplazamiento), Toast.LENGTH_SHORT);
			toast.show();
			datosCorrectos=false;
	    }
    	//Comprobar Frecuencia
    	else if (!Numero.esNumero(frecuencia.getText().toString()))
        {
    		Toast toast = Toast.makeText (this, getResources().getString(R.string.noFrec), Toast.LENGTH_SHORT);
			toast.show();
			datosCorrectos=false;
        }
    	//Comprobar Factor k
    	else if (!Numero.esNumero(factorK.getText().toString()))
        {
    		Toast toast = Toast.makeText (this, getResources().getString(R.string.noFactorK), Toast.LENGTH_SHORT);
			toast.show();
			datosCorrectos=false;
        }
    	//Comprobar Radio
    	else if (!Numero.esNumero(radio.getText().toString())||Double.parseDouble(radio.getText().toString())<0)
    	{
    		Toast toast = Toast.makeText (this, getResources().getString(R.string.noRadio), Toast.LENGTH_SHORT);
			toast.show();
			datosCorrectos=false;
	    }
    	//Comprobar link Budget Asignado
    	else if(!linkBudgetAsignado)
    	{
    		Toast toast = Toast.makeText (this, getResources().getString(R.string.linkBudgetNoAsign), Toast.LENGTH_SHORT);
			toast.show();
			datosCorrectos=false;
	    }
    	else
	    {
	    	// A coverage named like an existing folder under Ruta.rutaCoverage is refused, so
	    	// saved coverages are not overwritten.
	    	File dir = new File(Ruta.rutaCoverage+nombreCoverage.getText().toString());
	    	if(dir.exists())
	    	{
	    		Toast toast = Toast.makeText (this, getResources().getString(R.string.nombreMapaEnUso), Toast.LENGTH_SHORT);
				toast.show();
				datosCorrectos=false;
	    	}
	    }
		return datosCorrectos;
	}
	
	public void asignarLinkBudget (View v)
	{
		// This local intent shadows the shared field, so no collected extras are sent to
		// AsignarLinkBudget.
		Intent intent= new Intent();
	    intent.setClass(this, AsignarLinkBudget.class);
	    startActivityForResult(intent, ASIGNAR_LINKBUDGET);
	}
	
	//Copia Link Budget
	private void copiarLinkBudget (String sourceFile,String destinationRute,String nombreArchivo)
	{
		try
		{
			File inFile=new File(sourceFile);
			
			//creamos el objeto de directorio
			File dir = new File(destinationRute);
			 
			//si no existe la carpeta destino createla
			if(!dir.exists())
			{
				   // mkdirs also creates any missing parent folders.
				   dir.mkdirs();
			}        
			File outFile = new File(destinationRute+"/"+nombreArchivo);
			FileInputStream in = new FileInputStream(inFile);
			FileOutputStream out = new FileOutputStream(outFile);
			try
			{
				int c;
				// read() returns one byte as 0–255, or -1 at end of file, which ends the loop.
				while((c=in.read())!=-1)
				{
					out.write(c);
				}
			}
			finally
			{
				in.close();
				out.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			showToast(getResources().getString(R.string.errorGuardarLinkBudget));
		}
	}
	private void showToast(String msg)
	{
		Toast toast = Toast.makeText (this, msg, Toast.LENGTH_SHORT);
		toast.show();
	}
}

/*
 * Computes a radio coverage map for one transmitter and draws it on a MapView, running the work as
 * a chain of AsyncTasks. The three setters must be called before generarPerdidas, because every
 * task reads the outer fields they fill. generarPerdidas stores the UI references and starts
 * DescargarArchivos, which fetches and unzips the terrain tiles. Its onPostExecute starts
 * ObtenerMatrizAlturas to build the height grid in matrizAlturas, which starts ObtenerPerdidas to
 * turn that grid into a loss matrix and an image overlay, which starts GuardarPuntos to write
 * coverage_data.xml. A download failure, or a missing height or loss matrix, ends the chain with
 * an error dialog; a failed save shows a toast.
 */
package com.re.coverage.free.coverage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.re.coverage.free.R;
import com.re.coverage.free.hgt.BorraFicheros;
import com.re.coverage.free.hgt.CalculaHgtNecesarios;
import com.re.coverage.free.hgt.Conversor;
import com.re.coverage.free.hgt.DescomprimeHgt;
import com.re.coverage.free.hgt.GestionaHgt;
import com.re.coverage.free.hgt.ObtenerAlturaHgt;
import com.re.coverage.free.hgt.ObtenerMatrizPerdidas;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class CoberturaRE{


			/**
			 * Static, so every instance shares the map view most recently passed to
			 * generarPerdidas; the tasks reach the map through this field.
			 */
			private static MapView mapView;
			private RelativeLayout accionLayout;
			
	
			private String nombreMapa="";
			private double frecuencia;
			private double factorK=0;
			/**
			 * Loss limit handed to the image generator and to the coverage overlay, next to
			 * frecuencia.
			 */
			private double perdidasMaximas=0; 
			private String metodoCalculo="";
			
			private String nombreTx="";
			private double latitudTx=0;
			private double longitudTx=0;
			private double alturaTx=0;
			
			private String rutaMapas;
			
			/**
			 * Radius around the transmitter; descargarArchivosYDescomprimir multiplies it by 1000
			 * to get metres, so a value of 5 asks for tiles covering 5000 m.
			 */
			private double radio=0;
			private double alturaRx=0;
			
			/**
			 * Written by ObtenerMatrizAlturas on a background thread and read by ObtenerPerdidas;
			 * it is null when the tiles could not be read.
			 */
			private double[][] matrizAlturas;
			
			/**
			 * Serves as the Context for every dialog, toast and resource lookup here, and
			 * finishActivity is called on it once the map is saved.
			 */
			private GenerarImagenCobertura context;
			private TextView accionText;
				
			
			
			public void setDatosMapa(String nombreMapa, double frecuenciaMapa, double factorKMapa, double p, String metCalc){
				this.nombreMapa=nombreMapa;
				this.frecuencia=frecuenciaMapa;
				this.factorK=factorKMapa;		
				this.perdidasMaximas=p;
				this.metodoCalculo=metCalc;		
			}		
			public void setDatosTx(String nombreTx, double latitudTx,double  longitudTx, double alturaTx){
				this.nombreTx=nombreTx;
				this.latitudTx=latitudTx;
				this.longitudTx=longitudTx;	
				this.alturaTx=alturaTx;	
			}
			public void setDatosRx(double alturaRx, double radio){
				
				this.radio=radio;	
				this.alturaRx=alturaRx;	
				
			}
			/*Geters*/
			public String getNombreTx(){
				return(this.nombreTx);
			}
			
			
			
			public void generarPerdidas(String rutaMapas, GenerarImagenCobertura c, MapView mapView,
					ProgressBar pb, TextView accionText, RelativeLayout accionLayout) throws IllegalStateException, IOException, SAXException, ParserConfigurationException {
				// context must be set before the task below is built, since its constructor opens
				// a progress dialog on it.
				this.rutaMapas=rutaMapas;
				this.context=c;
				CoberturaRE.mapView=mapView;		
				this.accionLayout=accionLayout;
				this.accionText=accionText;
				// Called from the UI thread, because this constructor shows a ProgressDialog and
				// AsyncTask.execute has to be started there.
				DescargarArchivos oa=new DescargarArchivos(pb);
				oa.execute();
			}




			private void guardarDatosMapa(String rutaCoverage) throws IOException {
				// rutaCoverage is joined without a separator, so it has to end with one:
				// "/sdcard/Coverage/" and the map "Madrid" give the folder
				// "/sdcard/Coverage/Madrid/".
				File dir=new File(rutaCoverage+nombreMapa+"/");
				if(!dir.exists()){
					dir.mkdirs();
				}
				File file=new File(dir , "coverage_data.xml");
				if(!file.exists()) file.createNewFile();
				
				// FileWriter without the append flag truncates, so saving the same map again
				// replaces the old coverage_data.xml.
				BufferedWriter out=new BufferedWriter(new FileWriter(file));
				try {
					out.append("<Coverage>\n");
					// htmlEncode escapes characters such as &, < and > in the names so the tags
					// stay well formed; numbers are written in Double's string form, e.g. 2400.0.
					out.append("\t<nombreMapa>"+TextUtils.htmlEncode(this.nombreMapa)+"</nombreMapa>\n");
					out.append("\t<frecuencia>"+this.frecuencia+"</frecuencia>\n");
					out.append("\t<factorK>"+this.factorK+"</factorK>\n");	

					out.append("\t<nombreTx>"+TextUtils.htmlEncode(this.nombreTx)+"</nombreTx>\n");
					out.append("\t<latitudTx>"+this.latitudTx+"</latitudTx>\n");
					out.append("\t<longitudTx>"+this.longitudTx+"</longitudTx>\n");
					out.append("\t<alturaTx>"+this.alturaTx+"</alturaTx>\n");
					out.append("\t<radio>"+this.radio+"</radio>\n");
					out.append("\t<alturaRx>"+this.alturaRx+"</alturaRx>\n");
					out.append("\t<metodoCalculo>"+this.metodoCalculo+"</metodoCalculo>\n");
					out.append("</Coverage>");

					out.flush();
				} finally {
					// Closing in finally releases the file even if an append throws; that
					// IOException still reaches GuardarPuntos, which then reports the map as not
					// saved.
					out.close();
				}
			}
			//Al descargar todos los archivos necesarios crean un objeto para determinar la altura
			private class DescargarArchivos extends AsyncTask<String, Integer, Void> {
				
				private ProgressDialog dialog;
				/**
				 * Starts true and only the background step sets it false, so onPostExecute reads
				 * the outcome from here rather than from the helper's return value.
				 */
				private boolean descOk=true;
				private ProgressBar pb;

				public DescargarArchivos(ProgressBar pb){
					this.pb=pb;
		    		// The last two arguments make the dialog indeterminate and cancelable;
		    		// cancelling it only hides it and does not stop the task.
		    		dialog=ProgressDialog.show(context,"",  context.getResources().getString(R.string.descargandoArchivos), true,true);
		    	}
		    	
				@Override
		        protected Void doInBackground(String... params) {
					
		    		descargarArchivosYDescomprimir();
					return null;
		        } 
		    	
		        protected void onPostExecute(Void result) {

		        	if(descOk){
		        		dialog.dismiss();
		        		ObtenerMatrizAlturas oa=new ObtenerMatrizAlturas(pb);
		        		oa.execute();
		        		
		        	}else{
		        		dialog.dismiss();
		        		// On failure the chain stops here: no height or loss work runs and the map
		        		// is left as it was.
		        		dialogErrorArchivo();
		        	}
		        	
		        }
		        
		        private void dialogErrorArchivo(){
		        	AlertDialog alertDialog;
			        alertDialog = new AlertDialog.Builder(context).create();
			        alertDialog.setMessage(context.getResources().getString(R.string.archivosNoDisponibles));
			        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,context.getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {	                   
		                	dialog.cancel();   
		                } 
		            });
			        // Not cancelable, so the dialog stays until its single button is pressed.
			        alertDialog.setCancelable(false);
			        alertDialog.show();
		        }
		        private boolean descargarArchivosYDescomprimir() {
		        	//Obtenemos los hgt necesarios
		        	boolean[] descargaOk=null;
		        	Conversor c=new Conversor();
		        	// deg2utm is fed the transmitter position, and the huso and letra it produces
		        	// are what CalculaHgtNecesarios is built with.
		        	c.deg2utm(latitudTx, longitudTx);
		        	double huso=c.getHuso();
		        	char letra=c.getLetra();
		        	CalculaHgtNecesarios chn=new CalculaHgtNecesarios(huso,letra);
		        	//Radio lo convertimos a metros 
		        	String[] hgtNecesarios=chn.determinaHgt(latitudTx, longitudTx, radio*1000);
		        	if(hgtNecesarios!=null){
						// Entries left null are skipped and their slot keeps Java's default false,
						// so a null entry makes the check below report a failure.
						descargaOk=new boolean[hgtNecesarios.length];
		        		for(int i=0;i<hgtNecesarios.length;i++){
		        			if(hgtNecesarios[i]!=null){
		        				GestionaHgt gh=new GestionaHgt();
		        				descargaOk[i]=gh.compruebaDescarga(hgtNecesarios[i]);	 
		        			}     			
		        		}
		        		//Comprobamos si ha habido algun error de descarga de archivos
		        		for(int i=0; i<descargaOk.length;i++){
		        			if(descargaOk[i]==false){
		        				descOk=false;
		        			}
		        		}
		        		// Decompression runs for every listed tile whatever the download results
		        		// above; the file name is the tile name plus ".hgt.zip".
		        		for(int i=0;i<hgtNecesarios.length;i++){
		        			DescomprimeHgt dh=new DescomprimeHgt();
		        			dh.descomprimir(hgtNecesarios[i]+".hgt.zip");
		        		}
		        		return descOk;
		        	}
		        	// A null tile list means nothing can be fetched, so it counts as a failed
		        	// download.
		        	descOk=false;
		        	return false;   			
		        }

		    }
			
			private class GuardarPuntos extends AsyncTask<String, Integer, Void> {
				
				private ProgressBar pb;
				private boolean guardadoOk=true;
				
		    	
		    	public GuardarPuntos(ProgressBar pb){
		    		this.pb=pb;
		    		
		    	}
				@Override
		        protected Void doInBackground(String... params) {
					try {
						// Runs off the UI thread, so only the file write happens here and all
						// views are touched in onPostExecute.
						guardarDatosMapa(CoberturaRE.this.rutaMapas);
					} catch (IOException e) {
						e.printStackTrace();
						guardadoOk=false;
					}
					return null;
		        } 
		    	
		        protected void onPostExecute(Void result) {
		        	// The progress bar and action banner are hidden whether or not the save
		        	// worked.
		        	pb.setVisibility(View.GONE);
		        	accionLayout.setVisibility(View.GONE);
		        	if(guardadoOk){
		        		// Only a successful save calls finishActivity; a failed one leaves the
		        		// screen open with the map already drawn.
		        		context.finishActivity();
		        		showToast(context.getResources().getString(R.string.mapaGuardado));
		        		
		        	}else{
		        		showToast(context.getResources().getString(R.string.mapaNoGuardado));
		        	}
		        }
		        private void showToast(String msg){
		        	Toast error=Toast.makeText(context,msg, Toast.LENGTH_LONG);
		            error.show();
		        }

		    }
			
			 private class ObtenerMatrizAlturas extends AsyncTask<String, Integer, Void>{
					
					private ProgressDialog dialog;
					private ProgressBar pb;
					
					private ObtenerAlturaHgt oah;
					
					public ObtenerMatrizAlturas(ProgressBar pb){
						this.pb=pb;					
						dialog=ProgressDialog.show(context,"",  context.getResources().getString(R.string.creandoMatrizAlturas), true,true);
						// Built on the UI thread and kept, because ObtenerPerdidas later asks this
						// same object for the row resolution and lower-left UTM corner of the
						// matrix it produced.
						oah=new ObtenerAlturaHgt(nombreMapa);
					}
					
					@Override
					protected Void doInBackground(String... params) {
						// radio goes in unconverted here, while determinaHgt above receives it in
						// metres. A tile that can't be read whole leaves no height matrix.
						try {
							matrizAlturas=oah.obtenerMatrizAlturas(latitudTx, longitudTx, radio);
						} catch (IllegalStateException e) {
							e.printStackTrace();
							matrizAlturas=null;
						}
						return null;
					}
					
					protected void onPostExecute(Void result) {
						// An exception from dismiss is swallowed so the next task is still
						// started, and it is started even when matrizAlturas is null.
						try{
							dialog.dismiss();
						}catch(Exception e){}
						ObtenerPerdidas oa=new ObtenerPerdidas(pb, oah);
						oa.execute();
					}
				}
			
			private class ObtenerPerdidas extends AsyncTask<String, Integer, Void> {
				
				private double[][] matrizPerdidas;
				private Bitmap imagenCobertura;
				private ProgressBar pb;
				private ObtenerAlturaHgt oah;

		    	public ObtenerPerdidas(ProgressBar pb, ObtenerAlturaHgt oah){
		    		this.pb=pb;
		    		// The map stops taking taps while losses are computed; both branches of
		    		// onPostExecute turn it back on.
		    		mapView.setClickable(false);
		    		this.oah=oah;
		    	}
				@Override
		        protected Void doInBackground(String... params) {  				
					// The resolution and corner come from oah, the object that built
					// matrizAlturas, so the loss grid lines up with the height grid.
					ObtenerMatrizPerdidas omv=new ObtenerMatrizPerdidas(matrizAlturas, frecuencia, factorK, oah.getResolucionFilas(), alturaTx, 
							alturaRx, oah.getXllCornerUTM(), oah.getYllCornerUTM(), nombreMapa, pb, latitudTx, longitudTx);
					matrizPerdidas=(matrizAlturas!=null) ? omv.escribirMatrizPerdidas() : null;
					// A null height or loss matrix leaves imagenCobertura null, and onPostExecute
					// then shows the error dialog.
					if(matrizPerdidas!=null){
						com.re.coverage.free.hgt.GenerarImagenCobertura g=new com.re.coverage.free.hgt.GenerarImagenCobertura();
						imagenCobertura=g.generarImagen(matrizPerdidas,perdidasMaximas, nombreMapa);
					}
					return null;
					
		        } 
		    	
		        protected void onPostExecute(Void result) {
		        	pb.setVisibility(View.GONE);
		        	if(imagenCobertura!=null){
		        		//Creamos un overlay y lo anyadimos al mapview
		        		OverlayImagenCobertura oic=new OverlayImagenCobertura(imagenCobertura, latitudTx, longitudTx, radio, mapView,frecuencia,perdidasMaximas);
		        		CoberturaRE.mapView.getOverlays().add(oic);
		        		//Ponemos la estacion sobre el mapa 
		        		GeoPoint p = new GeoPoint((int)(latitudTx*1E6),(int)(longitudTx*1E6));
		        		OverlayItem ebTx = new OverlayItem(p,nombreTx,nombreTx);
		        		Drawable drawable=context.getResources().getDrawable(R.drawable.emp);	
		        		ItemizedOverlayEstacionTx iotx = new ItemizedOverlayEstacionTx(drawable,context, true); 
		        		iotx.addOverlay(ebTx);
		        		CoberturaRE.mapView.getOverlays().add(iotx);   		
		        		CoberturaRE.mapView.postInvalidate();
		        		CoberturaRE.mapView.setClickable(true);
		        		BorraFicheros bf=new BorraFicheros();
		        		// Tile files are deleted only after the image exists; on the error branch
		        		// they stay on disk.
		        		bf.borraHgt();
		        		accionText.setText(context.getResources().getString(R.string.guardandoMapa));
		        		// Saving starts last, so coverage_data.xml is written only for a map that
		        		// was drawn.
		        		GuardarPuntos ip=new GuardarPuntos(pb);
		            	ip.execute();   

		        	}else{
		        		CoberturaRE.mapView.setClickable(true);
		        		crearDialogErrorCrearVisibilidad();
		        	}
		        }
		        private void crearDialogErrorCrearVisibilidad(){
		        	AlertDialog alertDialog;
			        alertDialog = new AlertDialog.Builder(context).create();
			        alertDialog.setMessage(context.getResources().getString(R.string.errorCrearVisibilidad));
			        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,context.getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {	                   
		                	dialog.cancel();   
		                } 
		            });
			        alertDialog.setCancelable(false);
			        alertDialog.show();
		        }    		     			        
		    }

}

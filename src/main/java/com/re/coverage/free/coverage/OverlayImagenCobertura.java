package com.re.coverage.free.coverage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * Map overlay that draws the coverage image, scaled to the coverage radius around the transmitter,
 * plus a box listing radius, frequency and lMax.
 */
public class OverlayImagenCobertura extends Overlay
{
	private Bitmap imagenCobertura;
	private double latitudTx;
	private double longitudTx;
	private double radio;
	private double frecuencia;
	private String udsFrec;
	private double perdidasMax;
	
	/**
	 * The frequency is stored in the largest unit that gives a value of at least 1. For example,
	 * 2400000000 Hz becomes 2.4 GHz, while 900 Hz stays 900 Hz.
	 */
	public OverlayImagenCobertura(Bitmap imagenCobertura,double latitudTx,double longitudTx,double radio,MapView mapView, double frecuencia,double perdidasMax) 
	{
		super();
		this.imagenCobertura=imagenCobertura;
		this.latitudTx=latitudTx;
		this.longitudTx=longitudTx;
		this.radio=radio;
		this.frecuencia=frecuencia;
		this.perdidasMax=perdidasMax;
		//Formateo de la frecuencia y unidades de frecuencia
		if(frecuencia/1000000000>=1)
		{
			udsFrec="GHz";
			this.frecuencia=frecuencia/1000000000;
		}
		else if(frecuencia/1000000>=1)
		{
			udsFrec="MHz";
			this.frecuencia=frecuencia/1000000;
		}
		else if(frecuencia/1000>=1)
		{
			udsFrec="KHz";
			this.frecuencia=frecuencia/1000;
		}
		else
		{
			udsFrec="Hz";
			this.frecuencia=frecuencia;
		}
	}
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) 
	{
		super.draw(canvas, mapView, shadow);
		//Pasamos la latitud y la longitud de coordenadas a pixeles
		GeoPoint gAux = new GeoPoint((int)(latitudTx*1E6),(int)(longitudTx*1E6));
		// El punto central de la imagen
		Point out = mapView.getProjection().toPixels(gAux, null);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		// Alpha 50 of 255 keeps the map visible beneath the image.
		paint.setAlpha(50);
		
		// This is a radius in pixels, so the bitmap is scaled to twice that, the full diameter.
		int pixelsImagen = getTamañoImagen(mapView,latitudTx);
		
		try
		{
			Bitmap imagenCoberturaResized = getResizedBitmap(imagenCobertura, pixelsImagen*2, pixelsImagen*2);

			// Centres the image on the transmitter by shifting it half its size left and up.
			canvas.drawBitmap(imagenCoberturaResized, out.x-(imagenCoberturaResized.getWidth()/2), out.y-(imagenCoberturaResized.getHeight()/2),paint);
		}
		catch(Exception e){
			
		}
		
		Paint textPaint = new Paint();
		textPaint.setARGB(255, 0, 0, 0);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(20);
		
		final int PADDING_Y = 5;
		final int RADIUS_BUBBLES = 5;
		
		String dist = "r = "+radio+" km";
		String frec = "f = "+frecuencia+" "+udsFrec;
		String despej = "lMax = "+perdidasMax+" dB";
		
		int wDist = (int) textPaint.measureText(dist);
		int wFrec = (int) textPaint.measureText(frec);
		int wDesp = (int) textPaint.measureText(despej);
		int wAux = Math.max(wDist, wFrec);
		int w2 = Math.max(wAux, wDesp);
		int h2 = (int) textPaint.descent() - (int) textPaint.ascent();

		// The 14 px padding gives 7 on each side, so text starts at x = 10 + 7 = 17.
		int wBox2 = w2 + 14;
		int hBox2 = h2 + 10;
		
		int distanciaIzq=10;
		int distanciaArriba=10;
		
		Paint paintCuadro = new Paint();
		paintCuadro.setColor(Color.BLACK);
		paintCuadro.setAlpha(200);	
		Path cuadro = new Path();
		// Three rows of height hBox2 hold r, f and lMax, in that order from the top.
		RectF rect = new RectF(0,0,wBox2,hBox2*3);
		
		cuadro.addRoundRect(rect, RADIUS_BUBBLES,RADIUS_BUBBLES, Path.Direction.CCW);
		cuadro.offset(distanciaIzq,distanciaArriba);
		canvas.drawPath(cuadro,paintCuadro);
		textPaint.setColor(Color.WHITE);
		// ascent is negative, so subtracting it places the top of the text at the top of the box.
		canvas.drawText(dist,17,distanciaArriba-(textPaint.ascent())+PADDING_Y,textPaint);
		canvas.drawText(despej,17,distanciaArriba-(textPaint.ascent())+(hBox2*2),textPaint);
		canvas.drawText(frec,17,distanciaArriba-(textPaint.ascent())+hBox2,textPaint);
	}
	
	/**
	 * Radius in pixels at the given latitude. Mercator stretches distances by 1/cos(latitude), so
	 * at 60° the equator value doubles, e.g. 100 px becomes 200. Values below 1 px are raised to 1
	 * first.
	 */
	private int getTamañoImagen(MapView map, double latitud)
	{
		//Obtenemos el numero de pixeles que tiene el radio medido en el ecuador
		double pixelsToEcuador = map.getProjection().metersToEquatorPixels((float)(radio*1000));
			
		//Los pixeles pueden tener decimales y al estar formato double puede dar fallos por lo que al ser este valor un tamaño lo limitamos
		//a un minimo de un pixel
		if(pixelsToEcuador<1)pixelsToEcuador=1;
		
		//En el ecuador un paralelo y un meridiano tienen la misma longitud en grados.En cualquier otro punto del mapa un paralelo tiene menos
		//longitud que un meridiano.
		int pixelsImagen = (int)(pixelsToEcuador/Math.cos(Math.toRadians(latitud)));
		
		return pixelsImagen;
	}
	/**
	 * Parameter order is height, then width. A null bitmap throws here, and draw catches that and
	 * skips the image. On OutOfMemoryError the unscaled bitmap is returned.
	 */
	private Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) throws Exception 
	{
			int width = bm.getWidth();
			int height = bm.getHeight();
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			// CREATE A MATRIX FOR THE MANIPULATION
			Matrix matrix = new Matrix();
			// RESIZE THE BIT MAP
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap resizedBitmap;
			try
			{
				// "RECREATE" THE NEW BITMAP
				resizedBitmap = Bitmap.createBitmap(
						bm, 0, 0, width, height, matrix, false);
			}
			catch(OutOfMemoryError o)
			{
				resizedBitmap=bm;
			}
			catch(Exception e)
			{
				resizedBitmap=bm;
			}
			return resizedBitmap;
	}
	public double redondearDecimal(double decimal)
	{
		int numeroDecimales = 2;
		// Rounds to two decimals, e.g. 3.14159 gives 3.14.
		return Math.round(decimal * Math.pow(10, numeroDecimales)) / Math.pow(10, numeroDecimales);
	}
	
}

package com.re.coverage.free.coverage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Transmitter markers, each drawn with a rounded white bubble showing the item's title above its
 * icon.
 */
public class ItemizedOverlayEstacionTx extends ItemizedOverlay {

	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Context mContext;
	private boolean mostrarEmplazamiento;
	private MapView mapView;
	Drawable imagen;

	public ItemizedOverlayEstacionTx(Drawable defaultMarker, Context context,
			boolean mostrarEmp) {
		// boundCenterBottom puts the icon's bottom centre on the geo point. That is why draw lifts
		// the bubble by the icon's intrinsic height.
		super(boundCenterBottom(defaultMarker));
		this.imagen = defaultMarker;
		mContext = context;
		mostrarEmplazamiento = mostrarEmp;
	}

	/**
	 * mapView is only set inside draw, so this must not be called before the overlay has been
	 * drawn once.
	 */
	public void mostrarEmplazamiento(boolean mostrarEmp) {
		mostrarEmplazamiento = mostrarEmp;
		populate();
		mapView.postInvalidate();
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		// populate must follow every change to mOverlays so ItemizedOverlay reloads the items
		// through size and createItem.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Kept so that mostrarEmplazamiento can invalidate the view later.
		this.mapView = mapView;
		final int PADDING_Y = 5;
		final int RADIUS_BUBBLES = 5;
		final int DISTANCE_BUBBLE = 5;
		final int SIZE_SELECTOR_BUBBLE = 10;
		// When hidden, neither the bubbles nor the marker icons are drawn, because super.draw is
		// only reached inside this branch.
		if (mostrarEmplazamiento) {

			// Pincel para pintar bubble
			Paint pincelFondoBubble = new Paint();
			pincelFondoBubble.setARGB(255, 255, 255, 255);
			pincelFondoBubble.setAntiAlias(true);
			// Pincel para pintar borde bubble
			Paint pincelBordeBubble = new Paint();
			pincelBordeBubble.setARGB(255, 0, 0, 0);
			pincelBordeBubble.setAntiAlias(true);
			pincelBordeBubble.setStyle(Paint.Style.STROKE);
			pincelBordeBubble.setStrokeWidth(4);
			// Pincel para pintar texto
			Paint pincelTexto = new Paint();
			pincelTexto.setARGB(255, 0, 0, 0);
			pincelTexto.setAntiAlias(true);
			pincelTexto.setTextSize(20);
			// Pintamos 1 a 1 todos los marcadores
			for (int i = 0; i < mOverlays.size(); i++) {
				// Punto del mapa
				Point point = new Point();
				// Traducimos coordenadas a pixeles
				mapView.getProjection().toPixels(mOverlays.get(i).getPoint(),
						point);
				// Tamaño del texto
				int wTexto = (int) pincelTexto.measureText(mOverlays.get(i)
						.getTitle());
				// Altura de las letras
				int align = (int) pincelTexto.descent()
						- (int) pincelTexto.ascent();
				// Tamaño del bubble
				int wBox = wTexto + 14;
				// Adds 7 px of padding on each side and 10 px in height. For example, text 60 px
				// wide and 24 px tall gives a 74 x 34 box.
				int hBox = align + 10;
				// Caja crear path
				RectF roundRect = new RectF(0, 0, wBox, hBox);
				// Offset marcador desde punto de anclaje
				int izquierdaBubble = point.x - wBox / 2;
				// The bubble's bottom sits DISTANCE_BUBBLE px above the icon's top. With point.y
				// 300, hBox 34 and a 40 px icon, the top lands at 221.
				int arribaBubble = point.y - hBox
						- imagen.getIntrinsicHeight() - DISTANCE_BUBBLE;
				// Mover path a las coordenadas dadas
				roundRect.offset(izquierdaBubble,
						arribaBubble);
				// Creamos el path
				Path pathBubble = new Path();
				// Pincelado del bubble entero
				pathBubble.addRoundRect(roundRect, RADIUS_BUBBLES,
						RADIUS_BUBBLES, Path.Direction.CCW);
				// Pincelado del triangulo
				pathBubble.moveTo(izquierdaBubble + wBox / 2 - 5,
						arribaBubble + hBox);
				// Pointer triangle with a 10 px base on the bubble's bottom edge and its tip
				// SIZE_SELECTOR_BUBBLE px below it.
				pathBubble.lineTo(izquierdaBubble + wBox / 2,
						arribaBubble + hBox + SIZE_SELECTOR_BUBBLE);
				pathBubble.lineTo(izquierdaBubble + wBox / 2 + 5,
						arribaBubble + hBox);
				// Dibujamos el relleno y el borde del bubble y el texto
				canvas.drawPath(pathBubble, pincelBordeBubble);
				canvas.drawPath(pathBubble, pincelFondoBubble);
				// The baseline works out to the bubble top + PADDING_Y - ascent. Ascent is
				// negative, so the text starts just below the top padding.
				canvas.drawText(mOverlays.get(i).getTitle(), point.x - wTexto
						/ 2, point.y - pincelTexto.ascent()
						- imagen.getIntrinsicHeight() - hBox + PADDING_Y
						- DISTANCE_BUBBLE, pincelTexto);
			}
			super.draw(canvas, mapView, shadow);
		}
	}
	
	
	/**
	 * Redondea un número a dos decimales
	 * 
	 * @param decimal
	 *            número decimal
	 * @return número decimal Redondeado
	 */
	public double redondearDecimal(double decimal) {
		int numeroDecimales = 2;
		// Two decimals with half-up rounding: 3.14159 -> round(314.159) = 314 -> 3.14.
		return Math.round(decimal * Math.pow(10, numeroDecimales))
				/ Math.pow(10, numeroDecimales);
	}


}

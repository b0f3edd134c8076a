/*
 * Map overlay holding exactly one marker, drawn with the given drawable anchored at its bottom
 * centre. addOverlay replaces the stored item and calls populate so the overlay rebuilds. size is
 * fixed at 1, and createItem returns that item for any index.
 */
package com.re.coverage.free.emplazamiento;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

public class MyItemizedOverlayEmplazamientos extends ItemizedOverlay {
    OverlayItem mOverlay;
    Context mContext;
    
    public MyItemizedOverlayEmplazamientos(Drawable defaultMarker, Context context) {
      super(boundCenterBottom(defaultMarker));
      mContext = context;
    }

    public void addOverlay(OverlayItem overlay) {
      mOverlay = overlay;
      populate();
    }

    @Override
    protected OverlayItem createItem(int i) {
      return mOverlay;
    }

    @Override
    public int size() {
      return 1 ;
    }
  }

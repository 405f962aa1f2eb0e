/*
 * Tracks the visible map area for SearchMapActivity. After each camera change it stores the
 * visible region's near-left and far-right corners in the static SearchMapActivity.latLngs. The
 * previous value is kept when the projection or region is null.
 */
package com.meldevo.beam;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

class CameraBoundsListener
    implements com.google.android.gms.maps.GoogleMap.OnCameraChangeListener
{
    final SearchMapActivity activity;

    CameraBoundsListener(SearchMapActivity searchmapactivity)
    {
        activity = searchmapactivity;
    }

    public void onCameraChange(CameraPosition cameraposition)
    {
        com.google.android.gms.maps.Projection p1 = activity.map.getProjection();
        if(p1 != null)
        {
            VisibleRegion visibleregion = p1.getVisibleRegion();
            // These two opposite corners form a diagonal, which is enough to bound the visible
            // rectangle.
            if(visibleregion != null)
                SearchMapActivity.latLngs = (new LatLng[] {
                    visibleregion.nearLeft, visibleregion.farRight
                });
        }
    }
}

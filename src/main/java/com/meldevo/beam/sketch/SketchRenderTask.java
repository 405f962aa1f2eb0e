/*
 * Applies one directive to the map on the handler thread. An undo hides and forgets the newest
 * marker or line entry whose type matches the undo's type. Any other directive creates its
 * renderer, which is given the canvas markers map and the Google map.
 */
package com.meldevo.beam.sketch;

import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.model.SketchDtvDraw;
import com.meldevo.beam.sketch.model.SketchDtvMarker;
import com.meldevo.beam.sketch.model.SketchDtvUndo;
import com.meldevo.beam.sketch.render.SketchRenderer;
import com.meldevo.utils.Log;

import java.util.Collection;
import java.util.Set;

class SketchRenderTask implements Runnable {
	final SketchDirective directive;
	final SketchMapRenderThread renderThread;

	SketchRenderTask(SketchMapRenderThread renderThread, SketchDirective directive) {
		this.renderThread = renderThread;
		this.directive = directive;
	}

	@Override
	public void run() {
		if (directive instanceof SketchDtvUndo) {
			Collection directives = renderThread.canvas.markers.values();
			// With an empty markers map, the undo does nothing.
			if (directives.size() > 0) {
				SketchDirective[] array = (SketchDirective[])directives.toArray(new SketchDirective[directives.size()]);
				// Walk back from the newest entry; keys and values share the same index
				for (int ix = array.length - 1; ix >= 0; ix--) {
					SketchDirective dtv = array[ix];
					Log.log(SketchMapCanvas.TAG, " run: remove = ", dtv);
					// Only marker and draw directives of the undo's type qualify; other entries
					// are passed over and the walk moves on to older ones.
					if ((dtv instanceof SketchDtvMarker || dtv instanceof SketchDtvDraw) && dtv.getType() == directive.getType()) {
						Set keys = renderThread.canvas.markers.keySet();
						// The key array is rebuilt for each candidate. For example, with three
						// entries and a match at index 1, the second key is fetched and checked.
						Object object = keys.toArray(new Object[keys.size()])[ix];
						Log.log(SketchMapCanvas.TAG, " run: remove = ", object);
						// Only a Polyline or Marker key is hidden and removed, which ends the
						// search. A matching entry under any other key type is left alone, and the
						// walk goes on.
						if (object instanceof com.google.android.gms.maps.model.Polyline) {
							((com.google.android.gms.maps.model.Polyline)object).setVisible(false);
							renderThread.canvas.markers.remove(object);
							break;
						}
						if (object instanceof com.google.android.gms.maps.model.Marker) {
							((com.google.android.gms.maps.model.Marker)object).setVisible(false);
							renderThread.canvas.markers.remove(object);
							break;
						}
					}
				}
			}
		}
		else {
			// A null renderer means this directive adds nothing to the map.
			SketchRenderer renderer = directive.createRenderer(renderThread.canvas.activity);
			if (renderer != null) {
				renderer.addToMap(renderThread.canvas.markers, renderThread.canvas.googleMap);
			}
		}
	}
}

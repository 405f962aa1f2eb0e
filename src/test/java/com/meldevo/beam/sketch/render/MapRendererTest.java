package com.meldevo.beam.sketch.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.meldevo.beam.sketch.model.IdBuilder;
import com.meldevo.beam.sketch.model.MarkerBuilder;
import com.meldevo.beam.sketch.model.PointsBuilder;
import com.meldevo.beam.sketch.model.RemoveBuilder;
import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.model.SketchSnippetBuilder;
import com.meldevo.beam.sketch.model.SketchTitleBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;

/**
 * Map-sketch directives as the map canvas applies them: a marker appears at its point with its
 * title and snippet, and a remove naming the marker's id hides it.
 */
@RunWith(RobolectricTestRunner.class)
public class MapRendererTest {

    private static SketchDirective marker(String id) {
        MarkerBuilder builder = new MarkerBuilder();
        builder.setTitle(new SketchTitleBuilder().setTitle("Station").build());
        builder.setSnippet(new SketchSnippetBuilder().setTitle("Platform 9").build());
        builder.setPoints(new PointsBuilder().addPoint(51.53, -0.12).build());
        builder.setMarkerId(new IdBuilder().setUuid(id).build());
        return builder.createMarker();
    }

    @Test
    public void markerIsPlacedAndRemovedById() {
        Context context = RuntimeEnvironment.getApplication();
        GoogleMap map = new SupportMapFragment().getMap();
        LinkedHashMap markers = new LinkedHashMap();

        marker("abc-1").createRenderer(context).addToMap(markers, map);
        marker("abc-2").createRenderer(context).addToMap(markers, map);

        assertEquals(2, map.getMarkers().size());
        Marker first = map.getMarkers().get(0);
        assertEquals("Station", first.getTitle());
        assertEquals("Platform 9", first.getSnippet());
        assertEquals(51.53, first.getPosition().latitude, 1e-9);

        RemoveBuilder remove = new RemoveBuilder();
        remove.setMarkerId(new IdBuilder().setUuid("ABC-1").build());
        remove.createRemove().createRenderer(context).addToMap(markers, map);

        assertFalse(first.isVisible());
        assertTrue(map.getMarkers().get(1).isVisible());
    }
}

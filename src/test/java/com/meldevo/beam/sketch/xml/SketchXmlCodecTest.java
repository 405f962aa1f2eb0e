package com.meldevo.beam.sketch.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldevo.beam.sketch.drawing.PointCodec;
import com.meldevo.beam.sketch.drawing.PointDouble;
import com.meldevo.beam.sketch.model.ActionBuilder;
import com.meldevo.beam.sketch.model.IdBuilder;
import com.meldevo.beam.sketch.model.MarkerBuilder;
import com.meldevo.beam.sketch.model.PointsBuilder;
import com.meldevo.beam.sketch.model.RemoveBuilder;
import com.meldevo.beam.sketch.model.SketchAction;
import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.model.SketchDtvMarker;
import com.meldevo.beam.sketch.model.SketchDtvRemove;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowImage;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowOption;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowStart;
import com.meldevo.beam.sketch.model.SketchDtvVersion;
import com.meldevo.beam.sketch.model.SketchSnippetBuilder;
import com.meldevo.beam.sketch.model.SketchTitleBuilder;
import com.meldevo.beam.sketch.model.SlideShowImageBuilder;
import com.meldevo.beam.sketch.model.SlideShowOptionBuilder;
import com.meldevo.beam.sketch.model.VersionBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sketch directives a session exchanges go out as XML and come back as the same directives.
 */
@RunWith(RobolectricTestRunner.class)
public class SketchXmlCodecTest {

    @Test
    public void markerRemoveAndVersionSurviveTheWire() throws Exception {
        MarkerBuilder marker = new MarkerBuilder();
        marker.setTimestamp(1000L);
        marker.setTitle(new SketchTitleBuilder().setTitle("Cafe").build());
        marker.setSnippet(new SketchSnippetBuilder().setTitle("1 Main Street").build());
        marker.setPoints(new PointsBuilder().addPoint(48.5, 2.25).build());
        marker.setMarkerId(new IdBuilder().setUuid("id-1").build());
        RemoveBuilder remove = new RemoveBuilder();
        remove.setMarkerId(new IdBuilder().setUuid("id-1").build());
        SketchAction action = new ActionBuilder()
                .addDirective(marker.createMarker())
                .addDirective(remove.createRemove())
                .addDirective(new VersionBuilder().setVersion(3).createVersion())
                .build();

        SketchAction back = (SketchAction) SketchXmlCodec.fromXml(SketchXmlCodec.toXml(action));

        SketchDirective[] directives = back.getDirectives();
        assertEquals(3, directives.length);
        SketchDtvMarker m = (SketchDtvMarker) directives[0];
        assertEquals("Cafe", m.getTitle().getTitle());
        assertEquals("1 Main Street", m.getSnippet().getTitle());
        assertEquals("id-1", m.getId().getUuid());
        PointDouble p = PointCodec.decode(m.getPoints().getEncoding(), m.getPoints().getEncodedPoints())[0];
        assertEquals(48.5, p.getX(), 0);
        assertEquals(2.25, p.getY(), 0);
        assertEquals("id-1", ((SketchDtvRemove) directives[1]).getMarkerId().getUuid());
        assertEquals(3, ((SketchDtvVersion) directives[2]).getVersion());
    }

    @Test
    public void slideShowImageAndOptionKeepTheirValues() throws Exception {
        SketchDtvSlideShowImage image = new SlideShowImageBuilder()
                .setImageUrl("Base64").setFitMode(90).setMimeType("aGVsbG8=").createSlideShowImage();
        SketchDtvSlideShowOption option = new SlideShowOptionBuilder().setLoop(true).createSlideShowOption();
        SketchAction action = new ActionBuilder().addDirective(image).addDirective(option).build();

        SketchDirective[] back = ((SketchAction) SketchXmlCodec.fromXml(SketchXmlCodec.toXml(action))).getDirectives();

        SketchDtvSlideShowImage img = (SketchDtvSlideShowImage) back[0];
        assertEquals("Base64", img.getEncoding());
        assertEquals(90, img.getRotation());
        assertEquals("aGVsbG8=", img.getEncodedImage());
        assertTrue(((SketchDtvSlideShowOption) back[1]).isAllowDownload());
    }

    @Test
    public void slideShowStartComesBackAsSlideShowStart() throws Exception {
        SketchAction back = (SketchAction) SketchXmlCodec.fromXml("<actions><slide_show_start/></actions>");

        assertEquals(1, back.getDirectives().length);
        assertTrue(back.getDirectives()[0] instanceof SketchDtvSlideShowStart);
    }

    @Test(expected = IllegalArgumentException.class)
    public void anUnknownElementIsRefused() throws Exception {
        SketchXmlCodec.fromXml("<actions><scribble/></actions>");
    }
}

/*
 * Converts the slide show start command between its sketch form and an empty slide_show_start XML
 * element. The command carries no data, so in both directions the element's presence alone stands
 * for it.
 */
package com.meldevo.beam.sketch.xml;

import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowStart;
import com.meldevo.beam.sketch.model.UndoBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SlideShowStartXmlAdapter extends SketchXml
{
    public SlideShowStartXmlAdapter (Element element)
    {
        super(element);
    }

    public SlideShowStartXmlAdapter (SketchDtvSlideShowStart sketch)
    {
        super(sketch);
    }

    @Override
    public Sketch toSketch ()
    {
        if (getElement() == null) return null;

        // The sketch is constructed directly rather than through a builder, and any attributes or
        // children of the element are ignored.
        return new SketchDtvSlideShowStart();
    }

    @Override
    public Element toElement (final Document document)
    {
        if (getSketch() == null) return null;
        final Element slideShowStart = document.createElement("slide_show_start");
        SketchDtvSlideShowStart command = (SketchDtvSlideShowStart) getSketch();
        return slideShowStart;
    }
}

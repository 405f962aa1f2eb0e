/*
 * Converts the slide show end command between its sketch form and an empty slide_show_end XML
 * element. The command carries no data, so reading ignores the element's content and writing
 * produces a bare element.
 */
package com.meldevo.beam.sketch.xml;

import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowEnd;
import com.meldevo.beam.sketch.model.SlideShowEndBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SlideShowEndXmlAdapter extends SketchXml
{
    public SlideShowEndXmlAdapter (Element element)
    {
        super(element);
    }

    public SlideShowEndXmlAdapter (SketchDtvSlideShowEnd sketch)
    {
        super(sketch);
    }

    @Override
    public Sketch toSketch ()
    {
        // Any non-null element yields a new end command, whatever its attributes or children.
        if (getElement() == null) return null;

        /*
         * Create slide show end sketch.
         */
        final SlideShowEndBuilder builder = new SlideShowEndBuilder();
        return builder.createSlideShowEnd();
    }

    @Override
    public Element toElement (final Document document)
    {
        if (getSketch() == null) return null;
        // The element gets no attributes or children, because its tag name alone identifies the
        // command.
        final Element slideShowEnd = document.createElement("slide_show_end");
        SketchDtvSlideShowEnd command = (SketchDtvSlideShowEnd)getSketch();
        return slideShowEnd;
    }
}

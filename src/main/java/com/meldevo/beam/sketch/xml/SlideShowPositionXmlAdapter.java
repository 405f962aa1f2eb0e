/*
 * Converts a slide show position command between its sketch form and a slide_show_position XML
 * element that holds the position as a decimal integer attribute. Reading parses the attribute
 * into the builder, and writing formats the sketch's position back into the same attribute, so a
 * position of 4 travels as position="4".
 */
package com.meldevo.beam.sketch.xml;

import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowPosition;
import com.meldevo.beam.sketch.model.SlideShowPositionBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SlideShowPositionXmlAdapter extends SketchXml
{
    public SlideShowPositionXmlAdapter (Element element)
    {
        super(element);
    }

    public SlideShowPositionXmlAdapter (SketchDtvSlideShowPosition sketch)
    {
        super(sketch);
    }

    @Override
    public Sketch toSketch ()
    {
        if (getElement() == null) return null;

        /*
         * Extract properties.
         */
        final String attribute = getElement().getAttribute("position");

        /*
         * Create slide show position sketch.
         */
        final SlideShowPositionBuilder builder = new SlideShowPositionBuilder();
        // parseInt accepts a leading minus sign but no spaces or decimals. A missing attribute
        // reads as an empty string and throws NumberFormatException, and so does a value beyond
        // the int range.
        builder.setPosition(Integer.parseInt(attribute));
        return builder.createSlideShowPosition();
    }

    @Override
    public Element toElement (final Document document)
    {
        if (getSketch() == null) return null;

        /*
         * Get sketch.
         */
        final SketchDtvSlideShowPosition sketch = (SketchDtvSlideShowPosition)getSketch();

        final Element skp = document.createElement("slide_show_position");
        // String.valueOf gives the same decimal text that parseInt in toSketch reads back.
        skp.setAttribute("position", String.valueOf(sketch.getPosition()));

        /*
         * All done.
         */
        return skp;
    }
}

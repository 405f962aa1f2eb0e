/*
 * Converts a version command between its sketch form and a version XML element that holds the
 * version number in its id attribute. Reading parses the attribute into the builder, and writing
 * formats the sketch's integer version back into the same attribute.
 */
package com.meldevo.beam.sketch.xml;

import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchDtvVersion;
import com.meldevo.beam.sketch.model.VersionBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class VersionXmlAdapter extends SketchXml
{
    public VersionXmlAdapter (Element element)
    {
        super(element);
    }

    public VersionXmlAdapter (SketchDtvVersion sketch)
    {
        super(sketch);
    }

    @Override
    public Sketch toSketch ()
    {
        if (getElement() == null) return null;

        /*
         * Version number.
         */
        final String id = getElement().getAttribute("id");
        final VersionBuilder builder = new VersionBuilder();
        // The id attribute must be a decimal integer, so id="3" becomes version 3. A missing
        // attribute reads as an empty string and makes parseInt throw NumberFormatException.
        builder.setVersion(Integer.parseInt(id));
        return builder.createVersion();
    }

    @Override
    public Element toElement (final Document document)
    {
        if (getSketch() == null) return null;

        /*
         * Return version element.
         */
        final Element version = document.createElement("version");
        SketchDtvVersion command = (SketchDtvVersion)getSketch();
        // Integer.toString gives the decimal form that toSketch parses, so version 3 is written as
        // id="3" and reads back as 3.
        version.setAttribute("id", Integer.toString(command.getVersion()));
        return version;
    }
}

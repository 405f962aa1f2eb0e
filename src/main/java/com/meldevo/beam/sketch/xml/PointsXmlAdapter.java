/*
 * Converts a block of encoded points between its sketch object and a points XML element, with the
 * encoding as an attribute and the points as text. UserXmlAdapter hands the nested points of a
 * user element to this adapter in both directions.
 */
package com.meldevo.beam.sketch.xml;

import com.meldevo.beam.sketch.model.PointsBuilder;
import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchPoints;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class PointsXmlAdapter extends SketchXml
{
    public PointsXmlAdapter (Element element)
    {
        super(element);
    }

    public PointsXmlAdapter (SketchPoints sketch)
    {
        super(sketch);
    }

    @Override
    public Sketch toSketch ()
    {
        if (getElement() == null) return null;
        final PointsBuilder builder = new PointsBuilder();
        builder.setEncoding(getElement().getAttribute("encoding"));
        // Only the first child is read, and it must be a text node; an empty element, or one
        // starting with a comment, fails here.
        builder.setEncodedPoints(((Text)getElement().getFirstChild()).getTextContent());
        return builder.build();
    }

    @Override
    public Element toElement (final Document document)
    {
        if (getSketch() == null) return null;
        final Element e = document.createElement("points");
        final SketchPoints points = (SketchPoints)getSketch();
        // The attribute is always written as the constant Base64, whatever encoding the sketch was
        // built with. toSketch reads back whatever value the attribute holds.
        e.setAttribute("encoding", "Base64");
        e.appendChild(document.createTextNode(points.getEncodedPoints()));
        return e;
    }
}

/*
 * Converts one encoded point between its sketch object and a point XML element, in either
 * direction. The encoding travels as an attribute and the encoded point as the element's text.
 * Each instance wraps one side, and the matching method builds the other.
 */
package com.meldevo.beam.sketch.xml;

import com.meldevo.beam.sketch.model.PointBuilder;
import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchPoint;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class PointXmlAdapter extends SketchXml
{
    public PointXmlAdapter (Element element)
    {
        super(element);
    }

    public PointXmlAdapter (SketchPoint sketch)
    {
        super(sketch);
    }

    @Override
    public Sketch toSketch ()
    {
        // Returns null when the adapter holds no element, so callers must handle a null sketch.
        if (getElement() == null) return null;
        final PointBuilder builder = new PointBuilder();
        builder.setEncoding(getElement().getAttribute("encoding"));
        // The first child must be a text node. An empty element has no child, so getTextContent
        // fails on null, and a leading comment or child element fails the cast.
        builder.setEncoded(((Text) getElement().getFirstChild()).getTextContent());
        return builder.build();
    }

    @Override
    public Element toElement (final Document document)
    {
        if (getSketch() == null) return null;
        final SketchPoint point = (SketchPoint) getSketch();
        final Element e = document.createElement("point");
        e.setAttribute("encoding", point.getEncoding());
        e.appendChild(document.createTextNode(point.getEncodedPoint()));
        return e;
    }
}

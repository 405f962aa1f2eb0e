/*
 * Converts a remove command, which names the marker to delete, between its sketch form and a
 * remove XML element with a nested id element. Both directions pass the id itself to IdXml, so
 * this adapter only wraps and unwraps that child.
 */
package com.meldevo.beam.sketch.xml;

import com.meldevo.beam.sketch.model.RemoveBuilder;
import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchDtvRemove;
import com.meldevo.beam.sketch.model.SketchId;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RemoveXmlAdapter extends SketchXml
{
    public RemoveXmlAdapter (Element element)
    {
        super(element);
    }

    public RemoveXmlAdapter (SketchDtvRemove sketch)
    {
        super(sketch);
    }

    @Override
    public Sketch toSketch ()
    {
        if (getElement() == null) return null;

        /*
         * Extract id of the marker to remove.
         */
        final Element id = (Element)getElement().getElementsByTagName("id").item(0);
        // The id element above comes from getElementsByTagName, which searches all descendants and
        // takes the first in document order. When there is none, item(0) is null and that null is
        // handed to IdXml.
        final SketchId markerId = (SketchId)new IdXml(id).toSketch();

        /*
         * Create command sketch.
         */
        final RemoveBuilder builder = new RemoveBuilder();
        builder.setMarkerId(markerId);
        return builder.createRemove();
    }

    @Override
    public Element toElement (final Document document)
    {
        if (getSketch() == null) return null;
        final Element remove = document.createElement("remove");

        /*
         * Append id element for remove marker, when present.
         */
        SketchDtvRemove command = (SketchDtvRemove)getSketch();
        final Element id = new IdXml(command.getMarkerId()).toElement(document);
        // IdXml may give back no element; the remove element is then written without a child
        // rather than passing null to appendChild.
        if (id != null) remove.appendChild(id);

        return remove;
    }
}

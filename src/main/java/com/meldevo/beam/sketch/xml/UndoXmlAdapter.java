/*
 * Converts the undo command between its sketch form and an empty undo XML element. No data travels
 * with the command, so toSketch ignores the element's content and toElement writes a bare element.
 */
package com.meldevo.beam.sketch.xml;

import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchDtvUndo;
import com.meldevo.beam.sketch.model.UndoBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UndoXmlAdapter extends SketchXml
{
    public UndoXmlAdapter (Element element)
    {
        super(element);
    }

    public UndoXmlAdapter (SketchDtvUndo sketch)
    {
        super(sketch);
    }

    @Override
    public Sketch toSketch ()
    {
        // Any non-null element yields a fresh undo command from the builder; only a missing
        // element gives null.
        if (getElement() == null) return null;

        /*
         * Create undo sketch.
         */
        final UndoBuilder builder = new UndoBuilder();
        return builder.createUndo();
    }

    @Override
    public Element toElement (final Document document)
    {
        if (getSketch() == null) return null;
        final Element undo = document.createElement("undo");
        SketchDtvUndo command = (SketchDtvUndo) getSketch();
        return undo;
    }
}

/*
 * Converts a title between its sketch form and a title XML element whose text content is the title
 * string. toSketch reads the element's first child as text and hands it to the builder, and
 * toElement writes the sketch's title as the only child.
 */
package com.meldevo.beam.sketch.xml;

import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchTitle;
import com.meldevo.beam.sketch.model.SketchTitleBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class TitleXmlAdapter extends SketchXml
{
    public TitleXmlAdapter (Element element)
    {
        super(element);
    }

    public TitleXmlAdapter (SketchTitle sketch)
    {
        super(sketch);
    }

    @Override
    public Sketch toSketch ()
    {
        if (getElement() == null) return null;
        // An empty title element has no first child, so getTextContent fails on null; a leading
        // comment or child element fails the cast to Text instead.
        final String title = ((Text)getElement().getFirstChild()).getTextContent();
        final SketchTitleBuilder builder = new SketchTitleBuilder();
        builder.setTitle(title);
        return builder.build();
    }

    @Override
    public Element toElement (final Document document)
    {
        if (getSketch() == null) return null;
        final Element title = document.createElement("title");
        final SketchTitle sketchTitle = (SketchTitle)getSketch();
        // The title is stored as character data, so characters such as < need no escaping here.
        title.appendChild(document.createTextNode(sketchTitle.getTitle()));
        return title;
    }
}

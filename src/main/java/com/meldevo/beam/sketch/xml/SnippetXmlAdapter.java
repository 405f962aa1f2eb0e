/*
 * Converts a snippet between its sketch form and a snippet XML element whose text content is the
 * snippet's title. Reading takes the element's first text node as the title, and writing puts the
 * sketch's title back as the single text child.
 */
package com.meldevo.beam.sketch.xml;

import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchSnippet;
import com.meldevo.beam.sketch.model.SketchSnippetBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class SnippetXmlAdapter extends SketchXml
{
    public SnippetXmlAdapter (Element element)
    {
        super(element);
    }

    public SnippetXmlAdapter (SketchSnippet sketch)
    {
        super(sketch);
    }

    @Override
    public Sketch toSketch ()
    {
        if (getElement() == null) return null;
        // The first child must be a text node. An empty snippet element has no child and fails on
        // getTextContent, and if the text is split over several nodes, only the first is read.
        final String title = ((Text)getElement().getFirstChild()).getTextContent();
        final SketchSnippetBuilder builder = new SketchSnippetBuilder();
        builder.setTitle(title);
        return builder.build();
    }

    @Override
    public Element toElement (final Document document)
    {
        if (getSketch() == null) return null;
        final Element snippet = document.createElement("snippet");
        final SketchSnippet title = (SketchSnippet)getSketch();
        snippet.appendChild(document.createTextNode(title.getTitle()));
        return snippet;
    }
}

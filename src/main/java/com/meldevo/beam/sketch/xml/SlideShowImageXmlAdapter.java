/*
 * Converts a slide show image command between its sketch form and a slide_show_image XML element.
 * The element carries an encoding attribute, an integer rotation attribute and the encoded image
 * as its text content. toElement writes these three from the sketch's getters, and toSketch reads
 * the same three before handing them to the builder.
 */
package com.meldevo.beam.sketch.xml;

import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowImage;
import com.meldevo.beam.sketch.model.SlideShowImageBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class SlideShowImageXmlAdapter extends SketchXml
{
    public SlideShowImageXmlAdapter (Element element)
    {
        super(element);
    }

    public SlideShowImageXmlAdapter (SketchDtvSlideShowImage sketch)
    {
        super(sketch);
    }

    @Override
    public Sketch toSketch ()
    {
        if (getElement() == null) return null;

        /*
         * Extract information.
         */
        final String encoding = getElement().getAttribute("encoding");
        // Rotation must be a decimal integer, so "90" becomes 90. A missing attribute reads as an
        // empty string, and parseInt then throws NumberFormatException.
        final int rotation = Integer.parseInt(getElement().getAttribute("rotation"));
        // The first child must be a text node. An element with no content has no child, so
        // getTextContent fails on null.
        final String encodedImage = ((Text)getElement().getFirstChild()).getTextContent();

        /*
         * Create slide show image sketch.
         */
        final SlideShowImageBuilder builder = new SlideShowImageBuilder();
        return builder.setImageUrl(encoding)
                      .setFitMode(rotation)
                      .setMimeType(encodedImage)
                      .createSlideShowImage();
    }

    @Override
    public Element toElement (final Document document)
    {
        if (getSketch() == null) return null;
        final Element slideShowImage = document.createElement("slide_show_image");
        SketchDtvSlideShowImage command = (SketchDtvSlideShowImage) getSketch();
        slideShowImage.setAttribute("encoding", command.getEncoding());
        // Integer.toString writes the rotation in the form parseInt reads back, for example 270 as
        // "270".
        slideShowImage.setAttribute("rotation", Integer.toString(command.getRotation()));
        slideShowImage.appendChild(document.createTextNode(command.getEncodedImage()));
        return slideShowImage;
    }
}

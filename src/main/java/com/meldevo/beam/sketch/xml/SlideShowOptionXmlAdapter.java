/*
 * Converts a slide show option command between its sketch form and a slide_show_option XML
 * element. The element's single integer attribute, allow_download, holds the flag. Reading turns
 * the number into a boolean for the builder, while writing takes the sketch's integer getter as it
 * is.
 */
package com.meldevo.beam.sketch.xml;

import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowOption;
import com.meldevo.beam.sketch.model.SlideShowOptionBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SlideShowOptionXmlAdapter extends SketchXml
{
    public SlideShowOptionXmlAdapter (Element element)
    {
        super(element);
    }

    public SlideShowOptionXmlAdapter (SketchDtvSlideShowOption sketch)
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
        final int allowDownloadValue = Integer.parseInt(getElement().getAttribute("allow_download"));
        // Only the value 1 counts as true: "1" gives true, while "0", "2" or "-1" all give false.
        // A missing or non-numeric attribute has already made parseInt throw
        // NumberFormatException.
        final boolean allowDownload  = (allowDownloadValue == 1) ? true : false;

        /*
         * Create slide show option sketch.
         */
        final SlideShowOptionBuilder builder = new SlideShowOptionBuilder();
        return builder.setLoop(allowDownload).createSlideShowOption();
    }

    @Override
    public Element toElement (final Document document)
    {
        if (getSketch() == null) return null;
        final Element slideShowOption = document.createElement("slide_show_option");
        SketchDtvSlideShowOption option = (SketchDtvSlideShowOption)getSketch();
        // The integer from getAllowDownload is written unchanged, so a stored 1 reads back as true
        // and any other number as false.
        slideShowOption.setAttribute("allow_download", Integer.toString(option.getAllowDownload()));
        return slideShowOption;
    }
}

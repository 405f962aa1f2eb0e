/*
 * Maps a SketchDtvBackgroundColor to and from a "background_color" element whose color attribute
 * holds the color string unchanged.
 */
package com.meldevo.beam.sketch.xml;

import com.meldevo.beam.sketch.model.BackgroundColorBuilder;
import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchDtvBackgroundColor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BackgroundColorXml extends SketchXml {

  public BackgroundColorXml(Element element) {
    super(element);
  }

  public BackgroundColorXml(SketchDtvBackgroundColor backgroundColor) {
    super(backgroundColor);
  }

  @Override
  public Sketch toSketch() {

    SketchDtvBackgroundColor sketch;

    // A wrapper made from a sketch has no element, so decoding it yields null.
    if (this.getElement() == null) {
      sketch = null;
    } else {

      // getAttribute returns an empty string rather than null when the attribute is absent, so a
      // missing color reaches the builder as an empty string.
      String color = this.getElement().getAttribute("color");

      BackgroundColorBuilder backgroundColorBuilder = new BackgroundColorBuilder();
      backgroundColorBuilder.setColor(color);
      sketch = backgroundColorBuilder.createBackgroundColor();
    }

    return sketch;
  }

  @Override
  public Element toElement(Document document) {
    Element element;
    if (this.getSketch() == null) {

      element = null;
    } else {

      element = document.createElement("background_color");
      element.setAttribute("color", ((SketchDtvBackgroundColor) getSketch()).getColor());
    }

    return element;
  }
}

/*
 * Maps a SketchDtvBounds to and from a "bounds" element whose text content holds the encoded
 * points and whose encoding attribute is written as Base64.
 */
package com.meldevo.beam.sketch.xml;

import com.meldevo.beam.sketch.model.BoundsBuilder;
import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchDtvBounds;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class BoundsXml extends SketchXml {

  public BoundsXml(Element element) {
    super(element);
  }

  public BoundsXml(SketchDtvBounds sketch) {
    super(sketch);
  }

  @Override
  public Sketch toSketch() {
    SketchDtvBounds sketch;

    if (this.getElement() == null) {
      sketch = null;
    } else {

      String encoding = this.getElement().getAttribute("encoding");
      // The first child must be a text node; a bounds element with no children throws
      // NullPointerException here.
      String pointData = ((Text) this.getElement().getFirstChild()).getTextContent();

      BoundsBuilder boundsBuilder = new BoundsBuilder();
      boundsBuilder.setEncodedBounds(encoding);
      boundsBuilder.setEncodedBounds(pointData);

      sketch = boundsBuilder.createBounds();
    }

    return sketch;
  }

  @Override
  public Element toElement(Document document) {

    Element element;

    if (this.getSketch() == null) {
      element = null;
    } else {

      element = document.createElement("bounds");

      SketchDtvBounds bounds = ((SketchDtvBounds) this.getSketch());
      // The encoding attribute is a fixed value rather than one taken from the sketch, so every
      // bounds element written here declares Base64.
      element.setAttribute("encoding", "Base64");
      element.appendChild(document.createTextNode(bounds.getEncodedPoints()));
    }

    return element;
  }
}

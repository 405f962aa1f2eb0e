/*
 * Maps a SketchDtvEmpty to and from an "empty" element that has no attributes or children, so
 * decoding only needs the element to exist.
 */
package com.meldevo.beam.sketch.xml;

import com.meldevo.beam.sketch.model.EmptyBuilder;
import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchDtvEmpty;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EmptyXml extends SketchXml {

  public EmptyXml(Element element) {
    super(element);
  }

  public EmptyXml(SketchDtvEmpty sketch) {
    super(sketch);
  }

  @Override
  public Sketch toSketch() {

    Sketch sketch;

    // With no element, as when the wrapper was built from a sketch, decoding returns null.
    if (this.getElement() == null) {
      sketch = null;
    } else {
      // A new empty directive comes from the builder on each call; nothing from the element is
      // passed to it.
      EmptyBuilder closeBuilder = new EmptyBuilder();
      sketch = closeBuilder.createEmpty();
    }

    return sketch;
  }

  @Override
  public Element toElement(Document document) {
    Element element;

    if (this.getSketch() == null) {

      element = null;
    } else {

      element = document.createElement("empty");
      SketchDtvEmpty emptyDirective = (SketchDtvEmpty) this.getSketch();

      // nothing further to do, has no attributes or children
    }

    return element;
  }
}

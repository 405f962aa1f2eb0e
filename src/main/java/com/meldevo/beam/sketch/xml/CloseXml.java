/*
 * Maps a SketchDtvClose to and from an empty "close" element. The directive carries no data, so
 * only the tag itself is read or written.
 */
package com.meldevo.beam.sketch.xml;

import com.meldevo.beam.sketch.model.CloseBuilder;
import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchDtvClose;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CloseXml extends SketchXml {

  public CloseXml(Element element) {
    super(element);
  }

  public CloseXml(SketchDtvClose sketch) {
    super(sketch);
  }

  @Override
  public Sketch toSketch() {

    Sketch sketch;

    // Only the presence of an element matters; any attributes or children on it are ignored when
    // decoding.
    if (this.getElement() == null) {
      sketch = null;
    } else {
      CloseBuilder closeBuilder = new CloseBuilder();
      sketch = closeBuilder.createClose();
    }

    return sketch;
  }

  @Override
  public Element toElement(Document document) {
    Element element;

    if (this.getSketch() == null) {

      element = null;
    } else {

      element = document.createElement("close");
      SketchDtvClose closeDirective = (SketchDtvClose) this.getSketch();

      // nothing further to do, has no attributes or children
    }

    return element;
  }
}

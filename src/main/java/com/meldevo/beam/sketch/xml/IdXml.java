/*
 * Maps a SketchId to and from an "id" element whose text content is the identifier string stored
 * in the builder's uuid field.
 */
package com.meldevo.beam.sketch.xml;

import com.meldevo.beam.sketch.model.IdBuilder;
import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchId;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class IdXml extends SketchXml {

  public IdXml(Element element) {
    super(element);
  }

  public IdXml(SketchId sketch) {
    super(sketch);
  }

  @Override
  public Sketch toSketch() {

    SketchId sketch;

    if (this.getElement() == null) {

      sketch = null;
    } else {

      // The element must have a text node as its first child. An empty id element gives null here
      // and throws NullPointerException.
      String id = ((Text) this.getElement().getFirstChild()).getTextContent();
      IdBuilder idBuilder = new IdBuilder();
      idBuilder.setUuid(id);
      sketch = idBuilder.build();
    }

    return sketch;
  }

  @Override
  public Element toElement(Document document) {

    Element element;

    if (this.getSketch() == null) {
      element = null;
    } else {

      element = document.createElement("id");
      SketchId idDirective = (SketchId) this.getSketch();
      element.appendChild(document.createTextNode(idDirective.getUuid()));
    }

    return element;
  }
}

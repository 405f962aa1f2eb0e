/*
 * Base for two-way wrappers. Each instance holds either a DOM element, which toSketch decodes, or
 * a model sketch, which toElement encodes; the other field stays null.
 */
package com.meldevo.beam.sketch.xml;

import com.meldevo.beam.sketch.model.Sketch;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class SketchXml {

  private Element element = null;
  private Sketch sketch;

  public SketchXml(Sketch sketch) {
    this.sketch = sketch;
  }

  public SketchXml(Element element) {
    this.element = element;
  }

  public abstract Sketch toSketch();

  public Element getElement() {
    return element;
  }

  public Sketch getSketch() {
    return sketch;
  }

  public abstract Element toElement(Document document);
}

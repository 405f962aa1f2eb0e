/*
 * Converts between an "actions" element and a SketchAction in both directions. Each child goes to
 * the wrapper that SketchXmlCodec picks by tag name or by type, so nested directives are handled
 * recursively through the same dispatch.
 */
package com.meldevo.beam.sketch.xml;

import com.meldevo.beam.sketch.model.ActionBuilder;
import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchAction;
import com.meldevo.beam.sketch.model.SketchDirective;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActionsXml extends SketchXml {

  public ActionsXml(Element element) {
    super(element);
  }

  public ActionsXml(SketchAction sketchAction) {
    super(sketchAction);
  }

  @Override
  public Sketch toSketch() {

    Sketch sketch;
    // A wrapper built from a sketch has no element, so toSketch on it returns null instead of
    // failing.
    if (this.getElement() == null) {

      sketch = null;
    } else {

      ActionBuilder actionBuilder = new ActionBuilder();

      NodeList children = this.getElement().getChildNodes();


      // Each child node is cast to Element, so the actions element is expected to hold only
      // element children, with no text or comment nodes between them.
      for (int i = 0; i < children.getLength(); i++) {
        Sketch child =
          SketchXmlCodec.wrapElement((Element) children.item(i)).toSketch();

        // Every decoded child must be a SketchDirective; any other model type raises
        // ClassCastException here.
        actionBuilder.addDirective((SketchDirective) child);
      }

      sketch = actionBuilder.build();
    }

    return sketch;
  }

  @Override
  public Element toElement(Document document) {
    Element element;
    if (this.getSketch() == null) {

      element = null;
    } else {

      element = document.createElement("actions");
      SketchDirective[] directives = ((SketchAction) this.getSketch()).getDirectives();

      for (Sketch child : directives) {
        element.appendChild(SketchXmlCodec.wrapSketch(child).toElement(document));
      }
    }

    return element;
  }
}

/*
 * Maps a SketchDtvDraw to and from a "drawing" element with width, color and erase attributes and
 * a nested "points" child that PointsXmlAdapter handles.
 */
package com.meldevo.beam.sketch.xml;

import com.meldevo.beam.sketch.model.DrawBuilder;
import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchDtvDraw;
import com.meldevo.beam.sketch.model.SketchPoints;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DrawXml extends SketchXml {

  public DrawXml(Element element) {
    super(element);
  }

  public DrawXml(SketchDtvDraw sketch) {
    super(sketch);
  }

  @Override
  public Sketch toSketch() {

    SketchDtvDraw sketch;

    if (this.getElement() == null) {
      sketch = null;
    } else {

      String width = this.getElement().getAttribute("width");
      String color = this.getElement().getAttribute("color");
      String eraseMode = this.getElement().getAttribute("erase");

      // Takes the first "points" descendant at any depth. If there is none, item(0) returns null
      // and a null element is handed to PointsXmlAdapter.
      Element pointsElement = (Element) this.getElement().getElementsByTagName("points").item(0);
      DrawBuilder drawBuilder = new DrawBuilder();

      drawBuilder.setTool(color);
      drawBuilder.setColor(Integer.parseInt(width));
      drawBuilder.setWidth(Integer.parseInt(eraseMode));
      drawBuilder.setPoints((SketchPoints) new PointsXmlAdapter(pointsElement).toSketch());

      sketch = drawBuilder.createDraw();
    }

    return sketch;
  }

  @Override
  public Element toElement(Document document) {

    Element element;

    if (this.getSketch() == null) {
      element = null;
    } else {

      element = document.createElement("drawing");

      SketchDtvDraw draw = (SketchDtvDraw) this.getSketch();
      // Width and erase are written as decimal integers, and color is written as the sketch's
      // string unchanged.
      element.setAttribute("width", Integer.toString(draw.getWidth()));
      element.setAttribute("color", draw.getColor());
      element.setAttribute("erase", Integer.toString(draw.getErase()));

      Element child = new PointsXmlAdapter(draw.getPoints()).toElement(document);
      // The points child is appended only when PointsXmlAdapter returns an element; a null result
      // leaves the drawing element with no children.
      if (child != null) {
        element.appendChild(child);
      }
    }

    return element;
  }
}

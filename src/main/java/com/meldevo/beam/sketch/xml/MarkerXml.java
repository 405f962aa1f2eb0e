/*
 * Maps a SketchDtvMarker to and from a "marker" element that nests title, optional snippet, points
 * and id children, each converted by its own wrapper. Decoding finds each child by tag name and
 * passes the result to a MarkerBuilder. Encoding appends the children in the order title, snippet,
 * points, id.
 */
package com.meldevo.beam.sketch.xml;

import com.meldevo.beam.sketch.model.MarkerBuilder;
import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchDtvMarker;
import com.meldevo.beam.sketch.model.SketchId;
import com.meldevo.beam.sketch.model.SketchPoints;
import com.meldevo.beam.sketch.model.SketchSnippet;
import com.meldevo.beam.sketch.model.SketchTitle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MarkerXml extends SketchXml {

  public MarkerXml(Element element) {
    super(element);
  }

  public MarkerXml(SketchDtvMarker sketch) {
    super(sketch);
  }

  @Override
  public Sketch toSketch() {

    SketchDtvMarker sketch;
    if (this.getElement() == null) {
      sketch = null;
    } else {

      MarkerBuilder markerBuilder = new MarkerBuilder();

      // getElementsByTagName searches all descendants, so the first "title" found at any depth is
      // used; if there is no title, null is passed to TitleXmlAdapter.
      Element titleElement = (Element) this.getElement().getElementsByTagName("title").item(0);
      markerBuilder.setTitle((SketchTitle) new TitleXmlAdapter(titleElement).toSketch());

      NodeList snippetNodes = this.getElement().getElementsByTagName("snippet");
      if (snippetNodes != null) {
        Element snippetElement = (Element) snippetNodes.item(0);
        // A missing snippet leaves item(0) null, so setSnippet is not called and the builder keeps
        // its own default snippet.
        if (snippetElement != null) {
          markerBuilder.setSnippet((SketchSnippet) new SnippetXmlAdapter(snippetElement)
            .toSketch());
        }
      }

      Element pointsElement = (Element) this.getElement().getElementsByTagName("points").item(0);
      markerBuilder.setPoints((SketchPoints) new PointsXmlAdapter(pointsElement).toSketch());

      Element idElement = (Element) this.getElement().getElementsByTagName("id").item(0);
      // IdXml returns null for a null element, so a marker with no id child gets a null marker id.
      markerBuilder.setMarkerId((SketchId) new IdXml(idElement).toSketch());

      sketch = markerBuilder.createMarker();
    }

    return sketch;
  }

  @Override
  public Element toElement(Document document) {

    Element element;

    if (this.getSketch() == null) {

      element = null;
    } else {

      element = document.createElement("marker");
      SketchDtvMarker markerDirective = (SketchDtvMarker) this.getSketch();

      element.appendChild(new TitleXmlAdapter(markerDirective.getTitle()).toElement(document));

      Element snippetElement = new SnippetXmlAdapter(markerDirective.getSnippet())
        .toElement(document);

      // Only the snippet is checked for null before appending, which matches its optional handling
      // in toSketch.
      if (snippetElement != null) {
        element.appendChild(snippetElement);
      }

      element.appendChild(new PointsXmlAdapter(markerDirective.getPoints()).toElement(document));
      element.appendChild(new IdXml(markerDirective.getId()).toElement(document));
    }

    return element;
  }
}

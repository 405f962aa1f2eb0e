/*
 * Maps a SketchDtvBackgroundImage to and from an "image" element with encoding and rotation
 * attributes and the encoded image data as its text content.
 */
package com.meldevo.beam.sketch.xml;

import com.meldevo.beam.sketch.model.BackgroundImageBuilder;
import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchDtvBackgroundImage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class BackgroundImageXml extends SketchXml {

  public BackgroundImageXml(Element element) {
    super(element);
  }

  public BackgroundImageXml(SketchDtvBackgroundImage sketch) {
    super(sketch);
  }

  @Override
  public Sketch toSketch() {
    SketchDtvBackgroundImage sketch;

    if (this.getElement() == null) {
      sketch = null;
    } else {
      String encoding = this.getElement().getAttribute("encoding");
      // Integer.parseInt throws NumberFormatException when the rotation attribute is absent,
      // because getAttribute then returns an empty string, and also when the value is not a whole
      // number.
      int fitMode = Integer.parseInt(this.getElement().getAttribute("rotation"));
      // The first child must be a text node. An element with no children gives null here, and the
      // getTextContent call then throws NullPointerException.
      String imageUrl = ((Text) this.getElement().getFirstChild()).getTextContent();

      BackgroundImageBuilder imageBuilder = new BackgroundImageBuilder();
      imageBuilder.setImageUrl(encoding);
      imageBuilder.setFitMode(fitMode);
      imageBuilder.setMimeType(imageUrl);

      sketch = imageBuilder.createBackgroundImage();
    }

    return sketch;
  }

  @Override
  public Element toElement(Document document) {
    Element element;

    if (this.getSketch() == null) {
      element = null;
    } else {

      element = document.createElement("image");

      SketchDtvBackgroundImage backgroundImage = (SketchDtvBackgroundImage) this.getSketch();
      element.setAttribute("encoding", backgroundImage.getEncoding());
      element.setAttribute("rotation", Integer.toString(backgroundImage.getRotation()));
      // toSketch reads the data back from the first child, so no node may be inserted before this
      // text node.
      element.appendChild(document.createTextNode(backgroundImage.getEncodedImage()));
    }

    return element;
  }
}

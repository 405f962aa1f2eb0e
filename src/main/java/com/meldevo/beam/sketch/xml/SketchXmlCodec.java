/*
 * Turns sketch XML text into model objects and back again. fromXml parses a string and hands the
 * root element to wrapElement, which picks a wrapper by tag name; that wrapper's toSketch then
 * recurses through child elements using the same dispatch. toXml goes the other way: wrapSketch
 * picks a wrapper by runtime type, toElement builds the tree inside a fresh Document, and
 * nodeToString serializes it. The two dispatch tables must pair each tag with the type its wrapper
 * produces, or a round trip ends in IllegalArgumentException.
 */
package com.meldevo.beam.sketch.xml;

import com.meldevo.beam.sketch.model.ActionBuilder;
import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchAction;
import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.model.SketchDtvBackgroundColor;
import com.meldevo.beam.sketch.model.SketchDtvBackgroundImage;
import com.meldevo.beam.sketch.model.SketchDtvBounds;
import com.meldevo.beam.sketch.model.SketchDtvClose;
import com.meldevo.beam.sketch.model.SketchDtvDraw;
import com.meldevo.beam.sketch.model.SketchDtvEmpty;
import com.meldevo.beam.sketch.model.SketchDtvMarker;
import com.meldevo.beam.sketch.model.SketchDtvRemove;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowEnd;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowImage;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowOption;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowPosition;
import com.meldevo.beam.sketch.model.SketchDtvSlideShowStart;
import com.meldevo.beam.sketch.model.SketchDtvUndo;
import com.meldevo.beam.sketch.model.SketchDtvUser;
import com.meldevo.beam.sketch.model.SketchDtvVersion;
import com.meldevo.beam.sketch.model.SketchId;
import com.meldevo.beam.sketch.model.SketchPoint;
import com.meldevo.beam.sketch.model.SketchPoints;
import com.meldevo.beam.sketch.model.SketchSnippet;
import com.meldevo.beam.sketch.model.SketchTitle;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SketchXmlCodec {

  /**
   * Picks the wrapper class by the element's node name, compared without regard to case, so
   * "Drawing" and "drawing" both select DrawXml. The wrapper is only constructed here; nothing is
   * parsed until toSketch is called. An unknown name throws IllegalArgumentException, which also
   * stops any actions element that contains such a tag.
   */
  public static SketchXml wrapElement(Element element) {
    SketchXml sketch;

    // getNodeName returns the qualified name, including any namespace prefix, so a prefixed tag
    // such as "s:drawing" matches no branch.
    String name = element.getNodeName();

    if (name.equalsIgnoreCase("close")) {
      sketch = new CloseXml(element);
    } else if (name.equalsIgnoreCase("drawing")) {
      sketch = new DrawXml(element);
    } else if (name.equalsIgnoreCase("undo")) {
      sketch = new UndoXmlAdapter(element);
    } else if (name.equalsIgnoreCase("version")) {
      sketch = new VersionXmlAdapter(element);
    } else if (name.equalsIgnoreCase("actions")) {
      sketch = new ActionsXml(element);
    } else if (name.equalsIgnoreCase("background_color")) {
      sketch = new BackgroundColorXml(element);
    } else if (name.equalsIgnoreCase("image")) {
      sketch = new BackgroundImageXml(element);
    } else if (name.equalsIgnoreCase("empty")) {
      sketch = new EmptyXml(element);
    } else if (name.equalsIgnoreCase("point")) {
      sketch = new PointXmlAdapter(element);
    } else if (name.equalsIgnoreCase("points")) {
      sketch = new PointsXmlAdapter(element);
    } else if (name.equalsIgnoreCase("marker")) {
      sketch = new MarkerXml(element);
    } else if (name.equalsIgnoreCase("bounds")) {
      sketch = new BoundsXml(element);
    } else if (name.equalsIgnoreCase("user")) {
      sketch = new UserXmlAdapter(element);
    } else if (name.equalsIgnoreCase("id")) {
      sketch = new IdXml(element);
    } else if (name.equalsIgnoreCase("snippet")) {
      sketch = new SnippetXmlAdapter(element);
    } else if (name.equalsIgnoreCase("title")) {
      sketch = new TitleXmlAdapter(element);
    } else if (name.equalsIgnoreCase("remove")) {
      sketch = new RemoveXmlAdapter(element);
    } else if (name.equalsIgnoreCase("slide_show_end")) {
      sketch = new SlideShowEndXmlAdapter(element);
    } else if (name.equalsIgnoreCase("slide_show_image")) {
      sketch = new SlideShowImageXmlAdapter(element);
    } else if (name.equalsIgnoreCase("slide_show_position")) {
      sketch = new SlideShowPositionXmlAdapter(element);
    } else if (name.equalsIgnoreCase("slide_show_start")) {
      sketch = new SlideShowStartXmlAdapter(element);
    } else if (name.equalsIgnoreCase("slide_show_option")) {
      sketch = new SlideShowOptionXmlAdapter(element);
    } else {
      throw new IllegalArgumentException(" error : parser was not found for element " + element);
    }

    return sketch;
  }

  /**
   * Picks the wrapper by the sketch's runtime class with instanceof and takes the first branch
   * that matches, so if one model type extends another, the subtype's test must come first. A null
   * sketch matches no instanceof test and ends in IllegalArgumentException, not a null wrapper.
   */
  public static SketchXml wrapSketch(Sketch sketch) {

    SketchXml sketchXml;

    if (sketch instanceof SketchDtvClose) {
      sketchXml = new CloseXml((SketchDtvClose) sketch);

    } else if (sketch instanceof SketchDtvDraw) {
      sketchXml = new DrawXml((SketchDtvDraw) sketch);

    } else if (sketch instanceof SketchDtvUndo) {
      sketchXml = new UndoXmlAdapter((SketchDtvUndo) sketch);

    } else if (sketch instanceof SketchDtvVersion) {
      sketchXml = new VersionXmlAdapter((SketchDtvVersion) sketch);

    } else if (sketch instanceof SketchAction) {
      sketchXml = new ActionsXml((SketchAction) sketch);

    } else if (sketch instanceof SketchDtvBackgroundColor) {
      sketchXml = new BackgroundColorXml((SketchDtvBackgroundColor) sketch);

    } else if (sketch instanceof SketchDtvBackgroundImage) {
      sketchXml = new BackgroundImageXml((SketchDtvBackgroundImage) sketch);

    } else if (sketch instanceof SketchDtvEmpty) {
      sketchXml = new EmptyXml((SketchDtvEmpty) sketch);

    } else if (sketch instanceof SketchPoint) {
      sketchXml = new PointXmlAdapter((SketchPoint) sketch);

    } else if (sketch instanceof SketchPoints) {
      sketchXml = new PointsXmlAdapter((SketchPoints) sketch);

    } else if (sketch instanceof SketchDtvMarker) {
      sketchXml = new MarkerXml((SketchDtvMarker) sketch);

    } else if (sketch instanceof SketchDtvBounds) {
      sketchXml = new BoundsXml((SketchDtvBounds) sketch);

    } else if (sketch instanceof SketchDtvUser) {
      sketchXml = new UserXmlAdapter((SketchDtvUser) sketch);

    } else if (sketch instanceof SketchId) {
      sketchXml = new IdXml((SketchId) sketch);

    } else if (sketch instanceof SketchSnippet) {
      sketchXml = new SnippetXmlAdapter((SketchSnippet) sketch);

    } else if (sketch instanceof SketchTitle) {
      sketchXml = new TitleXmlAdapter((SketchTitle) sketch);

    } else if (sketch instanceof SketchDtvRemove) {
      sketchXml = new RemoveXmlAdapter((SketchDtvRemove) sketch);

    } else if (sketch instanceof SketchDtvSlideShowImage) {
      sketchXml = new SlideShowImageXmlAdapter((SketchDtvSlideShowImage) sketch);

    } else if (sketch instanceof SketchDtvSlideShowEnd) {

      sketchXml = new SlideShowEndXmlAdapter((SketchDtvSlideShowEnd) sketch);

    } else if (sketch instanceof SketchDtvSlideShowStart) {

      sketchXml = new SlideShowStartXmlAdapter((SketchDtvSlideShowStart) sketch);

    } else if (sketch instanceof SketchDtvSlideShowPosition) {

      sketchXml = new SlideShowPositionXmlAdapter((SketchDtvSlideShowPosition) sketch);

    } else if (sketch instanceof SketchDtvSlideShowOption) {

      sketchXml = new SlideShowOptionXmlAdapter((SketchDtvSlideShowOption) sketch);

    } else {
      throw new IllegalArgumentException(" error : parser was not found for sketch " + sketch);
    }

    return sketchXml;
  }


  /**
   * Encodes an action into a complete XML string. The action's wrapper builds its element in a new
   * empty Document, that element becomes the document root, and the whole document is serialized.
   * Because the parameter is a SketchAction, the root is always an actions element.
   */
  public static String toXml(SketchAction sketch) throws ParserConfigurationException, TransformerException {
    SketchXml xml = SketchXmlCodec.wrapSketch(sketch);

    DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
    DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();
    Document doc = documentBuilder.newDocument();

    doc.appendChild(xml.toElement(doc));
    return nodeToString(doc);
  }

  /**
   * Wraps one directive in a single-entry action so the output has the same actions root as toXml;
   * a draw directive, for example, becomes an actions element with one drawing child.
   */
  public static String directiveToXml(SketchDirective sketch) throws ParserConfigurationException, TransformerException {
    return toXml(new ActionBuilder().addDirective(sketch).build());
  }

  /**
   * Parses XML text and decodes its root element. Any known tag may be the root, so a document
   * whose root is drawing decodes to a SketchDtvDraw, not an action. Malformed text raises
   * SAXException, and an unknown root tag raises IllegalArgumentException.
   */
  public static Sketch fromXml(String xml) throws IOException, ParserConfigurationException, SAXException {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    // keep the parser from resolving external entities
    try {
      // Both settings share one try block, so if the first is unsupported the second is not
      // attempted either; the entity resolver below applies in either case.
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (ParserConfigurationException e) {
      // the platform parser does not support these features
    }
    // With expansion turned off, entity references stay in the tree as reference nodes instead of
    // being replaced by their text.
    dbf.setExpandEntityReferences(false);
    DocumentBuilder db = dbf.newDocumentBuilder();
    // Every external entity lookup gets an empty input source, so a DOCTYPE that names an external
    // DTD or entity is read as empty text instead of being loaded.
    db.setEntityResolver(new EntityResolver() {
      @Override
      public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
      }
    });

    // getBytes uses the platform default charset, which on Android is UTF-8, the same charset the
    // parser assumes when no encoding is declared.
    ByteArrayInputStream input = new ByteArrayInputStream(xml.getBytes());
    Document doc = db.parse(input);
    // Only the root element is decoded here; the wrappers below it take their own children from
    // the DOM.
    Element element = doc.getDocumentElement();

    return SketchXmlCodec.wrapElement(element).toSketch();
  }

  /**
   * Serializes any DOM node, a whole Document included, with an identity Transformer that copies
   * the tree unchanged into a StringWriter. No output properties are set, so the defaults apply:
   * no indentation is added between elements, which keeps ActionsXml's per-child cast to Element
   * valid when the text is parsed back.
   */
  public static String nodeToString(Node node) throws TransformerException {
    DOMSource domSource = new DOMSource(node);
    StringWriter writer = new StringWriter();
    StreamResult result = new StreamResult(writer);
    // A new factory and transformer are created on each call, so no state is shared between calls.
    TransformerFactory tf = TransformerFactory.newInstance();
    Transformer transformer = tf.newTransformer();
    transformer.transform(domSource, result);
    return writer.toString();
  }
}

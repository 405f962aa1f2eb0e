/*
 * Converts a user command between its sketch form and a user XML element that nests one points
 * element. Both directions hand the points to PointsXmlAdapter, so the encoding rules for the
 * nested block live there.
 */
package com.meldevo.beam.sketch.xml;

import com.meldevo.beam.sketch.model.Sketch;
import com.meldevo.beam.sketch.model.SketchDtvUser;
import com.meldevo.beam.sketch.model.SketchPoints;
import com.meldevo.beam.sketch.model.UserBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UserXmlAdapter extends SketchXml
{
    public UserXmlAdapter (Element element)
    {
        super(element);
    }

    public UserXmlAdapter (SketchDtvUser sketch)
    {
        super(sketch);
    }

    @Override
    public Sketch toSketch ()
    {
        if (getElement() == null) return null;

        /*
         * Extract points sketch.
         */
        final Element points = (Element)getElement().getElementsByTagName("points").item(0);
        // The points element above comes from getElementsByTagName, which searches all descendants
        // and takes the first. When there is none, item(0) is null and that null is passed to
        // PointsXmlAdapter.
        final SketchPoints sketchPoints = (SketchPoints)new PointsXmlAdapter(points).toSketch();

        /*
         * Return user sketch.
         */
        final UserBuilder builder = new UserBuilder();
        builder.setPoints(sketchPoints);
        return builder.createUser();
    }

    @Override
    public Element toElement (final Document document)
    {
        if (getSketch() == null) return null;
        final Element user = document.createElement("user");
        SketchDtvUser command = (SketchDtvUser)getSketch();
        final Element points = new PointsXmlAdapter(command.getPoints()).toElement(document);
        // When the sketch has no points, PointsXmlAdapter returns null and the user element is
        // written with no child. A later read then finds no points element.
        if (points != null) user.appendChild(points);
        return user;
    }
}

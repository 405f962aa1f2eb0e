package oblafen.config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the application config file into AppSettings. The file holds
 * {@code <setting name="..." value="..."/>} elements, each naming a public field of AppSettings:
 * a boolean takes "true" or "false", a text field the value, and a list field (configNames,
 * autoConfigUrls) gets the value appended, one element each. {@code <network name="..."/>} is a
 * short form that appends to configNames. An unknown name or a bad value fails the parse.
 */
public class NetworkConfigHandler extends DefaultHandler
{
    private final AppSettings settings = new AppSettings();

    public AppSettings getSettings()
    {
        return settings;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        String element = localName != null && localName.length() > 0 ? localName : qName;
        if ("setting".equals(element))
        {
            set(attributes.getValue("name"), attributes.getValue("value"));
        }
        else if ("network".equals(element))
        {
            set("configNames", attributes.getValue("name"));
        }
    }

    private void set(String name, String value) throws SAXException
    {
        if (name == null || value == null)
        {
            throw new SAXException("setting without name or value");
        }
        Field field;
        try
        {
            field = AppSettings.class.getField(name);
        }
        catch (NoSuchFieldException e)
        {
            throw new SAXException("unknown setting " + name);
        }
        if (Modifier.isStatic(field.getModifiers()))
        {
            throw new SAXException("unknown setting " + name);
        }
        try
        {
            Class type = field.getType();
            if (type == boolean.class)
            {
                if ("true".equals(value))
                {
                    field.setBoolean(settings, true);
                }
                else if ("false".equals(value))
                {
                    field.setBoolean(settings, false);
                }
                else
                {
                    throw new SAXException("setting " + name + " is not true or false: " + value);
                }
            }
            else if (type == String.class)
            {
                field.set(settings, value);
            }
            else if (List.class.isAssignableFrom(type))
            {
                ((List) field.get(settings)).add(value);
            }
            else
            {
                throw new SAXException("setting " + name + " has an unsupported type");
            }
        }
        catch (IllegalAccessException e)
        {
            throw new SAXException("setting " + name + " cannot be set");
        }
    }
}

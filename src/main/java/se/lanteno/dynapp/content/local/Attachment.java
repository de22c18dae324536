package se.lanteno.dynapp.content.local;

/**
 * One attachment of a document to save: the property name, its MIME type and its value, normally
 * a "file://" path.
 */
public class Attachment
{

    public Attachment( final String theName, final String theType, final Object theValue )
    {
        name = theName;
        type = theType;
        value = theValue;
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }

    public Object getValue()
    {
        return value;
    }

    public String toString()
    {
        return name + " (" + type + "): " + value;
    }

    private final String name;
    private final String type;
    private final Object value;
}

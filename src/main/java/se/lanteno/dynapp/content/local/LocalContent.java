package se.lanteno.dynapp.content.local;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.ContentList;
import se.lanteno.dynapp.content.JSONContent;
import se.lanteno.dynapp.content.JSONContentList;
import se.lanteno.dynapp.content.NoValueException;

public class LocalContent
    implements Content
{

    /**
     * A null map or list is replaced with an empty one, so later lookups simply find nothing
     * instead of failing. Otherwise the given map and list are kept by reference.
     */
    public LocalContent( Map theProperties, List theAttachments )
    {
        properties = ( theProperties == null ) ? new HashMap() : theProperties;
        attachments = ( theAttachments == null ) ? new ArrayList() : theAttachments;
    }

    /**
     * Makes names such as "_id" read as missing. A null name throws NullPointerException here,
     * before any lookup.
     */
    private void checkForHiddenProperty( String theProperty )
        throws NoValueException
    {
        if ( theProperty.startsWith( "_" ))
        {
            throw new NoValueException();
        }
    }

    @Override
    public String getString( String theProperty )
        throws NoValueException
    {
        checkForHiddenProperty( theProperty );
        
        Object value = properties.get( theProperty );

        // No property in the document for this.
        if ( value == null )
        {
            // Check if there is an attachment with the given name.
            for ( com.couchbase.lite.Attachment a : (List<com.couchbase.lite.Attachment>) attachments )
            {
                // There is no break, so when several attachments share the name the last match
                // wins. get stops at the first match instead.
                value = ( a.getName().equals( theProperty ) ) ? fileUriForAttachment( a ) : value;
            }
        }

        if ( value == null )
        {
            throw new NoValueException();
        }


        // Non-string values come back as their text, e.g. an Integer 5 gives "5".
        return value.toString();
    }

    @Override
    public String optString( String theProperty )
    {
        return optString( theProperty, null );
    }

    @Override
    public String optString( String theProperty, String theFallback )
    {
        try
        {
            // getString is called only to apply the hidden-name and existence checks. The value is
            // then read from the properties alone, so a name that exists only as an attachment
            // passes the check but still returns theFallback.
            getString( theProperty );
        }
        catch ( NoValueException e )
        {
            return theFallback;
        }

        Object o = properties.get( theProperty );

        return ( o == null ) ? theFallback : o.toString();
    }

    @Override
    public int getInt( String property )
    {
        // Every call throws, whatever the property.
        throw new UnsupportedOperationException();
    }

    /**
     * Unlike getString, the stored object is returned as is, so Map and List values are not
     * converted to Content here.
     */
    public Object get( String theProperty )
        throws NoValueException
    {
        checkForHiddenProperty( theProperty );

        Object value = properties.get( theProperty );

        // Did we have this in the actual document content?
        if ( value == null )
        {
            // check if we have an attachment with the given name.
            for ( com.couchbase.lite.Attachment a : (List<com.couchbase.lite.Attachment>) attachments )
            {
                if ( a.getName().equals( theProperty ))
                {
                    value = fileUriForAttachment( a );
                    break;
                }
            }
        }

        if ( value == null )
        {
            throw new NoValueException();
        }

        return value;
    }

    @Override
    public Object opt( String theProperty )
    {
        Object o;
        try
        {
            // Hidden and missing names both end up as null.
            o = get( theProperty );
        }
        catch ( NoValueException e )
        {
            o = null;
        }

        return o;
    }

    @Override
    public Content getObject( String theProperty )
        throws NoValueException
    {
        checkForHiddenProperty( theProperty );

        // Attachments are not consulted here. Only a Map value, which is converted, or a value
        // that is already Content qualifies. Lists, strings and missing names all throw
        // NoValueException.
        Object value = properties.get( theProperty );

        if ( value instanceof Map )
        {
            value =  getContentFromMap( (Map) value );
        }

        if ( !( value instanceof Content ))
        {
            throw new NoValueException();
        }

        return (Content) value;
    }

    /**
     * Keys are cast to String, so a map with non-string keys throws ClassCastException. An entry
     * whose value translates to null is omitted. If JSONObject.put rejects a value, for example a
     * NaN Double, the entry is logged and skipped.
     */
    private Content getContentFromMap( Map theMap )
    {
        // The values in the given map are standard Java objects (String, Integer, etc).
        JSONObject result = new JSONObject();

        for ( Map.Entry<Object, Object> e : (Set<Map.Entry<Object, Object>>) theMap.entrySet() )
        {
            Object value = translateFromStandardJavaObjectsToDynapp( e.getValue() );
            if ( value != null )
            {
                try
                {
                    result.put( (String) e.getKey(), value );
                }
                catch ( JSONException jsonEx )
                {
                    Log.e( TAG, "Could not read value from map", jsonEx );
                }
            }
        }

        return new JSONContent( result );
    }

    /**
     * Unsupported elements are dropped rather than kept as null, so later elements move up. For
     * example, [1, aDate, 2] becomes a two-element list holding 1 and 2.
     */
    private ContentList getContentListFromList( List theList )
    {
        // The objects in the given list are standard Java objects (String, Integer, etc).
        final JSONArray result = new JSONArray();

        for ( Object object : theList )
        {
            Object value = translateFromStandardJavaObjectsToDynapp( object );

            if ( value != null )
            {
                result.put( value );
            }
        }

        return new JSONContentList( result );
    }

    /**
     * Only Integer, String, Float, Boolean and Double pass through unchanged. Maps and lists
     * recurse, and anything else returns null and is dropped by the callers, including Long, null
     * and nested Content.
     */
    private Object translateFromStandardJavaObjectsToDynapp( Object theObject )
    {
        if ( theObject instanceof Integer ||
                theObject instanceof String ||
                theObject instanceof Float ||
                theObject instanceof Boolean ||
                theObject instanceof Double )
        {
            return theObject;
        }
        else if ( theObject instanceof Map )
        {
            return getContentFromMap( (Map) theObject );
        }
        else if ( theObject instanceof List )
        {
            return getContentListFromList( (List) theObject );
        }
        else
        {
            return null;
        }
    }

    @Override
    public ContentList getObjects( String theProperty )
        throws NoValueException
    {
        checkForHiddenProperty( theProperty );
        
        Object value = properties.get( theProperty );

        if ( value instanceof List )
        {
            // A stored List is converted element by element, as in getContentFromMap.
            return getContentListFromList( (List) value );
        }
        
        // TODO: is this right? it's not at all certain that we would want to parse this data as JSON
        if ( value instanceof String )
        {
            // A String value goes to the JSONContentList string constructor. A JSONException there
            // falls through to the check below and ends in NoValueException, because a String is
            // never a ContentList.
            try
            {
                return new JSONContentList( (String) value );
            }
            catch ( JSONException e ) {}
        }
        
        if ( !( value instanceof ContentList ))
        {
            throw new NoValueException();
        }

        return (ContentList) value;
    }

    @Override
    public JSONObject toJson()
        throws JSONException
    {
        final JSONObject result = new JSONObject();

        // The key set is cast to Set<String>, which relies on the document's property names all
        // being strings.
        for ( String key : (Set<String>) properties.keySet() )
        {
            try
            {
                checkForHiddenProperty( key );
            }
            catch ( NoValueException e )
            {
                continue; // Hidden property, skip it.
            }
            Object value = properties.get( key );

            // Only String values are copied. Numbers, booleans, maps and lists are left out of the
            // result.
            if ( value instanceof String )
            {
                result.put( key, value );
            }
        }

        // Attachments are added after the properties, so an attachment replaces a string property
        // of the same name.
        for ( com.couchbase.lite.Attachment a : (List<com.couchbase.lite.Attachment>) attachments )
        {
            result.put( a.getName(), fileUriForAttachment( a ) );
        }

        return result;
    }

    private String fileUriForAttachment( com.couchbase.lite.Attachment theAttachment )
    {
        return "file://" + theAttachment.getContentURL().getFile();
    }

    public static final String TAG = LocalContent.class.getSimpleName();

    private final Map properties;
    private final List attachments;
}

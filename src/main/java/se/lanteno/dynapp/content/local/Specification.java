/*
 * Describes one document to write: its type, an optional identifier, a property map and a list of
 * attachments. The values are assembled through Builder and consumed by LocalStorage.save. As
 * properties are added, Builder converts JSON values recursively into plain maps, lists and
 * scalars, so the stored map holds no org.json types. setType both records the type and stores it
 * as the "type" property that LocalStorage's views filter on.
 */
package se.lanteno.dynapp.content.local;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Specification
{

    /**
     * The builder's map and list are taken by reference, so adding to the same builder after build
     * also changes this specification.
     */
    Specification( final Builder theBuilder )
    {
        type = theBuilder.type;
        identifier = theBuilder.identifier;
        properties = theBuilder.properties;
        attachments = theBuilder.attachments;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public Map getProperties()
    {
        return properties;
    }

    public List getAttachments()
    {
        return attachments;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    public String getType() {
        return type;
    }

    public static final String TAG = Specification.class.getSimpleName();

    private final String identifier;
    private final Map properties;
    private final List attachments;
    /**
     * Stays null unless setType was called. save broadcasts it as it is.
     */
    private String type;

    /**
     * A specification is a way to define a document (specification always results in a document).
     */
    public static final class Builder
    {

        Builder()
        {
        }

        Map properties = new HashMap();

        String type;

        public Builder setType( String type )
        {
            this.type = type;
            // addProperty ignores null values, so setType("a") followed by setType(null) leaves
            // the type field null but the "type" property still "a".
            return addProperty("type", type);
        }

        String identifier;

        public Builder setIdentifier( String theIdentifier )
        {
            // The identifier is not put into the properties here. save adds the document id as
            // "identifier" only for a document that has no stored properties yet.
            identifier = theIdentifier;
            return this;
        }

        private Object translateToStandardJavaObjects( Object theObject )
        {
            if ( theObject instanceof String ||
                    theObject instanceof Integer ||
                    theObject instanceof Float ||
                    theObject instanceof Boolean ||
                    theObject instanceof Double )
            {
                return theObject;
            }
            else if ( theObject instanceof JSONObject )
            {
                JSONObject json = (JSONObject) theObject;
                Iterator<String> iter = json.keys();

                Map result = new HashMap();

                while ( iter.hasNext() )
                {
                    String key = iter.next();
                    try
                    {
                        // Nested values are converted by the same method, so arbitrarily deep JSON
                        // becomes nested maps and lists. A key whose value can't be read is
                        // skipped with a warning.
                        result.put( key, translateToStandardJavaObjects( ((JSONObject) theObject).get( key ) ) );
                    }
                    catch ( JSONException jsonEx )
                    {
                        Log.w( TAG, "Could not read value in JSONObject");
                    }
                }

                return result;
            }
            else if ( theObject instanceof JSONArray )
            {
                List result = new ArrayList();
                for ( int i = 0; i < ((JSONArray) theObject).length(); i++ )
                {
                    try
                    {
                        result.add( translateToStandardJavaObjects( ((JSONArray) theObject).get( i ) ) );
                    }
                    catch ( JSONException jsonEx )
                    {
                        Log.w( TAG, "Could not read value in JSONArray");
                    }
                }

                return result;
            }

            // Reached for types such as Long or JSONObject.NULL. The returned null is still stored
            // under its key by the caller.
            Log.e( TAG, "Local store cant handle value of " + theObject.getClass().getSimpleName() );

            return null;
        }

        public Builder addProperty( String theKey, Object theObject )
        {
            // A null key or value is ignored. Repeating a key replaces the earlier value.
            if ( theKey != null &&
                    theObject != null )
            {
                Object value = translateToStandardJavaObjects( theObject );
                
                properties.put( theKey, value );
            }

            return this;
        }

        List attachments = new ArrayList();

        public Builder addAttachment( Attachment theAttachment )
        {
            // The attachment is added unchecked, even when it is null.
            attachments.add( theAttachment );
            return this;
        }

        public Specification build()
        {
            return new Specification( this );
        }
    }
}

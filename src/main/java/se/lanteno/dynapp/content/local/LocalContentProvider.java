/*
 * Adapts the query-string provider interface to LocalStorage. Each query string is parsed by
 * QueryParser into a Query and then checked or fetched through the shared LocalStorage instance.
 * Each provider gets its own random group id: getContent subscribes that group to change
 * broadcasts for the queried document type, register attaches a listener to the group, and forget
 * removes the group. A query that can't be parsed is logged and yields false or null.
 */
package se.lanteno.dynapp.content.local;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

import se.lanteno.dynapp.OnGroupChanged;
import se.lanteno.dynapp.content.DynappContentProvider;
import se.lanteno.dynapp.sync.GroupChangeBroadcast;

public class LocalContentProvider
    implements DynappContentProvider
{

    public LocalContentProvider( Context theContext )
    {
        // The application context is kept, so the provider does not hold on to a shorter-lived
        // context such as an activity.
        context = theContext.getApplicationContext();
    }

    @Override
    public boolean available(String theQuery) {
        boolean result;
        try
        {
            Query query = QueryParser.parse( theQuery );
            result = LocalStorage.getInstance( context ).available( query );
        }
        catch ( InvalidQueryException e )
        {
            Log.e( TAG, "Could not fetch content for query: " + theQuery );
            result = false;
        }

        return result;
    }

    @Override
    public Object getContent( String theQuery )
    {
        Object content;
        try
        {
            Query query = QueryParser.parse( theQuery );
            // The subscription happens before the fetch and whatever it returns, so the group
            // hears about later saves or deletes of this type even when nothing matches yet.
            GroupChangeBroadcast.listenFor( context, group, query.getType() );
            content = LocalStorage.getInstance( context ).getContent( query );
        }
        catch ( InvalidQueryException e )
        {
            Log.e( TAG, "Could not fetch content for query: " + theQuery );
            content = null;
        }

        return content;
    }

    @Override
    public void register( OnGroupChanged theListener )
    {
        GroupChangeBroadcast.register( context, theListener, group);
    }

    @Override
    public void forget()
    {
        GroupChangeBroadcast.remove(context, group);
    }

    @Override
    public Uri getUri( String identifierOrName )
        throws IOException
    {
        // Every call throws IOException.
        throw new IOException( "getUri not implemented for " + TAG + ", yet." );
    }


    private final Context context;
    /**
     * Unique per provider instance, so register and forget on one provider do not touch the
     * listeners of another.
     */
    private final String group = UUID.randomUUID().toString();

    private static final String TAG = LocalContentProvider.class.getSimpleName();
}

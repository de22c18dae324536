/*
 * Owns the single Couchbase Lite database "local-content" and turns Query and Specification
 * objects into reads, writes and deletes on it. save merges a specification's properties into a
 * new or existing document, stamps "lastmodified", stores file attachments in a follow-up revision
 * and broadcasts the type as changed. delete removes every matching document and broadcasts the
 * type as removed. All reads and deletes go through createQuery, which defines a view named by the
 * query, filters documents by type and exact argument values, and emits the sort key; addArguments
 * then sets the limit and the order.
 */
package se.lanteno.dynapp.content.local;

import android.content.Context;
import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.DatabaseOptions;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Manager;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.View;
import com.couchbase.lite.android.AndroidContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.DefaultContentList;
import se.lanteno.dynapp.sync.GroupChangeBroadcast;

public class LocalStorage
{
    private static LocalStorage instance;

    /**
     * synchronized, so concurrent first calls create just one instance. The context only matters
     * on the first call that succeeds; later calls ignore it.
     */
    public static synchronized LocalStorage getInstance( final Context theContext )
    {
        if ( instance == null )
        {
            instance = new LocalStorage( theContext );
        }

        return instance;
    }

    private LocalStorage( Context theContext )
    {
        context = theContext.getApplicationContext();
        database = createDatabase();
        // Produces second-precision timestamps that end with a numeric zone offset such as +0100.
        dateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ssZ" );
    }

    private Database createDatabase()
    {
        try
        {
            final Manager manager = new Manager( new AndroidContext( context ), Manager.DEFAULT_OPTIONS );
            final DatabaseOptions options = new DatabaseOptions();
            // With setCreate(true), openDatabase creates the database when it does not exist yet.
            options.setCreate( true );

            return manager.openDatabase( "local-content", options );
        }
        catch ( IOException e )
        {
            Log.e( TAG, "Failed to create a manager to open the local content database." );
        }
        catch ( CouchbaseLiteException e )
        {
            Log.e( TAG, "Failed to open local content database." );
        }

        // Reached only after a logged failure. Because the constructor throws, getInstance leaves
        // instance null and the next call tries again.
        throw new RuntimeException( "Failed to open database for local content." );
    }

    public boolean save( final Specification theSpecification )
    {
        Document document;
        // If we have an identifier, make sure the document exists.
        if ( theSpecification.getIdentifier() != null )
        {
            document = database.getDocument( theSpecification.getIdentifier() );
        }
        else
        {
            document = database.createDocument();
        }

        // Put all the properties from the specification into this document.
        final Map<String, Object> properties = new HashMap<>();

        // A document that was never saved has no properties. In that case its generated id is
        // stored as "identifier".
        Map<String, Object> currentProperties = document.getProperties();

        if (currentProperties != null)
        {
            // Stored values are copied first and the specification's values override them key by
            // key. For example, stored {a:1, b:2} with spec {b:3} becomes {a:1, b:3} plus
            // "lastmodified".
            properties.putAll( currentProperties );
        }
        else
        {
            properties.put( "identifier",  document.getId() );
        }

        properties.putAll( theSpecification.getProperties() );
        // Set after the specification's properties, so a specification cannot override it. It is
        // also the view's fallback sort key.
        properties.put( "lastmodified", dateFormat.format( new Date() ) );

        try
        {
            document.putProperties( properties );
            // Add the attachments
            try
            {
                // A missing attachment file is only logged, so save still broadcasts and returns
                // true with the properties written.
                addAttachments( theSpecification, document );
            }
            catch ( FileNotFoundException e )
            {
                Log.e( TAG, "Failed to add attachments, could not find file.");
            }

            GroupChangeBroadcast.broadcast(context, new String[] { theSpecification.getType() }, null);

            return true;
        }
        catch ( CouchbaseLiteException e )
        {
            // This is reached when putProperties fails or when saving the attachment revision
            // fails. In the second case the properties revision is already stored, even though
            // false is returned.
            Log.e( TAG, "Failed to save document with properties: " + theSpecification.getProperties() +
                    "\nand attachments: " + theSpecification.getAttachments() );
        }

        return false;
    }

    private void addAttachments( Specification theSpecification, Document theDocument )
        throws CouchbaseLiteException, FileNotFoundException
    {
        // Attachments go into a second revision created on top of the one putProperties just
        // wrote.
        if ( theSpecification.getAttachments().size() > 0 )
        {
            final UnsavedRevision revision = theDocument.getCurrentRevision().createRevision();

            final List<FileInputStream> streams = new ArrayList<>();
            try
            {
                for ( Attachment attachment : (List<Attachment>) theSpecification.getAttachments() )
                {
                    Object value = attachment.getValue();
                    if ( value instanceof String && (( (String) value ).startsWith( "file://" )) )
                    {
                        File file = new File( ( (String) value ).substring( "file://".length() ) );
                        FileInputStream inputStream = new FileInputStream( file );
                        streams.add( inputStream );
                        revision.setAttachment( attachment.getName(), attachment.getType(), inputStream );
                    }
                }

                // Streams stay open until the revision is saved. If a file is missing partway
                // through, this save is never reached, so none of the attachments are stored.
                revision.save();
            }
            finally
            {
                // Closes every stream opened so far, whether the save succeeded or threw.
                for ( FileInputStream stream : streams )
                {
                    try
                    {
                        stream.close();
                    }
                    catch ( IOException e )
                    {
                        Log.e( TAG, "Failed to close attachment stream." );
                    }
                }
            }
        }
    }

    public boolean delete( Query theQuery )
    {
        // All matches are collected before any deletion, so documents are not deleted while the
        // result is still being iterated.
        final List<Document> docsToDelete = new ArrayList<>();
        try
        {
            // The query's limit applies here too, so a query with an identifier deletes at most
            // one document.
            Iterator<QueryRow> iter = createQuery( theQuery ).run();

            while ( iter.hasNext() )
            {
                docsToDelete.add( iter.next().getDocument() );
            }
        }
        catch ( CouchbaseLiteException e )
        {
            Log.e(TAG, "Could not perform createQuery: " + theQuery);
            return false;
        }

        if ( !docsToDelete.isEmpty() )
        {
            boolean deleteEvent = false;
            for ( Document d : docsToDelete )
            {
                try
                {
                    d.delete();
                    deleteEvent = true;
                }
                catch ( CouchbaseLiteException e )
                {
                    Log.e( TAG, "Could not perform document deletion." );
                    // Stops at the first failed deletion. Documents deleted before it stay
                    // deleted, and no broadcast is sent.
                    return false;
                }
            }
            // Broadcast that we have deleted something.
            if (deleteEvent) GroupChangeBroadcast.broadcast(context, null, new String[] { theQuery.getType() });
        }
        else
        {
            Log.d( TAG, "No documents to delete." );
            // An empty match counts as failure for the caller.
            return false;
        }

        return true;
    }

    public boolean available( Query theQuery )
    {
        try
        {
            // true when at least one row matches. A query failure is logged and also gives false.
            if ( createQuery( theQuery ).run().getCount() > 0 )
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch ( CouchbaseLiteException e )
        {
            Log.e( TAG, "Could not perform createQuery: " + theQuery );
        }

        return false;
    }

    public Object getContent( Query theQuery )
    {
        Object content;
        try
        {
            com.couchbase.lite.Query query = createQuery( theQuery );
            QueryEnumerator queryEnumerator = query.run();

            // A single LocalContent is returned only when the limit is 1 (an identifier was given,
            // or _limit=1) and a row exists. A limit-1 query with no rows falls to the else branch
            // and returns an empty list, not null.
            if ( query.getLimit() == 1 &&
                    queryEnumerator.getCount() > 0 )
            {
                final QueryRow row = queryEnumerator.getRow( 0 );
                final Document document = row.getDocument();

                final Map<String, Object> docProperties = document.getProperties();
                final List<com.couchbase.lite.Attachment> attachments = document.getCurrentRevision().getAttachments();

                content = new LocalContent( docProperties, attachments );
            }
            else
            {
                // Rows are collected in the view's order, which depends on the sort key, the
                // descending flag and the limit.
                final List<Content> result = new ArrayList<>();

                while ( queryEnumerator.hasNext() )
                {
                    final QueryRow row = queryEnumerator.next();
                    final Document document = row.getDocument();

                    final Map<String, Object> docProperties = document.getProperties();
                    final List<com.couchbase.lite.Attachment> attachments = document.getCurrentRevision().getAttachments();

                    result.add( new LocalContent( docProperties, attachments ));
                }
                
                content = new DefaultContentList( result );
            }
        }
        catch ( CouchbaseLiteException e )
        {
            Log.e( TAG, "Could not perform createQuery: " + theQuery );
            // null is returned only when running the query throws.
            content = null;
        }

        return content;
    }

    private com.couchbase.lite.Query createQuery( final Query query )
    {
        // The view name is whatever Query.getView holds. QueryParser passes the full query string,
        // so each distinct query string gets its own view and index.
        View view = database.getView( query.getView() );

        // Restricts the view to documents whose "type" property equals the query's type, the
        // property Specification.setType writes.
        view.setDocumentType( query.getType() );

        // Passed with setMap as the map function's version. Changing it makes Couchbase Lite
        // rebuild existing indexes of these views.
        final String ddocVersion = "11";
        view.setMap(
                new Mapper()
                {
                    @Override
                    public void map(Map<String, Object> document, Emitter emitter) {

                        // First check if we have arguments that require some actual filtering work being done.
                        if ( query.getArguments() != null && query.getArguments().size() > 0 )
                        {
                            for ( String argument : (Set<String>) query.getArguments().keySet() )
                            {
                                // Every argument must equal the document's value exactly. Values
                                // parsed from the URI are Strings, so a stored Integer 5 does not
                                // match the argument "5". A missing property compares against null
                                // and also excludes the document.
                                if ( !query.getArguments().get( argument ).equals( document.get( argument )) )
                                {
                                    return;
                                }
                            }
                        }

                        //if no explicit sortKey, sort by last modified date
                        Object key = document.get(query.getSortKey());
                        // getSortKey gives "lastmodified" when none is set. Documents that have
                        // neither the sort property nor lastmodified are never emitted, so no
                        // query returns them.
                        if (key == null) {
                            key = document.get("lastmodified");
                            if (key == null) {
                                Log.e( TAG, "Document has no lastmodified");
                                return;
                            }
                        }
                        if (key instanceof String) {
                            try {
                                // Numeric strings are emitted as Float, so "10" sorts after "9"
                                // instead of before it as text would.
                                key = Float.parseFloat((String) key);
                                emitter.emit( key,
                                        document);
                            } catch (NumberFormatException e) {
                                //Do not parse string to float and sort alphabetically
                                emitter.emit( key,
                                        document);
                            }
                        }
                        else {
                            emitter.emit( key,
                                    document);
                        }

                    }
                }, ddocVersion
        );

        com.couchbase.lite.Query result = view.createQuery();
        addArguments( result, query );

        return result;
    }

    private void addArguments( com.couchbase.lite.Query theQuery, Query theQueryObject )
    {

        // Only fetch the first result if the query has an identifier.
        if ( theQueryObject.getIdentifier() != null )
        {
            // An identifier forces a limit of 1 and overrides any _limit.
            theQuery.setLimit( 1 );
        }
        // Otherwise only set limit if one is given.
        else if ( theQueryObject.getLimit() != null )
        {
            theQuery.setLimit( theQueryObject.getLimit() );
        }

        // Always set; the default false means ascending order.
        theQuery.setDescending(theQueryObject.isDescending());
    }


    final static String TAG = LocalStorage.class.getSimpleName();

    private final Context context;
    private final Database database;
    private final SimpleDateFormat dateFormat;
}

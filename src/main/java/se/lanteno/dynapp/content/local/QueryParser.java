package se.lanteno.dynapp.content.local;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for parsing a String representation of a query as a Query object.
 *
 * The query parameter identifier requests a specific document.
 * The query can also have _limit (how many documents to return), _sort and _descending parameters.
 *
 * A query string is formatted according to the following:
 *
 * protocol://host/?query=value&query2=value2
 *
 * protocol is currently ignored.
 * host is the type of documents to find.
 */
public class QueryParser
{

    public static Query parse( String theQuery )
        throws InvalidQueryException
    {
        // A null or empty string ends in InvalidQueryException.
        if ( !TextUtils.isEmpty( theQuery ))
        {
            Uri uri = Uri.parse( theQuery );

            if ( uri != null )
            {
                // The host is the document type. It is null when the string has no host, and then
                // the type is null.
                String collection = uri.getHost();
                Map<String, Object> args = new HashMap<>();
                String id = null;
                Integer limit = null;
                String sortKey = null;
                boolean descending = false;

                // For a repeated parameter, getQueryParameter returns only its first value.
                for ( String k : uri.getQueryParameterNames() )
                {
                    // This check is not part of the else-if chain below, so the identifier is also
                    // stored as an argument filter on the "identifier" property.
                    if (IDENTIFIER_KEY.equals(k)) id = uri.getQueryParameter(k);

                    if (LIMIT_KEY.equals(k)) {
                        try {
                            // An unparsable limit is logged and ignored, which leaves no limit.
                            limit = Integer.parseInt(uri.getQueryParameter(k));
                        } catch (NumberFormatException e) {
                            Log.e(TAG, "Could not parse value of parameter " + LIMIT_KEY, e);
                        }
                    }
                    else if (SORT_KEY.equals(k)) {
                        sortKey = uri.getQueryParameter(k);
                    }
                    else if (DESCENDING_KEY.equals(k)) {
                        // Only "true", in any letter case, turns on descending order.
                        descending = Boolean.parseBoolean(uri.getQueryParameter(k));
                    }
                    else {
                        // Every other parameter, including unknown names starting with "_",
                        // becomes an equality filter.
                        args.put(k, uri.getQueryParameter(k));
                    }
                }

                // We use the query parameter as the identifier of our view to use.
                final String view = theQuery;

                // The view name is the raw string, so "a=1&b=2" and "b=2&a=1" use two separate
                // views.
                return Query.builder()
                        .setView(view)
                        .setIdentifier(id)
                        .setType(collection)
                        .setLimit(limit)
                        .setSort(sortKey)
                        .setDescending(descending)
                        .setArguments(args)
                        .build();
            }
        }

        throw new InvalidQueryException( "Invalid parameter, could not resolve URI from parameter: " + theQuery );
    }

    public static final String TAG = QueryParser.class.getSimpleName();

    private static final String IDENTIFIER_KEY = "identifier";
    private static final String LIMIT_KEY = "_limit";
    private static final String SORT_KEY = "_sort";
    private static final String DESCENDING_KEY = "_descending";
}

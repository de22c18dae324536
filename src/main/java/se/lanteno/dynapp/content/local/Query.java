/*
 * Holds the settings of a single local lookup: view name, document type, optional identifier,
 * limit, argument map, sort key and direction. Values are set through the chained Builder and
 * copied once into a Query by build. LocalStorage reads them to define the view's filter and key
 * and to set the limit and order. The argument map is held by reference, not copied.
 */
package se.lanteno.dynapp.content.local;

import java.util.Map;

public class Query {
    /**
     * Package-private, so other code gets instances through builder().build().
     */
    Query( Builder theBuilder )
    {
        view = theBuilder.view;
        identifier = theBuilder.identifier;
        type = theBuilder.type;
        limit = theBuilder.limit;
        arguments = theBuilder.arguments;
        sortKey = theBuilder.sortKey;
        descending = theBuilder.descending;
    }

    public String getView() {
        return view;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public String getType()
    {
        return type;
    }

    /**
     * null means no limit was given. An identifier still caps the result at one in LocalStorage.
     */
    public Integer getLimit()
    {
        return limit;
    }

    /**
     * Maps each property name to the value a document must hold. It may be null or empty, which
     * means no filtering beyond type.
     */
    public Map getArguments()
    {
        return arguments;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    private final String identifier;
    private final Integer limit;
    private final Map arguments;
    private final String type;
    private final String view;
    private String sortKey;

    private boolean descending;

    public boolean isDescending() {
        return descending;
    }

    public String getSortKey() {
        // Falls back to the "lastmodified" property that LocalStorage.save stamps on every
        // document.
        return sortKey != null ? sortKey : "lastmodified";
    }

    /**
     * Fields start as null or false and each setter returns the builder for chaining. build can be
     * called more than once; each Query shares the same arguments map.
     */
    public static final class Builder {

        Builder() {
        }

        String view;

        public Builder setView(String theView) {
            view = theView;
            return this;
        }

        String identifier;

        public Builder setIdentifier( String theIdentifier )
        {
            identifier = theIdentifier;
            return this;
        }

        String type;

        public Builder setType( String theType )
        {
            type = theType;
            return this;
        }

        // We might want to check up support for limit 0, not sure if it makes any sense at all to have that.

        Integer limit;

        public Builder setLimit( Integer theLimit )
        {
            // Any value, including zero or a negative number, is stored unchecked.
            limit = theLimit;
            return this;
        }

        Map arguments;

        public Builder setArguments( Map theArguments )
        {
            arguments = theArguments;
            return this;
        }

        public Query build()
        {
            return new Query( this );
        }

        String sortKey;

        public Builder setSort(String theSortKey) {
            sortKey = theSortKey;
            return this;
        }

        boolean descending;

        public Builder setDescending( boolean theDescending ) {
            descending = theDescending;
            return this;
        }
    }
}

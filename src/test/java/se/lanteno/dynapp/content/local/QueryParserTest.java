package se.lanteno.dynapp.content.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryParserTest {

    @Test
    public void readsTypeControlsAndFiltersFromTheQueryString() throws Exception {
        // The trailing slash after notes stays out of the type, and TRUE counts as true for
        // _descending. identifier is read both as the identifier and as an argument. The three
        // underscore controls are kept out of the arguments, which leaves exactly two: color and
        // identifier.
        Query q = QueryParser.parse("local://notes/?identifier=n1&_limit=5&_sort=date&_descending=TRUE&color=red");
        assertEquals("notes", q.getType());
        assertEquals("n1", q.getIdentifier());
        assertEquals(Integer.valueOf(5), q.getLimit());
        assertEquals("date", q.getSortKey());
        assertTrue(q.isDescending());
        assertEquals("red", q.getArguments().get("color"));
        assertEquals("n1", q.getArguments().get("identifier"));
        assertEquals(2, q.getArguments().size());
    }

    @Test
    public void ignoresAnUnparsableLimit() throws Exception {
        // _limit=many gives a null limit instead of an exception.
        assertEquals(null, QueryParser.parse("local://notes/?_limit=many").getLimit());
    }

    @Test(expected = InvalidQueryException.class)
    public void refusesAnEmptyQuery() throws Exception {
        QueryParser.parse("");
    }
}

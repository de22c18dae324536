/*
 * Opens a document from the root view and then checks the content provider the way an outside
 * viewer app would. The provider must report the document's name, size and type, and return its
 * bytes. An unknown item must give an empty cursor.
 */
package se.lanteno.dynapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DataItemContentProviderTest extends AppTestBase {

    @Test
    public void aViewerAppReadsTheOpenedDocument() throws Exception {
        open("opendocument");
        // The last intent sent outside the app is the view intent for the opened document.
        Intent view = host.outside.get(host.outside.size() - 1);
        assertEquals(Uri.parse("content://se.lanteno.dynapp.DataItemContentProvider/page.html"), view.getData());

        byte[] page = Files.readAllBytes(new File("src/main/assets/dynapp/data/page.html").toPath());
        ContentResolver viewer = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor cursor = viewer.query(view.getData(), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("page.html", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // The reported size is compared with the length of the bundled file read above.
            assertEquals(page.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertEquals("text/html", viewer.getType(view.getData()));
        assertEquals(new String(page, "UTF-8"), new String(IO.toByteArray(viewer.openInputStream(view.getData())), "UTF-8"));
        // An item that is not in the data folder gives a cursor with no rows, not null.
        try (Cursor unknown = viewer.query(Uri.parse("content://se.lanteno.dynapp.DataItemContentProvider/none.html"), null, null, null, null)) {
            assertEquals(0, unknown.getCount());
        }
    }
}

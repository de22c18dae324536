/*
 * Serves files held by DataProvider to other apps through a read-only content provider, keyed by
 * the last segment of the request URI. query and openFile both URL-encode that segment with spaces
 * as %20 before asking DataProvider, so a URI ending in "my image.png" is looked up as
 * "my%20image.png". query answers with one synthetic row of file metadata, openFile with a
 * read-only descriptor, and insert, update and delete change nothing.
 */
package se.lanteno.dynapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DataItemContentProvider extends ContentProvider {

	private static final String TAG = DataItemContentProvider.class.getSimpleName();
	
	public DataItemContentProvider() {
	}
	
	@Override
	public boolean onCreate() {
		// No setup is needed; each call creates its own DataProvider.
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
		DataProvider dp = new DataProvider(getContext());
		try {
			String path = uri.getPath();
			int index = path.lastIndexOf("/");
			// Only the last path segment is used, so directories in the URI are ignored.
			String name = path.substring(index + 1);
			String encodedDataName = URLEncoder.encode(name, "UTF-8").replace("+", "%20"); // spaces are encoded as %20 rather than +
			// getUri may resolve to a higher-resolution variant on dense screens, so the file
			// opened can differ from the one named.
			File file = new File(dp.getUri(encodedDataName).getPath());
			
			if (file.exists()) {
				// The requested mode is ignored; the file is always opened read-only.
				return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			} else {
				throw new FileNotFoundException("Could not open " + encodedDataName);
			}
		} catch (IOException e) {
			// Encoding and lookup failures surface as FileNotFoundException, the only checked
			// exception openFile may throw.
			throw new FileNotFoundException("IOException " + e);
		}
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		DataProvider dp = new DataProvider(getContext());
		
		String path = uri.getPath();
		int index = path.lastIndexOf("/");
		String name = path.substring(index + 1);
		
		Cursor result = null;
		
		// Here the name is checked with the same encoding openFile applies.
		if (dp.available(encodeName(name))) {
			// A null projection yields six default columns: data, MIME type, display name, title,
			// size and id.
			if (projection == null) {
				projection = new String[] { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE, OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.TITLE, OpenableColumns.SIZE, MediaStore.MediaColumns._ID };
			}
			Object[] columnValues = new Object[projection.length];				
			for (int i = 0; i < columnValues.length; ++i) {
				// Columns that getColumnValue does not handle are filled with null.
				columnValues[i] = getColumnValue(uri, dp, name, projection[i]);
			}
			result = new MatrixCursor(projection);
		    ((MatrixCursor) result).addRow(columnValues);
		} else {
			// Unknown names give an empty cursor with no columns rather than null.
			result = new MatrixCursor(new String[0]);
		}
		
		return result;
	}

	private Object getColumnValue(Uri uri, DataProvider dp, String name, String field) {
		Object value = null;
		// The raw, unencoded name is reported as both display name and title.
		if (OpenableColumns.DISPLAY_NAME.equals(field) || MediaStore.MediaColumns.TITLE.equals(field)) {	
			value = name;
		} else if (OpenableColumns.SIZE.equals(field)) {
			value = getFileSize(dp, name);
		} else if (MediaStore.MediaColumns.DATA.equals(field)) {
			// DATA holds this content URI, not a file path.
			value = uri.toString();
		} else if (MediaStore.Images.ImageColumns.DATE_TAKEN.equals(field)) {
			// DATE_TAKEN is the time of the query, not a stored date.
			value = System.currentTimeMillis();
		} else if (MediaStore.MediaColumns._ID.equals(field)) {
			value = 0;
		} else if (MediaStore.Images.ImageColumns.ORIENTATION.equals(field)) {
			value = 0;
		} else if (MediaStore.MediaColumns.MIME_TYPE.equals(field)) {
			// Derived from the URI's extension; getMimeTypeFromExtension returns null for unknown
			// ones.
			String extension = MimeTypeMap.getFileExtensionFromUrl(uri.getPath());
			value = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		return value;
	}

	@Override
	public String getType(Uri uri) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(uri.getPath());
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
	
	/**
	 * Returns 0 when the file is unavailable or its URI cannot be resolved.
	 */
	private long getFileSize(DataProvider dp, String path) {
		long length = 0;
		if (dp.available(encodeName(path))) {
			try {
				Uri uri = dp.getUri(encodeName(path));
				length = new File(uri.getPath()).length();
			} catch (IOException e) {
				Log.e(TAG, "Failed to determine file size of " + path, e);
			}
		}
		return length;
	}

	private static String encodeName(String name) {
		try {
			// URLEncoder writes spaces as + and a literal + as %2B, so the replace changes only
			// spaces.
			return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return name;
		}
	}
}

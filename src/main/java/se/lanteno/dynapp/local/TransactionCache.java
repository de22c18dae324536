/*
 * Stages downloads as temporary .__DOWNLOAD files in files/dynapp/data and moves them to their
 * real names only when commit is called. put records each staged file in memory under its target
 * name. commit renames each staged file whose target stays inside the directory, forgets them all,
 * then deletes any .__DOWNLOAD file left in the directory.
 */
package se.lanteno.dynapp.local;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import se.lanteno.dynapp.IO;

public class TransactionCache {

	private static final String LOG = TransactionCache.class.getSimpleName();

	private final Context context;

	private final Map files;

	public TransactionCache(Context context) {
		this.context = context;

		files = new HashMap();
	}

    public void put(String name, InputStream is) throws IOException {

    	FileOutputStream fos = null;

    	try {
    		// The temp file is created in the target directory itself, so the later rename stays
    		// within one filesystem.
    		File newFile = File.createTempFile(".__DOWNLOAD", null, new File(context.getFilesDir(), "dynapp/data/"));
    		if (newFile.exists()) {
    			newFile.delete();
    		}

	        fos = new FileOutputStream(newFile);

	        IO.copy(is, fos);

	        // Putting the same name twice keeps only the later staged file in the map; the earlier
	        // one is left for purge to delete.
	        files.put(name, newFile);
    	} finally {
    		if (fos != null) {
    			try {
					fos.close();
				} catch (IOException e) {
					Log.w(LOG, "Failed to store document " + name, e);
				}
    		}
    	}
    }

    public void commit() {
    	File target = new File(context.getFilesDir(), "dynapp/data/");

    	for (Map.Entry e : (Set<Map.Entry>) files.entrySet()) {
    		File newFile = ((File) e.getValue());
    		File storedFile = new File(target, (String) e.getKey());

    		if (!isInside(target, storedFile)) {
    			Log.w(LOG, "Skipping document " + e.getKey());
    			continue;
    		}

    		// The result of renameTo is not checked; a file that fails to move keeps its
    		// .__DOWNLOAD name and is deleted by the purge below.
    		newFile.renameTo(storedFile);
    	}

    	files.clear();

    	// Finally clean up any leftovers.
    	purge();
    }

	public void purge() {
		File fs = new File(context.getFilesDir(), "dynapp/data/");

		File[] leftovers = fs.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				return filename.startsWith(".__DOWNLOAD");
			}

		});

		for (File f : leftovers) {
			f.delete();
		}
	}

	private static boolean isInside(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

}

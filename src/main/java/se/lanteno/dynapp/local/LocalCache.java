/*
 * Reads, writes, checks and deletes named files under the Bootstrap data directory, refusing any
 * name whose canonical path falls outside it, such as one built with ../. Reads can prefer an @2x
 * rendition of a jpg or png when that file is readable. The manifest is parsed from
 * .manifest.json, which is read through DataProvider.getUnverifiedString.
 */
package se.lanteno.dynapp.local;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import se.lanteno.dynapp.Bootstrap;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.sync.Manifest;

/**
 * Simple API for managing local data.
 */
public class LocalCache {

	private static final String LOG = LocalCache.class.getSimpleName();

    /**
     * Store an object in local cache.
     *
     * @param ctx Application context
     * @param name Object name
     * @param is Object data
     * @throws IOException If storing the object failed
     */
    public static void put(Context ctx, String name, InputStream is) throws IOException {

    	FileOutputStream fos = null;
    	
    	try {
            // The input stream is never closed here, so the caller keeps ownership of it.
            File storedFile = new File(Bootstrap.getDataDir(ctx), name);
            if (!isInDataDir(ctx, storedFile)) {
                throw new IOException("Invalid document name " + name);
            }
            if (storedFile.exists()) {
                storedFile.delete();
            }
	        fos = new FileOutputStream(storedFile);
	        
	        // Copies in 16 KiB chunks until read returns -1.
	        byte[] buffer = new byte[16 * 1024];
	        
	        int i = 0;
	        while ((i = is.read(buffer, 0, buffer.length)) != -1) {
	        	fos.write(buffer, 0, i);
	        }
    	} finally {
    		if (fos != null) {
    			try {
					fos.close();
				} catch (IOException e) {
					// A close failure is only logged, so put still returns normally.
					Log.w(LOG, "Failed to store document " + name, e);
				}
    		}
    	}
    }

    /**
     * Get an object from the cache.
     *
     * @param ctx Application context
     * @param name Object name
     * @return An InputStream to read data from
     */
    public static InputStream get(Context ctx, String name, boolean highestResolution) throws FileNotFoundException {
        String realName = name;
        if (highestResolution) {
        	realName = resolveHighestResolution(ctx, realName);
        }
        File file = new File(Bootstrap.getDataDir(ctx), realName);
        if (!isInDataDir(ctx, file)) {
            throw new FileNotFoundException(realName);
        }
    	return new FileInputStream(file);
    }
    
    public static boolean available(Context ctx, String name) {
    	if (name == null || name.equals("")) {
    		return false;
    	}
    	File cachedData = new File(Bootstrap.getDataDir(ctx), name);
    	// A path outside the data directory is reported as unavailable rather than causing an
    	// exception.
    	return isInDataDir(ctx, cachedData) && cachedData.canRead();
    }

    private static boolean isInDataDir(Context ctx, File file) {
        try {
            // Appending . and canonicalising resolves relative parts of the data directory path.
            // The trailing separator stops a sibling such as /x/data2/f from matching the base
            // /x/data/.
            String base = new File(Bootstrap.getDataDir(ctx), ".").getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    
    public static Manifest openManifest(Context ctx) throws IOException {
    	String unverifiedString = new DataProvider(ctx).getUnverifiedString(".manifest.json");
    	Manifest manifest = new Manifest();
    	manifest.populateIndex(unverifiedString);
    	return manifest;
    }
    
    public static void remove(Context ctx, String name) throws IOException {
    	File cachedData = new File(Bootstrap.getDataDir(ctx), name);
    	// Names outside the data directory, or files that do not exist, are ignored, and the
    	// result of delete is not checked.
    	if (isInDataDir(ctx, cachedData) && cachedData.exists()) {
    		cachedData.delete();
    	}
    }

    public static String resolveHighestResolution(Context ctx, String name) {
        int extIdx = name.lastIndexOf(".");
        // extIdx > 0 skips names with no dot and names whose only dot is the first character, such
        // as .png.
        if (extIdx > 0) {
            String ext = name.substring(extIdx + 1).toLowerCase();
            if ("jpg".equals(ext) || "png".equals(ext)) {
                // Can do high resolution renditions
                String bigFileName = name.substring(0, extIdx) + "@2x" + name.substring(extIdx);
                if (available(ctx, bigFileName)) {
                    return bigFileName;
                }
            }
        }
        return name;
    }

}

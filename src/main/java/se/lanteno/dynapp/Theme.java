/*
 * Holds a theme's image paths, color values and fonts in three maps and turns their keys into
 * Android drawables, colors and text styles for views. ThemeBuilder fills the maps through the map
 * getters, and reads then go through getColor, getBackground, getThemeImage and setFont. Bitmaps
 * decoded through a DataProvider from the factory are kept in one shared LruCache sized from the
 * heap, so repeated lookups reuse them. A group change on the data side clears ThemeBuilder's
 * cached instance, so the next lookup rebuilds the theme.
 */
package se.lanteno.dynapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import se.lanteno.dynapp.dataprovider.DataProviderFactory;
import se.lanteno.dynapp.dataprovider.DefaultDataProviderFactory;

public class Theme implements OnGroupChanged {
	private static final String TAG = Theme.class.getSimpleName();
	/**
	 * Keys map to image paths (String), which getThemeImage uses both as data-provider paths and
	 * as cache keys.
	 */
	private final Map images = new HashMap();
	/**
	 * Values are either hex color strings without a leading '#' or file names; getBackground tells
	 * them apart by asking the data provider, and getColor by looking for a dot.
	 */
	private final Map colors = new HashMap();
	/**
	 * Keys map to Font objects, which setFont reads.
	 */
	private final Map fonts = new HashMap();
	private final Context context;
	/**
	 * Shared by images and backgrounds; every size is counted in kilobytes.
	 */
	private LruCache<String, Bitmap> bitMapCache = null;
	private final DataProviderFactory dataProviderFactory;

	/**
	 * Keeps the first bitmap stored under a key, so a later put with the same key is skipped. Null
	 * keys and null bitmaps, such as a failed decode, are never cached.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null && getBitmapFromMemCache(key) == null) {
			bitMapCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return key != null ? bitMapCache.get(key) : null;
	}

	public Theme(Context context, DataProviderFactory dataProviderFactory) {
		if (dataProviderFactory == null) {
			dataProviderFactory = new DefaultDataProviderFactory();
		}
		this.context = context.getApplicationContext();
		// The cache budget is an eighth of the heap limit in kilobytes, matching the unit sizeOf
		// returns; with a 64 MB limit, 65536 KB / 8 gives 8192 KB.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = maxMemory / 8;
		bitMapCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Older platforms lack getByteCount, so the size is rebuilt from row bytes times
				// height.
				if (Build.VERSION.SDK_INT >= 12) {
					return bitmap.getByteCount() / 1024;
				} else {
					// Pre HC-MR1
					return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
				}
			}
		};
		this.dataProviderFactory = dataProviderFactory;
	}

	public Theme(Context context) {
		this(context, null);
	}

	public boolean hasFont(String key) {
		return fonts.containsKey(key);
	}

	/**
	 * Set font with theme definition
	 * NOTICE! This function does not set the color
	 * @param view
	 * @param key
	 */
	public void setFont(TextView view, String key) {
		if (view == null || key == null) {
			Log.e(TAG, "Unable to set font " + key + " in view " + view);
			return;
		}
		// Unknown keys leave the view untouched.
		Font font = (Font) fonts.get(key);
		if (font != null) {
			// The size is read as scaled pixels, so it follows the user's font scale.
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getSize());
			view.setTypeface(font.getTypeface());
			if (font.hasShadow()) {
				// The shadow color is itself a color key resolved through getColor, so an unknown
				// key gives a transparent shadow.
				view.setShadowLayer((float) font.getShadowRadius(), font.getShadowDx(),
						font.getShadowDy(), getColor(font.getShadowColor()));
			}
			else {
				// A zero radius turns off any shadow set earlier on this view.
				view.setShadowLayer(0, 0, 0, 0x00000000);
			}
		}
	}

	/**
	 * Returns null when the key is missing or empty or the provider lacks the file.
	 */
	public Drawable getThemeImage(Context context, String key)
			throws IOException {
		Drawable retval = null;

		String val = (String) images.get(key);
		if (val != null && val.length() != 0) {

			InputStream stream = null;
			// The image path, not the theme key, is the cache key, so keys that share a path share
			// one bitmap.
			Bitmap image = getBitmapFromMemCache(val);
			// A fresh DataProvider is created from the factory on each call.
			DataProvider d = dataProviderFactory.newInstance(context);
			if (image == null && d.available(val) && val.length() > 0) {
				try {
					stream = d.getInputStream(val);
					image = BitmapFactory.decodeStream(stream);
					addBitmapToMemoryCache(val, image);
				}
				finally {
					// This runs even if reading throws, so the stream is closed before the
					// exception reaches the caller.
					closeStream(stream);
				}
			}

			if (image != null) {
				// A new drawable is built around the shared bitmap on every call.
				retval = new BitmapDrawable(context.getResources(), image);
			}
		}
		return retval;
	}

	public boolean hasColor(String key) {
		return colors.containsKey(key);
	}

	public int getColor(String key, int defaultValue) {
		int retval = defaultValue;
		String val = (String) colors.get(key);
		if (val != null && val.length() != 0) {
			// A dot marks a file name stored under a color key, which has no color value, so black
			// is returned instead of the default.
			if (val.contains(".")) {
				Log.e(TAG, "Unable to get color (is image) " + val + " key "
						+ key);
				retval = Color.BLACK;
			}
			else {
				try {
					// Values are stored without '#': "FF0000" parses as opaque red and "80FF0000"
					// as half-transparent red. Unparseable text keeps the default.
					retval = Color.parseColor("#" + val);
				}
				catch (IllegalArgumentException e) {
				}
			}
		}
		else {
			Log.d(TAG, "No color for key: " + key);
		}
		return retval;
	}

	public int getColor(String key) {
		// Missing keys give transparent, which callers such as ThemeHelper.setDividerColor treat
		// as not set.
		return getColor(key, Color.TRANSPARENT);
	}

	public Drawable getBackground(Context context, String key) {
		return getBackground(context, key, 0);
	}

	/**
	 * The color entry may name an image file. If the provider has it, the image is drawn;
	 * otherwise the value is parsed as a color. A height above zero scales the image to that
	 * height and repeats it only sideways, while zero tiles it in both directions. Returns null
	 * for an unknown key or when reading the image throws IOException.
	 */
	public Drawable getBackground(Context context, String key, int height) {
		Drawable drawable = null;
		BitmapDrawable image = null;
		String val = (String) colors.get(key);
		if (val == null) {
			Log.w(TAG, "No color defined for key: " + key);
			return drawable;
		}
		DataProvider d = dataProviderFactory.newInstance(context);
		if (val.length() > 0 && d.available(val)) {

			// The height is part of the cache key, so "header;48" and "header;0" keep separate
			// copies of the same file.
			String cacheKey = key + ";" + height;
			Bitmap b = getBitmapFromMemCache(cacheKey);
			if (b == null) {
				InputStream stream = null;
				try {
					stream = d.getInputStream(val);
					// getResizedBitmap recycles the full-size decode, so only the scaled copy is
					// cached.
					b = height > 0 ? getResizedBitmap(
							BitmapFactory.decodeStream(stream), height)
							: BitmapFactory.decodeStream(stream);
					image = new BitmapDrawable(context.getResources(), b);
					if (height > 0) {
						// Resize image to Height, keeping it's Aspect Ratio
						image.setTileModeX(Shader.TileMode.REPEAT);
					}
					else {
						// Repeat as background pattern
						image.setTileModeXY(Shader.TileMode.REPEAT,
								Shader.TileMode.REPEAT);
					}
					addBitmapToMemoryCache(cacheKey, b);
					drawable = image;
				}
				catch (IOException e) {
					Log.e(TAG, "Unable to set background " + val + " key " + key,
							e);
				}
				finally {
					closeStream(stream);
				}

			}
			else {
				image = height > 0 ? new BitmapDrawable(context.getResources(),
						b) : new BitmapDrawable(context.getResources(), b);
				if (height > 0) {
					// Resize image to Height, keeping it's Aspect Ratio
					image.setTileModeX(Shader.TileMode.REPEAT);
				}
				else {
					// Repeat as background pattern
					image.setTileModeXY(Shader.TileMode.REPEAT,
							Shader.TileMode.REPEAT);
				}
				drawable = image;
			}
		}
		else {
			// Empty values and unparseable colors both fall back to a transparent rectangle rather
			// than null.
			int color = Color.TRANSPARENT;
			if (val.length() > 0) {
				try {
					color = Color.parseColor("#" + val);
				}
				catch (IllegalArgumentException e) {
					color = Color.TRANSPARENT;
				}
			}
			PaintDrawable colorDrawable = new PaintDrawable(color);
			colorDrawable.setShape(new RectShape());
			drawable = colorDrawable;
		}

		return drawable;
	}

	/**
	 * Close failures are only logged, so they never hide the result or an earlier exception.
	 */
	private void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			}
			catch (IOException e) {
				Log.w(TAG, "Unable to close stream", e);
			}
		}

	}

	/**
	 * The pressed look is always the "tint" color entry at height 0. It is added before the
	 * wildcard because a StateListDrawable uses the first state that matches. Nothing is set when
	 * the normal background cannot be built.
	 */
	public void setSelectableBackgroundColor(Context context, View view,
			String color, int height) {
		Drawable normal = getBackground(context, color, height);
		if (normal != null) {
			StateListDrawable stateListDrawable = new StateListDrawable();
			Drawable selected = getBackground(context, "tint");
			if (selected != null) {
				stateListDrawable.addState(new int[] { 
						android.R.attr.state_pressed,
						android.R.attr.state_enabled }, selected);
			}
			stateListDrawable.addState(StateSet.WILD_CARD, normal);
			UI.setBackground(view, stateListDrawable);
		}
	}

	public void setSelectableBackgroundColor(Context context, View view,
			String color) {
		setSelectableBackgroundColor(context, view, color, 0);
	}

	public void setBackgroundColor(Context context, View view, String color,
			int height) {
		Drawable background = getBackground(context, color, height);
		if (background != null) {
			UI.setBackground(view, background);
		}
	}

	public void setBackgroundColor(Context context, View view, String color) {
		setBackgroundColor(context, view, color, 0);
	}

	/**
	 * Scales to newHeight while keeping the aspect ratio. A 200x100 bitmap with newHeight 50 gives
	 * ratio 0.5 and width ceil(50/0.5) = 100; both scales are 0.5, so the result is 100x50. The
	 * input is recycled unless its height already matches, in which case it is returned as is.
	 */
	private Bitmap getResizedBitmap(Bitmap bm, int newHeight) {
		if (bm == null) {
			return null;
		}
		int width = bm.getWidth();
		int height = bm.getHeight();

		if (height == newHeight) {
			return bm;
		}

		float newEffectiveHeight = (float) Math.ceil(newHeight);
		float ratio = (float) height / width;
		float newEffectiveWidth = (float) Math
				.ceil(newEffectiveHeight / ratio);

		float scaleWidth = newEffectiveWidth / width;
		float scaleHeight = newEffectiveHeight / height;

		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();

		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, true);

		// RECYCLE ORIGINAL SINCE WE HAVE FREED THE MEMORY
		bm.recycle();
		return resizedBitmap;
	}

	/**
	 * Each getter returns its live map, which ThemeBuilder fills directly.
	 */
	public Map getImages() {
		return images;
	}

	public Map getFonts() {
		return fonts;
	}

	public Map getColors() {
		return colors;
	}

	/**
	 * Calls DataProvider.remove for the "themeUpdater" name that ThemeBuilder.build registers this
	 * theme under. It then clears the shared instance so the next ThemeBuilder.getInstance builds
	 * a new theme.
	 */
	@Override
	public void onGroupChanged(String group) {
		// Invalidate themeUpdater
		DataProvider.remove(context, "themeUpdater");
		ThemeBuilder.invalidateTheme(context);
	}

}

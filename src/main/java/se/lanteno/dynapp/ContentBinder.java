/*
 * Binds JSON-defined Binding entries to Android views. Each Binding names a view by tag and a
 * value source, and bind either hands the whole list to a BindableView or finds each tagged child
 * and runs bindView on it. bindView asks the ViewBinderFactory for a binder suited to the view,
 * may attach a ValueObserver, wires click actions through OnClickProxy and finally applies the
 * binding's require-values visibility rule. The static bindValues builds a JSON model from the
 * same kind of definitions without touching views, and each instance owns a lazily created bitmap
 * cache that getImage fills.
 */
package se.lanteno.dynapp;

import a.a.a_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.binder.BinderProvider;
import se.lanteno.dynapp.binder.ContentHelper;
import se.lanteno.dynapp.binder.OnClickProxy;
import se.lanteno.dynapp.binder.ValueObserver;
import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.binder.ViewBinder;
import se.lanteno.dynapp.binder.ViewBinderFactory;
import se.lanteno.dynapp.cell.BindableView;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.JSONContent;

public class ContentBinder {
	/**
	 * Shared binder with no bindings, so bind on a plain view changes nothing.
	 */
	public static final ContentBinder DUMMY = new ContentBinder(new ArrayList<Binding>());

	private static final String TAG = ContentBinder.class.getSimpleName();
	
	private List<Binding> bindings = new ArrayList<Binding>();
	/**
	 * Created on first use by getCache, so it stays null until an image is cached or looked up.
	 */
	private LruCache bitMapCache;
	/**
	 * Read when a click happens rather than when the listener is attached, so a later
	 * setOriginAffinity also affects listeners already set.
	 */
	ViewAffinity originAffinity = ViewAffinity.UNKNOWN;
	
	
	/**
	 * Keeps the given list itself, so removeBinding on this binder also changes the caller's list.
	 */
	public ContentBinder(List<Binding> bindings) {
		this.bindings = bindings;
	}
	
	/**
	 * Parses the bindings from a JSON array, skipping entries without a view.
	 * @param bindings binding definitions
	 */
	public ContentBinder(JSONArray bindings) {
		// A null array leaves the binder with an empty list and only logs a warning.
		if (bindings == null) {
			Log.w(TAG, "Binder has no bindings");
		} else {
			for (int i = 0; i < bindings.length(); ++i) {
				try {
					JSONObject bindingDef = bindings.getJSONObject(i);
					// Definitions without a view key are dropped silently, and ones that fail to
					// parse are logged and skipped, so one bad entry does not stop the rest.
					if (bindingDef.has("view"))
						this.bindings.add(new Binding(bindingDef));
				} catch (JSONException e) {
					Log.e(TAG, "Unable to parse binding" + bindings.opt(i), e);
				}
			}
		}
	}
	
	/**
	 * Copies the other binder's Binding references into this binder's own list, so removing a
	 * binding here leaves the source list intact while the Binding objects stay shared.
	 */
	public ContentBinder(ContentBinder binder) {
		if (binder != null && binder.getBindings() != null) {
			for (Binding binding : binder.getBindings()) {
				bindings.add(binding);
			}
		} else {
			Log.w(TAG, "Binder has no bindings");
		}
	}
	
	
	/**
	 * Resolves the binding values from the JSON content into a model keyed by field
	 * @param context
	 * @param jsonContent
	 * @param bindings
	 */
	public static JSONObject bindValues(Context context, JSONObject jsonContent, JSONArray bindings) {
		// Returns null, not an empty model, when either argument is null; otherwise the model has
		// one key per binding whose resolved value is non-empty.
		if (bindings == null || jsonContent == null) {
			return null; 
		}

		JSONObject model = new JSONObject();
		Content content = new JSONContent(jsonContent);

		for (int i = 0; i < bindings.length(); ++i) {
			JSONObject binding = null;

			// A JSONException, such as a missing source or field, skips only this binding and the
			// loop goes on.
			try {
				binding = bindings.getJSONObject(i);
				// get binding source
				JSONObject source = binding.getJSONObject("source");
				String value = ValueResolver.getValue(context, source, content);
				// check if we have binding value
				if (!TextUtils.isEmpty(value)) {
					// check if value pointer is json object or regular text
					String sourceType = source.optString("type");

					// Dictionary and local-modification values must be JSON object text; a value
					// like "abc" throws here and the field is left out of the model.
					if ("dictionary".equals(sourceType) || "localmodifications".equals(sourceType) ) {
						model.put(binding.getString("field"), new JSONObject(value));
					} else if ("lookup".equals(sourceType) && (value.startsWith("[") || value.startsWith("{"))) {
						// we might have JSONArray data here, let's resolve it
						tryResolveValueAsJson(model, binding, value);
					} else {
						model.put(binding.getString("field"), value);
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, "Could not parse value", e);
			}

		}

		return model;
	}

	/**
	 * Stores the value parsed as an array or object, falling back to the raw string when it does
	 * not parse; "[1,2]" becomes a JSONArray but "[oops" stays a string.
	 */
	private static void tryResolveValueAsJson(JSONObject model, JSONObject binding, String value) throws JSONException {
		Object jsonObject = "";
		try {
			if (value.startsWith("[")) {
				jsonObject = new JSONArray(value);
			} else if (value.startsWith("{")) {
				jsonObject = new JSONObject(value);
			}
		} catch (JSONException e) {
			jsonObject = value; // in case of failure of parsing json string -> just set value as is
		}
		model.put(binding.getString("field"), jsonObject);
	}
	
	private LruCache getCache() {
		if (bitMapCache == null) {
			// One eighth of the heap limit in kilobytes: a 64 MB maxMemory gives 65536 / 8 = 8192
			// KB.
			final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
			bitMapCache = new LruCache(cacheSize) {
				@Override
				protected int sizeOf(Object key, Object value) {
					// The cache size will be measured in kilobytes rather than number of items
					Bitmap bitmap = (Bitmap) value;
					// getByteCount needs API 12; older devices use row bytes times height, e.g. a
					// 100x100 ARGB_8888 bitmap is 400 * 100 = 40000 bytes, counted as 39 KB.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
						return bitmap.getByteCount() / 1024;
					else 
						return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
				}
			};
		}
		return bitMapCache;
	}
	
	// bitmap cache stuff below
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Never overwrites an existing entry and ignores null keys or bitmaps, so a failed decode
		// is not cached.
		if (getBitmapFromMemCache(key) == null && key != null && bitmap != null) {
			getCache().put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		// A null key returns null before the LruCache, which rejects null keys, is consulted.
		return key != null ? (Bitmap) getCache().get(key) : null;
	}
	
	public boolean hasBinding(String viewName) {
		for (Binding b : bindings) {
			if (b.getView().equals(viewName))
				return true;
		}
		return false;
	}
	
	public void bind(Context context, View view, Content content) {
		// Null content is replaced by an empty JSON object so binders and value lookups always get
		// a Content.
		if (content == null)
			content = new JSONContent(new JSONObject());

		// pass the binder to the view if it implements the protocol
		if (view instanceof BindableView) {
			((BindableView) view).bind(this, bindings, content);
		} else {

			for (Binding binding : bindings) {
				// what is the view's name, with this we can locate our view
				String viewName = binding.getView();
				// lets find our view with this tag
				View v = view.findViewWithTag(viewName);
				if (v != null) 
					bindView(context, v, binding, content);
			}
		}
	}
	
	/**
	 * Does nothing when the binding has no require-values string, leaving visibility as bindView
	 * set it; otherwise sets VISIBLE or GONE.
	 */
	private void setVisibleIfRequirevaluesFulfilled(Context context, Binding binding, View v, Content content) {
		boolean shouldDisplay = false;
		String requireValues = binding.getRequireValues();
		if (!TextUtils.isEmpty(requireValues)) {
			// Splits on either || or &&: "title||subtitle" gives two keypaths, each looked up
			// exactly as written, spaces included.
			String[] parts = requireValues.split("(\\|\\||\\&\\&)");
			if (parts.length == 1) {
				String requiredValue = ContentHelper.valueForKeypath(context, content, parts[0]);
				shouldDisplay = !TextUtils.isEmpty(requiredValue);
			} else {
				
				if (requireValues.contains("||")) {
					// must not contain && (we do not support both OR && AND in a single require string for now)
					if (requireValues.contains("&&")) {
						Log.e(TAG, "Only one type of logical operator allowed for now");
						shouldDisplay = true;
					} // OR
					else {
						shouldDisplay = false;
						// OR: for "a||b" with a empty and b set to "x", the view is shown once the
						// second part is checked.
						for (String part : parts) {
							String requiredValue = ContentHelper.valueForKeypath(context, content, part);
							if (!TextUtils.isEmpty(requiredValue)) {
								shouldDisplay = true;
								break;
							}
						}
					}
				} // AND
				else if (requireValues.contains("&&")) {
					// must not contain || (we do not support both OR && AND in a single require string for now)
					if (requireValues.contains("||")) {
						Log.e(TAG, "Only one type of logical operator allowed for now");
						shouldDisplay = true;
					} // AND
					else {
						shouldDisplay = true;
						// AND: the first empty keypath hides the view, so "a&&b" with b empty ends
						// GONE.
						for (String part : parts) {
							String requiredValue = ContentHelper.valueForKeypath(context, content, part);
							if (TextUtils.isEmpty(requiredValue)) {
								shouldDisplay = false;
								break;
							}
						}						
					}
				}
			}
			
			if (shouldDisplay)
				v.setVisibility(View.VISIBLE);	
			else
				v.setVisibility(View.GONE);	
		}
	}

	public void bindView(Context context, View v, Binding binding, Content content) {
		bindView(context, v, binding, content, false);
	}
	
	public void rebindView(Context context, View v, Binding binding, Content content) {
		bindView(context, v, binding, content, true);
	}

	/**
	 * The view binder runs first so its result can decide visibility, click wiring follows, and
	 * the require-values check runs last so it can override the VISIBLE set here.
	 */
	private void bindView(final Context context, final View v, final Binding binding, final Content content, boolean isRebinding) {
		BinderProvider factory = ViewBinderFactory.getInstance(context);

		final ViewBinder viewBinder = factory.getBinder(v);
		String binderResult = null;
		if (viewBinder != null) {
			binderResult = viewBinder.bind(context, this, v, binding, content);
		}
		
		// Only a first bind may create a ValueObserver; rebindView passes true so repeated rebinds
		// add no further observers.
		if (!isRebinding) {
			if (ValueObserver.isNeeded(binding, content)) {
				new ValueObserver(v, content, this, binding);
			}
		}
		
		// Attribute bindings skip click handling and the visibility change entirely.
		if (!binding.isAttributeBinding()) {
			if (binding.getAction() != null && binding.getAction().length() > 0) {
				final ActionHandlerFactory handlerFactory = ActionHandlerFactory.getInstance(context);

				// The action name is resolved now only to check that a handler exists; the Action
				// itself is built from the binding and content when clicked.
				String actionName = ValueResolver.getValue(context, binding.getAction(), content);
				if (handlerFactory.canHandle(context, actionName)) {
					
					OnClickProxy.setOnClickListener(v, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Action action = new Action.Builder().fromBinding(context, binding, content).setOriginAffinity(originAffinity).build(context);
							action.handle(context);
						}
					});
					
					v.setClickable(true);
					// A handled action counts as content even when the view binder returned
					// nothing, so the view is made visible.
					if (binderResult == null)
						binderResult = "clickAction";
				} else {
					// Clears any listener left on this view by an earlier bind.
					OnClickProxy.setOnClickListener(v, null);
				}
	
			} else {
				OnClickProxy.setOnClickListener(v, null);
			}
		
			if (binderResult != null && binderResult.length() > 0)
				v.setVisibility(View.VISIBLE);
		}

		setVisibleIfRequirevaluesFulfilled(context, binding, v, content);
	}

	
	public String valueForView(Context context, String view, Content content) {

		// Empty string for null input or when no binding names the view; the first matching
		// binding wins.
		if (view == null || content == null)
			return "";

		for (Binding binding : bindings) {
			if (view.equals(binding.getView())) {
				return ValueResolver.getValue(context, binding.getSource(), content);
			}
		}

		return "";
	}

	public void removeBinding(String view) {
		if (view == null || view.length() < 1)
			return;

		// Removes only the first binding with this view name.
		for (int i = 0; i < bindings.size(); ++i) {
			Binding binding = bindings.get(i);

			if (view.equals(binding.getView())) {
				bindings.remove(binding);
				return;
			}
		}

	}
	
	//
	// Getters and setters
	//
	public List<Binding> getBindings() {
		return bindings;
	}

	public Drawable getImage(Context context, String imageName) throws IOException {
		Bitmap bitmap = getBitmapFromMemCache(imageName);
		if (bitmap == null && !TextUtils.isEmpty(imageName)) {
			InputStream map = null;
			try {
				if (isLocalFile(imageName)) {
					String bitMapPathInSDCard = imageName.substring("file://".length());
					bitmap = BitmapFactory.decodeFile(bitMapPathInSDCard);
					
					addBitmapToMemoryCache(imageName, bitmap);
				} else {
					DataProvider dp = new DataProvider(context);
	
					if (dp.available(imageName)) {
						map = dp.getInputStream(imageName);
						bitmap = BitmapFactory.decodeStream(map, null, UI.limitingOptions(dp, imageName, false));
						addBitmapToMemoryCache(imageName, bitmap);
					} else if (imageName.length() > 5 && !imageName.substring(imageName.length() - 5, imageName.length() - 1).contains(".")) {
						// no file extension, treat the name as encoded image data
						try {
							// Bitmaps decoded from the name are not cached, so they are decoded
							// again on every call.
							byte[] circleBuffer = a_2.a(imageName);
							
							bitmap = BitmapFactory.decodeByteArray(circleBuffer, 0, circleBuffer.length);
						} catch (Exception e) {
							Log.d(TAG, "Invalid image data", e);
						}
					}
				}
			} finally {
				// map is set only on the DataProvider path and is closed whether or not decoding
				// succeeded.
				IO.closeQuietly(map);				
			}
		}

		return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
	}
	
	private boolean isLocalFile(String imageName) {
		return imageName.startsWith("file://");
	}

	public void setOriginAffinity(ViewAffinity originAffinity) {
		this.originAffinity = originAffinity;
	}

	public ViewAffinity getOriginAffinity() {
		return originAffinity;
	}
}

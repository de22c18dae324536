/*
 * Builds Android views for named cells from JSON configuration read through DataProvider. On
 * construction, and again whenever DataProvider reports that this builder's group changed,
 * updateConfiguration reads root.json. It then loads class templates and every cell group,
 * preprocesses each cell, and swaps in a new id-to-config map. It also broadcasts the ids whose
 * config is new or different. createCell looks up a cell's config and branches on the group
 * recorded under TYPE: page cards and badges get wrapper views, and other cells go to createView.
 * createView picks a ViewBuilder by "type", and the builders call back into this object for nested
 * views.
 */
package se.lanteno.dynapp.cell.dynamic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.skyscreamer.jsonassert.JSONCompare;
import org.skyscreamer.jsonassert.JSONCompareMode;

import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.Environment;
import se.lanteno.dynapp.OnGroupChanged;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.cell.PageCardEmpty;
import se.lanteno.dynapp.cell.dynamic.collection.CollectionViewBuilder;
import se.lanteno.dynapp.cell.dynamic.collection.SpinnerViewBuilder;
import se.lanteno.dynapp.cell.dynamic.content.ActivityIndicatorViewBuilder;
import se.lanteno.dynapp.cell.dynamic.content.CheckBoxViewBuilder;
import se.lanteno.dynapp.cell.dynamic.content.ImageViewBuilder;
import se.lanteno.dynapp.cell.dynamic.content.InputTextAreaViewBuilder;
import se.lanteno.dynapp.cell.dynamic.content.InputTextViewBuilder;
import se.lanteno.dynapp.cell.dynamic.content.RadioButtonViewBuilder;
import se.lanteno.dynapp.cell.dynamic.content.SwitchViewBuilder;
import se.lanteno.dynapp.cell.dynamic.content.TextViewBuilder;
import se.lanteno.dynapp.cell.dynamic.group.LinearViewBuilder;
import se.lanteno.dynapp.cell.dynamic.group.LoaderViewBuilder;
import se.lanteno.dynapp.cell.dynamic.group.MenuAnchorViewBuilder;
import se.lanteno.dynapp.cell.dynamic.group.ParallaxScrollViewBuilder;
import se.lanteno.dynapp.cell.dynamic.group.ScrollViewBuilder;
import se.lanteno.dynapp.cell.dynamic.group.StackViewBuilder;
import se.lanteno.dynapp.util.JSONUtil;

public class DynappCellBuilder implements OnGroupChanged, CellBuilder {

	private static final String TAG = DynappCellBuilder.class.getSimpleName();
	/**
	 * This is the key added to each loaded cell config to record the group it came from. Its value
	 * is the simple class name followed by "TYPE".
	 */
	public static final String TYPE = TAG + "TYPE";
	private static final String CELLS = "cells";
	private static final String PAGES = "pages";
	private static final String PAGE_CARDS = "pagecards";
	private static final String POPUPS = "popups";
	private static final String VIEW_CELLS = "viewcells";
	private static final String BADGES = "badges";
	private static final String GRID_CELLS = "gridcells";
	public static final String LINEAR = "linear";
	public static final String STACK = "stack";
	public static final String TEXT = "text";
	public static final String IMAGE = "image";
	public static final String SCROLL = "scroll";
	public static final String COLLECTION = "collection";
    public static final String PARALLAXSCROLL = "parallaxscroll";
	public static final String INPUT_TEXT = "inputtext";
	public static final String INPUT_TEXT_AREA = "inputtextarea";
	private static final String COLLECTIONCELLS = "collectioncells";
	public static final String LOADER = "loader";
	public static final String ACTIVITY = "activity";
	public static final String CHECKBOX = "checkbox";
	public static final String DROPDOWN = "dropdown";
	public static final String RADIOBUTTON = "radiobutton";
	public static final String TOGGLE = "toggle";
	public static final String CONTEXT_MENU = "contextmenu";
	private final Context appContext;
	/**
	 * The id is random for each instance. It ties this builder's DataProvider reads and change
	 * notifications to one group of its own.
	 */
	private final String configGroup = UUID.randomUUID().toString();
	
	/**
	 * Maps a cell id to its prepared JSONObject. The whole map is replaced, never edited in place,
	 * when configuration reloads.
	 */
	private Map cellConfigurations = new HashMap();
	private Map viewBuilders = new HashMap();
	/**
	 * Maps a class name to the ViewTemplate used by the LayoutPreprocessor. It is rebuilt on every
	 * reload.
	 */
	private Map templates = new HashMap();
	
	public DynappCellBuilder(Context appContext){
		this.appContext = appContext.getApplicationContext();
		// Registering for change notifications before the first load means a later change to
		// configGroup runs onGroupChanged and reloads everything.
		DataProvider.register(this.appContext, this, configGroup);
		updateConfiguration();
		register(LINEAR, new LinearViewBuilder());
		register(STACK, new StackViewBuilder());
		register(TEXT, new TextViewBuilder());
		register(IMAGE, new ImageViewBuilder());
		register(SCROLL, new ScrollViewBuilder());
		register(COLLECTION, new CollectionViewBuilder());
        register(PARALLAXSCROLL, new ParallaxScrollViewBuilder());
		register(INPUT_TEXT, new InputTextViewBuilder());
		register(INPUT_TEXT_AREA, new InputTextAreaViewBuilder());
		register(LOADER, new LoaderViewBuilder());
		register(ACTIVITY, new ActivityIndicatorViewBuilder());
		register(CHECKBOX, new CheckBoxViewBuilder());
		register(DROPDOWN, new SpinnerViewBuilder());
		register(RADIOBUTTON, new RadioButtonViewBuilder());
		register(TOGGLE, new SwitchViewBuilder());
		register(CONTEXT_MENU, new MenuAnchorViewBuilder());
	}
	
	/**
	 * Registering under an existing name replaces that builder. The view types known to createView
	 * are exactly the keys of this map.
	 */
	public void register(String name, ViewBuilder builder){
		viewBuilders.put(name, builder);
	}
	
	/**
	 * This method is synchronized because it runs from the constructor and again from
	 * onGroupChanged. If root.json or the dynamic-cells file cannot be read or parsed, the error
	 * is logged and the previous cellConfigurations are kept.
	 */
	private synchronized void updateConfiguration(){
		final DataProvider dp = new DataProvider(appContext, configGroup);
		
		try {
			// root.json only points to the path of the real dynamic-cells file, which the next
			// line reads.
			final String rootJsonPath = new JSONObject(dp.getString("root.json")).getString("dynamiccells");
			final JSONObject dynamicCells = new JSONObject(dp.getString(rootJsonPath));
			templates = loadTemplates(dp, dynamicCells);
			final Map newCellConfigurations = new HashMap();
			ArrayList configChanges = new ArrayList();
			// The groups are loaded in this order into one map. If a cell id appears in several
			// groups, the later group's entry replaces the earlier one, and TYPE records that
			// later group.
			for (final String group : new String[]{"cells", "gridcells", "pages", "popups", "viewcells", "pagecards", "badges", "collectioncells"}){
				configChanges.addAll(loadCells(dp, newCellConfigurations, dynamicCells, group));
			}
			// The new map is published only after every group has loaded, so readers never see a
			// partly filled map.
			this.cellConfigurations = newCellConfigurations;
			notifyLayoutChanged(configChanges);
		} catch (final JSONException e) {
			Log.e(TAG, "Failed to parse configuration", e);
		} catch (final IOException e) {
			Log.e(TAG, "Failed to read configuration", e);
		}
	}
	
	private void notifyLayoutChanged(ArrayList cells){
		CellLayoutChangedHandler.notifyChanged(appContext, cells);
	}

	/**
	 * "classes" is either an inline JSON object, recognised by a leading "{", or a path to read
	 * through DataProvider. If the read fails, the path string itself fails to parse, and an empty
	 * map is returned. A class that is not an object is logged and skipped, and the others are
	 * still kept.
	 */
	private Map loadTemplates(DataProvider dp,
			final JSONObject dynamicCells) {
		final Map result = new HashMap();
		String c = dynamicCells.optString("classes", null);
		if (!TextUtils.isEmpty(c)){
			if (!c.startsWith("{")){
				try {
					c = dp.getString(c);
				} catch (IOException e) {
					Log.e(TAG, "Could not load classes", e);
				}
			}
			final JSONObject classes;
			try {
				classes = new JSONObject(c);
			} catch (JSONException e) {
				Log.e(TAG, "Failed to load classes", e);
				return result;
			}
			@SuppressWarnings("unchecked")
			Iterator<String> classnames = classes.keys();
			while (classnames.hasNext()){
				final String cn = classnames.next();
				try {
					result.put(cn, new ViewTemplate(classes.getJSONObject(cn)));
				} catch (JSONException e) {
					Log.e(TAG, "Failed to load class", e);
				}
			}
		}
		return result;
	}

	/**
	 * Returns the ids in this group whose config is new or differs from the currently published
	 * one. Each usable cell is also added to newCellConfigurations.
	 */
	private List loadCells(DataProvider dp, final Map newCellConfigurations,
			final JSONObject cellsJson, String group) {
			final JSONObject byGroup = cellsJson.optJSONObject(group);
			// First the "tablet" section for this group is merged in, on tablets only. Then the
			// "android" section is merged in on every device.
			final JSONObject forTablet = Environment.isTablet(appContext) ? 
					getMerged(byGroup, cellsJson.optJSONObject("tablet"), group) : byGroup;
			final JSONObject forDevice = getMerged(forTablet, cellsJson.optJSONObject("android"), group);
			final ArrayList configChanges = new ArrayList();
			if (forDevice != null){
			@SuppressWarnings("unchecked")
			final Iterator<String> cellIds = forDevice.keys();
			// One preprocessor is shared by all cells of the group, built from the templates
			// loaded just before.
			LayoutPreprocessor layoutPreprocessor = new LayoutPreprocessor(new ViewImporter(dp), templates);
			while (cellIds.hasNext()){
				final String cellId = cellIds.next();
				JSONObject cellConfig = null;
				// A string value is a path to a cell file, and an object value is the config
				// itself. Any other value is skipped.
				final Object cellConfigRef = forDevice.opt(cellId);
				if (cellConfigRef instanceof String){
					try {
						cellConfig = new JSONObject(dp.getString((String) cellConfigRef));
					} catch (final IOException e) {
						Log.e(TAG, "Could not load cell configuration", e);
						// A file that could not be read is left out for now, and DataProvider is
						// asked to listen for that path under this builder's group.
						DataProvider.listenFor(appContext, configGroup, (String) cellConfigRef);
					} catch (final JSONException e) {
						Log.e(TAG, "Could not parse cell configuration", e);
					}
				} else if (cellConfigRef instanceof JSONObject){
					cellConfig = (JSONObject) cellConfigRef;
				}
				if (cellConfig != null){
					try {
						cellConfig = layoutPreprocessor.prepare(cellConfig);
					} catch (InvalidCellConfigurationException e) {
						Log.e(TAG, "Could not prepare layout", e);
						// A cell that fails preprocessing is left out of the new map, so
						// canCreateCell returns false for it after the swap.
						continue;
					}
					try {
						cellConfig.put(TYPE, group);
					} catch (JSONException e) {
						Log.e(TAG, "Could not add from");
					}
					final JSONObject preExisting = (JSONObject) cellConfigurations.get(cellId);
					try {
						newCellConfigurations.put(cellId, cellConfig);
						// NON_EXTENSIBLE counts added fields as a difference. A cell that did not
						// exist before always counts as changed.
						if (preExisting == null || !JSONCompare.compareJSON(preExisting, cellConfig, JSONCompareMode.NON_EXTENSIBLE).passed()) {
	                		configChanges.add(cellId);
	                	}
					} catch (JSONException e) {
						Log.e(TAG, "Could not compare configurations", e);
					}
				}
			}
			}
			return configChanges;
	}

	/**
	 * Returns basis unchanged when extra has no object for this group. It returns extra's object
	 * alone when basis is null, and otherwise the two combined by JSONUtil.merge.
	 */
	private JSONObject getMerged(final JSONObject basis, final JSONObject extra, String type) {
		if (extra != null){
			final Object extraObjObj = extra.opt(type);
			if (extraObjObj instanceof JSONObject){
				final JSONObject extraType = (JSONObject) extraObjObj;
				return basis == null ? extraType : JSONUtil.merge(extraType, basis);
			}
		}
		return basis;
	}
	
	/**
	 * "margin" may be an object with per-side dp values, or one number for all sides. For
	 * {"margin": 8}, each side becomes dpToPx(8). For {"margin": {"top": 4}}, only the top is set
	 * and the other sides are 0. A plain -1 is treated as no margin.
	 */
	private void readMargins(final MarginLayoutParams mlp, final JSONObject cellConfig) {
		int top, bottom, left, right;
		top = bottom = left = right = 0;
		final JSONObject margin = cellConfig.optJSONObject("margin");
		if (margin != null){
			top = UI.dpToPx(appContext, margin.optDouble("top", 0));
			bottom = UI.dpToPx(appContext, margin.optDouble("bottom", 0));
			left = UI.dpToPx(appContext, margin.optDouble("left", 0));
			right = UI.dpToPx(appContext, margin.optDouble("right", 0));
		} else {
			final double mvalue = cellConfig.optDouble("margin", -1);
			if (mvalue != -1){
				top = bottom = left = right = UI.dpToPx(appContext, mvalue);
			}
		}
		// setMargins takes its arguments in the order left, top, right, bottom.
		mlp.setMargins(left, top, right, bottom);
	}

	@Override
	public View createCell(Context ctx, String cell, ViewGroup parent) throws InvalidCellConfigurationException, NoCellConfigurationException {
		return createCell(ctx, cell, parent, 0);
	}
	
	@Override
	public View createCell(Context ctx, String cell, ViewGroup parent, int index) throws InvalidCellConfigurationException, NoCellConfigurationException {
		final JSONObject cellConfig = (JSONObject) cellConfigurations.get(cell);
		if (cellConfig != null){
			try {
				final String type = cellConfig.getString(TYPE);
				// A config without TYPE, or a page card without "front", raises a JSONException.
				// That exception is reported as an InvalidCellConfigurationException.
				if (PAGE_CARDS.equals(type)){
					return createPageCard(ctx, cellConfig, index);
				} else if(BADGES.equals(type)){
					return createBadge(ctx, cellConfig, parent, index);
				} else {
					final LayoutParams lp;
					// List children get AbsListView.LayoutParams, and margins from the config are
					// not applied to them. Other parents get margin params filled by readMargins.
					if (parent instanceof AbsListView){
						lp = new AbsListView.LayoutParams(0, 0);
					} else {
						lp = new MarginLayoutParams(0, 0);
						readMargins((MarginLayoutParams) lp, cellConfig);
					}
					return createView(ctx, cellConfig, parent, lp, index);
				}
			} catch (final JSONException e) {
				throw new InvalidCellConfigurationException("Could not resolve origin of cell", e);
			} 
		} else {
			throw new NoCellConfigurationException("No cell configuration for: " + cell);
		}
	}
	
	/**
	 * Wraps the badge layout in a FrameLayout that fills its parent. The layout must contain a
	 * TextView tagged "badgetext". That view gets the R.id.badgeText id and loses its tag, so it
	 * can be found by id afterwards.
	 */
	private View createBadge(Context ctx, final JSONObject cellConfig, ViewGroup parent, int index) throws InvalidCellConfigurationException {
		FrameLayout fl = new FrameLayout(ctx);
		if (parent instanceof AbsListView){
			fl.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} else {
			fl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		View badge = createView(ctx, cellConfig, fl, new FrameLayout.LayoutParams(0, 0), index);
		badge.setId(R.id.badge);
		final View badgeText = badge.findViewWithTag("badgetext");
		if(badgeText instanceof TextView){
			badgeText.setId(R.id.badgeText);
			badgeText.setTag(null);
		} else {
			throw new InvalidCellConfigurationException("No view named badgetext in configuration");
		}
		// createView returns the view with the params passed in; they are stretched here to fill
		// the frame.
		LayoutParams badgelp = badge.getLayoutParams();
		badgelp.height = LayoutParams.MATCH_PARENT;
		badgelp.width = LayoutParams.MATCH_PARENT;
		fl.addView(badge);
		return fl;
	}
	
	private View createPageCard(Context ctx, final JSONObject cellConfig, int index) throws JSONException, InvalidCellConfigurationException {
		// Front
		final JSONObject front = cellConfig.getJSONObject("front");
		// Builds a PageCardEmpty and places the "front" layout, and the optional "rear" layout,
		// into its containers, each filling its container. Each side must carry its own "type",
		// because it goes straight to createView.
		final PageCardEmpty pc = new PageCardEmpty(ctx);
		pc.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		final FrameLayout pcFront = (FrameLayout) pc.findViewById(R.id.frontContainer);
		final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(0,0);
		final View view = createView(ctx, front, pcFront, lp, index);
		final LayoutParams viewlp = view.getLayoutParams();
		viewlp.height = LayoutParams.MATCH_PARENT;
		viewlp.width = LayoutParams.MATCH_PARENT;
		pcFront.addView(view);
		
		// Rear
		final JSONObject rear = cellConfig.optJSONObject("rear");
		if (rear != null){
			 final FrameLayout pcRear = (FrameLayout) pc.findViewById(R.id.rearContainer);
			 final FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(0,0);
			 final View rearView = createView(ctx, rear, pcRear, rlp, index);
			 final LayoutParams rearlp = rearView.getLayoutParams();
			 rearlp.height = LayoutParams.MATCH_PARENT;
			 rearlp.width = LayoutParams.MATCH_PARENT;
			 pcRear.addView(rearView);
		} else {
			// With no rear layout, the card is made not flippable.
			pc.setFlippable(false);
		}
		return pc;
	}
	
	@Override
	public View createView(Context ctx, JSONObject viewConfig, ViewGroup parent, LayoutParams lp, int index) throws InvalidCellConfigurationException {
		try {
			final String type = viewConfig.getString("type");
			final JSONObject tablet = viewConfig.optJSONObject("tablet");
			final JSONObject config = Environment.isTablet(appContext) && tablet != null ? 
					JSONUtil.merge(tablet, viewConfig) : viewConfig;
			final JSONObject android = config.optJSONObject("android");
			final JSONObject deviceConfig = android != null ? JSONUtil.merge(android, config) : config;
			ViewBuilder vb = (ViewBuilder) viewBuilders.get(type);
			if (vb == null){
				throw new InvalidCellConfigurationException("No builder for type:" + type);
			}

            // Vertical scroll views placed directly in the content container use the parallax builder
            if(parent.getId() == R.id.content
               && ScrollViewBuilder.class.equals(vb.getClass())
               && "vertical".equals(deviceConfig.optString("orientation", "")))
            {
                // The test compares the exact class, so a subclass of ScrollViewBuilder is not
                // swapped. The replacement is looked up by name, so registering another builder
                // under "parallaxscroll" changes what is used here.
                vb = (ViewBuilder) viewBuilders.get("parallaxscroll");
            }

			if (vb != null){
				return vb.createView(this, ctx, deviceConfig, parent, lp, index);
			} else {
				throw new InvalidCellConfigurationException("Cell configuration does not exist for: " + type);
			}
		} catch (final JSONException e){
			throw new InvalidCellConfigurationException("Could not create cell", e);
		}
	}
	
	@Override
	public boolean canCreateCell(String cellId) {
		return cellId != null && (cellConfigurations.get(cellId) != null);
	}

	@Override
	public boolean viewHasThemeBackground(String name) {
		final JSONObject cellConfig = (JSONObject) cellConfigurations.get(name);
		if (cellConfig != null){
			final JSONObject theme = cellConfig.optJSONObject("theme");
			return theme != null && theme.optString("background", null) != null;
		}
		return false;
	}

	@Override
	public void onGroupChanged(String group) {
		updateConfiguration();
	}

}

/*
 * Resolves string ids into views, cell layouts and dialogs through three maps filled in the
 * constructor, which subclasses can extend or override with register, registerCell and
 * registerDialog. createView first asks the CellBuilder from CellBuilderFactory for a configured
 * cell, otherwise inflates the layout registered for the id, then binds content and applies
 * metadata. createFragment looks an action up among view creators, while createDialogFragment
 * prefers a dialog creator and wraps a plain view id in a WrapperDialogFragment. supportedViews,
 * canHandleView and isDialog answer from the same maps.
 */
package se.lanteno.dynapp;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import se.lanteno.dynapp.cell.dynamic.CellBuilder;
import se.lanteno.dynapp.cell.dynamic.CellBuilderFactory;
import se.lanteno.dynapp.cell.dynamic.InvalidCellConfigurationException;
import se.lanteno.dynapp.cell.dynamic.NoCellConfigurationException;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.menu.GridMenuFragment;
import se.lanteno.dynapp.menu.ListMenuFragment;
import se.lanteno.dynapp.view.AudioFragment;
import se.lanteno.dynapp.view.CalendarFragment;
import se.lanteno.dynapp.view.CellWrapperFragment;
import se.lanteno.dynapp.view.CountFragment;
import se.lanteno.dynapp.view.EmptyFragment;
import se.lanteno.dynapp.view.GridFragment$Creator;
import se.lanteno.dynapp.view.GridPagerFragment$Creator;
import se.lanteno.dynapp.view.ImageFragment$Creator;
import se.lanteno.dynapp.view.InfoDialogFragment$Creator;
import se.lanteno.dynapp.view.InfoFragment$Creator;
import se.lanteno.dynapp.view.ListFragment$Creator;
import se.lanteno.dynapp.view.PageFragment;
import se.lanteno.dynapp.view.PopupFragment;
import se.lanteno.dynapp.view.PushToTalkFragment;
import se.lanteno.dynapp.view.SegmentsFragment;
import se.lanteno.dynapp.view.SlideshowFragment;
import se.lanteno.dynapp.view.SplitFragment$Creator;
import se.lanteno.dynapp.view.StackFragment$Creator;
import se.lanteno.dynapp.view.TableFragment$Creator;
import se.lanteno.dynapp.view.TextFragment;
import se.lanteno.dynapp.view.TickerFragment;
import se.lanteno.dynapp.view.ToolbarFragment;
import se.lanteno.dynapp.view.VerticalLayoutFragment;
import se.lanteno.dynapp.view.VideoFragment;
import se.lanteno.dynapp.view.WeatherDetailFragment;
import se.lanteno.dynapp.view.WeatherSummaryFragment;
import se.lanteno.dynapp.view.WebFragment;
import se.lanteno.dynapp.view.WebFragmentLegacy;
import se.lanteno.dynapp.view.WrapperDialogFragment;
import se.lanteno.dynapp.view.backend.BackendListFragment;
import se.lanteno.dynapp.view.backend.FormInputFragment;
import se.lanteno.dynapp.view.booking.BookingFormDialogFragment;
import se.lanteno.dynapp.view.booking.BookingFragment;
import se.lanteno.dynapp.view.contact.ContactDialogFragment;
import se.lanteno.dynapp.view.layout.LinearLayoutFragment$Creator;
import se.lanteno.dynapp.view.tab.TabsFragment$Creator;

public class DynappUIBuilder implements UIBuilder {

	private final static String TAG = DynappUIBuilder.class.getSimpleName();
	/**
	 * Maps a view id to the ViewCreator that builds its Fragment; consulted by createFragment,
	 * newInstance, defaultViewAffinity and as the fallback in createDialogFragment.
	 */
	private final Map views = new HashMap();
	/**
	 * Maps a cell id to an Integer layout resource id, read by getCellLayout and so by createView
	 * and canCreateView when the CellBuilder cannot supply the cell.
	 */
	private final Map cells = new HashMap();
	/**
	 * Maps a dialog id to its DialogCreator; its keys also count as supported and handled views.
	 */
	private final Map dialogs = new HashMap();

	private static final String PAGE_CARD = "page-card";
    private static final String PAGE_CARD_TEXT = "page-card_text";
    private static final String PAGE_BUSINESS_CARD = "page-business-card";
    public static final String PAGE_BUSINESS_CARD_ONE_COLUMN = "page-business-card-one-column";
	private static final String PAGE_IMAGE = "page-image";
	private static final String POPUP_DEFAULT = "popup-default";
	private static final String POPUP_ORDERED_CONTENT = "popup-orderedcontent";
	private static final String POPUP_RANDOM_CONTENT = "popup-randomcontent";
	private static final String POPUP_IMAGE = "popup-image";
	private static final String POPUP_IMAGE_TITLE = "popup-image_title";
	private static final String PAGE_TICKER_IMAGE = "page-tickerimage";
	public static final String PAGE_WEATHER = "page-weather";
	
	private static final String CELL_DEFAULT = "cell-default";
    private static final String CELL_DEFAULT_WITHOUT_ICON = "cell-default_without_icon";
    private static final String CELL_TWO_COLUMN = "cell-two-column";
	private static final String CELL_INDEX_IMAGE_TITLE_SUBTITLE = "cell-index_image_title_subtitle";
	private static final String CELL_WEATHER_FORECAST = "cell-weatherforecast";
	private static final String CELL_DETAILED_WEATHER_FORECAST = "cell-detailedweatherforecast";
	private static final String CELL_SINGLE_LINE = "cell-single_line";
	private static final String CELL_CENTER_INVERS = "cell-center_invers";
	private static final String CELL_CENTER = "cell-center";
	public static final String CELL_WEATHER_WIND = "cell-weather_wind";
	private static final String CELL_BOOKING = "cell-booking";
	public static final String CELL_TOOLTIP_DEFAULT = "cell-tooltip-default";
	private static final String GRIDCELL_CENTER = "gridcell-center";
	private static final String GRIDCELL_IMAGE_TITLE = "gridcell-image_title";
	private static final String GRIDCELL_CARD = "gridcell-card";
	private static final String GRIDCELL_LONDON = "gridcell-london";
	private static final String VIEWCELL_DUMMY = "viewcell-dummy";
	private static final String VIEWCELL_BUTTON = "viewcell-button";
	private static final String VIEWCELL_STUB = "viewcell-stub";
	private static final String VIEWCELL_IMAGE = "viewcell-image";
	public static final String CELL_THREE_ROWS_WITH_IMAGE = "cell-three-rows_with_image";
	private static final String CELL_PICKER = "cell-picker";
    private static final String CELL_PICKER_DROPDOWN = "cell-picker-dropdown";
	
	private static final String VIEW_WRAPPER_DIALOG = "view-wrapper-dialog";
	
	
	public DynappUIBuilder() {
		// Fragment-based views keyed by their action id; an Action must carry the same id for
		// createFragment to find its creator.
		views.put("view-menugrid", new GridMenuFragment.Creator());
		views.put("view-menu", new ListMenuFragment.Creator());
		views.put("view-image", new ImageFragment$Creator());
        views.put("view-image-fullscreen", new ImageFragment$Creator(true));
		views.put("view-slideshow", new SlideshowFragment.Creator());
		views.put("view-info", new InfoFragment$Creator());
		views.put("view-web", new WebFragment.Creator());
        views.put("view-web-legacy", new WebFragmentLegacy.Creator());
		views.put("view-popup", new PopupFragment.Creator());
		views.put("view-stack", new StackFragment$Creator());
        views.put("view-tabs", new TabsFragment$Creator());
		views.put("view-table", new TableFragment$Creator());
		views.put("view-list", new ListFragment$Creator());
		views.put("view-calendar", new CalendarFragment.Creator());
		views.put("view-page", new PageFragment.Creator());
		views.put("view-ticker", new TickerFragment.Creator());
		views.put("view-text", new TextFragment.Creator());
		views.put("view-audio", new AudioFragment.Creator());
		views.put("view-weathersummary", new WeatherSummaryFragment.Creator());
		views.put("view-weatherdetail", new WeatherDetailFragment.Creator());
		views.put("view-toolbar", new ToolbarFragment.Creator());
		views.put("view-form-input", new FormInputFragment.Creator());
		views.put("view-backend-list", new BackendListFragment.Creator());
		views.put("view-booking", new BookingFragment.Creator());
		views.put("view-grid", new GridFragment$Creator());
	    views.put("view-linear-layout", new LinearLayoutFragment$Creator());
	    views.put("view-vertical-layout", new VerticalLayoutFragment.Creator());
		views.put("view-cell-wrapper", new CellWrapperFragment.Creator());
        views.put("view-grid-pager", new GridPagerFragment$Creator());
        views.put("view-count", new CountFragment.Creator());
        views.put("view-segments", new SegmentsFragment.Creator());
        views.put("view-video", new VideoFragment.Creator());
        views.put("view-ptt", new PushToTalkFragment.Creator());
        views.put("view-split", new SplitFragment$Creator());
        views.put("view-empty", new EmptyFragment.Creator());

		
		// Three popup ids resolve to the same layout, so getCellLayout returns the same resource
		// for each of them.
		cells.put(POPUP_DEFAULT, R.layout.popupdefault);
		cells.put(POPUP_RANDOM_CONTENT, R.layout.popupdefault);
		cells.put(POPUP_ORDERED_CONTENT, R.layout.popupdefault);
		cells.put(POPUP_IMAGE, R.layout.popupimage);
		cells.put(POPUP_IMAGE_TITLE, R.layout.popupimagetitle);		
		cells.put(PAGE_TICKER_IMAGE, R.layout.page_ticker_image);
		cells.put(PAGE_CARD, R.layout.page_card);
        cells.put(PAGE_CARD_TEXT, R.layout.page_card_text);
		cells.put(PAGE_BUSINESS_CARD, R.layout.page_business_card);
        cells.put(PAGE_BUSINESS_CARD_ONE_COLUMN, R.layout.page_business_card_one_column);
		cells.put(PAGE_IMAGE, R.layout.page_image);
		cells.put(PAGE_WEATHER, R.layout.weatherpage);

		cells.put(CELL_DEFAULT, R.layout.celldefault);
        cells.put(CELL_DEFAULT_WITHOUT_ICON, R.layout.celldefaultwithouticon);
		cells.put(CELL_INDEX_IMAGE_TITLE_SUBTITLE, R.layout.cellindeximagetitlesubtitle);
		cells.put(CELL_WEATHER_FORECAST, R.layout.cellweatherforecast);
		cells.put(CELL_DETAILED_WEATHER_FORECAST, R.layout.celldetailweatherforecast);
		cells.put(CELL_SINGLE_LINE, R.layout.cellsingle_line);
		cells.put(CELL_CENTER, R.layout.cellcenter);
		cells.put(CELL_CENTER_INVERS, R.layout.cellcenter_invers);
		cells.put(CELL_WEATHER_WIND, R.layout.cellweather_wind);
		cells.put(CELL_TWO_COLUMN, R.layout.cell_two_column);
		cells.put(CELL_THREE_ROWS_WITH_IMAGE, R.layout.cellthree_rows_with_image);
		cells.put(CELL_PICKER, R.layout.picker_cell);
		cells.put(CELL_PICKER_DROPDOWN, R.layout.picker_cell_dropdown);
		cells.put(CELL_BOOKING, R.layout.cellbooking);
		cells.put(GRIDCELL_IMAGE_TITLE, R.layout.gridcellimagetitle);
		cells.put(GRIDCELL_CARD, R.layout.gridcellcard);
		cells.put(GRIDCELL_LONDON, R.layout.gridcelllondon);
		cells.put(GRIDCELL_CENTER, R.layout.gridcell_center);
		cells.put(VIEWCELL_DUMMY, R.layout.viewcelldummy);
		cells.put(VIEWCELL_BUTTON, R.layout.viewcellbutton);
		cells.put(VIEWCELL_STUB, R.layout.viewcellstub);
        cells.put(VIEWCELL_IMAGE, R.layout.viewcellimage);
        cells.put(CELL_TOOLTIP_DEFAULT, R.layout.tooltip);
		
		// Registered through registerDialog, so these ids are also reported by supportedViews,
		// canHandleView and isDialog.
		registerDialog("view-info-popup", new InfoDialogFragment$Creator());
		registerDialog("view-contact-dialog", new ContactDialogFragment.Creator());
		registerDialog("view-booking-form",  new BookingFormDialogFragment.Creator());
		registerDialog(VIEW_WRAPPER_DIALOG, new WrapperDialogFragment.Creator());
	}

	/**
	 * Adds or replaces a cell layout without logging an override; null or empty ids are rejected.
	 * The layout is not checked, and registering -1 would make canCreateView treat the id as
	 * missing, since -1 is its not-found value.
	 */
	protected void registerCell(final String aID, final int aLayout) {
		if (TextUtils.isEmpty(aID)) {
			Log.w(TAG, "Can not add null view");
		} else {
			cells.put(aID, aLayout);
		}
	}

	
	/**
	 * Adds or replaces a view creator, logging at debug level when an id is replaced. Only null is
	 * rejected, so an empty id is accepted here although registerCell refuses it.
	 */
	protected void register(final String aID, final ViewCreator aCreator) {
		if (aID == null || aCreator == null) {
			Log.w(TAG, "Can not add view: " + aID + " with creator: " + aCreator);
		} else {
			if (views.containsKey(aID)) {
				Log.d(TAG, "Overriding view: " + aID);
			}
			views.put(aID, aCreator);
		}
	}
	
	/**
	 * Same rules as register, for the dialogs map. An id present in both maps is served by the
	 * view creator in createFragment and by the dialog creator in createDialogFragment.
	 */
	protected void registerDialog(String aID, DialogCreator aCreator) {
		if (aID == null || aCreator == null) {
			Log.w(TAG, "Can not add view: " + aID + " with creator: " + aCreator);
		} else {
			if (dialogs.containsKey(aID)) {
				Log.d(TAG, "Overriding view: " + aID);
			}
			dialogs.put(aID, aCreator);
		}	
	}

	/**
	 * Passes null metadata, so no Configurable setup takes place.
	 */
	@Override
    @Deprecated
	public View createView(Context context, ViewGroup parent, int viewResourceID,
			ContentBinder contentBinder, Content content) {

		return createView(context, parent, viewResourceID, contentBinder, content, null);
	}
	
	/**
	 * Uses style 0 for cells built by the CellBuilder.
	 */
	@Override
	public View createView(final Context aContext, final ViewGroup aParent, final String aView, int aDefaultView,
			ContentBinder aContentBinder, Content aContent, JSONObject aMetaData) {
	
		return createView(aContext, aParent, aView, aDefaultView, aContentBinder, aContent, aMetaData, 0);
	}

    /**
     * Builds a cell view in a fixed order: a configured cell from the CellBuilder wins over a
     * registered layout with the same id, then content is bound, then metadata applied. An
     * InvalidCellConfigurationException is logged and a NoCellConfigurationException is ignored;
     * both fall through to layout inflation.
     */
    @Override
    public View createView(final Context aContext, final ViewGroup aParent, final String aView, int aDefaultView,
                           ContentBinder aContentBinder, Content aContent, JSONObject aMetaData, int aStyle) {

        View view = null;
        final CellBuilder cb = CellBuilderFactory.getInstance(aContext);
        if (cb.canCreateCell(aView)) {
            try {
                view = cb.createCell(aContext, aView, aParent, aStyle);
            } catch (InvalidCellConfigurationException e) {
                Log.e(TAG, "Could not create cell", e);
            } catch (NoCellConfigurationException e) {
                // don't care, use predefined cell style
            }
        }

        if (view == null) {
            // Falls back to aDefaultView when aView has no registered layout: "cell-center" gives
            // R.layout.cellcenter, while an unknown id such as "cell-x" with aDefaultView
            // R.layout.celldefault gives celldefault.
            final int layout = getCellLayout(aView, aDefaultView);
            final LayoutInflater inflater = (LayoutInflater)aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false, so aParent only supplies layout parameters and the caller
            // must add the view itself.
            view = inflater.inflate(layout, aParent, false);
        }

        // A null binder leaves the view unbound, and aContent is then ignored.
        if (aContentBinder != null) {
            aContentBinder.bind(aContext, view, aContent);
        }

        // Metadata is applied after binding and only to views implementing Configurable; other
        // views ignore it.
        if (aMetaData != null && view instanceof Configurable) {
            ((Configurable)view).setConfiguration(aMetaData);
        }

        return view;
    }

    /**
     * True when the CellBuilder can build the id or a layout is registered for it, with -1 as the
     * not-found default. The views and dialogs maps are not consulted here.
     */
    @Override
    public boolean canCreateView(Context context, String id) {
        boolean res = false;
        if (CellBuilderFactory.getInstance(context).canCreateCell(id)) {
            res = true;
        } else if (getCellLayout(id, -1) != -1) {
            res = true;
        }
        return res;
    }

    /**
     * Inflates the given resource directly, skipping both the CellBuilder and the cells map, then
     * binds and configures like the id-based overload.
     */
    @Deprecated
	public View createView(Context context, ViewGroup parent, int viewResourceID,
			ContentBinder contentBinder, Content content, final JSONObject aMetaInformation) {

		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(viewResourceID, parent, false);

		if (contentBinder != null) {
			contentBinder.bind(context, view, content);
		}

		if (aMetaInformation != null && view instanceof Configurable) {
			((Configurable)view).setConfiguration(aMetaInformation);
		}

		return view;
	}

	/**
	 * Only the views map is checked, so dialog-only ids and unknown ids both get
	 * ViewAffinity.UNKNOWN.
	 */
	@Override
	public ViewAffinity defaultViewAffinity(final String id) {
		ViewAffinity res = null;
		final ViewCreator vc = (ViewCreator) views.get(id);
		if (vc != null) {
			res = vc.defaultAffinity();
		} else {
			res = ViewAffinity.UNKNOWN;
		}
		return res;
	}

	@Override
	public Set supportedViews() {
		// A new set on each call, the union of view and dialog ids; an id in both maps appears
		// once, and cell ids are not included.
		final Set ids = new HashSet();
		ids.addAll(views.keySet());
		ids.addAll(dialogs.keySet());
		return ids;
	}
	
	/**
	 * Checks only the dialogs map, whereas isDialog(Action) also returns true for an action whose
	 * affinity is DIALOG.
	 */
	public boolean isDialog(String aId) {
		return dialogs.containsKey(aId);
	}
	
	@Override
	public boolean canHandleView(Context aContext, String aCellId) {
		// aContext is unused. A dialog-only id returns true here even though createFragment
		// returns null for it.
		return views.containsKey(aCellId) || dialogs.containsKey(aCellId);
	}
	
	@Override
	public Fragment createFragment(String aAction, Serializable aValue, Serializable aJSON, ViewAffinity aAffinity) {
		return newInstance(aAction, aValue, aJSON, aAffinity);
	}

	/**
	 * aValue is cast to String, so any other Serializable throws ClassCastException; aJSON is
	 * passed on in its toString form. The Action is built even when no creator is registered, and
	 * null is returned in that case.
	 */
	protected Fragment newInstance(String aAction, Serializable aValue, Serializable aJSON, ViewAffinity aAffinity) {

		final ViewCreator vc = (ViewCreator) views.get(aAction);
		final Action action = new Action.Builder()
			.setAction(aAction)
			.setParameter((String)aValue)
			.setContent(aJSON != null ? aJSON.toString() : null)
			.setAffinity(aAffinity)
			.build(null);
		return vc != null ? vc.create(action) : null;
	}

	/**
	 * Returns the registered layout or aDefault; a null aID also yields aDefault unless a layout
	 * was stored under null, which registerCell refuses.
	 */
	@Override
	public int getCellLayout(final String aID, final int aDefault) {
		int id = aDefault;
		final Integer r = (Integer) cells.get(aID);
		if (r != null) {
			id = r.intValue();
		} 
		return id;
	}

	public DialogFragment createDialogFragment(String aAction, Serializable aValue, Serializable aJSON) {
		new Action.Builder()
			.setAction(aAction)
			.setParameter((String)aValue)
			.setContent((String)aJSON)
			.build(null);
		
		return null;
	}
	
	/**
	 * Resolution order: a registered DialogCreator first, then any plain view id wrapped in a
	 * WrapperDialogFragment built from the same action, else null. For example "view-info-popup"
	 * uses its dialog creator, "view-text" gets a wrapper and an unregistered id returns null.
	 */
	@Override
	public DialogFragment createDialogFragment(Action aAction) {

		final DialogCreator dc = (DialogCreator) dialogs.get(aAction.getAction());
		
		final DialogFragment res;
		if (dc != null) {
			// The creator's result is cast to DialogFragment, so a creator returning another
			// Fragment type throws ClassCastException.
			res = (DialogFragment) dc.create(aAction);
		} else {
			if (views.containsKey(aAction.getAction())) {
				// A new WrapperDialogFragment.Creator is made here instead of using the one
				// registered under VIEW_WRAPPER_DIALOG, so replacing that entry with
				// registerDialog does not change this path.
				final WrapperDialogFragment.Creator wc = new WrapperDialogFragment.Creator();
				res = wc.create(aAction);
			} else {
				res = null;
			}
		}
		return res;
	}

	@Override
	public boolean isDialog(final Action aAction) {
		// True for a registered dialog id or for DIALOG affinity, even if the id has no creator in
		// either map.
		return dialogs.containsKey(aAction.getAction()) || aAction.getAffinity() == ViewAffinity.DIALOG;
	}
	
	@Override
	public Fragment createFragment(final Action aAction) {
		Fragment fragment;
		// Only the views map is used, so dialog ids and unknown ids return null after a warning.
		final ViewCreator vc = (ViewCreator) views.get(aAction.getAction());
		if (vc != null) {
			fragment = vc.create(aAction);
		} else {
			fragment = null;
			Log.w(TAG, "No view for action: " + aAction);
		}

		return fragment;
	}


}

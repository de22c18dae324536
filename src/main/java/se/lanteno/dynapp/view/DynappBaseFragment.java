/*
 * Base fragment for configuration-driven screens: the Action in its arguments yields a JSON
 * configuration, a content provider and content, which then drive a themed layout with optional
 * implicit header and footer, a tooltip, header and footer child fragments, and parallax wiring.
 * Lifecycle callbacks manage the shared state: onCreate registers the content and language groups
 * and loads configuration, onCreateView inflates and themes the view, onStart and onStop add and
 * drop event listeners, and onResume fires the one-time show action. onGroupChanged reloads
 * configuration, provider and listeners. Subclasses supply list or scroll views through
 * overridable hooks and use addHeaderAndFooter and asyncLoadContent. Fetched content is cached in
 * lastContent, which also feeds title resolution.
 */
package se.lanteno.dynapp.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.al;
import android.support.v7.app.ae;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ActionBarProvider;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.DynappContentLoader;
import se.lanteno.dynapp.LanguageUpdate;
import se.lanteno.dynapp.OnBackPressedListener;
import se.lanteno.dynapp.OnGroupChanged;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.ThemeHelper;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.UIBuilderFactory;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.action.UIBuilderActionHandler;
import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.ContentList;
import se.lanteno.dynapp.content.ContentProviderFactory;
import se.lanteno.dynapp.content.DynappContentProvider;
import se.lanteno.dynapp.content.JSONContent;
import se.lanteno.dynapp.content.JSONContentList;
import se.lanteno.dynapp.content.NoValueException;
import se.lanteno.dynapp.event.EventBus;
import se.lanteno.dynapp.event.EventBusHelper;
import se.lanteno.dynapp.event.EventBusProvider;
import se.lanteno.dynapp.event.EventHandler;
import se.lanteno.dynapp.event.StateEmitter;
import se.lanteno.dynapp.helper.TooltipHelper;
import se.lanteno.dynapp.menu.MenuItemHandler;
import se.lanteno.dynapp.parallax.ContentPositionChangedListener;
import se.lanteno.dynapp.parallax.ParallaxGridView;
import se.lanteno.dynapp.parallax.ParallaxLayout;
import se.lanteno.dynapp.parallax.ParallaxListView;
import se.lanteno.dynapp.parallax.ParallaxScrollView;
import se.lanteno.dynapp.parallax.ParallaxTabView;
import se.lanteno.dynapp.util.ConfigUtil;
import se.lanteno.dynapp.util.JSONUtil;
import se.lanteno.dynapp.util.UIUtil;

public abstract class DynappBaseFragment extends Fragment implements OnBackPressedListener, OnGroupChanged {

	private final static String TAG = DynappBaseFragment.class.getSimpleName();
	/**
	 * These are static, so every instance of this class in the process uses the same two tags for
	 * its header and footer child fragments.
	 */
	private static final String headerTag = UUID.randomUUID().toString();
	private static final String footerTag = UUID.randomUUID().toString();

	/**
	 * These ids are per instance: onCreate registers this fragment under them and onDestroy
	 * removes it, and getDataProvider builds its DataProvider for contentGroup.
	 */
	protected final String contentGroup = UUID.randomUUID().toString();
	protected final String languageGroup = UUID.randomUUID().toString();

	private Action action;
	private Theme theme;
	private JSONObject configuration = null;
	private DataProvider dataProvider;
	/**
	 * Holds the content last parsed or fetched. It is cleared in onGroupChanged so the next
	 * getContent fetches again, and updateTitle reads it to resolve title templates.
	 */
	private Object lastContent;
	private boolean hasInvokedOnShowAction = false;
	/**
	 * Holds the reference that produced a provider-fetched lastContent; asking for a different
	 * reference forces a new fetch.
	 */
	private String lastContentName;
	private DynappContentProvider contentProvider;
	private List<EventHandler> eventListeners = new ArrayList<EventHandler>();
	/**
	 * Keeps refreshConfiguration's replacement of contentProvider apart from the fetch in
	 * getContent.
	 */
	private Object CONTENT_PROVIDER_LOCK = new Object();
	private ParallaxLayout parallaxLayout;
	private ImageView backgroundImage;
	private ProgressBar progressBar;
	private FrameLayout contentFrame;
	/**
	 * Package-private so LoadTooltipTask can add its view; set in onCreateView.
	 */
	FrameLayout tooltipFrame;
    private MenuItemHandler menuItemHandler;

	/**
	 * onCreate reads the action back from the "action" key and uses an empty Action if it is
	 * missing. The same fragment is returned so the call can be chained.
	 */
	public static Fragment prepareFragment(Fragment fragment, Action action) {
		Bundle args = new Bundle();
		args.putParcelable("action", action);
		fragment.setArguments(args);
		return fragment;
	}

	public void onDestroy() {
		super.onDestroy();
		// Undoes the two registrations made in onCreate under this instance's group ids.
		DataProvider.remove(getActivity(), contentGroup);
		LanguageUpdate.remove(getActivity(), languageGroup);
		if (contentProvider != null) {
			contentProvider.forget();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DataProvider.register(getActivity(), this, contentGroup);
		LanguageUpdate.register(getActivity(), this, languageGroup);
		// The theme is fetched before refreshConfiguration, whose parallax path can build theme
		// backgrounds.
		theme = ThemeBuilder.getInstance(getActivity());
		Bundle args = getArguments();
		if (args != null && args.containsKey("action")) {
			action = args.getParcelable("action");
		} else {
			Log.w(TAG, "NO ARGUMENTS!");
			action = new Action();
		}

		// This needs action set first, since configuration comes from action.getConfiguration. The
		// menu flag then depends on whether the loaded configuration has a "menu".
		refreshConfiguration();
        setHasOptionsMenu(hasMenuItems());
	}

	private boolean hasMenuItems() {
		return configuration != null && configuration.has("menu");
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (hasMenuItems()) {
            // The handler is built here because it needs the Menu instance. Until then
            // onOptionsItemSelected goes straight to the superclass.
            menuItemHandler = new MenuItemHandler(getContext(), configuration, menu, getDataProvider());
        }
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (menuItemHandler != null) {
            // The handler gets the first chance, with the affinity from getOriginAffinity;
            // unhandled items fall through to the superclass.
            return menuItemHandler.handleItemAction(item, getOriginAffinity()) || super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void refreshConfiguration() {
		// Under the lock, the previous provider has forget() called and is dropped before the
		// configuration is reloaded. The new provider is created from the configured type, falling
		// back to the one created for a null type.
		synchronized (CONTENT_PROVIDER_LOCK) {
			if (contentProvider != null) {
				contentProvider.forget();
				contentProvider = null;
			}
			configuration = action.getConfiguration(getDataProvider());
			if (configuration != null) {
				updateTitle();
				// Setting "keepawake": true puts FLAG_KEEP_SCREEN_ON on the whole activity window.
				if (configuration.optBoolean("keepawake", false)) {
					Log.d(TAG, "Requesting keep awake for " + action);
					getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}

			contentProvider = ContentProviderFactory.createProvider(getActivity(), ConfigUtil.contentProviderType(configuration));
			if (contentProvider == null) {
				contentProvider = ContentProviderFactory.createProvider(getActivity(), null);
			}
		}
		// The new provider is registered outside the lock; it is the one just assigned above.
		contentProvider.register(this);

		// Parallax settings are reapplied only for views that are not contained and only once
		// parallaxLayout is set. When this runs from onCreate, that means setParallaxListener must
		// have supplied it.
		if (action.getAffinity() != ViewAffinity.CONTAINED) {
			if (parallaxLayout != null) {
				JSONObject header = configuration.optJSONObject("header");
				if (header != null) {
					// Zoom defaults to true and parallax to false. With parallax on, the theme
					// background moves to the grid or list; with it off, that background is
					// cleared.
					parallaxLayout.setZoomEnabled(header.optBoolean("zoom", true));
					boolean parallax = header.optBoolean("parallax", false);

					parallaxLayout.setParallaxEnabled(parallax);

					AbsListView listView = getAbsListView();
					if (listView instanceof ParallaxGridView) {
						((ParallaxGridView) listView).setGridBackground(parallax ? createBackground() : null);
					} else if (listView instanceof ParallaxListView) {
						((ParallaxListView) listView).setListBackground(parallax ? createBackground() : null);
					} else if (getParallaxViewGroup() != null && getParallaxViewGroup() instanceof ParallaxScrollView) {
						// The scroll view's own background is cleared only when parallax is on,
						// and is handed over as the scroll background only if it is still set.
						ParallaxScrollView parallaxScrollView = (ParallaxScrollView) getParallaxViewGroup();
						Drawable background = parallaxScrollView.getBackground();
						if (parallax) {
							UI.setBackground(parallaxScrollView, null);
						}
						if (background != null) {
							parallaxScrollView.setScrollBackground(parallax ? background : null);
						}
					}
				}
			}
		}
	}

	private void updateTitle() {
		// Contained and drawer fragments never touch the action bar title. Title and subtitle are
		// resolved through ValueResolver against lastContent when it is a single Content, and
		// getContent calls this again after each load so values can appear once content arrives.
		if (configuration != null && configuration.has("title")) {
			if (!isHeaderFooter()) {
				String title = ValueResolver.getValue(getActivity(), configuration.optString("title"), lastContent instanceof Content ? (Content)lastContent : null);
				String subTitle = ValueResolver.getValue(getActivity(), configuration.optString("subtitle"), lastContent instanceof Content ? (Content)lastContent : null);
				UI.setActionbarTitleAndSubtitle((ae)getActivity(), getTheme(), title, subTitle);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Unregistering first stops a repeated onStart from subscribing the same configured
		// listeners twice.
		unregisterEventListeners();
		createAndRegisterEventListeners();
	}

	@Override
	public void onStop() {
		super.onStop();
		unregisterEventListeners();
	}

	private void unregisterEventListeners() {
		// Each handler is unsubscribed from the current bus and removed through the iterator,
		// which leaves the list empty.
		Iterator<EventHandler> listeners = eventListeners.iterator();
		while (listeners.hasNext()) {
			EventHandler handler = listeners.next();
			getEventBus().unsubscribe(handler);
			listeners.remove();

		}
	}

	private void createAndRegisterEventListeners() {
		// Each "eventlisteners" entry is built against the current single content and subscribed
		// to its own topic. A bad entry is logged and skipped while the rest still register; a
		// value that is not an array drops the whole step.
		if (getConfiguration() != null && getConfiguration().has("eventlisteners")) {
			try {
				JSONArray listeners = getConfiguration().getJSONArray("eventlisteners");
				for (int i = 0; i < listeners.length(); i++) {
					try {
						EventHandler handler = EventHandler.create(getActivity(), listeners.getJSONObject(i), getContentObject());
						getEventBus().subscribe(handler, handler.topic);
						eventListeners.add(handler);
						Log.d(TAG, "Added event listener: " + handler);
					} catch (JSONException e) {
						Log.e(TAG, "Could not create event listener", e);
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, "Invalid eventlisteners configuration", e);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The parallax base layout is used only when the subclass asks for it and the view is not
		// contained.
		RelativeLayout layout = (RelativeLayout) inflater.inflate(useParallaxLayout() && action.getAffinity() != ViewAffinity.CONTAINED ? R.layout.base_parallax : R.layout.base, container, false);

		backgroundImage = (ImageView) layout.findViewById(R.id.backgroundImage);
		progressBar = (ProgressBar) layout.findViewById(R.id.contentProgressBar);
		contentFrame = (FrameLayout) layout.findViewById(R.id.content);
		tooltipFrame = (FrameLayout) layout.findViewById(R.id.tooltip);
		// This must follow the findViewById calls, because theme() writes to the backgroundImage
		// field.
		theme(layout);

		// Content is loaded synchronously here, possibly through the content provider, so implicit
		// header and footer bindings get a Content; lists and raw strings bind with null.
		Object content = getContent();
		try {
			if (configuration != null) {
				if (configuration.has("bindings")) {
					addImplicitHeaderAndFooter(layout, content instanceof Content ? (Content) content : null);
				}
				if (configuration.has("tooltip")) {
					addTooltip(layout);
				}
			}
		} catch (JSONException e) {
			// A "bindings" value that is not a JSON array ends up here, and the tooltip step after
			// it is then skipped.
			Log.d(TAG, "could not parse bindings");
		}
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a configuration, neither the show action nor the resume state is emitted.
		if (configuration != null) {
			handleOnShowAction();
			StateEmitter.getInstance().onResume(getEventBus(), getViewId());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		StateEmitter.getInstance().onPause(getEventBus(), getViewId());
	}

	private void handleOnShowAction() {
		// This fires at most once per fragment instance, and only for a non-empty "onshowaction".
		// Action, parameter and confirm strings are resolved against the current single content,
		// which also becomes the selection; the flag is not reset by onGroupChanged.
		if (!hasInvokedOnShowAction) {
			String onshowaction = configuration.optString("onshowaction");
			String onshowparameter = configuration.optString("onshowparameter");
			String onshowconfirm = configuration.optString("onshowconfirm");
			if (!TextUtils.isEmpty(onshowaction)) {

				Content content = getContentObject();

				new Action.Builder().
						setAction(getActivity(), onshowaction, content).
						setParameter(getActivity(), onshowparameter, content).
						setSelection(content).
						setConfirm(getActivity(), onshowconfirm, content).
						buildAndHandle(getActivity());
				hasInvokedOnShowAction = true;

			}
		}
	}

	private void addTooltip(RelativeLayout root) {
		// "tooltip" may be an inline object, or a string naming a data item that is read through
		// the DataProvider and parsed as JSON. A read or parse error is logged and no tooltip is
		// shown.
		JSONObject tooltipConfig = configuration.optJSONObject("tooltip");
		if (tooltipConfig == null) {
			String tooltipStr = configuration.optString("tooltip");
			if (!TextUtils.isEmpty(tooltipStr)) {
				try {
					tooltipConfig = new JSONObject(getDataProvider().getString(tooltipStr));
				} catch (IOException e) {
					Log.e(TAG, "Could not read tooltip configuration!", e);
					return;
				} catch (JSONException e) {
					Log.e(TAG, "Tooltip configuration not valid JSON!", e);
					return;
				}
			}
		}

		if (tooltipConfig != null) {
			// With the defaults (key "message", showcount 1), TooltipHelper.shouldShow decides
			// using "showfrequency". A showcount of 0 skips that check and always starts the load,
			// even with an empty key, while a non-zero count with an empty key never loads.
			String key = tooltipConfig.optString("key", "message");
			int showCount = tooltipConfig.optInt("showcount", 1);
			if ((!TextUtils.isEmpty(key) || showCount == 0) &&
					(showCount == 0 || TooltipHelper.shouldShow(getActivity(), key, showCount, tooltipConfig.optString("showfrequency"))))  {
				new DynappBaseFragment$LoadTooltipTask(this, getActivity(), getDataProvider()).execute(tooltipConfig);
			}
		}
	}

	/**
	 * refreshConfiguration reapplies parallax settings only while this field is set;
	 * addHeaderAndFooter overwrites it when the configuration has a "header" object.
	 */
	public void setParallaxListener(ParallaxLayout parallaxLayout) {
		this.parallaxLayout = parallaxLayout;
	}

	private void addImplicitHeaderAndFooter(RelativeLayout layout, Content content) throws JSONException {

		// A hidden TextView is added only for "header" or "footer" bindings and only if that
		// container exists in the layout. binder.bind then binds the whole layout, including those
		// views, against content.
		ContentBinder binder = new ContentBinder(configuration.getJSONArray("bindings"));
		binder.setOriginAffinity(getOriginAffinity());
		if (binder.hasBinding("header")) {
			FrameLayout headerContainer = (FrameLayout) layout.findViewById(R.id.headerContainer);
			if (headerContainer != null) {
				TextView header = createImplicitHeaderFooter(R.id.header, "header");
				headerContainer.addView(header);
				// The theme gets the same 32 dp that createImplicitHeaderFooter uses as the view's
				// minimum height.
				theme.setBackgroundColor(getActivity(), header, "header", UI.dpToPx(getActivity(), 32));
				if (theme.hasColor("headerText")) {
					header.setTextColor(theme.getColor("headerText"));
				}
				theme.setFont(header, "headerText");
			}
		}

		if (binder.hasBinding("footer")) {
			FrameLayout footerContainer = (FrameLayout) layout.findViewById(R.id.footerContainer);
			if (footerContainer != null) {
				TextView footer = createImplicitHeaderFooter(R.id.footer, "footer");
				footerContainer.addView(footer);
				theme.setBackgroundColor(getActivity(), footer, "footer", UI.dpToPx(getActivity(), 32));
				theme.setFont(footer, "footerText");
				if (theme.hasColor("footerText")) {
					footer.setTextColor(theme.getColor("footerText"));
				}
			}
		}

		binder.bind(getActivity(), layout, content);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the return request code with RESULT_OK is handled here; everything else goes to the
		// superclass.
		if (requestCode == UIBuilderActionHandler.RETURN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			if (action.getAffinity() != ViewAffinity.CONTAINED) {
				if (data != null) {
					String viewId = data.getStringExtra("toViewId");
					// The result is forwarded only when it names a different view id and this
					// activity is not the task root; a result naming this view's own id is
					// ignored.
					if (viewId != null && !viewId.equals(getViewId()) && !getActivity().isTaskRoot()) {
						returnToView(viewId);
					}
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private String getViewId() {
		// optString yields an empty string when "viewid" is missing, so views without an id and
		// fragments without a configuration both report "".
		return configuration != null ? configuration.optString("viewid") : "";
	}

	protected void returnToView(String viewId) {
		// Builds and handles a "return-to-view" action whose parameter is the target view id.
		new Action.Builder()
				.setAction("return-to-view")
				.setParameter(viewId)
				.buildAndHandle(getActivity());
	}

	protected View addHeaderAndFooter(View view) {

		// The top padding is zeroed for contained or drawer views, or when the toolbar is not
		// visible; otherwise it becomes the action bar height. The view passed in is returned
		// after header, footer and parallax setup.
		if (isHeaderFooter() || displayBehindActionbar()) {
			view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), view.getPaddingBottom());
		} else {
			addActionBarPadding(view, 0);
		}

		RelativeLayout rl;
		if (view instanceof RelativeLayout) {
			 rl = (RelativeLayout) view;
		} else {
			rl = null;
			Log.w(TAG, "Container is of unexpected kind: " + (view!= null ? view.getClass().getSimpleName() : null));
		}
		// Without a configuration, both containers are removed outright, whether or not they hold
		// children.
		if (configuration == null) {
			if (rl != null) {
				View headerContainer = rl.findViewById(R.id.headerContainer);
				if (headerContainer !=  null) {
					rl.removeView(headerContainer);
				}
				if (rl.findViewById(R.id.footerContainer) != null) {
					rl.removeView(rl.findViewById(R.id.footerContainer));
				}
			}
		} else {

			// A container without a matching config object is removed only when empty, so an
			// implicit header or footer added in onCreateView keeps its container.
			if (configuration.optJSONObject("footer") != null) {
				addHeaderFooterFragment(view, configuration.optJSONObject("footer"), R.id.footerContainer);
			} else {
				FrameLayout footer = (FrameLayout) view.findViewById(R.id.footerContainer);
				if (footer != null && footer.getChildCount() == 0 && rl != null) {
					rl.removeView(footer);
				}
			}

			if (configuration.optJSONObject("header") != null) {
				addHeaderFooterFragment(view, configuration.optJSONObject("header"), R.id.headerContainer);
			} else {
				FrameLayout header = (FrameLayout) view.findViewById(R.id.headerContainer);
				if (header != null && header.getChildCount() == 0 && rl != null) {
					rl.removeView(header);
				}
			}
			// A list view from getAbsListView takes precedence; the parallax view group is used
			// only when there is none, and only one of them is wired.
			AbsListView listView = getAbsListView();
			if (listView != null) {
				JSONObject header = configuration.optJSONObject("header");
				if (header != null) {
					// parallaxLayout is looked up again only when a "header" object exists,
					// replacing any value set earlier.
					parallaxLayout = (ParallaxLayout) view.findViewById(R.id.parallaxLayout);
					if (parallaxLayout != null) {
						parallaxLayout.setListView(listView);
						parallaxLayout.setZoomEnabled(header.optBoolean("zoom", true));
						boolean parallax = header.optBoolean("parallax", false);
						parallaxLayout.setParallaxEnabled(parallax);
						if (listView instanceof ParallaxGridView) {
							((ParallaxGridView) listView).setGridBackground(parallax ? createBackground() : null);
						} else if (listView instanceof ParallaxListView) {
							((ParallaxListView) listView).setListBackground(parallax ? createBackground() : null);
						}
					}
				}
			} else if (getParallaxViewGroup() != null) {
				ViewGroup viewGroup = getParallaxViewGroup();
				JSONObject header = configuration.optJSONObject("header");
				if (header != null) {
					parallaxLayout = (ParallaxLayout) view.findViewById(R.id.parallaxLayout);
					if (parallaxLayout != null) {
						parallaxLayout.setListView(viewGroup);
						// View groups register the position listener here. For list views this
						// happens in the block below, and only for ParallaxListView.
						if (this instanceof ContentPositionChangedListener) {
							parallaxLayout.addContentPositionListener((ContentPositionChangedListener)this);
						}

						parallaxLayout.setZoomEnabled(header.optBoolean("zoom", true));
						boolean parallax = header.optBoolean("parallax", false);
						parallaxLayout.setParallaxEnabled(parallax);
						// With parallax on, the group's own background is cleared and handed to
						// the scroll or tab view as its parallax background. With it off, that
						// slot gets null and the group keeps its own background.
						if (viewGroup != null) {
							Drawable background = viewGroup.getBackground();
							if (parallax) {
								UI.setBackground(viewGroup, null);
							}
							if (background != null) {
								if (viewGroup instanceof ParallaxScrollView) {
									((ParallaxScrollView) viewGroup).setScrollBackground(parallax ? background : null);
								} else if (viewGroup instanceof ParallaxTabView) {
									((ParallaxTabView) viewGroup).setTabBackground(parallax ? background : null );
								}
							}
						}

					}
				}
			}
			// This runs whenever parallaxLayout is set, including one set earlier by
			// setParallaxListener, and connects the scrolling view to it through setListener; grid
			// views get no position listener.
			if (parallaxLayout != null) {
				AbsListView listView1 = getAbsListView();
				if (listView1 != null) {
					if (listView1 instanceof ParallaxListView) {
						ParallaxListView pl = (ParallaxListView) listView1;
						pl.setListener(parallaxLayout);
						if (this instanceof ContentPositionChangedListener) {
							parallaxLayout.addContentPositionListener((ContentPositionChangedListener)this);
						}
					} else if (listView1 instanceof ParallaxGridView) {
						((ParallaxGridView) listView1).setListener(parallaxLayout);
					}
				} else if (getParallaxViewGroup() != null) {
					ViewGroup viewGroup = getParallaxViewGroup();
					if (viewGroup instanceof ParallaxScrollView) {
						((ParallaxScrollView)viewGroup).setListener(parallaxLayout);
					}
				}
			}
		}
		return view;
	}

	protected void resetParallax(View view) {
		// Reapplies header zoom and parallax to the parallax view group only, without list views
		// or position listeners. When a "header" object exists, view must contain
		// R.id.parallaxLayout, because it is used without a null check.
		if (getParallaxViewGroup() != null) {
			ViewGroup viewGroup = getParallaxViewGroup();
			JSONObject header = configuration.optJSONObject("header");
			if (header != null) {
				parallaxLayout = (ParallaxLayout) view.findViewById(R.id.parallaxLayout);
				parallaxLayout.setListView(viewGroup);
				parallaxLayout.setZoomEnabled(header.optBoolean("zoom", true));
				boolean parallax = header.optBoolean("parallax", false);
				parallaxLayout.setParallaxEnabled(parallax);
				if (viewGroup instanceof ParallaxScrollView) {
					Drawable background = viewGroup.getBackground();
					if (parallax) {
						UI.setBackground(viewGroup, null);
					}
					if (background != null) {
						((ParallaxScrollView) viewGroup).setScrollBackground(parallax ? background : null);
					}

				}
			}
		}
	}

	protected void addActionBarPadding(View view, int additonalPadding) {
		TypedValue tv = new TypedValue();
		// If actionBarSize does not resolve, the padding is left untouched. For example, 56 dp at
		// density 2 gives 112 px plus additonalPadding on top.
		if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
			int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());

			view.setPadding(view.getPaddingLeft(), actionBarHeight + additonalPadding, view.getPaddingRight(),
					view.getPaddingBottom());
			// Turning off clip-to-padding lets children draw into the top padding under the action
			// bar.
			if (view instanceof ViewGroup) {
				((ViewGroup)view).setClipToPadding(false);
			}
		}
	}

	/**
	 * These are subclass hooks. Returning a list or grid, or a scroll or tab view, turns on
	 * parallax wiring in addHeaderAndFooter, and useParallaxLayout selects the parallax base
	 * layout; the defaults disable all of it.
	 */
	protected AbsListView getAbsListView() {
		return null;
	}

	protected ViewGroup getParallaxViewGroup() { return null; }

	protected boolean useParallaxLayout() {
		return false;
	}

	public void theme(RelativeLayout view) {
		// Contained and drawer views only lose the vendor logo. Other views show it unless the
		// configuration sets its own background, the view is a DETAIL view on a tablet, or it is a
		// DIALOG; a custom background makes it INVISIBLE.
		if (!isHeaderFooter()) {
			ImageView vendorIcon = (ImageView) view.findViewById(R.id.vendorLogo);
			if (!usesCustomBackground()) {
				if (vendorIcon != null && !((UIUtil.isTablet(getActivity()) && action.getAffinity() == ViewAffinity.DETAIL) || action.getAffinity() == ViewAffinity.DIALOG)) {
					try {
						vendorIcon.setImageDrawable(theme.getThemeImage(getActivity(), "vendorLogo"));
						vendorIcon.setVisibility(View.VISIBLE);
					} catch (IOException e) {
						Log.e(TAG, "Unable to set vendor icon");
					}
				}
			} else {
				if (vendorIcon != null) {
					vendorIcon.setVisibility(View.INVISIBLE);
				}
			}

			// The root always gets the composed background; the separate ImageView shows the
			// "backgroundimage" key or is cleared.
			UI.setBackground(view, createBackground());

			try {
				String backgroundImage = backgroundImageKey();
				if (!TextUtils.isEmpty(backgroundImage)) {
					// The local string shadows the ImageView field, hence this.backgroundImage.
					this.backgroundImage.setImageDrawable(theme.getThemeImage(getActivity(), backgroundImage));
				} else {
					this.backgroundImage.setImageDrawable(null);
				}
			} catch (IOException e) {
				Log.e(TAG, "Could not load background image", e);
			}
		} else {
			view.removeView(view.findViewById(R.id.vendorLogo));
		}
	}

	private Drawable createBackground() {
		// Without a custom background, the theme colour drawable and the centred theme
		// "background" image are stacked in that order. With a custom background, only the theme
		// drawable for that key is returned.
		Drawable backgroundDrawable = theme.getBackground(getActivity(), backgroundColorKey());
		if (!usesCustomBackground()) {
			List<Drawable> background = new ArrayList<Drawable>();
			if (backgroundDrawable != null) {
				background.add(backgroundDrawable);
			}
			try {
				BitmapDrawable backgroundImage = (BitmapDrawable) theme.getThemeImage(getActivity(), "background");
				if (backgroundImage != null) {
					backgroundImage.setGravity(Gravity.CENTER);
					background.add(backgroundImage);
				}
			} catch (IOException e) {
				Log.w(TAG, "Could not read background image", e);
			}
			// With neither colour nor image, this is a LayerDrawable with no layers rather than
			// null.
			backgroundDrawable = new LayerDrawable(background.toArray(new Drawable[background.size()]));
		}
		return backgroundDrawable;
	}

	private boolean usesCustomBackground() {
		JSONObject config = getConfiguration();
		// Either the "background" or the "backgroundimage" key counts, and switches off the
		// layered theme background and the vendor logo.
		return config != null && (config.has("background") || config.has("backgroundimage"));
	}

	protected String backgroundColorKey() {
		JSONObject config = getConfiguration();
		// For example, {"background":"red"} yields "red"; with no such key a DETAIL view yields
		// "backgroundDetail" and any other view "background".
		return config != null && config.has("background") ? config.optString("background") : !(action.getAffinity() == ViewAffinity.DETAIL) ? "background" : "backgroundDetail";
	}

	private String backgroundImageKey() {
		JSONObject config = getConfiguration();
		// Returns null when there is no configuration or the key is missing.
		return config != null ? config.optString("backgroundimage", null) : null;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// By default key events are never consumed; subclasses may override this.
		return false;
	}

	public String getParameter() {
		return action.getParameter();
	}

	public String getContentAsString() {
		// Each call goes through getContent, which reparses inline JSON each time and refetches
		// provider content whenever the reference changes.
		Object content = getContent();
		return content != null ? content.toString() : null;
	}

	protected Content getContentObject() {
		Object content = getContent();
		// Null for content lists, raw strings, or when there is no content.
		return content instanceof Content ? (Content)content : null;
	}

	protected ContentList getContentList(String contentRef, String jsonArrayKey) {
		ContentList contentList;
		// A list is returned as is. A single Content yields its array under jsonArrayKey, or
		// "items" when that key is null or empty; a missing key or any other content gives null.
		Object content = getContent(contentRef);
		if (content instanceof ContentList) {
			contentList = (ContentList) content;
		} else {
			if (content instanceof Content) {
				Content master = (Content)content;
				String key = jsonArrayKey;
				if (key == null || key.length() <= 0) {
					key = "items";
				}

				try {
					contentList = master.getObjects(key);

				} catch (NoValueException e) {
					Log.w(TAG, "No objects for key: " + key);
					contentList = null;
				}
			} else {
				contentList = null;
			}
		}

		return contentList;
	}

	public ContentList getContentList() {
		ContentList contentList;
		Object content = getContent();
		// Same as the two-argument form, but the reference comes from getContentReference and the
		// array key from getItemContentKey.
		if (content == null) {
			Log.d(TAG, "No content");
			contentList = null;
		} else if (content instanceof ContentList) {
			contentList = (ContentList) content;
		} else {
			if (content instanceof Content) {
				Content master = (Content)content;
				String key = getItemContentKey();
				try {
					contentList = master.getObjects(key);

				} catch (NoValueException e) {
					Log.w(TAG, "No objects for key: " + key);
					contentList = null;
				}
			} else {
				contentList = null;
			}
		}

		return contentList;
	}

	public String getItemContentKey() {
		// Defaults to "items" when there is no configuration or no "itemcontentkey".
		return configuration != null && configuration.has("itemcontentkey") ? configuration.optString("itemcontentkey") : "items";
	}

	public String getContentDataItem() {
		// Precedence: the configuration's "content", then the action's content, then the action
		// parameter unless it starts with "config-". For example, parameter "config-x" with no
		// content leaves the configuration lookup, which finds nothing.
		String contentDataItem = configuration != null ? configuration.optString("content", null) : null;
		if (TextUtils.isEmpty(contentDataItem)) {
			contentDataItem = action.getContent();
		}

		if (TextUtils.isEmpty(contentDataItem)) {
			if (action.getParameter() != null && !action.getParameter().startsWith("config-")) {
				contentDataItem = action.getParameter();
			} else if (getConfiguration() != null) {
				contentDataItem = getConfiguration().optString("content", null);
			}
		}

		// Whatever was chosen is kept only if the DataProvider reports it as available; otherwise
		// null is returned.
		if (!getDataProvider().available(contentDataItem)) {
			contentDataItem = null;
		}
		return contentDataItem;
	}

	/**
	 * Get the content reference based on the input parameters
	 * @return either a reference (resolvable by content provider) or raw content (JSON)
	 */
	public String getContentReference() {
		String contentRef = configuration != null ? configuration.optString("content", null) : null;
		// optString returns the fallback only for a missing key, so an empty "content" stays empty
		// and is treated below as having no reference.
		if (contentRef == null) {
			contentRef = action.getParameter();
		}
		// For example, parameter "config-main" is dropped here, so the reference comes from the
		// action's content list, then its content, then its selection.
		if (contentRef != null && contentRef.startsWith("config-")) {
			// content is reference to configuration data
			contentRef = null;
		}

		if (TextUtils.isEmpty(contentRef)) {
			// A content list on the action is turned into a JSON array string, which getContent
			// later parses back.
			ContentList contentList = action.getContentAsContentList();
			if (contentList != null) {
				contentRef = contentList.toJsonArray().toString();
			} else if (action.getContent() != null) {
				contentRef = action.getContent();
			} else {
				contentRef = action.getSelection();
			}
		} else {
			// Only references taken from configuration or the parameter go through ValueResolver;
			// fallbacks from the action are returned as they are.
			contentRef = ValueResolver.getValue(getActivity(), contentRef, null);
		}
		return contentRef;
	}

	private Object parseJson(String contentRef) throws JSONException {
		Object content;
		// An object or array that fails to parse comes back as the raw string with an error
		// logged. Any other prefix throws, and getContent then uses the raw string.
		if (contentRef.startsWith("{")) {
			try {
				content = new JSONContent(contentRef);
			} catch (JSONException e) {
				Log.e(TAG, "Could not parse content");
				content = contentRef;
			}
		} else if (contentRef.startsWith("[")) {
			try {
				content = new JSONContentList(contentRef);
			} catch (JSONException e) {
				content = contentRef;
				Log.e(TAG, "Could not parse content ", e);
			}
		} else {
			throw new JSONException("Could not parse json");
		}
		return content;
	}

	public Object getContent() {
		String contentRef = getContentReference();
		return getContent(contentRef);
	}

	protected Object getContent(String contentRef) {
		// Inline JSON (starting with "{" or "[") is parsed on every call. Other strings are
		// fetched through the provider only when nothing is cached or the name differs from
		// lastContentName. For example, asking twice for "items" fetches once.
		if (contentRef != null) {
			Object content;
			if (contentRef.startsWith("{") || contentRef.startsWith("[")) {
				try {
					lastContent = content = parseJson(contentRef);
					updateTitle();
				} catch (JSONException e) {
					content = contentRef;
				}
			} else {
				try {
					if (lastContent == null || !contentRef.equals(this.lastContentName)) {
						synchronized (CONTENT_PROVIDER_LOCK) {
							// Holding the lock keeps refreshConfiguration from swapping
							// contentProvider during the fetch.
							lastContent = contentProvider.getContent(contentRef);
						}
						updateTitle();
						this.lastContentName = contentRef;
					}
					content = lastContent;
				} catch (IOException e) {
					// On a read error the reference string itself is returned, without caching, so
					// getContentObject treats it as having no content.
					content = contentRef;
				}
			}
			return content;
		} else {
			return null;
		}
	}

	protected DataProvider getDataProvider() {
		// Created lazily for this fragment's content group; onGroupChanged replaces it.
		if (dataProvider == null) {
			dataProvider = new DataProvider(getActivity(), contentGroup);
		}
		return dataProvider;
	}

	public boolean isHeaderFooter() {
		// CONTAINED covers the header and footer fragments built in addHeaderFooterFragment.
		return ViewAffinity.CONTAINED == action.getAffinity() || ViewAffinity.DRAWER == action.getAffinity();
	}

	private String tagForContainerId(int id) {
		// Any id other than the two containers yields null.
		String tag = null;
		if (R.id.footerContainer == id) {
			tag = footerTag;
		} else if (R.id.headerContainer == id) {
			tag = headerTag;
		}
		return tag;
	}

	private void addHeaderFooterFragment(View view, JSONObject config, int containerId) {
		View headerContainer = view.findViewById(containerId);
		if (headerContainer != null) {
			// When the call below finds a fragment for this container's tag, no new one is built
			// and only the container's layout is refreshed.
			Fragment existingFragment = getChildFragmentManager().a(tagForContainerId(containerId));
			Fragment headerFooterFragment = null;
			if (existingFragment == null) {
				// The new fragment's Action comes from the config object, with this fragment's
				// action as origin and CONTAINED affinity.
				Action action = new Action.Builder().fromJson(getActivity(), config, null).setOriginAction(getDynappAction()).setAffinity(ViewAffinity.CONTAINED).build(getActivity());
				headerFooterFragment = UIBuilderFactory.getInstance(getActivity()).createFragment(action);
			}

			if (existingFragment != null || headerFooterFragment != null) {
				double heightDP = 0;
				String height = ValueResolver.getValue(getActivity(), config.optString("height"), null);
				if (!TextUtils.isEmpty(height)) {
					try {
						// The height is resolved through ValueResolver, so it may be a template;
						// for example "48" gives 48 dp, and "12.9" is cut to 12 by the int cast.
						heightDP = Double.parseDouble(height);
					} catch (NumberFormatException e) {
						Log.w(TAG, "Could not resolve height: " + height, e);
					}
				}
				// A missing or unparsable height stays 0, which gives the container a height of 0
				// px.
				int heightPx = UI.dpToPx(getActivity(), (int) heightDP);
				RelativeLayout.LayoutParams params;
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightPx);
				// The footer is pinned to the bottom of the RelativeLayout and the header to the
				// top.
				if (R.id.footerContainer == containerId) {
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				} else if (R.id.headerContainer == containerId) {
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				}
				headerContainer.setLayoutParams(params);
				// The chain below runs only for a fragment built here; a fragment already found
				// for the tag is left as it is.
				if (existingFragment == null) {
					getChildFragmentManager().a().b(containerId, headerFooterFragment, tagForContainerId(containerId)).b();
				}
			} else {
				Log.e(TAG, "Failed to create fragment");
			}
		}
	}

	public JSONObject getConfiguration() {
		return configuration;
	}

	@Override
	public void onGroupChanged(String group) {
		// Clearing lastContent first makes the next getContent fetch again. The DataProvider is
		// replaced before refreshConfiguration because the configuration is read through it, and
		// listeners are then rebuilt against the new configuration. Views are not rebuilt here.
		lastContent = null;
		dataProvider = new DataProvider(getActivity(), contentGroup);
		refreshConfiguration();
		unregisterEventListeners();
		createAndRegisterEventListeners();
	}

	private TextView createImplicitHeaderFooter(int id, String kind) {
		// The view starts GONE, with full width, a 32 dp minimum height and 8 dp padding on every
		// side.
		TextView implicitHeaderFooter = new TextView(getActivity());
		implicitHeaderFooter.setId(id);
		implicitHeaderFooter.setTag(kind);
		implicitHeaderFooter.setVisibility(View.GONE);
		implicitHeaderFooter.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		implicitHeaderFooter.setMinHeight(UI.dpToPx(getActivity(), 32));
		int padding = UI.dpToPx(getActivity(), 8);
		implicitHeaderFooter.setPadding(padding, padding, padding, padding);
		return implicitHeaderFooter;
	}

	public Theme getTheme() {
		return theme;
	}

	protected JSONObject getLayoutConfiguration() {
		// Never null: a missing configuration or "layout" object yields an empty JSONObject.
		JSONObject config = getConfiguration();
		if (config != null) {
			config = config.optJSONObject("layout");
			if (config == null) {
				config = new JSONObject();
			}
		} else {
			config = new JSONObject();
		}
		return config;
	}

	public DynappContentProvider getContentProvider() {
		return contentProvider;
	}

	protected void showProgressBar() {
		// Does nothing before onCreateView has found both views. The content frame is hidden while
		// the bar shows unless hideContentWhenShowingProgressBar is overridden to return false.
		if (progressBar != null && contentFrame != null) {
			progressBar.setVisibility(View.VISIBLE);
			if (hideContentWhenShowingProgressBar()) {
				contentFrame.setVisibility(View.GONE);
			}
		}
	}

	public void hideProgressBar() {
		// Mirrors showProgressBar, making the content frame visible again under the same override.
		if (progressBar != null && contentFrame != null) {
			progressBar.setVisibility(View.GONE);
			if (hideContentWhenShowingProgressBar()) {
				contentFrame.setVisibility(View.VISIBLE);
			}
		}

	}

	protected boolean hideContentWhenShowingProgressBar() { return true; }

	protected void asyncLoadContent(DynappContentLoader loader) {
		// From API 11 on, SERIAL_EXECUTOR is chosen explicitly, so loads started this way run one
		// at a time in submission order.
		if (Build.VERSION.SDK_INT >= 11) {
			new DynappBaseFragment$AsyncContentLoadTask(this, loader).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,  new Void[]{});
		} else {
			new DynappBaseFragment$AsyncContentLoadTask(this, loader).execute(new Void[]{});
		}
	}

	protected String getConfigString(String key) {
		return JSONUtil.getString(configuration, key);
	}

	@Override
	public boolean onBackPressed() {
		// The header fragment is asked first and the footer only if the header did not handle the
		// event; false means neither handled it.
		boolean handled = false;
		Fragment headerFragment = getHeaderFragment();
		if (headerFragment instanceof OnBackPressedListener) {
			handled = ((OnBackPressedListener)headerFragment).onBackPressed();
		}
		if (!handled) {
			Fragment footerFragment = getFooterFragment();
			if (footerFragment instanceof OnBackPressedListener) {
				handled = ((OnBackPressedListener)footerFragment).onBackPressed();
			}
		}
		return handled;
	}

	private Fragment getHeaderFragment() {
		return getChildFragmentManager().a(headerTag);
	}

	private Fragment getFooterFragment() {
		return getChildFragmentManager().a(footerTag);
	}

	protected Action getDynappAction() {
		return action;
	}

	protected Toolbar getActionBarToolbar() {
        al activity = getActivity();
        // Null unless the activity implements ActionBarProvider.
        if (activity instanceof ActionBarProvider) {
			return ((ActionBarProvider)activity).getActionBarToolbar();
        } else {
            return null;
        }
	}

	protected boolean displayBehindActionbar() {
		Toolbar toolbar = getActionBarToolbar();
		// True only when a toolbar exists and is INVISIBLE or GONE.
		return toolbar != null && toolbar.getVisibility() != View.VISIBLE;
	}

	protected ViewAffinity getOriginAffinity() {
		// A contained view whose action has an origin affinity reports that origin; every other
		// view reports its own affinity. For example, a CONTAINED header built from a DETAIL view
		// reports DETAIL.
		if (action == null) {
			return ViewAffinity.UNKNOWN;
		} else if (action.getAffinity() != ViewAffinity.CONTAINED || action.getOriginAffinity() == null) {
			return action.getAffinity();
		}
		return action.getOriginAffinity();
	}

	protected void configureTableSeparators(ListView listView) {
		boolean showSeparator = true;
		if (listView != null) {
			JSONObject config = getConfiguration();
			if (config != null) {
				// Separators stay on unless "layout.showseparators" is false. Turning them off
				// clears the divider and its height; otherwise the theme sets the divider colour.
				config = config.optJSONObject("layout");
				if (config != null) {
					showSeparator = config.optBoolean("showseparators", true);
				}
			}
			if (!showSeparator) {
				listView.setDivider(null);
				listView.setDividerHeight(0);
			} else {
				ThemeHelper.setDividerColor(getActivity(), getTheme(), listView);
			}

		}
	}

    public EventBus getEventBus() {
        // Falls back to EventBusHelper.EMPTY_BUS when the activity is not an EventBusProvider.
        return getActivity() instanceof EventBusProvider ? ((EventBusProvider)getActivity()).getEventBus() : EventBusHelper.EMPTY_BUS;
    }


}

/*
 * Shows one configured piece of content in a WebView. That content can be a remote http URL, a
 * local .htm/.html file resolved through DataProvider for the current content group, or inline
 * HTML. onCreateView reads the configuration, sets up storage, settings, the two nested clients
 * and the optional JavaScript bridge, then either restores the saved WebView state or loads the
 * content. An overflow menu item opens a popup toolbar with forward, refresh and home buttons, and
 * the back key walks WebView history before the default handling. onGroupChanged repeats the
 * configuration, bridge and loading steps for a new group.
 */
package se.lanteno.dynapp.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.DynappActivity;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.ThemeBuilder;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;
import se.lanteno.dynapp.web.JavaScriptBridge;

public class WebFragment extends DynappShareableFragment implements View.OnClickListener {

	/*
	 * Debug properties
	 */
	private static final String TAG = WebFragment.class.getSimpleName();

	/**
	 * Opacities for the forward button: 0.54 when the WebView has forward history, 0.26 when it
	 * has none.
	 */
	private final float alphaEnabled = 0.54f;
	private final float alphaDisabled = 0.26f;

	/**
	 * Set by loadConfiguration; while null, isShareEnabled and isToolbarHidden call
	 * loadConfiguration first. loadContent picks how to load it from its prefix or suffix.
	 */
	private String content;
	private boolean staticTitle;
	private boolean shareEnabled;
	private boolean toolbarHidden;
	private View toolbarView;
	/**
	 * Holds the last read "dynappinterface" flag so handleJavaScriptBridge can detect a change
	 * from true to false.
	 */
	private boolean enableJavaScriptBridge = false;
	private ImageButton forwardButton;

	/**
	 * Package-private so the nested clients can reach the WebView and progress bar through their
	 * fragment field.
	 */
	WebView webView;
	PopupWindow popupWindow;
	ProgressBar progressBar;
	JavaScriptBridge javaScriptBridge;

	public WebFragment() {
		shareEnabled = true;
		javaScriptBridge = null;
		toolbarHidden =  false;
	}
	public static class Creator implements ViewCreator {
		@Override
		public WebFragment create(final Action action) {
			return (WebFragment) DynappBaseFragment.prepareFragment(new WebFragment(), action);
		}

		@Override
		public ViewAffinity defaultAffinity() {
			return ViewAffinity.DETAIL;
		}
	}

	static final class DynappWebViewClient extends android.webkit.WebViewClient {
		final WebFragment fragment;

		DynappWebViewClient(final WebFragment fragment) {
			this.fragment = fragment;
		}

		/**
		 * Returning true stops the WebView from loading the URL itself. Any URL not starting with
		 * "http", such as "mailto:a@b" or "tel:123", goes to another app through ACTION_VIEW; if
		 * no app handles it, false lets the WebView try. An http(s) URL ending in ".pdf" is
		 * reloaded through the viewer URL and returns true. Every other URL, and null, loads
		 * normally.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			boolean shouldOverride = true;

			if (url != null && !url.startsWith("http")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					fragment.getActivity().startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					shouldOverride = false;
				}
			} else if (url != null && url.endsWith(".pdf")) {
				// Open PDF file in Google Docs...
				fragment.webView.loadUrl("https://docs.google.com/viewer?url="+url);
			} else {
				shouldOverride = false;
			}

			return shouldOverride;
		}

		/**
		 * Runs after each finished page, so the bridge, when present, is injected into every page
		 * the WebView completes.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			if (fragment.javaScriptBridge != null) {
				fragment.javaScriptBridge.inject(view);
			}
			super.onPageFinished(view, url);
		}
	}

	static final class DynappWebChromeClient extends WebChromeClient {
		final WebFragment fragment;
		private FrameLayout fullScreenContainer;
		private CustomViewCallback callback = null;

		DynappWebChromeClient(final WebFragment fragment) {
			this.fragment = fragment;
		}

		/**
		 * Wraps the custom view in an opaque black container and appends it (index -1) to the
		 * decor view, so it draws on top of the activity. The callback is kept so onHideCustomView
		 * can report the hide.
		 */
		@Override
	    public void onShowCustomView(View v, CustomViewCallback c) {

			// Show the custom view full screen on top of the window's decor view
			FrameLayout root = (FrameLayout) fragment.getActivity().getWindow().getDecorView();
			fullScreenContainer = new FrameLayout(fragment.getActivity().getBaseContext());
			fullScreenContainer.setBackgroundColor(0xff000000);
			fullScreenContainer.setEnabled(true);
			fullScreenContainer.addView(v, -1);
			root.addView(fullScreenContainer, -1);
			callback = c;
	    }

	    @SuppressWarnings("deprecation")
		@Override
	    public void onHideCustomView() {
			// Removes the container added in onShowCustomView, then tells the WebView through the
			// stored callback that the custom view is gone.
			FrameLayout root = (FrameLayout) fragment.getActivity().getWindow().getDecorView();
	    	root.removeView(fullScreenContainer);
	    	fullScreenContainer = null;
	    	if (callback != null) {
	    		callback.onCustomViewHidden();
	    	}
	    }

	    /**
	     * The bar shows on every progress update. When progress reaches the bar's maximum (100
	     * with a max of 100), it hides and resets to 0, so the next load starts from empty.
	     */
	    @Override
	    public void onProgressChanged(final WebView view, final int newProgress) {
	    	super.onProgressChanged(view, newProgress);

	    	fragment.progressBar.setVisibility(View.VISIBLE);
	    	fragment.progressBar.setProgress(newProgress);
	    	if (newProgress == fragment.progressBar.getMax()) {
	    		fragment.progressBar.setVisibility(View.GONE);
	    		fragment.progressBar.setProgress(0);
	    	}
	    }
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the WebView history in the bundle; onCreateView restores it instead of loading
		// the content again.
		webView.saveState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// isToolbarHidden may load the configuration first, so the menu flag reflects
		// "hidetoolbar" before the menu is built.
		if (!isHeaderFooter() && !isToolbarHidden()) {
			setHasOptionsMenu(true);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
		     final Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);
		View content = view.findViewById(R.id.content);

		View webLayout = inflater.inflate(R.layout.web, (ViewGroup) content, true);
		progressBar = (ProgressBar) webLayout.findViewById(R.id.progressbar);
		// A view recreated while the fragment lives would otherwise leave the old WebView
		// undestroyed.
		if (webView != null) {
			webView.destroy();
		}
		webView = (WebView) webLayout.findViewById(R.id.webView);

		// Inflated without attaching, because the toolbar is shown only inside the PopupWindow
		// built in onCreateOptionsMenu.
		toolbarView = inflater.inflate(R.layout.web_navigation_layout, (ViewGroup) content, false);
		forwardButton = (ImageButton) toolbarView.findViewById(R.id.web_navigation_forward);
		ImageButton imageButton = (ImageButton) toolbarView.findViewById(R.id.web_navigation_refresh);
		ImageButton homeButton = (ImageButton) toolbarView.findViewById(R.id.web_navigation_home);

		forwardButton.setOnClickListener(this);
		imageButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);

		// Must run before loadContent, which reads the content string set here.
		loadConfiguration();

		enableLocalStorage();

		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);

		// Both clients are set before loading, so the first page already drives the progress bar
		// and gets bridge injection.
		webView.setWebChromeClient(new DynappWebChromeClient(this));
		webView.setWebViewClient(new DynappWebViewClient(this));

		handleJavaScriptBridge();

		// The setting exists from API 16 on. It lets pages loaded from file URLs, such as the
		// local .html content, reach any origin.
		if (Build.VERSION.SDK_INT >= 16) {
			webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		}

		// Restored history replaces the initial load, so a rotation keeps the current page instead
		// of going back to the configured content.
		if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			loadContent();
		}

		return addHeaderAndFooter(view);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
		if (!isHeaderFooter()) {
			// Only add menu if not in header/footer.
			if (!isToolbarHidden()) {
				getActivity().getMenuInflater().inflate(R.menu.web_navigation_menu, menu);
				Drawable icon = menu.findItem(R.id.web_navigation_more).getIcon();
				icon.setColorFilter(ThemeBuilder.getInstance(getActivity()).getColor("title"), PorterDuff.Mode.SRC_ATOP);
				// The popup is rebuilt around the same toolbar view each time the menu is created.
				popupWindow = new PopupWindow(toolbarView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				if (toolbarView != null) {
					toolbarView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							boolean isHandled = false;
							// Outside touches reach the popup only because setOutsideTouchable is
							// enabled below; they dismiss it.
							if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
								popupWindow.dismiss();
								isHandled = true;
							}
							return isHandled;
						}
					});
				}
				popupWindow.setOutsideTouchable(true);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = false;
		/* Handle item selection */
		if (item.getItemId() == R.id.web_navigation_more) {
			if (webView != null) {
				forwardButton.setEnabled(webView.canGoForward());
				float alpha = (webView.canGoForward()) ? alphaEnabled : alphaDisabled;

				// View.setAlpha is missing before Honeycomb, so an AlphaAnimation with fillAfter
				// holds the dimmed opacity instead.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					final AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, alpha);
					alphaAnimation.setFillAfter(true);
					forwardButton.startAnimation(alphaAnimation);
				} else {
					forwardButton.setAlpha(alpha);
				}
			}
			// Anchors the popup under the overflow item's view in the action bar.
			View anchorView = getActivity().findViewById(R.id.web_navigation_more);
			popupWindow.showAsDropDown(anchorView);
			isHandled = true;
		} else {
			isHandled = super.onOptionsItemSelected(item);
		}

		return isHandled;
	}

	private void enableLocalStorage() {
		WebSettings settings = webView.getSettings();
		settings.setDatabaseEnabled(true);
		// The database files go to a private app directory named "localstorage".
		settings.setDatabasePath(getActivity().getDir("localstorage", Context.MODE_PRIVATE).getPath());
		settings.setDomStorageEnabled(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The bridge is destroyed before the WebView it was built on.
		if (javaScriptBridge != null) {
			javaScriptBridge.destroy();
			javaScriptBridge = null;
		}
		webView.destroy();
		webView = null;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		/*
		 * Override in order to capture Android back events and use them for history navigation.
		 */
		boolean isHandled = false;
		// Back moves through page history first. Only when none is left does the default key
		// handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			isHandled = true;
		} else {
			isHandled = super.onKeyDown(keyCode, event);
		}

		return isHandled;
	}

	@Override
	public boolean onBackPressed() {
		boolean isHandled = false;
		if (webView.canGoBack()) {
			webView.goBack();
			isHandled = true;
		} else {
			isHandled = super.onBackPressed();
		}
		return isHandled;
	}

	@Override
	protected void updateShareIntent() {
		// Sharing needs http content and "shareenabled"; the shared text is the configured URL,
		// not the page currently shown.
		if (isShareEnabled()) {
			final Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, content);

			if (getActivity() instanceof DynappActivity) {
				final DynappActivity activity = (DynappActivity) getActivity();
				final String subject = activity.getCurrentTitle();
				if (subject != null && subject.length() > 0) {
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				}
			}

			setShareIntent(shareIntent);
		}
	}

	@Override
	public void onGroupChanged(final String group) {
		// Invalidate the options menu.
		getActivity().invalidateOptionsMenu();

		// Hide popup menu window
		if (popupWindow != null) {
			popupWindow.dismiss();
		}

		// Same order as in onCreateView: configuration, then bridge, then content.
		loadConfiguration();
		handleJavaScriptBridge();
		loadContent();
	}

	private void loadContent() {
		if (content != null) {
			if (content.startsWith("http")) {
				webView.loadUrl(content);
			} else if (content.endsWith(".htm") || content.endsWith(".html")) {
				try {
					final DataProvider dataProvider = new DataProvider(getActivity(), contentGroup);
					final File localFile = dataProvider.getPath(content);
					webView.loadUrl(localFile.toURI().toString());
				} catch (IOException e) {
					Toast.makeText(getActivity(), getString(R.string.resource_not_found), Toast.LENGTH_LONG).show();
				}
			} else {
				webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
			}
		}
	}

	private void handleJavaScriptBridge() {
		final JSONObject configuration = getConfiguration();
		// With the flag true, any existing bridge is destroyed and a new one is registered under
		// "DynappInterface". With no configuration, the flag keeps its old value. When the flag
		// turns from true to false on API 11+, the bridge is torn down and the interface removed,
		// and the page is reloaded because removal only affects pages loaded afterwards.
		final boolean wasEnabled = enableJavaScriptBridge;
		if (configuration != null) {
			enableJavaScriptBridge = configuration.optBoolean("dynappinterface", false);
			if (enableJavaScriptBridge) {
				if (javaScriptBridge != null) {
					javaScriptBridge.destroy();
				}
				javaScriptBridge = new JavaScriptBridge(webView);
				webView.addJavascriptInterface(javaScriptBridge, "DynappInterface");
			}
		}
		if (wasEnabled && !enableJavaScriptBridge && Build.VERSION.SDK_INT >= 11) {
			if (javaScriptBridge != null) {
				javaScriptBridge.destroy();
				javaScriptBridge = null;
			}
			webView.removeJavascriptInterface("DynappInterface");
			webView.reload();
		}
	}

	private void loadConfiguration() {
		final JSONObject configuration = getConfiguration();
		// A data item takes priority; the plain content string is used only when the data item is
		// null.
		content = getContentDataItem();
		if (content == null) {
			content = getContentAsString();
		}
		// Without a configuration, the flags keep their current values: the constructor defaults,
		// or whatever an earlier group set.
		if (configuration != null) {
			staticTitle = configuration.optBoolean("staticpagetitle", false);
			shareEnabled = configuration.optBoolean("shareenabled", true);
			toolbarHidden = configuration.optBoolean("hidetoolbar", false);
		}

		if (!toolbarHidden) {
			setHasOptionsMenu(true);
		}
	}

	@Override
	protected boolean isShareEnabled() {
		// Share state can be asked before onCreateView, so the configuration is loaded on demand.
		if (content == null) {
			loadConfiguration();
		}
		return (content != null && content.startsWith("http") && shareEnabled);
	}

	private boolean isToolbarHidden() {
		if (content == null) {
			loadConfiguration();
		}
		return toolbarHidden;
	}

	@Override
	public void onClick(View v) {
		// With no WebView, the popup is only dismissed. Otherwise the button acts, with home
		// reloading the configured content, and the popup is then dismissed.
		if (webView == null) {
			popupWindow.dismiss();
		} else {
			if (v.getId() == R.id.web_navigation_forward) {
				if (webView.canGoForward()) {
					webView.goForward();
				}
			} else if (v.getId() == R.id.web_navigation_refresh) {
				webView.reload();
			} else if (v.getId() == R.id.web_navigation_home) {
				loadContent();
			}
			popupWindow.dismiss();
		}
	}
}

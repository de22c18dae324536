/*
 * Shows a list of JSON items fetched from the configured backend path, with a local cache in front
 * of the network. onResume does one of three things: it redraws items restored in onCreate, shows
 * progress while a request is running, or calls updateContent, which may show cached content and
 * then sends a GET. The answer to that GET arrives in contentUpdateHandler. The handler parses the
 * body, stores it in items, rebuilds the list adapter through showContent and writes the result to
 * the cache. The handler is registered in onStart and unregistered in onStop. The items and
 * updateInProgress fields are shared between the request callbacks and the lifecycle methods.
 */
package se.lanteno.dynapp.view.backend;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.IO;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.ThemeHelper;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;
import se.lanteno.dynapp.backend.BackendActionRouter;
import se.lanteno.dynapp.backend.BackendHelper;
import se.lanteno.dynapp.backend.BackendRequestHandler;
import se.lanteno.dynapp.backend.CacheStore;
import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.content.JSONContentList;
import se.lanteno.dynapp.dialog.MessageDialogFragment;
import se.lanteno.dynapp.util.AppUtil;
import se.lanteno.dynapp.util.JSONUtil;
import se.lanteno.dynapp.view.FilterViewContainer;
import se.lanteno.dynapp.view.ListListAdapter;

/**
 * View backed up by content from a REST-Backend.
 */
public class BackendListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	static final String TAG = BackendListFragment.class.getSimpleName();

	private ListView list;
	protected TextView empty;
	protected TextView error;
	private FilterViewContainer filterViewContainer;

	protected SwipeRefreshLayout pullToRefreshLayout;

	/**
	 * Cache lifetimes in milliseconds, set by updateCacheTimes from values configured in seconds;
	 * when all three are zero, cacheItem stores nothing.
	 */
	protected int maxAge;
	protected int staleIfError;
	protected int staleWhileRevalidate;

	/**
	 * Set just before a GET is sent and cleared in both handler callbacks; onResume reads it to
	 * show progress instead of starting a second request.
	 */
	boolean updateInProgress;

	/**
	 * The last array shown; it is restored in onCreate from "loadedItems" and saved in
	 * onSaveInstanceState only when it is non-empty.
	 */
	protected JSONArray items;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			final String itemsJson = savedInstanceState.getString("loadedItems");
			if (itemsJson != null) {
				try {
					items = new JSONArray(itemsJson);
				} catch (JSONException e) {
					Log.d(TAG, "Could not reload previously loaded items.");
				}
			} else {
				Log.i(TAG, "There are no previously loaded items.");
			}
		}

		// The options menu is requested only when the configuration lists at least one search key;
		// onCreateOptionsMenu then builds the filter view.
		if (hasSearchKeys()) {
			setHasOptionsMenu(true);
		}
	}

	/**
	 * A "searchkeys" value that is not an array gives null from optJSONArray and so counts as no
	 * keys.
	 */
	private boolean hasSearchKeys() {
		boolean hasSearchKeys = false;
		if (getConfiguration() != null && getConfiguration().has("searchkeys")) {
			JSONArray searchKeys = getConfiguration().optJSONArray("searchkeys");
			hasSearchKeys = searchKeys != null && searchKeys.length() > 0;
		}
		return hasSearchKeys;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Header and footer fragments get no filter view, so updateSearchView does nothing for
		// them.
		if (!isHeaderFooter() && hasSearchKeys()) {
			filterViewContainer = new FilterViewContainer(menu, getActivity(), getTheme());
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Called from reloadContent after each new adapter is set, so the search view filters the
	 * adapter that is currently shown.
	 */
	private void updateSearchView(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter instanceof Filterable) {
			if (filterViewContainer != null) {
				filterViewContainer.updateSearchView((Filterable)adapter);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// An empty or null array is not saved, so after recreation onResume treats the fragment as
		// unloaded and fetches again.
		if (hasLoadedContent()) {
			bundle.putString("loadedItems", items.toString());
		}
		super.onSaveInstanceState(bundle);
	}

	private BackendRequestHandler contentUpdateHandler = new BackendRequestHandler() {
		@Override
		public void onResult(int resultCode, String result) {
			final String path = getPath();
			updateInProgress = false;
			hideProgressBar();
			pullToRefreshLayout.setRefreshing(false);
			// A 2xx body is first read as an object holding the array under the item content key,
			// for example {"items":[...]} with the default key. If that throws, the body is read
			// as a bare array and wrapped under the same key before caching, so entries written
			// here have the object form.
			if (resultCode >= 200 && resultCode < 300) {
				JSONException jsonException;
				try {
					JSONObject resultJson = result != null ? new JSONObject(result) : new JSONObject();
					JSONArray contents = JSONUtil.getJSONArray(resultJson, getItemContentKey());
					items = contents;
					showContent(contents);
					cacheItem(resultJson);
					return;
				} catch (JSONException e) {
					jsonException = e;
				}

				try {
					items = new JSONArray(result);
					showContent(new JSONArray(result));
					JSONObject cacheResult = new JSONObject();
					cacheResult.put(getItemContentKey(), items);
					cacheItem(cacheResult);
					return;
				} catch (JSONException e) {
				} // giving up at this point
				// Both readings failed; only the first exception is logged and nothing new is
				// shown.
				Log.e(TAG, "Could not read result as json array", jsonException);
			} else if (path != null && useStaleIfError(path)) {
				showCacheContent(path);

				if (resultCode == 401) {
					handleStateUnauthorized();
				}
			} else if (resultCode == 401) {
				handleStateUnauthorized();
			} else {
				// Other codes install an empty adapter, clearing the old rows, before the error
				// text is shown.
				reloadContent(null);
				displayError("Unexpected response(" + resultCode + ")", getErrorMessage());
			}
		}


		// Builds the descriptor for this fragment's backend and opens an auth dialog only when
		// that backend handles auth itself.
		private void handleStateUnauthorized()
		{
			Backend backend = BackendActionRouter.getInstance(getActivity()).buildBackend(getBackend(), null);
			if (backend.getHandlesAuth())
			{
				BackendAuthDialog.newInstance(BackendAuthHandler.getInstance(getActivity()), backend.getRealm())
						.show(getActivity().getSupportFragmentManager(), "authdialog");
			}
		}

		@Override
		public void onFailure(String error) {
			updateInProgress = false;
			hideProgressBar();
			pullToRefreshLayout.setRefreshing(false);
			// On a transport failure, stale cache is shown first. If items are already on screen
			// and the device is offline, a dialog is shown so the rows stay visible. Otherwise the
			// error view shows the connection message when offline or the configured error message
			// when online.
			final boolean isConnectedToInternet = AppUtil.isConnectedToInternet(getActivity());


			final String path = getPath();
			if (path != null && useStaleIfError(path)) {
				showCacheContent(path);
			} else {

				if (hasLoadedContent() && !isConnectedToInternet) {
					showInternetErrorDialog();
				} else {
					displayError(error, isConnectedToInternet ? getErrorMessage() : getConnectionMessage());
				}
			}
		}

	};

	final void showInternetErrorDialog()
	{
		MessageDialogFragment.newInstance(getResources().getString(R.string.internet_error))
				.show(getActivity().getSupportFragmentManager(), "messageDialog");
	}

	final boolean hasLoadedContent() {
		return items != null && items.length() > 0;
	}

	/**
	 * A null array and an empty array both remove the adapter and show the empty text; a null
	 * array also logs that no array was found under the key.
	 */
	protected void showContent(JSONArray items) {
		if (items != null) {
			if (items.length() > 0) {
				reloadContent(items);
			} else {
				list.setAdapter(null);
				empty.setVisibility(View.VISIBLE);
			}
		} else {
			list.setAdapter(null);
			empty.setVisibility(View.VISIBLE);
			Log.w(TAG, "No array found at " + getItemContentKey());
		}
	}

	final void displayError(String reason, String message) {
		Log.e(TAG, reason);
		error.setText(message);
		error.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStart() {
		super.onStart();
		contentUpdateHandler.register(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		contentUpdateHandler.unregister(getActivity());
	}

	@Override
	protected int getLayout() {
		return R.layout.backend_list;
	}

	@Override
	protected void onViewInflated(View contentView, Bundle savedInstanceState) {
		pullToRefreshLayout = (SwipeRefreshLayout)contentView.findViewById(R.id.ptr_layout);
		pullToRefreshLayout.setOnRefreshListener(this);
		list = (ListView)contentView.findViewById(android.R.id.list);
		error = (TextView)contentView.findViewById(R.id.error);
		empty = (TextView)contentView.findViewById(R.id.empty);
		empty.setText(getEmptyMessage());
		theme(contentView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// If a request is already running, only the progress bar is shown; if there are no items
		// and no request, loading starts with the pull-to-refresh spinner.
		if (hasLoadedContent() && !updateInProgress) {
			showContent(items);
		} else if(updateInProgress){
			showProgressBar();
		}
		else {
			pullToRefreshLayout.setRefreshing(true);
			updateContent();
		}
	}

	private void theme(View contentView) {
		final ThemeHelper helper = new ThemeHelper(getActivity(), getTheme(), contentView);
		helper.themeTextView(R.id.empty, "emptyMessage");
		helper.themeTextView(R.id.error, "error");
	}

	private void updateContent() {
		// Refreshed on every update, so cacheItem stores the result with the lifetimes from the
		// current configuration.
		updateCacheTimes();
		String path = getPath();
		boolean cachedContentShown = false;

		if (path != null) {
			// Fresh cached content ends the update with no request. If the cache file cannot be
			// read or parsed, showCacheContent returns false and the code falls through to a
			// fetch.
			if (useCachedVersion(path)) {
				cachedContentShown = showCacheContent(path);

				if (cachedContentShown)
					return;
			} else if (useStaleWhileRevalidate(path)) {
				cachedContentShown = showCacheContent(path);
			}
		}

		empty.setVisibility(View.INVISIBLE);
		error.setVisibility(View.INVISIBLE);

		if (AppUtil.isConnectedToInternet(getActivity())) {
			if (path != null) {
				if (!cachedContentShown)
					showProgressBar();

				updateInProgress = true;
				BackendHelper.get(getActivity(), path, contentUpdateHandler.getTag(),getBackend(), ReturnType.STRING);
			} else {
				displayError("No path in configuration", getErrorMessage());
			}
		} else if (!cachedContentShown) {
			pullToRefreshLayout.setRefreshing(false);
			if (path != null && useStaleIfError(path)) {
				showCacheContent(path);
			} else {
				if (hasLoadedContent()) {
					showInternetErrorDialog();
				} else {
					displayError(getConnectionMessage(), getConnectionMessage());
				}
			}
		}
	}

	protected void updateCacheTimes() {
		final JSONObject configuration = getConfiguration();
		maxAge = 0;
		staleIfError = 0;
		staleWhileRevalidate = 0;
		if (configuration != null) {
			final JSONObject cacheConfiguration = configuration.optJSONObject("cache");
			if (cacheConfiguration != null) {
				// configured in seconds, kept in milliseconds
				maxAge = 1000 * cacheConfiguration.optInt("max-age");
				staleIfError = 1000 * cacheConfiguration.optInt("stale-if-error");
				staleWhileRevalidate = 1000 * cacheConfiguration.optInt("stale-while-revalidate");
			}
		}
	}

	protected boolean useCachedVersion(String path) {
		return CacheStore.getInstance().useCachedVersion(getContext(), getFilename(path));
	}

	protected boolean useStaleWhileRevalidate(String path) {
		return CacheStore.getInstance().useStaleWhileRevalidate(getContext(), getFilename(path));
	}

	protected boolean useStaleIfError(String path) {
		return CacheStore.getInstance().useStaleIfError(getContext(), getFilename(path));
	}

	/**
	 * Reads the cache file in the same two forms the handler accepts, an object holding the array
	 * under the key or a bare array. It returns true only when one form parses, and in that case
	 * items has been replaced. The error text, empty text and spinner are cleared first, so an
	 * IOException or unparsable data leaves them hidden and returns false.
	 */
	protected boolean showCacheContent(String path) {
		final String filename = getFilename(path);

		error.setVisibility(View.INVISIBLE);
		empty.setVisibility(View.INVISIBLE);
		pullToRefreshLayout.setRefreshing(false);

		try {
			final InputStream is = CacheStore.getInstance().open(getContext(), filename);
			if (is != null) {
				final byte[] bytes = IO.toByteArray(is);
				IO.closeQuietly(is);
				// Decoded with the platform default charset, matching the getBytes call in
				// cacheItem.
				String json = new String(bytes);
				try {
					items = JSONUtil.getJSONArray(new JSONObject(json), getItemContentKey());
					showContent(items);
					return true;
				} catch (JSONException e) {
					try {
						items = new JSONArray(json);
						showContent(items);
						return true;
					} catch (JSONException e2) {
						Log.e(TAG, e2.getMessage());
					}
				}
			}
		} catch (IOException ioe) {
			Log.e(TAG, ioe.getMessage());
		}
		return false;
	}

	final void reloadContent(JSONArray items) {
		// Null becomes an empty array so the adapter always wraps a list. Each call builds a new
		// adapter that also serves as the item click and long-click listener.
		if (items == null) {
			items = new JSONArray();
		}
		ListListAdapter adapter = new ListListAdapter(getActivity(), getConfiguration(), new JSONContentList(items), getOriginAffinity());
		list.setAdapter(adapter);
		updateSearchView(list);
		list.setOnItemClickListener(adapter);
		list.setOnItemLongClickListener(adapter);
	}

	public String getErrorMessage() {
		JSONObject configuration = getConfiguration();
		if (configuration != null) {
			// The configured or default text is passed through ValueResolver with the current
			// content object; the plain default is used only when there is no configuration.
			String value = configuration.optString("errormessage", "Failed to load content");
			return ValueResolver.getValue(getActivity(), value, getContentObject());
		} else {
			return "Failed to load content";
		}
	}

	public String getEmptyMessage() {
		JSONObject configuration = getConfiguration();
		if (configuration != null) {
			String value = configuration.optString("emptymessage", "Empty");
			return ValueResolver.getValue(getActivity(), value, getContentObject());
		} else {
			return "Empty";
		}
	}

	public String getConnectionMessage() {
		JSONObject configuration = getConfiguration();
		if (configuration != null) {
			String value = configuration.optString("connectionmessage", "Failed to load content, no internet connection");
			return ValueResolver.getValue(getActivity(), value, getContentObject());
		} else {
			return "Failed to load content, no internet connection";
		}
	}

	@Override
	public void onRefresh() {
		updateContent();
	}

	protected void cacheItem(JSONObject item) {
		final String path = getPath();
		// Nothing is stored unless at least one lifetime is positive, so without a "cache" block
		// responses are never written.
		if (path != null && item != null && (maxAge > 0 || staleIfError > 0 || staleWhileRevalidate > 0)) {
			final String filename = getFilename(path);
			CacheStore.getInstance().save(getContext(), filename, new ByteArrayInputStream(item.toString().getBytes()), maxAge, staleIfError, staleWhileRevalidate);
		}
	}

	protected String getFilename(String path) {
		// The name comes from the hash of the resolved path; for example, the path "a" hashes to
		// 97 and gives "97.cachefile".
		return String.valueOf(path.hashCode()) + ".cachefile";
	}

	final String getPath() {
		// The configured "path" is resolved against the current content object; the result is null
		// when there is no configuration.
		return getConfiguration() != null ? ValueResolver.getValue(getActivity(), getConfiguration().optString("path"), getContentObject()) : null;
	}

	public static class Creator implements ViewCreator {

		@Override
		public BackendListFragment create(Action action) {
			// prepareFragment applies the action to the new fragment; defaultAffinity places it as
			// MASTER unless told otherwise.
			return (BackendListFragment)prepareFragment(new BackendListFragment(), action);
		}

		@Override
		public ViewAffinity defaultAffinity() {
			return ViewAffinity.MASTER;
		}

	}
}

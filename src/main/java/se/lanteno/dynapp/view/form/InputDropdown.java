/*
 * A spinner form field whose items are a JSON array taken from one of three sources, chosen in
 * configure by a separate spinner configuration that the field's "config" names and DataProvider
 * loads: a backend path fetched through requestHandler, a named data resource, or the Content
 * passed in. Every source ends in updateAdapter, which either builds a JSONSpinnerAdapter and
 * shows the spinner or shows an error. requestHandler is registered while the view is attached to
 * a window and unregistered on detach. The view switches among spinner, progress bar and error
 * text, and each selection is reported to formHelper under the field's "key".
 */
package se.lanteno.dynapp.view.form;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ThemeHelper;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.backend.BackendHelper;
import se.lanteno.dynapp.backend.BackendRequestHandler;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.util.JSONUtil;
import se.lanteno.dynapp.view.backend.ReturnType;

public class InputDropdown extends FrameLayout implements AdapterView.OnItemSelectedListener, Field {

	static final String TAG = InputDropdown.class.getSimpleName();
	private LinearLayout container;
	private ProgressBar progress;
	private Spinner spinner;
	private TextView error, label;
	private FormHelper formHelper;
	private JSONObject configuration;
	private JSONSpinnerAdapter adapter;
	JSONObject spinnerConfiguration;
	/**
	 * Only status 200 is parsed: the body must be a JSON object whose array sits under
	 * "itemcontentkey" (default "items"); any other status shows "Failed to fetch" and a body that
	 * is not JSON shows "Failed to parse response".
	 */
	private BackendRequestHandler requestHandler = new BackendRequestHandler() {

		@Override
		public void onResult(int statusCode, String response) {
			if (statusCode == 200) {
				Log.d(TAG, response);
				try {
					String jsonKey = spinnerConfiguration
							.optString("itemcontentkey", "items");
					JSONObject json = new JSONObject(response);
					JSONArray array = JSONUtil.getJSONArray(json, jsonKey);
					updateAdapter(array);
				} catch (JSONException e) {
					displayError("Failed to parse response");
				}
			} else {
				displayError("Failed to fetch");
			}
		}

		@Override
		public void onFailure(String message) {
			if (message == null) {
				message = "Failed to fetch";
			}
			displayError(message);
		}
	};

	public InputDropdown(Context context) {
		super(context);
		init();
	}

	public InputDropdown(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InputDropdown(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registration follows the view's attachment, so the handler only receives responses while
		// this field is in a window.
		requestHandler.register(getContext());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pairs with the register call in onAttachedToWindow.
		requestHandler.unregister(getContext());
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.spinner, this, true);
		spinner = (Spinner) findViewById(R.id.spinner);
		progress = (ProgressBar) findViewById(android.R.id.progress);
		error = (TextView) findViewById(R.id.error);
		label = (TextView) findViewById(R.id.label);
		container = (LinearLayout) findViewById(R.id.container);
	}
	
	/**
	 * The message may be null when it comes from an absent "errormessage" setting, in which case
	 * the error text is shown empty.
	 */
	final void displayError(String msg) {
		spinner.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.INVISIBLE);
		error.setVisibility(View.VISIBLE);
		error.setText(msg);
	}

	/**
	 * Valid only once items are loaded and one is selected; unlike the other fields, no error text
	 * is set on failure.
	 */
	@Override
	public boolean validate() {
		if (adapter != null && adapter.getSelected() != null) {
			return true;
		}
		return false;
	}

	@Override
	public JSONObject getValue() {
		// Null until items have loaded, since the adapter is only created in updateAdapter.
		return adapter != null ? adapter.getSelected() : null;
	}

	@Override
	public void setValue(String newValue) {

		// Setting a value is not supported
	}

	@Override
	public void configure(FormHelper formHelper, FormHandler formHandler,
			JSONObject configuration, Content content) {
		this.formHelper = formHelper;
		DataProvider dataProvider = new DataProvider(getContext());
        // The label is set before the spinner configuration is loaded, so it still shows when that
        // configuration is missing or broken.
        if (configuration.optString("label", null) != null) {
            label.setText(FormHelper.resolveValue(getContext(), configuration.optString("label", ""), content));
        }
		// When the "config" resource is not available, configure returns quietly: configuration
		// stays unset and neither items nor an error are shown.
		if (dataProvider.available(configuration.optString("config"))) {
			try {
				spinnerConfiguration = new JSONObject(dataProvider.getString(configuration.optString("config")));
			} catch (IOException e) {
				Log.e(TAG, "Failed to load configuration");
				displayError("Failed to load configuration");
				return;
			} catch (JSONException e) {
				Log.e(TAG, "Failed to parse configuration");
				displayError("Failed to parse configuration");
				return;
			}

			// configuration is stored only after the spinner configuration loads, so
			// onItemSelected can rely on it whenever an adapter exists.
			this.configuration = configuration;
		} else {
			return;
		}

		// Sources are tried in a fixed order: "path" wins over "content", which wins over the
		// passed Content; a config with both "path" and "content" fetches from the backend.
		if (spinnerConfiguration.optString("path", null) != null) {
			try {
				String path = spinnerConfiguration.getString("path");
				String backendName = spinnerConfiguration.optString("backend",
						"default");

				// The request carries the handler's tag and uses the "default" backend unless
				// "backend" is set; the progress bar is shown once the request has been issued.
				BackendHelper.get(getContext(), path,
						requestHandler.getTag(), backendName,
						ReturnType.STRING);
				displayProgressIndicator();
			} catch (JSONException e) {
				displayError(e.getMessage());
			}
		} else if (spinnerConfiguration.optString("content", null) != null) {
			String contentName = spinnerConfiguration.optString("content",
					null);
			if (dataProvider.available(contentName)) {
				try {
					JSONObject jsonobject = new JSONObject(
							dataProvider.getString(contentName));

					updateAdapter(JSONUtil.getJSONArray(jsonobject,
							spinnerConfiguration.optString("itemcontentkey",
									"items")));
				} catch (JSONException e) {
					displayError("Failed to parse content");
				} catch (IOException e) {
					displayError("Failed to read content");
				}
			} else {
				displayError("Failed to load content");
			}
		} else if (content != null) {
			try {
				updateAdapter(JSONUtil.getJSONArray(content.toJson(),
						spinnerConfiguration.optString("itemcontentkey", "items")));
			} catch (JSONException e) {
				displayError("Failed to bind content");
			}
		} else {
			displayError("No content in config");
		}
	}

	final void updateAdapter(JSONArray array) {
		
		// A null or empty array hides the whole container and shows the configured "errormessage"
		// instead of an empty spinner.
		if (array != null && array.length() > 0) {
			adapter = new JSONSpinnerAdapter(getContext(), array,
					spinnerConfiguration, formHelper.getOriginAffinity());
			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(this);

			displaySpinner();
		} else {
			container.setVisibility(View.INVISIBLE);
			displayError(spinnerConfiguration.optString("errormessage",
					null));
		}
	}

	private void displaySpinner() {
		
		spinner.setVisibility(View.VISIBLE);
		progress.setVisibility(View.INVISIBLE);
	}

	private void displayProgressIndicator() {
		
		spinner.setVisibility(View.INVISIBLE);
		error.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.VISIBLE);
	}

	@Override
	public void theme(Theme theme) {
		// Only the error and label text views are themed by name; the spinner items take their
		// look from the adapter.
		ThemeHelper themeHelper = new ThemeHelper(getContext(), theme, this);
		themeHelper.themeTextView(R.id.error, "error");
		themeHelper.themeTextView(R.id.label, "label");
		UI.setBackground(this, ThemeHelper.roundRectBorderDrawable(getContext(),
				theme.getColor("inputBackground"), theme.getColor("inputBorder"), UI.dpToPx(getContext(), 5)));
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The adapter is told first so its selection is current before the chosen item is
		// reported; a configuration without "key" only prints the stack trace and reports nothing.
		adapter.onItemSelected(parent, view, position, id);
		try {
			String key = configuration.getString("key");
			formHelper.valueChanged(key, adapter.getItem(position));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

		// ignore
	}
}

/*
 * Builds a form from the action's configuration into the layout's scroll and bottom containers
 * through FormHelper, and acts as the FormHandler its fields call back into. Values are restored
 * from FormCache once the view is inflated and saved there on every pause. A reset for the same
 * parameter empties both containers and builds the form again. formHelper and formView are first
 * set in onViewInflated, and validation, value extraction and the container lookups all rely on
 * them.
 */
package se.lanteno.dynapp.view.backend;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;
import se.lanteno.dynapp.util.JSONUtil;
import se.lanteno.dynapp.view.form.Field;
import se.lanteno.dynapp.view.form.FormCache;
import se.lanteno.dynapp.view.form.FormHandler;
import se.lanteno.dynapp.view.form.FormHelper;
import se.lanteno.dynapp.view.form.FormResetReceiver;

/**
 * A form of the configuration's "scrollfield" and "bottomfield" fields. A field action runs with
 * the form values as content. The values are kept (FormCache, under the action parameter) until
 * "reset-values" clears them, which also rebuilds the form.
 */
public class FormInputFragment extends BaseFragment implements FormHandler, FormResetReceiver.FormResetListener {

	private static final String TAG = FormInputFragment.class.getSimpleName();

	public static class Creator implements ViewCreator {

		@Override
		public FormInputFragment create(Action action) {
			return (FormInputFragment) prepareFragment(new FormInputFragment(), action);
		}

		@Override
		public ViewAffinity defaultAffinity() {
			return ViewAffinity.DETAIL;
		}
	}

	private FormHelper formHelper;
	private View formView;
	private FormResetReceiver resetReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is bound to this action's parameter, so only resets for the same cache key
		// reach onFormReset. It is registered here and unregistered in onDestroy, which matches
		// the fragment's lifetime.
		resetReceiver = FormResetReceiver.createReceiver(getActivity(), getParameter());
		resetReceiver.setListener(this);
		resetReceiver.register();
	}

	@Override
	public void onDestroy() {
		resetReceiver.unregister();
		super.onDestroy();
	}

	@Override
	protected int getLayout() {
		return R.layout.input_form;
	}

	@Override
	protected void onViewInflated(View contentView, Bundle savedInstanceState) {
		formView = contentView;
		buildForm();
		// The cached values are JSON keyed by field tag. Each key is looked up as a view tag, and
		// only views that are Fields get a value, so keys of fields no longer in the form are
		// skipped.
		String cached = FormCache.loadValues(getActivity(), getParameter());
		if (cached != null) {
			try {
				JSONObject values = new JSONObject(cached);
				for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
					String key = keys.next();
					View field = formView.findViewWithTag(key);
					if (field instanceof Field) {
						((Field) field).setValue(values.optString(key));
					}
				}
			} catch (JSONException e) {
				// Bad cached JSON only loses the restore; the form built above stays as it is.
				Log.e(TAG, "Could not restore form values", e);
			}
		}
	}

	private void buildForm() {
		// A new FormHelper is made on each build, so a reset starts from a fresh helper. Without a
		// configuration the containers stay empty.
		formHelper = new FormHelper(getOriginAffinity());
		if (getConfiguration() != null) {
			formHelper.setup(this, formView, getConfiguration(), getTheme(), getActivity(), getSelection());
		}
	}

	private ViewGroup scrollContainer() {
		return (ViewGroup) formView.findViewById(R.id.scrollContainer);
	}

	private ViewGroup bottomContainer() {
		return (ViewGroup) formView.findViewById(R.id.bottomContainer);
	}

	@Override
	public void onPause() {
		super.onPause();
		// formView is null until the view is inflated, and until then there are no fields to save
		// or pause.
		if (formView != null) {
			FormCache.saveValues(getActivity(), getParameter(), getValues().toString());
			formHelper.pause(scrollContainer());
			formHelper.pause(bottomContainer());
		}
	}

	@Override
	public void onFormReset(String key) {
		if (formView != null) {
			scrollContainer().removeAllViews();
			bottomContainer().removeAllViews();
			buildForm();
		}
	}

	@Override
	public boolean validateFields() {
		// Both parts are validated, so each field shows its error.
		return formHelper.validateFields(scrollContainer(), arrayFromConfiguration("scrollfield"))
				& formHelper.validateFields(bottomContainer(), arrayFromConfiguration("bottomfield"));
	}

	@Override
	public JSONObject getValues() {
		// The scroll and bottom parts are extracted separately, each against its own field list,
		// and merged into one object. That object is also what onPause stores in FormCache.
		return JSONUtil.merge(formHelper.extractValues(scrollContainer(), arrayFromConfiguration("scrollfield")),
				formHelper.extractValues(bottomContainer(), arrayFromConfiguration("bottomfield")));
	}

	@Override
	public void handleAction(JSONObject configuration, String action, String parameter) {
		// A field action carries the whole current form as its content, along with this view's
		// selection and origin affinity. The field configuration passed in is not used here.
		new Action.Builder()
				.setAction(action)
				.setParameter(parameter)
				.setContent(getValues().toString())
				.setSelection(getSelection())
				.setOriginAffinity(getOriginAffinity())
				.buildAndHandle(getActivity());
	}
}

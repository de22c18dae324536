package se.lanteno.dynapp.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;
import se.lanteno.dynapp.web.JavaScriptBridgeLegacy;

/**
 * The web view for older pages: with "dynappinterface" the page gets the synchronous
 * JavaScriptBridgeLegacy as "DynappInterface" instead of the current bridge.
 */
public class WebFragmentLegacy extends WebFragment {

	public static class Creator implements ViewCreator {
		@Override
		public WebFragmentLegacy create(final Action action) {
			return (WebFragmentLegacy) DynappBaseFragment.prepareFragment(new WebFragmentLegacy(), action);
		}

		@Override
		public ViewAffinity defaultAffinity() {
			return ViewAffinity.DETAIL;
		}
	}

	private JavaScriptBridgeLegacy legacyBridge;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		replaceBridge();
		return view;
	}

	@Override
	public void onGroupChanged(final String group) {
		super.onGroupChanged(group);
		replaceBridge();
	}

	/**
	 * WebFragment has just set up the current bridge when the configuration asks for one; it is
	 * swapped for the legacy bridge under the same name. Without a current bridge, none is used.
	 */
	private void replaceBridge() {
		if (legacyBridge != null) {
			legacyBridge.destroy();
			legacyBridge = null;
		}
		if (javaScriptBridge != null) {
			javaScriptBridge.destroy();
			javaScriptBridge = null;
			legacyBridge = new JavaScriptBridgeLegacy(webView);
			webView.addJavascriptInterface(legacyBridge, "DynappInterface");
		}
	}

	@Override
	public void onDestroy() {
		if (legacyBridge != null) {
			legacyBridge.destroy();
			legacyBridge = null;
		}
		super.onDestroy();
	}
}

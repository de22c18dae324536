/*
 * Runs a DynappContentLoader off the UI thread: onPreExecute and onPostExecute run around the
 * background loadContent call, passing its result to onLoaded and showing the fragment's progress
 * bar meanwhile when the loader asks for it.
 */
package se.lanteno.dynapp.view;

import android.os.AsyncTask;

import se.lanteno.dynapp.DynappContentLoader;

class DynappBaseFragment$AsyncContentLoadTask extends AsyncTask<Void, Void, Object> {

	final DynappBaseFragment fragment;
	private final DynappContentLoader loader;


	public DynappBaseFragment$AsyncContentLoadTask(DynappBaseFragment fragment, DynappContentLoader loader) {

		this.fragment = fragment;
		this.loader = loader;

	}
	@Override
	protected void onPreExecute() {
		if (loader.shouldShowProgressBar()) {
			fragment.showProgressBar();
		}
		loader.onPreLoad();
	}

	@Override
	protected Object doInBackground(Void... params) {
		return loader.loadContent();
	}

	@Override
	protected void onPostExecute(Object res) {
		// The loader is asked again here, so the bar is hidden only if it still reports true.
		if (loader.shouldShowProgressBar()) {
			fragment.hideProgressBar();
		}
		loader.onLoaded(res);
	}

}

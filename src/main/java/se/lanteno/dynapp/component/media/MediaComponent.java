/*
 * Base for media components that delegate each action to a Choreographer supplied by the subclass.
 * The parsed request is always prepared, and only for START is the choreographer started with
 * request code 3745 and this component as listener. A matching RESULT_OK result makes the
 * choreographer finish with the returned Uri.
 */
package se.lanteno.dynapp.component.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.component.BaseComponent;
import se.lanteno.dynapp.component.InvalidRequestException;
import se.lanteno.dynapp.view.form.helper.IntentHelper.OnResultListener;

public abstract class MediaComponent extends BaseComponent implements OnResultListener {
	private static final String TAG = MediaComponent.class.getSimpleName();

	private final Choreographer choreographer;

	public MediaComponent( Context context, Choreographer choreographer ) {
		super( context );
		this.choreographer = choreographer;
	}

	@Override
	public boolean handle( Context context, Action action) {
		try {
			final Request request = Request.parse( action.getParameter() );
			// Runs before the command check, so non-START requests are prepared too.
			choreographer.prepare( context, request );
			if ( request.command == Command.START ) {
				choreographer.start( 3745, this );
				return true;
			} else {
				Log.w( TAG, "Unexpected request " + request );
			}
		} catch ( InvalidRequestException exception ) {
			Log.e( TAG, "Could not resolve request: " + action.getParameter(), exception );
		}
		// Returned for unparseable parameters and non-START commands.
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with other codes, or with any result code other than RESULT_OK, are ignored. A
		// null intent passes a null Uri.
		if (requestCode == 3745 && resultCode == Activity.RESULT_OK ) {
			choreographer.finish( getEventBus(), data != null ? data.getData() : null );
		}
	}
}

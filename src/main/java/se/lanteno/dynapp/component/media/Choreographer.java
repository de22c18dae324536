/*
 * Contract for a media flow driven by MediaComponent: prepare receives the parsed request, start
 * gets a request code and result listener, and finish receives the result Uri and event bus.
 */
package se.lanteno.dynapp.component.media;

import android.content.Context;
import android.net.Uri;

import se.lanteno.dynapp.event.EventBus;
import se.lanteno.dynapp.view.form.helper.IntentHelper.OnResultListener;

public interface Choreographer {

	void prepare( final Context context, final Request request );

	void start( int requestCode, OnResultListener listener );

	void finish( EventBus eventBus, Uri result );
}

/*
 * Parses a location request URI: the last path segment gives the command, and the accuracy and
 * limit query parameters set filtering and fulfilment. The request id forms the base topic
 * event:location/<id>. The component drives start, respond, stop and error, which publish
 * application-scope events to /status, /last and /error under that base. Each respond increments
 * responseCount, which isFulfilled compares with limit.
 */
package se.lanteno.dynapp.component.location;

import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.binder.DateFormatHelper;
import se.lanteno.dynapp.component.BaseRequest;
import se.lanteno.dynapp.component.InvalidRequestException;
import se.lanteno.dynapp.event.Event;
import se.lanteno.dynapp.event.EventBus;
import se.lanteno.dynapp.event.Scope;

public class Request extends BaseRequest {
	private static final String TAG = Request.class.getSimpleName();
	public final Command command;
	public final int accuracy;
	public final int limit;
	private final String baseTopic;

	public int responseCount = 0;

	public Request( final Uri request ) {
		super( request );
		this.command = Command.parse( request.getLastPathSegment() );
		this.accuracy = getIntParameter( "accuracy", 100 );
		// A limit of 0 makes isFulfilled always false.
		this.limit = getIntParameter( "limit", 0 );
		this.baseTopic = "event:location/" + requestId;
	}

	public static Request parse( final String requestString ) throws InvalidRequestException {
		if ( TextUtils.isEmpty( requestString ) ) {
			throw new InvalidRequestException( "Request is empty" );
		}
		return new Request( Uri.parse( requestString ) );
	}

	/**
	 * Copies only the count. Command, accuracy and limit come from the new request.
	 */
	public void replace( Request request ) {
		this.responseCount = request.responseCount;
	}

	public void respond( final EventBus eventBus, final Location location ) {
		// Counted before the accuracy check, so rejected fixes still use up the limit. With limit
		// 3, three coarse fixes fulfil the request with no /last event.
		responseCount++;
		if ( fitsCriteria( location ) ) {
			eventBus.publish(
					new Event( Scope.APPLICATION, baseTopic + "/last", eventValue(location), true )
			);
		}
	}
	
	private boolean fitsCriteria( final Location location ) {
		// Strictly less: with accuracy 100, a fix reporting exactly 100 is rejected.
		return location.getAccuracy() < accuracy;
	}

	public boolean isFulfilled() {
		// For example, with limit 3 the request is fulfilled after the third respond.
		return limit != 0 && responseCount >= limit;
	}
	
	private static String eventValue(Location location) {
		JSONObject locationData = new JSONObject();
		try {
			// Position fields are stored as strings, while the speed values below are numbers.
			locationData.put("lat", "" + location.getLatitude());
			locationData.put("lon", "" + location.getLongitude());
			locationData.put("accuracy", "" + location.getAccuracy());
			locationData.put("bearing", "" + location.getBearing());
			locationData.put("altitude", "" + location.getAltitude());
			JSONObject speedData = new JSONObject();
			speedData.put("meterpersecond", location.getSpeed());
			// Converts metres per second: 10 m/s gives 36.0 km/h and 22.3694 mph.
			speedData.put("kilometerperhour", (location.getSpeed() * 3.6));
			speedData.put("milesperhour", (location.getSpeed() * 2.23694));
			locationData.put("speed", speedData);
			// The pattern carries no time-zone designator.
			locationData.put("time", DateFormatHelper.getDateFormatter("yyyy-MM-dd'T'HH:mm:ss").format(new Date(location.getTime())));
		} catch (JSONException exception) {
			// Whatever was added before the failure is still returned.
			Log.e(TAG, "Could not create event");
		}
		return locationData.toString();
	}

	@Override
	public String toString() {
		return request.toString();
	}

	public void start( EventBus eventBus ) {
		// write event: active
		eventBus.publish(
				new Event( Scope.APPLICATION, baseTopic + "/status", "active", true )
		);
	}
	
	public void stop( EventBus eventBus ) {
		// write event: finished
		eventBus.publish(
				new Event( Scope.APPLICATION, baseTopic + "/status", "finished", true )
		);
	}
	
	public void error( EventBus eventBus, String text ) {
		// write error event
		eventBus.publish(
				new Event( Scope.APPLICATION, baseTopic + "/error", text, true )
		);
	}

}

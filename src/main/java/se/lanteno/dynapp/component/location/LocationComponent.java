/*
 * Keeps location requests keyed by request id and keeps the i.b.a registration with this component
 * active only while at least one request is unfulfilled. Actions reach handle, which parses a
 * Request once the fine-location permission listener reports a grant, then adds or removes it and
 * calls startIfNeeded or stopIfNeeded. When client.d() is false, startIfNeeded calls client.b()
 * and returns, and onConnected calls it again. Each onLocationChanged sends the location to every
 * request, and stopIfNeeded then drops fulfilled ones. Both helpers share the isRunning flag,
 * which stops a second registration.
 */
package se.lanteno.dynapp.component.location;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.n;
import com.google.android.gms.common.api.o;
import com.google.android.gms.common.api.q;
import com.google.android.gms.common.api.r;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.g;
import com.google.android.gms.location.i;
import com.karumi.dexter.b_2;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.component.BaseComponent;
import se.lanteno.dynapp.component.Component;
import se.lanteno.dynapp.component.Creator;
import se.lanteno.dynapp.component.InvalidRequestException;
import se.lanteno.dynapp.permission.AbsPermissionListener;

public class LocationComponent extends BaseComponent implements q, r, g {
	static final String TAG = LocationComponent.class.getSimpleName();

	public static class LocationComponentCreator implements Creator {
		@Override
		public String name() {
			return "location";
		}

		@Override
		public Component create( Context context ) {
			return new LocationComponent( context );
		}
	}

	private LocationRequest request;
	private final n client;
	/**
	 * True from the i.b.a registration in startIfNeeded until stopIfNeeded finds no unfulfilled
	 * request.
	 */
	private boolean isRunning;

	/**
	 * One entry per request id. A START with an id that is already present replaces the entry.
	 */
	final Map currentRequests = new HashMap<String, Request>();

	public LocationComponent( Context context ) {
		super( context );
		client = new o(context)
				.a(i.a)
				.a((q) this)
				.a((r) this)
				.b();
		createLocationRequest();
	}

	@Override
	public void onConnected( Bundle arg0 ) {
		startIfNeeded();
	}

	@Override
	public void onConnectionSuspended( int cause ) {
		Log.i( TAG, "Connection suspended" );
		// Makes the same client.b() call that startIfNeeded makes when client.d() is false.
		client.b();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.i( TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.c() );
		// Every stored request gets an error event carrying the error code. stopIfNeeded then
		// removes only fulfilled requests, so unfulfilled ones stay in the map.
		for( Request request : (Collection<Request>) currentRequests.values() ) {
			request.error( getEventBus(), connectionResult.c() + " Connection failed." );
		}
		stopIfNeeded();
	}

	@Override
	public boolean handle( final Context context, final Action action ) {
		// The action is processed only inside onPermissionGranted. handle returns true without
		// waiting for it or checking whether the parse succeeds.
		b_2.a(
			new AbsPermissionListener( context, Manifest.permission.ACCESS_FINE_LOCATION ) {
				@Override
				public void onPermissionGranted( com.karumi.dexter.a.b_2 response ) {
					Request request = null;
					try {
						request = Request.parse( action.getParameter() );
					} catch ( InvalidRequestException exception ) {
						Log.e( TAG, "Could not handle action", exception );
						return;
					}
					switch (request.command) {
					case START: {
						// The old responseCount is carried over, so the limit counts responses
						// already delivered. For example, an old count of 2 with a new limit of 5
						// leaves three more.
						Request current = (Request) currentRequests.get( request.requestId );
						if ( current != null ) {
							// replace current with this new request
							request.replace( current );
						}
						currentRequests.put( request.requestId, request );
						// The new request's "active" status is published before updates are
						// started.
						request.start( getEventBus() );
						startIfNeeded();
						break;
					}
					case STOP:
						// The STOP request shares its topic with the stored one because topics
						// derive from requestId, so "finished" is published even for an id that
						// was never started.
						currentRequests.remove( request.requestId );
						request.stop( getEventBus() );
						stopIfNeeded();
						break;
					default:
						// Reached for UNKNOWN commands.
						Log.w( TAG, "Unexpected request " + request );
					}
				}
			},
			Manifest.permission.ACCESS_FINE_LOCATION
		);
		return true;
	}

	final void stopIfNeeded() {
		// stop all fulfilled
		boolean requestLeft = false;
		// The iterator's remove avoids a ConcurrentModificationException while pruning. A request
		// with limit 0 is never fulfilled, so it keeps updates going until a STOP.
		Iterator<Request> iterator = currentRequests.values().iterator();
		while( iterator.hasNext() ) {
			Request request = iterator.next();
			if ( request.isFulfilled() ) {
				Log.d( TAG, "Fulfilled: " + request );
				iterator.remove();
				request.stop( getEventBus() );
			} else {
				requestLeft = true;
			}
		}
		// An empty map also lands here.
		if ( !requestLeft ) {
			// disable location updates
			Log.d( TAG, "Stopping location updates" );
			if ( client.d() ) {
				i.b.a(client, this);
			}
			isRunning = false;
		}
		// Runs whenever client.d() is true and isRunning is false, even if unfulfilled requests
		// remain.
		if ( client.d() && !isRunning ) {
			// disconnect
			Log.d( TAG, "Disconnecting" );
			client.c();
		}
	}

	final void startIfNeeded() {
		// A START that arrives while updates are running only joins the map. The existing
		// registration serves it.
		if ( isRunning ) {
			Log.d( TAG, "Already started" );
		} else if (client.d()) {
			// check if any request needs to be handled
			for( Request request : (Collection<Request>) currentRequests.values() ) {
				// Registers once, as soon as any unfulfilled request is found.
				if ( !request.isFulfilled() ) {
					// request location updates
					Log.d( TAG, "Starting to request location updates" );
					isRunning = true;
					i.b.a(client, this.request, this);
					return;
				}
			}
			Log.d( TAG, "No valid request" );
		} else {
			// not yet connected, connect
			client.b();
			Log.d( TAG, "Connecting - waiting" );
		}
	}

	/**
	 * Built once in the constructor and shared by every request. Per-request accuracy filtering
	 * happens in Request, not here.
	 */
	protected void createLocationRequest() {
		request = new LocationRequest()
				.a( 2000L )
				.b( 100L )
				.a( LocationRequest.PRIORITY_HIGH_ACCURACY );
	}

	/**
	 * Every request is answered first, and then the fulfilled ones are pruned.
	 */
	private synchronized void publish( Location location ) {
		Log.d( TAG, "Publishing location: " + location + " to " + currentRequests.size() + " requests" );
		for( Request request : (Collection<Request>) currentRequests.values() ) {
			request.respond( getEventBus(), location );
		}
		stopIfNeeded();
	}

	@Override
	public void onLocationChanged( Location location ) {
		publish( location );
	}

}

/*
 * Parses a media request URI into a command taken from the method, a media type, a maximum size
 * and a quality. An empty string is rejected before any parsing.
 */
package se.lanteno.dynapp.component.media;

import android.net.Uri;
import android.text.TextUtils;

import se.lanteno.dynapp.component.BaseRequest;
import se.lanteno.dynapp.component.InvalidRequestException;

public class Request extends BaseRequest {
	public final Command command;
	public final Type type;
	public final int maxSize;
	public final int quality;

	private Request( final Uri request ) {
		super( request );
		this.command = Command.parse( getMethod() );
		this.type = Type.parse( request.getQueryParameter( "type" ) );
		this.maxSize = getIntParameter( "maxsize", 0 );
		this.quality = resolveQuality( request.getQueryParameter( "quality" ) );
		}

	public static Request parse( final String requestString ) throws InvalidRequestException {
		if ( TextUtils.isEmpty( requestString ) ) {
			throw new InvalidRequestException( "Request is empty" );
		}
		return new Request( Uri.parse( requestString ) );
	}
	
	/**
	 * A number from 0 to 100 is used as is. Out-of-range numbers such as 150 and non-numeric text,
	 * null included, fall through: "low" gives 45, "medium" gives 67, and anything else gives 90.
	 */
	private int resolveQuality(final String value) {
		try {
			int size = Integer.parseInt(value);
			if (size >= 0 && size <= 100) {
				return size;
			}
		} catch (NumberFormatException exception) {
			// continue below
		}
		if ("low".equals(value)) {
			return 45;
		}
		if ("medium".equals(value)) {
			return 67;
		}
		return 90;
	}

}

/*
 * Maps a method name in any letter case to START, and anything else, including null, to UNKNOWN.
 */
package se.lanteno.dynapp.component.media;

public enum Command {
	START, UNKNOWN;
	public static Command parse( String method ) {
		if ( method == null ) {
			return UNKNOWN;
		}
		try {
			return Command.valueOf( method.toUpperCase() );
		} catch ( IllegalArgumentException exception ) {
			return UNKNOWN;
		}
	}
}

/*
 * Maps command text in any letter case to START or STOP, and null or unrecognised text to UNKNOWN.
 */
package se.lanteno.dynapp.component.location;

public enum Command {
	START,
	STOP,
	UNKNOWN;
	
	public static Command parse( String command ) {
		if ( command == null ) {
			return UNKNOWN;
		}
		try {
			return Command.valueOf( command.toUpperCase() );
		} catch ( IllegalArgumentException exception ) {
			return UNKNOWN;
		}
	}
}

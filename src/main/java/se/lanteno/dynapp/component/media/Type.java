/*
 * Maps the type parameter in any letter case to a media type, with IMAGE for null or unknown text.
 */
package se.lanteno.dynapp.component.media;

public enum Type {
	IMAGE,VIDEO,BARCODE;
	public static Type parse( final String value ) {
		if ( value == null ) {
			return IMAGE;
		}
		try {
			return Type.valueOf( value.toUpperCase() );
		} catch ( IllegalArgumentException exception ) {
			return IMAGE;
		}
	}
}

/*
 * An exception for when createCell is asked for a cell id that has no loaded config.
 */
package se.lanteno.dynapp.cell.dynamic;

public class NoCellConfigurationException extends Exception {
	public NoCellConfigurationException(String msg){
		super(msg);
	}
}

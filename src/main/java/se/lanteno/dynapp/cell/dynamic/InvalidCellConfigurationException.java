/*
 * An exception for a cell or view config that cannot be turned into a view.
 */
package se.lanteno.dynapp.cell.dynamic;

public class InvalidCellConfigurationException extends Exception {
	public InvalidCellConfigurationException(String msg, Throwable e){
		super(msg, e);
	}
	public InvalidCellConfigurationException(String msg){
		super(msg);
	}
}

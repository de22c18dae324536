/*
 * Declares how an ae dialog is produced from a dialog Action.
 */
package se.lanteno.dynapp;

import android.support.v4.app.ae;

public interface DialogCreator {	
	ae create(Action dialogAction);
}

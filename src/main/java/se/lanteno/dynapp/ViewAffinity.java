/*
 * Placement kinds for a view; an action carries one as its origin affinity.
 */
package se.lanteno.dynapp;

public enum ViewAffinity {
	MASTER,
	DETAIL,
	FULLSCREEN,
	DIALOG,
	CONTAINED,
	DEFAULT,
	DRAWER,
	UNKNOWN
}

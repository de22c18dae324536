/*
 * Backend kinds; only DYNAPP_DATA_OBJECT adds AppConfig headers.
 */
package se.lanteno.dynapp.view.backend;

enum BackendType {
  DEFAULT, DYNAPP_DATA_OBJECT
}

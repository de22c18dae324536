/*
 * Checked exception for layout loading or parsing failures; it keeps the underlying cause.
 */
package se.lanteno.dynapp.cell.dynamic;

public class ViewInflateException extends Exception {
  public ViewInflateException(String message, Throwable e) {
    super(message, e);
  }
}

/*
 * Ties an EventEmitter's running state to a view's window attachment: it starts when the view
 * attaches and stops when it detaches.
 */
package se.lanteno.dynapp.cell.dynamic;

import android.view.View;

import se.lanteno.dynapp.event.EventEmitter;

public class ViewEventEmitterWrapper implements View.OnAttachStateChangeListener {

  private final EventEmitter eventEmitter;

  public ViewEventEmitterWrapper(EventEmitter eventEmitter) {
    this.eventEmitter = eventEmitter;
  }

  public void attach(View view) {
    view.addOnAttachStateChangeListener(this);
    // A view that is already attached gets no attach callback, so the emitter is started here
    // directly.
    if (view.getWindowToken() != null) {
      eventEmitter.start();
    }
  }

  @Override
  public void onViewAttachedToWindow(View v) {
    eventEmitter.start();
  }

  @Override
  public void onViewDetachedFromWindow(View v) {
    eventEmitter.stop();
  }

}

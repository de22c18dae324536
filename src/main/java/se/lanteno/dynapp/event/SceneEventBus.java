/*
 * Scene-level bus layered on an application bus: it subscribes to every application topic and
 * republishes those events locally, sends application-scoped events up instead of delivering them
 * itself, and falls back to the application bus for last(). release() detaches it from the
 * application bus.
 */
package se.lanteno.dynapp.event;

public class SceneEventBus extends BaseEventBus implements EventSubscriber {

    private static final String TAG = SceneEventBus.class.getSimpleName();

    private EventBus application;


    public SceneEventBus(EventBus application) {
        this.application = application;
        this.application.subscribe(this, "*");//Route all events to this eventbus
    }

    @Override
    public void publish(Event event) {
        if (event.scope == Scope.APPLICATION) {
            application.publish(event);
        } else {
            super.publish(event);
        }
    }

    @Override
    public Event last(String topic) {
        Event last = super.last(topic);
        return last == null ? application.last(topic) : last;
    }

    public void release() {
        application.unsubscribe(this);
    }


    @Override
    public void onEvent(Event event) {
        // Uses the base publish so events arriving from the application bus are not sent back up.
        super.publish(event);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

}

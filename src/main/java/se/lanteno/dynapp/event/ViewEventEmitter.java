package se.lanteno.dynapp.event;

/**
 * Emitter of a view's value. The id is the collection item index of the view and is sent as the
 * events' senderId.
 */
public abstract class ViewEventEmitter implements EventEmitter {

    private final int id;

    public ViewEventEmitter(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}

package se.lanteno.dynapp.cell.dynamic.collection;

import java.util.Set;

import se.lanteno.dynapp.UnreadCountHandler;

/**
 * Listens to unread status updates and recreates the cells of the collection.
 */
class CollectionUnreadCountHandler extends UnreadCountHandler {

    /**
     * Lets unread-status changes rebuild the owner's cells. The owner creates this handler and
     * unregisters it on detach.
     */
    final CollectionViewGroup owner;

    /**
     * Create a handler for a collection
     * 
     * @param owner The parent
     */
    CollectionUnreadCountHandler(CollectionViewGroup owner) {
        this.owner = owner;
    }

    @Override
    public void countChanged(Set changeSet) {
        // Assume the worst, all items changed
        owner.updateCells();
    }

    @Override
    public void itemStateChanged(String key) {
        // Assume the worst, all items changed
        owner.updateCells();
    }
}

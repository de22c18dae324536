package se.lanteno.dynapp.cell.dynamic.collection;

/**
 * The view side of a CollectionController.
 */
public interface CollectionPresenter {

    /**
     * Data, configuration or cell layout changed. May be called before the presenter's constructor
     * has finished.
     */
    void reload();

    /**
     * The user picked the item at index.
     */
    void handleItemAction(int index);
}

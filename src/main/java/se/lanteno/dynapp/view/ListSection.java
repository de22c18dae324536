/*
 * Holds one titled group of Content items for ListSectionSorter, in the order added. getItems
 * returns the live backing list, so later add calls show up in a list already handed out.
 */
package se.lanteno.dynapp.view;

import java.util.ArrayList;
import java.util.List;

import se.lanteno.dynapp.content.Content;

class ListSection {
    final ListSectionSorter sorter;
    final String title;
    private final List items;

    public ListSection(ListSectionSorter sorter, String title) {
        this.sorter = sorter;
        this.title = title;
        this.items = new ArrayList();
    };
    
    public void add(Content item) {
        items.add(item);
    }

    public List getItems() {
        return items;
    }
    
    public String getTitle() {
        return title;
    }
}

/*
 * Groups a ContentList into titled ListSection objects and flattens them for display. The
 * SectionOrganizer picks each item's section title. Sections keep the order in which their titles
 * first appear, and items keep their input order within a section. createFlatRepresentation yields
 * each title String followed by that section's Content items: titles A, B, A for items a1, b1, a2
 * give [A, a1, a2, B, b1].
 */
package se.lanteno.dynapp.view;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.ContentList;

class ListSectionSorter {
    private final List sections = new ArrayList<>();
    
    public List createFlatRepresentation() {
        List list = new ArrayList();
        for (ListSection section : (List<ListSection>) sections) {
            list.add(section.getTitle());
            for (Content c : (List<Content>) section.getItems()) {
                list.add(c);
            }
        }
        return list;
    }
    
    public void addItem(String section, Content content) {
        getList(section).add(content);
    }
    
    /**
     * A null ContentList leaves the sorter with no sections, so the flat representation is empty.
     */
    public ListSectionSorter(SectionOrganizer organizer, ContentList content) {
        if (content != null) {
            for (int i = 0; i < content.size(); i++) {
                Content c = content.get(i);
                addItem(organizer.getSectionValue(c), c);
            }
        }
    }
    
    /**
     * Finds a section by exact title with a linear scan; an unseen title appends a new empty
     * section, which fixes its place in the flat output.
     */
    private ListSection getList(String section) {
        for (Iterator it = sections.iterator(); it.hasNext(); ) {
            ListSection s = (ListSection)it.next();
            if (s.title.equals(section)) {
                return s;
            }
        }
        ListSection list = new ListSection(this, section);
        sections.add(list);
        return list;
    }
}

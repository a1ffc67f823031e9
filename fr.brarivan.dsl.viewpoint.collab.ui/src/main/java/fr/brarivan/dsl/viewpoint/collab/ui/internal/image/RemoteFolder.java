/*
 * Folder node of the remote image tree. Its children are kept in a map keyed by name, which the
 * children fill themselves through RemoteItem's constructor and setName.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.image;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The Remote Folder contains the list of Remote Items
 */
public class RemoteFolder extends RemoteItem {

    /** The children items, by name */
    private Map<String, RemoteItem> mapItems = new HashMap<>();

    public RemoteFolder(String name, RemoteItem parent) {
        super(name, parent);
    }

    public void addItem(RemoteItem item) {
        // Keyed by name, so adding a second item with the same name replaces the first.
        mapItems.put(item.getName(), item);
    }

    public RemoteItem removeItem(RemoteItem item) {
        return removeItem(item.getName());
    }

    public RemoteItem removeItem(String itemName) {
        return mapItems.remove(itemName);
    }

    public RemoteItem getItem(String itemName) {
        return mapItems.get(itemName);
    }

    /**
     * Return unmodifiable list of items, folders first, each sorted by path
     */
    public List<RemoteItem> getItems() {
        // Sorting uses the items' compareTo: folders come before images, and items of the same
        // kind are ordered by full path, ignoring case.
        List<RemoteItem> items = mapItems.values().stream().sorted()
                .collect(Collectors.toList());
        // The sorted items are copied into a new list that is wrapped read-only, so callers cannot
        // change this folder's children through it.
        return Collections.unmodifiableList(new ArrayList<>(items));
    }

    public int getItemsSize() {
        return mapItems.size();
    }

    public boolean hasItems() {
        return getItemsSize() != 0;
    }

    @Override
    public int compareTo(RemoteItem other) {
        // A folder compared with an image always sorts first; two folders are compared by path.
        if (other instanceof RemoteFolder) {
            return super.compareTo(other);
        }
        return -1;
    }

}

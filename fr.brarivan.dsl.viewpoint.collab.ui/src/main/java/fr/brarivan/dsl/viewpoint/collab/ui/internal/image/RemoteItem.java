package fr.brarivan.dsl.viewpoint.collab.ui.internal.image;

/**
 * The Remote Item is the base model that represents an item inside the Remote Tree of elements. The item has a name and
 * an address inside the tree.
 */
public abstract class RemoteItem implements Comparable<RemoteItem> {

    /** The item name. */
    private String name;

    /** The parent remote item. */
    private RemoteItem parent;

    /** Whether the item is transient. */
    private boolean isTransient;

    /**
     * The name is set before registration because the parent folder keys its items by name.
     */
    public RemoteItem(String name, RemoteItem parent) {
        this.name = name;
        this.parent = parent;
        this.isTransient = false;
        if (parent instanceof RemoteFolder) {
            ((RemoteFolder) parent).addItem(this);
        }
    }

    public String getName() {
        return name;
    }

    /**
     * The parent's map is keyed by name, so a rename must re-key the entry; adding before removing
     * would drop the item.
     */
    public void setName(String name) {
        String oldName = this.name;
        this.name = name;
        if (parent instanceof RemoteFolder) {
            RemoteFolder parentFolder = (RemoteFolder) parent;
            parentFolder.removeItem(oldName);
            parentFolder.addItem(this);
        }
    }

    public RemoteItem getParent() {
        return parent;
    }

    /**
     * Only the reference changes; the item maps of the old and new folders are left as they are.
     */
    public void setParent(RemoteItem parent) {
        this.parent = parent;
    }

    /**
     * True only when the folder's entry under this name was this very item. For a folder parent,
     * the parent is cleared either way.
     */
    public boolean removeParent() {
        boolean removed = false;
        if (parent instanceof RemoteFolder) {
            RemoteFolder parentFolder = (RemoteFolder) parent;
            removed = parentFolder.removeItem(this) == this;
            parent = null;
        }
        return removed;
    }

    public boolean isTransient() {
        return isTransient;
    }

    public void setTransient(boolean isTransient) {
        this.isTransient = isTransient;
    }

    /**
     * For example, root "r", folder "img" and image "a.png" give "/r/img/a.png".
     */
    public String getStringPath() {
        String parentPath = "";
        if (parent != null) {
            parentPath = parent.getStringPath();
        }
        return parentPath + "/" + name;
    }

    @Override
    public String toString() {
        return getStringPath();
    }

    @Override
    public int compareTo(RemoteItem other) {
        // Case-insensitive, so "/A" and "/a" compare equal.
        return String.CASE_INSENSITIVE_ORDER.compare(getStringPath(), other.getStringPath());
    }
}

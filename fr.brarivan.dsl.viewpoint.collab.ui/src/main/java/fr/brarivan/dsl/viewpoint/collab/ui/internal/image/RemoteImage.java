package fr.brarivan.dsl.viewpoint.collab.ui.internal.image;

import java.io.File;

/**
 * The Remote Image represent a file Image referenced in a CDO Repository.
 */
public class RemoteImage extends RemoteItem {

    /** The Remote EMF Image file (null until set) */
    private File imageFile;

    /** The Remote image path (cdo://...) */
    private String imagePath;

    public RemoteImage(String name, RemoteItem parent, String imagePath) {
        super(name, parent);
        this.setImagePath(imagePath);
        this.imageFile = null;
    }

    public File getImageFile() {
        return imageFile;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Marks every ancestor up to the root folder, excluding the root; a RemoteRootFolder must be
     * among the ancestors.
     */
    public void setParentsAsTransient(boolean isTransient) {
        RemoteItem current = getParent();
        while (!(current instanceof RemoteRootFolder)) {
            current.setTransient(isTransient);
            current = current.getParent();
        }
    }

    @Override
    public int compareTo(RemoteItem other) {
        // Images sort after folders, and by case-insensitive path among themselves.
        if (other instanceof RemoteImage) {
            return super.compareTo(other);
        }
        return 1;
    }
}

package lib.gallery.media;

/**
 * One album (bucket id and name, the path of one of its photos) or one photo (id, path, name).
 */
public class ImageItem {
    private final long id;
    private final String path;
    private final String name;

    /**
     * Fields are final and the class has no setters, so an item never changes after construction.
     */
    public ImageItem(long id, String path, String name) {
        this.id = id;
        this.path = path;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}

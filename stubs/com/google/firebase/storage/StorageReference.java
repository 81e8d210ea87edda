// Stand-in for Firebase Storage's StorageReference: a path in the bucket folder named by the
// system property "photosuit.storage".
package com.google.firebase.storage;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private static final String BUCKET_FOLDER_PROPERTY = "photosuit.storage";

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** The child reference at the given relative path. */
    public StorageReference child(String childPath) {
        String child = childPath.replaceAll("^/+", "");
        return new StorageReference(path.isEmpty() ? child : path + "/" + child);
    }

    /**
     * Downloads the object into file at once (copies bucket-folder/path); the returned task has
     * succeeded or failed.
     */
    public FileDownloadTask getFile(File file) {
        String folder = System.getProperty(BUCKET_FOLDER_PROPERTY);
        if (folder == null) {
            return new FileDownloadTask(null, new IllegalStateException(
                    "System property " + BUCKET_FOLDER_PROPERTY + " is not set"));
        }
        File source = new File(folder, path);
        if (!source.isFile()) {
            return new FileDownloadTask(null, new FileNotFoundException("Object does not exist at location: " + path));
        }
        try {
            // Copies on the calling thread at once, unlike Firebase Storage, whose download runs
            // in the background.
            Files.copy(source.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new FileDownloadTask(new FileDownloadTask.TaskSnapshot(file.length()), null);
        } catch (Exception e) {
            return new FileDownloadTask(null, e);
        }
    }
}

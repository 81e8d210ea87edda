// Stand-in for Firebase Storage's FileDownloadTask: a download that is already finished, kept in
// a finished Google Play services Task. Listeners are posted to the main looper.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FileDownloadTask {

    private final Task<TaskSnapshot> task;

    FileDownloadTask(TaskSnapshot snapshot, Exception error) {
        task = error == null ? Tasks.forResult(snapshot) : Tasks.<TaskSnapshot>forException(error);
    }

    /** Adds an on-success listener; it is only called when the download succeeded. */
    public FileDownloadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    /** Adds an on-failure listener; it is only called when the download failed. */
    public FileDownloadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    /** Snapshot of a finished download. */
    public static class TaskSnapshot {

        private final long bytesTransferred;

        TaskSnapshot(long bytesTransferred) {
            this.bytesTransferred = bytesTransferred;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }
    }
}

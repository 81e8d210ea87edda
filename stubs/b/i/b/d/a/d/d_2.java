// Stand-in for Play Core's SplitInstallSessionState: the state of a split install session.
package b.i.b.d.a.d;

import android.app.PendingIntent;

import java.util.List;

public class d_2 {

    private final List<String> moduleNames;
    private final int status;
    private final PendingIntent resolutionIntent;
    private final int errorCode;
    private final long bytesDownloaded;
    private final long totalBytesToDownload;

    public d_2(List<String> moduleNames, int status, PendingIntent resolutionIntent, int errorCode,
               long bytesDownloaded, long totalBytesToDownload) {
        this.moduleNames = moduleNames;
        this.status = status;
        this.resolutionIntent = resolutionIntent;
        this.errorCode = errorCode;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
    }

    /** Module names of the session. */
    public List<String> g() {
        return moduleNames;
    }

    /** Status code. */
    public int j() {
        return status;
    }

    /** Resolution intent for user confirmation; may be null. */
    public PendingIntent h() {
        return resolutionIntent;
    }

    /** Error code. */
    public int f() {
        return errorCode;
    }

    /** Bytes downloaded so far. */
    public long d() {
        return bytesDownloaded;
    }

    /** Total bytes to download. */
    public long k() {
        return totalBytesToDownload;
    }
}

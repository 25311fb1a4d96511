/*
 * Wraps one numeric download status; the only question it answers is whether the download has
 * finished.
 */
package appupdate;

/**
 * State of an in-app update download.
 */
public class UpdateState {

    public static final int DOWNLOADING = 2;
    public static final int DOWNLOADED = 11;

    private final int status;

    public UpdateState(int status) {
        this.status = status;
    }

    public boolean isDownloaded() {
        return status == DOWNLOADED;
    }
}

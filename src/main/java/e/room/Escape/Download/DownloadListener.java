/*
 * Callbacks through which a download reports its progress and how it ended: success, failure,
 * pause or cancel.
 */
package e.room.Escape.Download;

public interface DownloadListener {

    void onProgress(int progress);

    void onSuccess();

    void onFailed();

    void onPause();

    void onCanceld();
}

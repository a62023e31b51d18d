/*
 * Shared map from book id to the DownloadTask tracking that book's download.
 */
package tw.rallanex.download;

import java.util.HashMap;

public final class DownloadTasks {
    public static final HashMap<String, DownloadTask> tasks = new HashMap<>();
}

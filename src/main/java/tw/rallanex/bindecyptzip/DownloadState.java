/*
 * Process-wide download state: a list of pending book IDs and a queue of pending BookItem objects,
 * shared through static fields.
 */
package tw.rallanex.bindecyptzip;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import tw.rallanex.sharedata.BookItem;

public final class DownloadState {
    public static final ArrayList<String> pendingBookIds = new ArrayList<>();

    /**
     * The field is not final, so callers can replace the queue as well as add to it.
     */
    public static Queue<BookItem> pendingBooks = new LinkedList<>();
}

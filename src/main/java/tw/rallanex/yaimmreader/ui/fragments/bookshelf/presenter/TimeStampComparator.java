/*
 * Orders map entries ascending by their values, which must be Long, so sorting an entry set puts
 * the smallest timestamp first.
 */
package tw.rallanex.yaimmreader.ui.fragments.bookshelf.presenter;

import java.util.Comparator;
import java.util.Map;

final class TimeStampComparator implements Comparator {
    TimeStampComparator(BookShelfPresenter shelf) {
    }

    @Override
    public final int compare(Object first, Object second) {
        Map.Entry firstEntry = (Map.Entry) first;
        Map.Entry secondEntry = (Map.Entry) second;
        return ((Long) firstEntry.getValue()).compareTo((Long) secondEntry.getValue());
    }
}

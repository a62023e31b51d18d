/*
 * Orders book items ascending by the natural order of getTitle(). Both arguments must be BookItem,
 * and a null title on the first item throws.
 */
package tw.rallanex.yaimmreader.ui.fragments.bookshelf.presenter;

import java.util.Comparator;

import tw.rallanex.sharedata.BookItem;

final class TitleComparator implements Comparator {
    TitleComparator(BookShelfPresenter shelf) {
    }

    @Override
    public final int compare(Object first, Object second) {
        BookItem firstItem = (BookItem) first;
        BookItem secondItem = (BookItem) second;
        return firstItem.getTitle().compareTo(secondItem.getTitle());
    }
}

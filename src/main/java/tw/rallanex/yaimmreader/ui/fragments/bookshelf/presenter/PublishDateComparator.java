package tw.rallanex.yaimmreader.ui.fragments.bookshelf.presenter;

import java.util.Comparator;

import tw.rallanex.sharedata.BookItem;

/**
 * Orders items by the natural order of getPublishDate(), earliest first. BookShelfPresenter reverses
 * the result to list newest first.
 */
final class PublishDateComparator implements Comparator {
    PublishDateComparator(BookShelfPresenter shelf) {
    }

    @Override
    public final int compare(Object first, Object second) {
        BookItem firstItem = (BookItem) first;
        BookItem secondItem = (BookItem) second;
        return firstItem.getPublishDate().compareTo(secondItem.getPublishDate());
    }
}

/*
 * Turns the shelf response into per-category item lists and per-title magazine groups, then
 * derives the displayed list from them. reloadShelf clears everything, reads the TimeStamp entries
 * and creates a BookShelfRequestListener with this presenter. onShelfFetched, showNotLoggedIn and
 * onError are the entry points for results, and each one forwards to the view. filter searches the
 * existing shelfItems and expandableGroups without rebuilding them, and buildSortedShelf is
 * reached only from onShelfFetched, so a change to showWay or sortWay shows up only on the next
 * fetch.
 */
package tw.rallanex.yaimmreader.ui.fragments.bookshelf.presenter;

import com.androidnetworking.error.ANError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tw.rallanex.sharedata.BookItem;
import tw.rallanex.sharedata.helper.PrefsHelper;
import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.ui.fragments.bookshelf.model.BookShelfRequestListener;
import tw.rallanex.yaimmreader.ui.fragments.bookshelf.view.BookshelfView;
import tw.rallanex.yaimmreader.util.BookConverter;
import tw.rallanex.yaimmreader.util.JsonParser;
import tw.rallanex.yaimmreader.beans.api.EbookList.EbookListBean;
import tw.rallanex.yaimmreader.beans.api.EbookShelf.EbookShelfBean;
import tw.rallanex.yaimmreader.beans.api.EbookShelf.MyBooks.MyBooksCatList.MyBooksCatListBean;
import tw.rallanex.yaimmreader.beans.api.EbookShelf.MyJapBooks.MyJapBooksCatList.MyJapBooksCatListBean;
import tw.rallanex.yaimmreader.beans.api.EbookShelf.MyJapMags.MyJapMagsCatList.MyJapMagsCatListBean;
import tw.rallanex.yaimmreader.beans.api.EbookShelf.MyMags.MyMagsCatList.MyMagsCatListBean;
import tw.rallanex.yaimmreader.beans.api.ShelfSingle.Mags.MagazineGroup.MagazineGroupBean;
import tw.rallanex.yaimmreader.beans.customization.BookShelfExpandableBean;

/**
 * Presenter for the shelf screen. It keeps one list per category, combines them by
 * AppState.showWay, sorts them by AppState.sortWay and hands the results to the view.
 */
public class BookShelfPresenter {
    /**
     * Each category list keeps response order; onShelfFetched only appends to it and only
     * reloadShelf clears it.
     */
    private ArrayList<BookItem> books = new ArrayList();
    private ArrayList<BookItem> magazines = new ArrayList();
    private ArrayList<BookItem> japBooks = new ArrayList();
    private ArrayList<BookItem> japMagazines = new ArrayList();
    /**
     * The list given to the view and searched by filter; buildSortedShelf rebuilds it and its
     * sorts reorder it in place.
     */
    private ArrayList<BookItem> shelfItems = new ArrayList();
    /**
     * Holds one group per MagazineGroupBean, named by its magazine name; the group's items come
     * from a separate toShareBeans call on the same array that fills the flat list.
     */
    private ArrayList<BookShelfExpandableBean> magazineGroups = new ArrayList<>();
    private ArrayList<BookShelfExpandableBean> japMagazineGroups = new ArrayList<>();
    private ArrayList<BookShelfExpandableBean> expandableGroups = new ArrayList<>();
    private BookshelfView view;
    /**
     * Replaced by a new list on each reload and reordered in place by sortTimeStamps.
     */
    private List<Map.Entry> timeStamps = new ArrayList<>();

    /**
     * Construction starts a full reload at once, so each new instance refetches the shelf.
     */
    public BookShelfPresenter(BookshelfView view) {
        this.view = view;
        // The view is assigned first because reloadShelf starts the work whose results are
        // forwarded to it.
        this.reloadShelf();
    }

    // Resets all shelf lists, reloads the download time stamps and requests the shelf again
    public void reloadShelf() {
        // onShelfFetched appends to these lists rather than replacing them. Without these clears,
        // a refresh would duplicate every item.
        this.timeStamps.clear();
        this.books.clear();
        this.magazines.clear();
        this.japBooks.clear();
        this.japMagazines.clear();
        this.shelfItems.clear();
        this.magazineGroups.clear();
        this.japMagazineGroups.clear();
        this.expandableGroups.clear();
        // The stored entries are matched by key against book ids and compared by value as Longs.
        this.timeStamps = PrefsHelper.getInstance(AppState.context).getAll("TimeStamp");
        // Only the construction matters here; the reference is not stored.
        new BookShelfRequestListener(this);
    }

    /**
     * Rebuilds shelfItems from the category lists and sorts it in place. It returns the shelfItems
     * field itself, which filter() later reads. Expandable groups are filled only when showWay is
     * 2.
     */
    private ArrayList<BookItem> buildSortedShelf() {
        // Sorting happens first because the sortWay 0 branch walks timeStamps in order, newest
        // first.
        this.sortTimeStamps();
        // Both output collections are emptied before being refilled, so repeated builds do not
        // accumulate items.
        this.shelfItems.clear();
        this.expandableGroups.clear();
        this.expandableGroups.clear();
        String displayType;
        // Any showWay other than 1 or 2 shows all four categories.
        switch (tw.rallanex.yaimmreader.AppState.showWay) {
            case 0:
                displayType = "all";
                // For showWay 0, 2 books, 1 magazine and 1 MyJapBooks item give a 4-item
                // shelfItems in that order before sorting.
                this.shelfItems.addAll(this.books);
                this.shelfItems.addAll(this.magazines);
                this.shelfItems.addAll(this.japBooks);
                this.shelfItems.addAll(this.japMagazines);
                break;
            // showWay 1 lists books, then MyJapBooks items, and leaves expandableGroups empty.
            case 1:
                displayType = "book";
                this.shelfItems.addAll(this.books);
                this.shelfItems.addAll(this.japBooks);
                break;
            case 2:
                displayType = "maganize";
                this.shelfItems.addAll(this.magazines);
                this.shelfItems.addAll(this.japMagazines);
                this.expandableGroups.addAll(this.magazineGroups);
                this.expandableGroups.addAll(this.japMagazineGroups);
                break;
            default:
                displayType = "all";
                this.shelfItems.addAll(this.books);
                this.shelfItems.addAll(this.magazines);
                this.shelfItems.addAll(this.japBooks);
                this.shelfItems.addAll(this.japMagazines);
        }

        // The display type is reported before any sorting, so the view hears it even when sortWay
        // is out of range.
        this.view.reportDisplayType(displayType);
        // items is the same list as shelfItems, so every sort below changes the field.
        ArrayList<BookItem> items = this.shelfItems;
        String sortType = null;
        // A sortWay outside 0..2 keeps the category order and reports a null sort type.
        switch (tw.rallanex.yaimmreader.AppState.sortWay) {
            // Search is shown only for sortWay 1 and hidden for 0 and 2; an out-of-range sortWay
            // leaves its visibility as it was.
            case 0:
                this.view.setSearchVisible(false);
                // Items with a download time stamp come first, most recent first, then the rest
                ArrayList<BookItem> downloaded = new ArrayList<>();
                // Looping over stamps on the outside makes the result follow stamp order. For
                // example, stamps {A:300, B:100} and items [B, C, A] give [A, B, C].
                Iterator<Map.Entry> stampIterator = this.timeStamps.iterator();

                while (stampIterator.hasNext()) {
                    Map.Entry stamp = stampIterator.next();
                    // Every item whose id matches the stamp's key is taken, so repeated entries of
                    // one book id all land together in downloaded.
                    Iterator<BookItem> itemIterator = items.iterator();

                    while (itemIterator.hasNext()) {
                        BookItem item = itemIterator.next();
                        if (item.getBookId().equals(stamp.getKey())) {
                            downloaded.add(item);
                        }
                    }
                }

                // Removal happens after collection so the iteration over items above is not
                // disturbed; removing inside that loop would break its iterator.
                Iterator<BookItem> downloadedIterator = downloaded.iterator();

                // remove(Object) drops the first equal element. This keeps downloaded items from
                // appearing twice after the append below.
                while (downloadedIterator.hasNext()) {
                    BookItem item = downloadedIterator.next();
                    items.remove(item);
                }

                // The result is copied back into items instead of being reassigned, because the
                // returned field must hold the new order.
                downloaded.addAll(items);
                items.clear();
                items.addAll(downloaded);
                sortType = "last_downloaded";
                break;
            case 1:
                this.view.setSearchVisible(true);
                sortType = "name";
                // Collections.sort is stable, so titles that TitleComparator treats as equal keep
                // their category order.
                Collections.sort(items, new TitleComparator(this));
                break;
            case 2:
                this.view.setSearchVisible(false);
                sortType = "publish_date";
                Collections.sort(items, new PublishDateComparator(this));
                // Reversing the ascending sort lists newest first. Items with equal dates also end
                // up in reverse of their input order.
                Collections.reverse(items);
        }

        this.view.reportSortType(sortType);
        return this.shelfItems;
    }

    /**
     * Forwarded unchanged, with no list touched.
     */
    public void showNotLoggedIn() {
        this.view.showNotLoggedIn();
    }

    /**
     * The error is passed to the view as it is, and the lists stay as they were.
     */
    public void onError(ANError error) {
        this.view.onError(error);
    }

    /**
     * Parses the shelf JSON and appends each category. It expects reloadShelf to have cleared
     * the lists beforehand.
     */
    public void onShelfFetched(String json) {
        // The getInstance results are discarded; fromJson and toShareBeans are called statically.
        JsonParser.getInstance();
        // Each of the four sections and its catList are dereferenced directly, so the response
        // must contain all of them.
        EbookShelfBean shelf = JsonParser.fromJson(json, EbookShelfBean.class);

        // Books are flattened across categories in response order, and category names are not kept
        // for books.
        MyBooksCatListBean[] bookCategories = shelf.getMyBooks().getCatList();
        for (MyBooksCatListBean category : bookCategories) {
            EbookListBean[] ebookList = category.getEbookList();
            BookConverter.getInstance();
            this.books.addAll(BookConverter.toShareBeans(ebookList));
        }

        MyMagsCatListBean[] magazineCategories = shelf.getMyMags().getCatList();
        int magazineCategoryCount = magazineCategories.length;

        for (int index = 0; index < magazineCategoryCount; ++index) {
            // Each magazine group feeds both the flat magazine list used by the grid and a named
            // group used by the grouped view.
            for (MagazineGroupBean group : magazineCategories[index].getMagazineGroup()) {
                // One ebook array is converted twice, which gives the flat list and the group
                // separate ArrayLists.
                EbookListBean[] ebookList = group.getEbookList();
                BookConverter.getInstance();
                this.magazines.addAll(BookConverter.toShareBeans(ebookList));
                String magazineName = group.getMagazineName();
                BookConverter.getInstance();
                ArrayList<BookItem> groupItems = BookConverter.toShareBeans(ebookList);
                this.magazineGroups.add(new BookShelfExpandableBean(magazineName, groupItems));
            }
        }

        // MyJapBooks categories are flattened the same way as MyBooks, with no groups.
        MyJapBooksCatListBean[] japBookCategories = shelf.getMyJapBooks().getCatList();
        for (MyJapBooksCatListBean category : japBookCategories) {
            EbookListBean[] ebookList = category.getEbookList();
            BookConverter.getInstance();
            this.japBooks.addAll(BookConverter.toShareBeans(ebookList));
        }

        MyJapMagsCatListBean[] japMagazineCategories = shelf.getMyJapMags().getCatList();
        int japMagazineCategoryCount = japMagazineCategories.length;

        for (int index = 0; index < japMagazineCategoryCount; ++index) {
            // These groups go to japMagazineGroups, which showWay 2 appends after the MyMags
            // groups.
            for (MagazineGroupBean group : japMagazineCategories[index].getMagazineGroup()) {
                EbookListBean[] ebookList = group.getEbookList();
                BookConverter.getInstance();
                this.japMagazines.addAll(BookConverter.toShareBeans(ebookList));
                String magazineName = group.getMagazineName();
                BookConverter.getInstance();
                ArrayList<BookItem> groupItems = BookConverter.toShareBeans(ebookList);
                this.japMagazineGroups.add(new BookShelfExpandableBean(magazineName, groupItems));
            }
        }

        // Emptiness depends on showWay. A shelf holding only books shows as empty when showWay is
        // 2 (magazines only).
        if (this.buildSortedShelf().size() == 0) {
            this.view.showEmptyShelf();
        } else {
            this.view.onShelfLoaded(this.buildSortedShelf(), this.expandableGroups);
        }
    }

    /**
     * Keeps items and groups whose titles contain the query, ignoring case under the default
     * locale. Groups with no match are dropped.
     */
    public void filter(String query) {
        // Fresh result lists are built on every call, and nothing is cached between queries.
        ArrayList<BookShelfExpandableBean> matchingGroups = new ArrayList<>();
        ArrayList<BookItem> matchingItems = new ArrayList<>();
        // The query must be non-null because it is dereferenced at once.
        query = query.toLowerCase();
        // An empty query restores the full current shelf and groups.
        if (query.length() == 0) {
            // Copies are returned even for an empty query, so filter never hands shelfItems itself
            // to the view.
            matchingItems.addAll(this.shelfItems);
            matchingGroups.addAll(this.expandableGroups);
        } else {
            // Matches keep their sorted shelf order because the scan follows shelfItems.
            Iterator<BookItem> itemIterator = this.shelfItems.iterator();

            while (itemIterator.hasNext()) {
                BookItem item = itemIterator.next();
                // This is a substring test on the folded title: the query "war" keeps both "Star
                // Wars" and "Warbler".
                if (item.getTitle().toLowerCase().contains(query)) {
                    matchingItems.add(item);
                }
            }

            Iterator<BookShelfExpandableBean> groupIterator = this.expandableGroups.iterator();

            // Groups are scanned independently of shelfItems, so under showWay 2 an issue can
            // match both in the flat list and inside its group.
            while (groupIterator.hasNext()) {
                BookShelfExpandableBean group = groupIterator.next();
                ArrayList<BookItem> groupMatches = new ArrayList<>();
                Iterator<BookItem> bookIterator = group.getBookList().iterator();

                while (bookIterator.hasNext()) {
                    BookItem book = bookIterator.next();
                    if (book.getTitle().toLowerCase().contains(query)) {
                        groupMatches.add(book);
                    }
                }

                if (groupMatches.size() > 0) {
                    // A new group is built with the original header and only the matching books.
                    matchingGroups.add(new BookShelfExpandableBean(group.getHeaderTitle(), groupMatches));
                }
            }
        }

        // Results go to onShelfRefreshed rather than onShelfLoaded, and the presenter's own lists
        // are untouched, so a later empty query restores everything.
        this.view.onShelfRefreshed(matchingItems, matchingGroups);
    }

    /**
     * Sorts ascending by Long value, then reverses, so the newest comes first. For example, 100,
     * 300, 200 becomes 300, 200, 100.
     */
    public void sortTimeStamps() {
        // The presenter is passed to TimeStampComparator; the reversal also flips the relative
        // order of equal stamps.
        Collections.sort(this.timeStamps, new TimeStampComparator(this));
        Collections.reverse(this.timeStamps);
    }
}

package tw.rallanex.yaimmreader.beans.api.EbookCat.BookCatList;

/**
 * An entry of EbookCatBean's bookCatList. Nothing in the app reads its fields yet.
 */
public class BookCatListBean {
}

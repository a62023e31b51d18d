package tw.rallanex.yaimmreader.beans.api.EbookCat.JapBookCatList;

/**
 * An entry of EbookCatBean's japBookCatList. Nothing in the app reads its fields yet.
 */
public class JapBookCatListBean {
}

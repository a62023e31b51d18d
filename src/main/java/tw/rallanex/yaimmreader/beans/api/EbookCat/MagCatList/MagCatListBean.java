package tw.rallanex.yaimmreader.beans.api.EbookCat.MagCatList;

/**
 * An entry of EbookCatBean's magCatList. Nothing in the app reads its fields yet.
 */
public class MagCatListBean {
}

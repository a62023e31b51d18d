package tw.rallanex.yaimmreader.beans.api.EbookCat.JapMagCatList;

/**
 * An entry of EbookCatBean's japMagCatList. Nothing in the app reads its fields yet.
 */
public class JapMagCatListBean {
}

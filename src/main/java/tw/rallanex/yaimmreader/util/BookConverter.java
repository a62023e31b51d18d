/*
 * Turns an array of API ebook beans into the shared BookItem type by copying each field of a bean
 * into a BookItem builder keyed by its pid. The conversion is a plain static call, and the lazily
 * created instance held in the static field has no fields of its own.
 */
package tw.rallanex.yaimmreader.util;

import com.ashokvarma.bottomnavigation.SharedCore;

import java.util.ArrayList;

import tw.rallanex.sharedata.BookItem;
import tw.rallanex.yaimmreader.beans.api.EbookList.EbookListBean;

public final class BookConverter {
    private static BookConverter instance = null;
    private BookConverter(){}
    
    // null entries are skipped
    public static ArrayList<BookItem> toShareBeans(EbookListBean[] aEbookList){
        // A new list is built on each call and keeps the array's order, minus the null entries. An
        // empty array gives an empty list, while a null array throws from the for-each.
        ArrayList<BookItem> shareBooks = new ArrayList<>();
        for (EbookListBean book : aEbookList){
            if (book != null){
                String pid = book.getPid();
                String title = book.getTitle();
                // encodedPid is derived from the pid through SharedCore.coverUrl instead of being
                // read from the bean.
                String encodedPid = SharedCore.coverUrl(pid);
                String fileSize = book.getFilesize();
                String author = book.getAuthor();
                String publisher = book.getPublisher();
                String publishDate = book.getPublishDate();
                String format = book.getFormat();
                String orderId = book.getOrderId();
                String redownload = book.getRedownload();
                String category = book.getCategory();
                String listPrice = book.getListPrice();
                String oid = book.getOid();
                String preview = book.getPreview();
                String saleDisc = book.getSaleDisc();
                String salePrice = book.getSalePrice();
                
                BookItem shareBook = new BookItem.Builder(pid)
                        .title(title)
                        .encodedPid(encodedPid)
                        .author(author)
                        .format(format)
                        .fileSize(fileSize)
                        .publisher(publisher)
                        .publishDate(publishDate)
                        .orderId(orderId)
                        .redownload(redownload)
                        .category(category)
                        .listPrice(listPrice)
                        .oid(oid)
                        .preview(preview)
                        .saleDisc(saleDisc)
                        .salePrice(salePrice)
                        .build();

                shareBooks.add(shareBook);
            }
        }
        return shareBooks;
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards; the null check
     * is not synchronised.
     */
    public static BookConverter getInstance(){
        if (instance == null){
            instance = new BookConverter();
        }
        return instance;
    }
    
}

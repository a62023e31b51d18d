/*
 * Turns shelf JSON into card sections for a ShelfView and passes load outcomes on to it. Building
 * a presenter starts a load, because the constructor creates a ShelfResponseListener that calls
 * back into parseShelf, notifyNoConnection, notifyError and setLoginVisible.
 */
package tw.rallanex.yaimmreader.ui.fragments.rallanex.presenter;

import android.content.Context;

import com.androidnetworking.error.ANError;

import java.util.ArrayList;

import tw.rallanex.sharedata.BookItem;
import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.beans.api.EbookList.EbookListBean;
import tw.rallanex.yaimmreader.beans.api.ShelfMain.ScrollSection.ScrollSectionBean;
import tw.rallanex.yaimmreader.beans.api.ShelfMain.ShelfMainBean;
import tw.rallanex.yaimmreader.beans.customization.CatEbookCardsBean;
import tw.rallanex.yaimmreader.ui.fragments.rallanex.model.ShelfResponseListener;
import tw.rallanex.yaimmreader.ui.fragments.rallanex.view.ShelfView;
import tw.rallanex.yaimmreader.util.BookConverter;
import tw.rallanex.yaimmreader.util.JsonParser;

public class ShelfPresenter {

    private ShelfView view;
    private Context context;

    public ShelfPresenter(Context context, ShelfView view) {
        this.context = context;
        this.view = view;
        // The listener is not kept, since its constructor does the work. When cached JSON exists,
        // parseShelf and view.showCards run inside this call, so view must already be assigned
        // above.
        new ShelfResponseListener(this);
    }

    public void notifyNoConnection() {
        view.showNoConnection();
    }

    public void notifyError(ANError anError) {
        view.showError(anError);
    }

    public void parseShelf(String input) {
        ArrayList<CatEbookCardsBean> cardsList = new ArrayList<>();
        JsonParser jsonParser = JsonParser.getInstance();
        ShelfMainBean shelfMain = jsonParser.fromJson(input, ShelfMainBean.class);

        // Null sections are skipped, and a section whose converted list is empty adds no card.
        for (ScrollSectionBean section : shelfMain.getScrollSections()) {
            if (section != null) {
                String listTitle = section.getListTitle();
                EbookListBean[] ebookList = section.getEbookList();
                ArrayList<BookItem> shareList = BookConverter.getInstance().toShareBeans(ebookList);

                if (shareList.size() > 0) {
                    // The see-more label appears only from 20 books upward: 19 books give an empty
                    // string, and 20 give the see_more string.
                    String moreString = shareList.size() < 20 ? "" : context.getString(R.string.see_more);
                    CatEbookCardsBean cardsBean = new CatEbookCardsBean(shareList, listTitle, moreString);
                    cardsList.add(cardsBean);
                }
            }
        }
        // Called even when no section produced a card, so the view always receives a list, which
        // may be empty.
        view.showCards(cardsList);
    }

    public void setLoginVisible(boolean visible) {
        view.setLoginVisible(visible);
    }
}

/*
 * These are the callbacks the shelf presenter uses to update the screen: cards, no-connection
 * state, load errors and login prompt visibility.
 */
package tw.rallanex.yaimmreader.ui.fragments.rallanex.view;

import com.androidnetworking.error.ANError;

import java.util.ArrayList;

import tw.rallanex.yaimmreader.beans.customization.CatEbookCardsBean;

public interface ShelfView {
    void showNoConnection();
    void showError(ANError anError);
    void showCards(ArrayList<CatEbookCardsBean> cards);
    void setLoginVisible(boolean visible);
}

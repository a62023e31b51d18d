package tw.rallanex.yaimmreader.ui.fragments.feature.view;

import com.androidnetworking.error.ANError;

import java.util.ArrayList;

import tw.rallanex.yaimmreader.beans.customization.CatEbookCardsBean;

/**
 * Callbacks that Fragment_feature receives from FeaturePresenter: a network reminder, an error,
 * and one card list per segment, each with the segment code the view requested so it can draw only
 * the matching list.
 */
public interface FeatureView {
    void showNetworkReminder();
    void onError(ANError error);
    void onBookCardsLoaded(ArrayList<CatEbookCardsBean> bookCards, String bookType);
    void onMagazineCardsLoaded(ArrayList<CatEbookCardsBean> mCards, String bookType);
    void onJapaneseBookCardsLoaded(ArrayList<CatEbookCardsBean> jbCards, String bookType);
    void onJapaneseMagazineCardsLoaded(ArrayList<CatEbookCardsBean> jmCards, String bookType);
}

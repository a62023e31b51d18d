/*
 * Turns shelf-list JSON into category card lists and passes them to a FeatureView, together with
 * the segment the view currently shows. Creating a presenter starts loading at once through a
 * FeatureResponseListener, which calls back showNetworkReminder, onError or the four load methods.
 * Each load method records its JSON first and then calls loadCards, which compares against those
 * recorded strings to pick the view callback.
 */
package tw.rallanex.yaimmreader.ui.fragments.feature.presenter;

import android.content.Context;

import com.androidnetworking.error.ANError;

import java.util.ArrayList;

import tw.rallanex.sharedata.BookItem;
import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.util.BookConverter;
import tw.rallanex.yaimmreader.util.JsonParser;
import tw.rallanex.yaimmreader.beans.api.EbookList.EbookListBean;
import tw.rallanex.yaimmreader.beans.api.ShelfList.ShelfListStatusBean;
import tw.rallanex.yaimmreader.beans.api.ShelfList.Shelves.CatList.CatListBean;
import tw.rallanex.yaimmreader.beans.api.ShelfList.Shelves.ShelvesBean;
import tw.rallanex.yaimmreader.beans.customization.CatEbookCardsBean;
import tw.rallanex.yaimmreader.ui.fragments.feature.network.FeatureResponseListener;
import tw.rallanex.yaimmreader.ui.fragments.feature.view.FeatureView;

public class FeaturePresenter {
    private Context context;
    private FeatureView view;
    private String currentSegment;
    private String bookJson;
    private String magazineJson;
    private String japaneseBookJson;
    /**
     * bookType is the segment code the view currently shows; it travels with every callback so the
     * view can ignore the other segments.
     */
    public FeaturePresenter(Context context, FeatureView view,String bookType){
        this.context = context;
        this.view = view;
        this.currentSegment =bookType;
        new FeatureResponseListener(this);
    }
    public void showNetworkReminder(){
        view.showNetworkReminder();
    }
    public void onError(ANError anError){
        view.onError(anError);
    }
    private void loadCards(String json){
        ArrayList<CatEbookCardsBean> catCardsBeanArrayList = new ArrayList<>();
        // Each category of each non-null shelf becomes one card holding its converted books, its
        // name, the "see all" label and its id.
        ShelfListStatusBean listBean = JsonParser.getInstance().fromJson(json, ShelfListStatusBean.class);
        for(ShelvesBean shelvesBean: listBean.getShelves()) {
            if (shelvesBean!=null) {
                for (CatListBean catListBean : shelvesBean.getCatList()) {
                    String catName = catListBean.getCatName();
                    String catId = catListBean.getCatId();
                    EbookListBean[] ebookListBean = catListBean.getEbookList();
                    ArrayList<BookItem> shareItem = BookConverter.getInstance().toShareBeans(ebookListBean);
                    CatEbookCardsBean cardsBean = new CatEbookCardsBean(shareItem, catName, context.getString(R.string.see_all), catId);
                    catCardsBeanArrayList.add(cardsBean);
                }
            }
        }
        // The text is compared against the stored strings in the order book, magazine, Japanese
        // book; text matching none of them goes to the Japanese magazine callback.
        if (json.equals(bookJson)) {
            view.onBookCardsLoaded(catCardsBeanArrayList, currentSegment);
        } else if (json.equals(magazineJson))
            view.onMagazineCardsLoaded(catCardsBeanArrayList, currentSegment);
        else if (json.equals(japaneseBookJson)) {
            view.onJapaneseBookCardsLoaded(catCardsBeanArrayList, currentSegment);
        }else
            view.onJapaneseMagazineCardsLoaded(catCardsBeanArrayList, currentSegment);
    }
    /**
     * The field must be set before loadCards runs so that the comparison there can find it.
     */
    public void loadBookCards(String json){
        bookJson =json;
        loadCards(json);
    }
    public void loadMagazineCards(String json){
        magazineJson =json;
        loadCards(json);
    }
    public void loadJapaneseBookCards(String json){
        japaneseBookJson=json;
        loadCards(json);
    }
    /**
     * No string is stored here; the Japanese magazine case is reached by elimination in loadCards.
     */
    public void loadJapaneseMagazineCards(String json){
        loadCards(json);
    }
}

/*
 * Turns the shelf reply into magazine groups for the view and filters them by name. The
 * constructor starts the fetch. parseMagsResponse fills magsGroups and passes it to showMags.
 * filterMags later reads that same list to build filtered copies for updateMags. If filtering runs
 * before the reply arrives, it works on an empty list.
 */
package tw.rallanex.yaimmreader.ui.fragments.groupMags.presenter;

import com.androidnetworking.error.ANError;

import java.util.ArrayList;

import tw.rallanex.sharedata.BookItem;
import tw.rallanex.yaimmreader.beans.api.EbookList.EbookListBean;
import tw.rallanex.yaimmreader.beans.api.ShelfSingle.Mags.MagazineGroup.MagazineGroupBean;
import tw.rallanex.yaimmreader.beans.api.ShelfSingle.Mags.ShelfSingleMagsBean;
import tw.rallanex.yaimmreader.beans.customization.MagsGroupBean;
import tw.rallanex.yaimmreader.ui.fragments.groupMags.model.MagsFetcher;
import tw.rallanex.yaimmreader.ui.fragments.groupMags.view.MagsView;
import tw.rallanex.yaimmreader.util.BookConverter;
import tw.rallanex.yaimmreader.util.JsonParser;

public class MagsPresenter
{
    private MagsView view;
    /**
     * Holds every group kept from the parsed reply. filterMags only copies from it and never
     * changes it, so clearing the search restores the full set.
     */
    private ArrayList<MagsGroupBean> magsGroups = new ArrayList<>();
    
    public MagsPresenter(String cat, String id, MagsView view)
    {
        magsGroups.clear();
        this.view = view;
        new MagsFetcher(cat, id, this);
    }
    
    public void showNetworkReminder()
    {
        view.showNetworkReminder();
    }

    public void showError(ANError anError)
    {
        view.showError(anError);
    }
    
    public void parseMagsResponse(String json)
    {
        // If parsing yields null, the loop is skipped but showMags still runs, so the view can
        // still leave its loading state.
        ShelfSingleMagsBean magsBean = JsonParser.getInstance().fromJson(json, ShelfSingleMagsBean.class);
        if (magsBean != null)
        {
            for (MagazineGroupBean group : magsBean.getMagazineGroup())
            {
                // A group without books has no cover and nothing to open, so it is left out.
                if (group != null && group.getEbookList() != null && group.getEbookList().length > 0)
                {
                    // The first book's pid supplies the group cover: a group whose books are [A,
                    // B] shows A's cover.
                    String pid = group.getEbookList()[0].getPid();
                    String name = group.getMagazineName();
                    String total = group.getTotalCount();
                    String coverUrl = com.ashokvarma.bottomnavigation.SharedCore.coverUrl(pid);
                    
                    EbookListBean[] magsBooks = group.getEbookList();
                    ArrayList<BookItem> books = BookConverter.getInstance().toShareBeans(magsBooks);
                    MagsGroupBean groupBean = new MagsGroupBean(books, name, total, coverUrl);
                    magsGroups.add(groupBean);
                }
            }
        }

        view.showMags(magsGroups);
    }
    
    public void filterMags(String text)
    {
        ArrayList<MagsGroupBean> filterGroups = new ArrayList<>();
        text = text.toLowerCase(); //轉換成小寫
        if (text.length() == 0) //關鍵字長度為零代表都符合
        {
            filterGroups.addAll(magsGroups);
        }
        else
        {
            for (MagsGroupBean group : magsGroups)
            {
                // Matching is a case-insensitive substring test on the group name, so "vog"
                // matches "Vogue".
                if (group.getMagsNames().toLowerCase().contains(text))
                {
                    filterGroups.add(group);
                }
            }
        }
        // The view always gets a new list rather than magsGroups itself, so filtering never alters
        // the stored groups.
        view.updateMags(filterGroups);
    }
}

/*
 * Callbacks the presenter uses to drive the screen: the no-connection reminder, an error, the
 * first full set of groups, and a filtered set after a search.
 */
package tw.rallanex.yaimmreader.ui.fragments.groupMags.view;

import com.androidnetworking.error.ANError;

import java.util.ArrayList;

import tw.rallanex.yaimmreader.beans.customization.MagsGroupBean;

public interface MagsView
{
    void showNetworkReminder();
    void showError(ANError anError);
    void showMags(ArrayList<MagsGroupBean> magsGroups);
    void updateMags(ArrayList<MagsGroupBean> magsGroups);
}

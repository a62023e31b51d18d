/*
 * Returns from the magazine list to the feature screen when Back is released. It does this by
 * replacing the content of layFrame with a feature fragment of the same type.
 */
package tw.rallanex.yaimmreader.ui.fragments.groupMags.view;

import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.ui.fragments.feature.view.Fragment_feature;

/**
 * 監聽按下Back鍵的動作
 */
final class BackKeyListener implements View.OnKeyListener
{
    private Fragment_groupMags fragment;
    
    BackKeyListener(Fragment_groupMags fragment)
    {
        this.fragment = fragment;
    }
    
    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // Only ACTION_UP is handled, so one press causes a single replacement instead of one on
        // down and one on up. Returning true consumes the key, so the activity does not also act
        // on Back.
        if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
        {
            FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
            transaction.replace(R.id.layFrame, Fragment_feature.newInstance(fragment.type));
            transaction.commit();
            return true;
        }
        return false;
    }
}

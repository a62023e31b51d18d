/*
 * Retries loading by replacing the current fragment in layFrame with a new instance that has the
 * same mode, type, category id and title. The new instance's presenter then sends a fresh request.
 */
package tw.rallanex.yaimmreader.ui.fragments.groupMags.view;

import android.view.View;

import tw.rallanex.yaimmreader.R;

final class RefreshClickListener implements View.OnClickListener
{
    private Fragment_groupMags fragment;
    
    RefreshClickListener(Fragment_groupMags fragment)
    {
        this.fragment = fragment;
    }
    
    @Override
    public final void onClick(View v)
    {
        fragment.getFragmentManager()
                .beginTransaction()
                .replace(R.id.layFrame, Fragment_groupMags.newInstance(fragment.isGridMode, fragment.type, fragment.catId, fragment.toolbarTitle))
                .commit();
    }
}

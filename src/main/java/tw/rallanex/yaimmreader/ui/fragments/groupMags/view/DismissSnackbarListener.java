/*
 * Closes the fragment's connection-error snackbar when its OK action is tapped, reading the
 * snackbar field at the moment of the click.
 */
package tw.rallanex.yaimmreader.ui.fragments.groupMags.view;

import android.view.View;

/**
 * 點擊snackbar的確認，隱藏snackbar
 */
final class DismissSnackbarListener implements View.OnClickListener
{
    private Fragment_groupMags fragment;
    
    DismissSnackbarListener(Fragment_groupMags fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v)
    {
        fragment.snackbar.dismiss();
    }
}

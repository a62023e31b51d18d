/*
 * Rebuilds the fragment's presenter when "binDecrypt_completed" arrives, the same action the
 * fragment registers for. Because the field is replaced, later search and refresh events reach the
 * new presenter.
 */
package tw.rallanex.yaimmreader.ui.fragments.bookshelf.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tw.rallanex.yaimmreader.ui.fragments.bookshelf.presenter.BookShelfPresenter;

final class ShelfReceiver extends BroadcastReceiver {
    private Fragment_bookshelf fragment;

    ShelfReceiver(Fragment_bookshelf fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("binDecrypt_completed")) {
            this.fragment.presenter = new BookShelfPresenter(this.fragment);
        }

    }
}

/*
 * Recovers the category from the tapped row's view id with the same position arithmetic as
 * CategoryListAdapter. It then replaces the main frame with that category's list fragment, commits
 * the dialog's transaction and dismisses the dialog.
 */
package tw.rallanex.yaimmreader.ui.dialog.category.view;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.beans.customization.CatEbookCardsBean;
import tw.rallanex.yaimmreader.ui.fragments.groupMags.view.Fragment_groupMags;
import tw.rallanex.yaimmreader.ui.fragments.singleBook.view.Fragment_singleBook;

/**
 * Opens the tapped category like CategoryClickListener does: book categories ("b") in
 * Fragment_singleBook, magazine categories ("m") in Fragment_groupMags; then closes the dialog.
 */
final class CategoryPickListener implements View.OnClickListener {
    private CategoryListAdapter adapter;

    CategoryPickListener(CategoryListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        CategoryDialog dialog = adapter.dialog;
        // The id is the adapter position stored at bind time; headings never get here because
        // their rows have no listener.
        int position = view.getId();
        int magHeader = dialog.bookCats.size() + 1;
        FragmentTransaction transaction = dialog.fragmentTransaction;
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Position 0 never arrives, so position - 1 is at least 0 for books; with 2 book
        // categories, id 4 gives magCats index 4 - 3 - 1 = 0.
        if (position < magHeader) {
            CatEbookCardsBean cat = dialog.bookCats.get(position - 1);
            transaction.replace(R.id.layFrame, Fragment_singleBook.newInstance(false, "b", cat.getCatId(), cat.getCatName()));
        } else {
            CatEbookCardsBean cat = dialog.magCats.get(position - magHeader - 1);
            transaction.replace(R.id.layFrame, Fragment_groupMags.newInstance(false, "m", cat.getCatId(), cat.getCatName()));
        }
        // The transaction is Fragment_feature's, shared with its CategoryAdapter: one commit only.
        transaction.commit();
        dialog.dismiss();
    }
}

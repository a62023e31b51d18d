/*
 * Opens the listing for a tapped more link. The position in the view id picks the category id and
 * the tag gives its name. The adapter's type picks the fragment, which replaces layFrame with a
 * fade through the adapter's transaction.
 */
package tw.rallanex.yaimmreader.ui.adapter;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.ui.fragments.groupMags.view.Fragment_groupMags;
import tw.rallanex.yaimmreader.ui.fragments.singleBook.view.Fragment_singleBook;

final class CategoryClickListener implements View.OnClickListener {
    private CategoryAdapter adapter;

    CategoryClickListener(CategoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        int position = view.getId();
        String catName = view.getTag().toString();
        String catId = this.adapter.categories.get(position).getCatId();
        this.adapter.transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        if (this.adapter.type.equals("b") || this.adapter.type.equals("jb")) {
            Fragment_singleBook fragment_singleBook = Fragment_singleBook.newInstance(false,this.adapter.type,catId,catName);
            this.adapter.transaction.replace(R.id.layFrame, fragment_singleBook);
        } else {
            Fragment_groupMags fragment_groupMags = Fragment_groupMags.newInstance(false,this.adapter.type,catId,catName);
            this.adapter.transaction.replace(R.id.layFrame, fragment_groupMags);
        }
        // Committing uses up the transaction held by the adapter.
        this.adapter.transaction.commit();
    }
}

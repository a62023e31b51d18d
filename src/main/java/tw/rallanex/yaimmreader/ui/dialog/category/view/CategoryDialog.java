/*
 * Holds the two category lists and the fragment transaction that CategoryListAdapter and
 * CategoryPickListener read back through package access. onCreate builds the adapter over the
 * current lists and does not tell it about later changes, so the setters belong before the dialog
 * is shown. onCreate also wires the toolbar's back arrow to CategoryCloseListener and lays the
 * rows out in a vertical list.
 */
package tw.rallanex.yaimmreader.ui.dialog.category.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import java.util.ArrayList;

import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.beans.customization.CatEbookCardsBean;

/**
 * Full-screen list of the book and magazine categories of the feature tab. A tap opens the
 * category's list in R.id.layFrame through the transaction handed in by Fragment_feature.
 */
public class CategoryDialog extends Dialog {
    /**
     * Both lists start empty, so with no setter called the list shows only its two headings.
     */
    ArrayList<CatEbookCardsBean> bookCats = new ArrayList<>();
    ArrayList<CatEbookCardsBean> magCats = new ArrayList<>();
    /**
     * This class never commits the transaction; CategoryPickListener does that on a pick, so it
     * must be set before any category is tapped.
     */
    FragmentTransaction fragmentTransaction;

    public CategoryDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setBookCats(ArrayList<CatEbookCardsBean> bookCats) {
        this.bookCats = bookCats;
    }

    public void setMagCats(ArrayList<CatEbookCardsBean> magCats) {
        this.magCats = magCats;
    }

    public void setFragmentTransaction(FragmentTransaction fragmentTransaction) {
        this.fragmentTransaction = fragmentTransaction;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_category);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.category);
        toolbar.setNavigationIcon(R.drawable.icon_arrow_back);
        toolbar.setNavigationOnClickListener(new CategoryCloseListener(this));
        RecyclerView recyclerView = findViewById(R.id.category_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new CategoryListAdapter(this));
    }
}

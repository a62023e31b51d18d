/*
 * Shows one row per category, each with a title, a more link and a horizontal list of the
 * category's ebooks bound through a new EbookAdapter. The more link carries the category name as
 * its tag and the row position as its id. CategoryClickListener reads these together with
 * categories, type and the transaction to open the matching listing fragment. setTransaction must
 * be called before any more link is tapped.
 */
package tw.rallanex.yaimmreader.ui.adapter;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.beans.customization.CatEbookCardsBean;
import tw.rallanex.yaimmreader.util.ComponentRegistry;

public final class CategoryAdapter extends RecyclerView.Adapter {
    /**
     * Committed by CategoryClickListener and never replaced here, so each further tap needs a
     * fresh transaction set through setTransaction.
     */
    FragmentTransaction transaction;
    ArrayList<CatEbookCardsBean> categories = new ArrayList<>();
    private Context context;
    private View.OnClickListener moreClickListener;
    /**
     * A type of b or jb opens Fragment_singleBook on a more tap; any other value opens
     * Fragment_groupMags.
     */
    String type = null;

    public CategoryAdapter(Context context, ArrayList<CatEbookCardsBean> categories,String type) {
        this.context = context;
        this.categories = categories;
        this.type = type;
        this.moreClickListener = new CategoryClickListener(this);
    }

    public final void setTransaction(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    @Override
    public final int getItemCount() {
        return this.categories.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CategoryViewHolder holder = (CategoryViewHolder) viewHolder;

        String catName = this.categories.get(position).getCatName();
        holder.titleView.setText(catName);
        holder.moreView.setTag(catName);
        holder.moreView.setId(position);
        holder.moreView.setText(this.categories.get(position).getMore());
        holder.moreView.setOnClickListener(moreClickListener);

        holder.booksList.setHasFixedSize(true);
        // A new EbookAdapter is built on every bind, so a recycled row shows the current
        // category's books. The fixed-size hint tells the list its own size does not depend on
        // those contents.
        holder.booksList.setAdapter(new EbookAdapter(context, this.categories.get(position).getEbookList()));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cat_book_cards, parent, false);
        return new CategoryViewHolder(row,this.context);
    }

    public final class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView moreView;
        RecyclerView booksList;

        public CategoryViewHolder(View rowView, Context context) {
            super(rowView);
            titleView = rowView.findViewById(R.id.CatEbookCards_title_text);
            moreView = rowView.findViewById(R.id.CatEbookCards_more_text);
            booksList = rowView.findViewById(R.id.CatEbookCards_recyclerView);
            // The decoration and layout manager are added once per inflated row. Adding them on
            // bind would stack a decoration each time the row is reused.
            booksList.addItemDecoration(ComponentRegistry.createHorizontalDecoration(16));
            booksList.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
            booksList.setNestedScrollingEnabled(false);
        }
    }
}

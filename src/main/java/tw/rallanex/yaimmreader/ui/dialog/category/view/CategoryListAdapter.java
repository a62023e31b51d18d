/*
 * Maps flat list positions onto two sections built from the dialog's lists: position 0 and
 * bookCats.size()+1 are headings, and every other position indexes into bookCats or magCats. Each
 * row's view id is set to its position so that CategoryPickListener can tell which category was
 * tapped.
 */
package tw.rallanex.yaimmreader.ui.dialog.category.view;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tw.rallanex.yaimmreader.R;

/**
 * Rows: the free-books heading, the book categories, the free-magazines heading, the magazine
 * categories. Only category rows are tappable; their id is the row position.
 */
final class CategoryListAdapter extends RecyclerView.Adapter {
    CategoryDialog dialog;
    private View.OnClickListener clickListener;

    CategoryListAdapter(CategoryDialog dialog) {
        this.dialog = dialog;
        this.clickListener = new CategoryPickListener(this);
    }

    @Override
    public final int getItemCount() {
        // The two extra rows are the headings; 3 book and 2 magazine categories give a count of 7.
        return dialog.bookCats.size() + dialog.magCats.size() + 2;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new CategoryViewHolder(row);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CategoryViewHolder holder = (CategoryViewHolder) viewHolder;
        // With 3 book categories, magHeader is 4: positions 1 to 3 map to bookCats 0 to 2, and
        // position 5 maps to magCats 0.
        int magHeader = dialog.bookCats.size() + 1;
        boolean header = position == 0 || position == magHeader;
        if (position == 0) {
            holder.titleView.setText(R.string.freebook);
        } else if (position == magHeader) {
            holder.titleView.setText(R.string.freemags);
        } else if (position < magHeader) {
            holder.titleView.setText(dialog.bookCats.get(position - 1).getCatName());
        } else {
            holder.titleView.setText(dialog.magCats.get(position - magHeader - 1).getCatName());
        }
        holder.titleView.setTypeface(null, header ? Typeface.BOLD : Typeface.NORMAL);
        holder.itemView.setId(position);
        // Listener and clickability are reset on every bind because holders are recycled, and a
        // reused heading row must not keep a category's click handler.
        holder.itemView.setOnClickListener(header ? null : clickListener);
        holder.itemView.setClickable(!header);
    }

    final class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        CategoryViewHolder(View rowView) {
            super(rowView);
            titleView = rowView.findViewById(R.id.category_title);
        }
    }
}

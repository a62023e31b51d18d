/*
 * Lays out the bookshelf as collapsible sections, each a header row over a grid of books bound
 * through a fresh BookShelfAdapter. Collapsed sections are tracked in collapsedPositions, keyed by
 * adapter position. HeaderClickListener toggles an entry and asks for that row to be rebound, and
 * the bind reads the entry to pick the arrow icon and to hide or show the grid. setSections only
 * swaps the list, and collapsed state stays tied to positions, not to sections.
 */
package tw.rallanex.yaimmreader.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.beans.customization.BookShelfExpandableBean;
import tw.rallanex.yaimmreader.util.ComponentRegistry;

public final class HeaderAdapter extends RecyclerView.Adapter {
    ArrayList<BookShelfExpandableBean> sections;
    /**
     * A present key marks that position as collapsed. The stored value equals the key and is only
     * checked for null.
     */
    SparseArray<Integer> collapsedPositions = new SparseArray<>();
    private Context context;
    private Activity activity;

    public HeaderAdapter(Context context, Activity activity, ArrayList<BookShelfExpandableBean> sections) {
        this.context = context;
        this.activity = activity;
        this.sections = sections;
    }

    public final void setSections(ArrayList<BookShelfExpandableBean> sections) {
        this.sections = sections;
    }

    @Override
    public final int getItemCount() {
        return sections.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
        holder.titleView.setText(sections.get(position).getHeaderTitle());
        // Example: a first tap on section 2 stores 2, so the rebind shows the down arrow and hides
        // the grid. A second tap removes it, and the up arrow and grid return.
        if(collapsedPositions.get(position) != null){
            holder.iconView.setImageResource(R.drawable.icon_keyboard_arrow_down);
            holder.bookList.setVisibility(View.GONE);
        } else {
            holder.iconView.setImageResource(R.drawable.icon_keyboard_arrow_up);
            holder.bookList.setVisibility(View.VISIBLE);
        }
        // A new BookShelfAdapter is built on every bind, including the rebind after a toggle, so
        // it reopens the preference groups and takes the section's current book list.
        BookShelfAdapter adapter = BookShelfAdapter.create(context, activity, sections.get(position).getBookList());
        holder.bookList.setAdapter(adapter);
        // The listener holds the position from this bind and is replaced whenever the row is
        // rebound.
        holder.headerLayout.setOnClickListener(new HeaderClickListener(this, position));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_bookshelf, parent, false);
        return new HeaderViewHolder(header,context);
    }

    public final class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private RelativeLayout headerLayout;
        private ImageView iconView;
        private RecyclerView bookList;

        public HeaderViewHolder(View headerView, Context context){
            super(headerView);
            titleView = headerView.findViewById(R.id.header_bookshelf_title);
            headerLayout = headerView.findViewById(R.id.header_bookshelf_layout);
            iconView = headerView.findViewById(R.id.header_bookshelf_icon);
            bookList = headerView.findViewById(R.id.item_bookshelf_recyclerview);
            // Column count and spacing from SharedCore are applied once per inflated header, so
            // the grid decoration is not stacked on rebinds.
            int columnCount = com.ashokvarma.bottomnavigation.SharedCore.gridColumns();
            int spacing = com.ashokvarma.bottomnavigation.SharedCore.gridSpacing();
            bookList.setNestedScrollingEnabled(false);
            bookList.setHasFixedSize(true);
            bookList.addItemDecoration(ComponentRegistry.createGridDecoration(columnCount,spacing,true));
            bookList.setLayoutManager(new GridLayoutManager(context, columnCount));
        }
    }
}

/*
 * Lists chapter titles for the chapter dialog in a RecyclerView, rendering each title as HTML.
 * Each row gets an ItemClickListener for its position, which reports the chosen chapter to the
 * listener and closes the dialog.
 */
package tw.rallanex.epub.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tw.rallanex.yaimmreader.R;

import java.util.ArrayList;

import tw.rallanex.epub.dialogs.ChapterListDialog;
import tw.rallanex.epub.dialogs.ValueChangeListener;
import tw.rallanex.yaimmreader.util.ComponentRegistry;

public final class ChapterListAdapter extends RecyclerView.Adapter {
   ChapterListDialog dialog;
   ValueChangeListener listener;
   private ArrayList<String> items;

   /**
    * The list passed in becomes the adapter's backing list, so its order sets the row order.
    */
   public ChapterListAdapter(final ChapterListDialog dialog, final ArrayList<String> items, final ValueChangeListener listener) {
      this.items = new ArrayList<>();
      this.dialog = dialog;
      this.items = items;
      this.listener = listener;
   }

   @Override
   public final int getItemCount() {
      return this.items.size();
   }

   @Override
   public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
      final ChapterListAdapter.ItemViewHolder holder = (ChapterListAdapter.ItemViewHolder)viewHolder;
      // Titles may contain markup, which Html.fromHtml turns into styled text.
      holder.title.setText(Html.fromHtml(this.items.get(position)));
      holder.itemView.setOnClickListener(new ItemClickListener(this, position));
   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
      return new ChapterListAdapter.ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chapter, parent, false));
   }

   /**
    * Holds the title view so binding does not look it up again.
    */
   public static final class ItemViewHolder extends RecyclerView.ViewHolder {
      TextView title;

      public ItemViewHolder(final View view) {
         super(view);
         this.title = view.findViewById(ComponentRegistry.chapterTitleText);
      }
   }
}

/*
 * Reports a chapter-list row tap to the adapter's listener and closes the dialog.
 */
package tw.rallanex.epub.adapter;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
   private ChapterListAdapter adapter;
   private int position;

   ItemClickListener(final ChapterListAdapter adapter, final int position) {
      this.adapter = adapter;
      this.position = position;
   }

   @Override
   public final void onClick(View view) {
      // Row position 0 maps to chapter 2, position 1 to chapter 3, and so on, always at progress
      // 0.
      this.adapter.listener.onChapterSelected(this.position + 2, 0.0F);
      this.adapter.dialog.dismiss();
   }
}

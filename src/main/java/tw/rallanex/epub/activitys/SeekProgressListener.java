/*
 * Seek bar handler for jumping between chapters. While the thumb is dragged, it hides the pager
 * and shows the section title for the current value. On release, it loads the chosen chapter.
 */
package tw.rallanex.epub.activitys;

import android.text.Html;
import android.view.View;
import android.widget.SeekBar;

final class SeekProgressListener implements SeekBar.OnSeekBarChangeListener {
	private ReaderDbBookActivity activity = null;
	private boolean tracking = false;
	private int progress = 0;
	
	SeekProgressListener(ReaderDbBookActivity activity) {
		super();
		this.activity = activity;
		tracking = false;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
		progress = value;
		if (tracking) {
			// The value indexes sectionTitles directly, and the title's HTML markup is rendered
			// into pageCountView.
			activity.pageCountView.setText(Html.fromHtml(activity.chapterProvider.sectionTitles.get(value)));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		tracking = true;
		activity.pager.setVisibility(View.GONE);
        activity.pageCountView.setVisibility(View.VISIBLE);
        // Clearing firstLoad keeps OverlayAutoHideRunnable from hiding the toolbars while
        // dragging, and release sets it again.
        activity.firstLoad = false;
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		tracking = false;
		activity.firstLoad = true;
		// A value of 0 loads chapter 1 with progress 1, and any other value loads that chapter at
		// progress 0.
		if (progress == 0) {
			activity.loadPageCount(1, 1);
		} else {
			activity.loadPageCount(progress, 0);					
		}
	}
}

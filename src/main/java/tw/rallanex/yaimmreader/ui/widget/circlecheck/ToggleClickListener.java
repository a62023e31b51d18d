/*
 * Click handler that every CircleCheckView installs on itself. toggle() sets the final state at
 * once, and then the matching animation replays the change from its starting values.
 */
package tw.rallanex.yaimmreader.ui.widget.circlecheck;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
    private CircleCheckView view;

    ToggleClickListener(CircleCheckView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View clickedView) {
            // The change listener has already been notified inside toggle, before either animation
            // starts.
            view.toggle();
            if (view.isChecked()) {
                view.animateCheck();
            } else {
                view.animateUncheck();
            }
    }
}

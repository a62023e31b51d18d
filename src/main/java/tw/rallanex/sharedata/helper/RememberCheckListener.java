/*
 * Copies the remember checkbox state into the owner's rememberChoice, which the two dialog button
 * listeners read when clicked to decide whether to save the choice.
 */
package tw.rallanex.sharedata.helper;

import android.widget.CompoundButton;

final class RememberCheckListener implements CompoundButton.OnCheckedChangeListener {
	private ExternalLinkHandler owner;

	RememberCheckListener(ExternalLinkHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		owner.rememberChoice = isChecked;
	}
}

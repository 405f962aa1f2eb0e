/*
 * Expands the interactive activity's sliding panel when the whiteboard callback fires, doing
 * nothing if there is no panel or it is already expanded.
 */
package com.meldevo.beam;

class WhiteBoardInteractiveListener implements WhiteboardCallback{
	final WhiteBoardInteractiveActivity activity;

	WhiteBoardInteractiveListener(WhiteBoardInteractiveActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onAction() {
		if (this.activity.slidingPanel != null) {
			if (!this.activity.slidingPanel.isPanelExpanded()) {
				this.activity.slidingPanel.expandPanel();
			}
		}
	}
}

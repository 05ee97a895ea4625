/*
 * Applies one value to a ProgressDialog when run: kind 0 sets the current progress and any other
 * kind sets the maximum.
 */
package app.clipboard;

import android.app.ProgressDialog;

public final class ProgressUpdater implements Runnable {
	public final ProgressDialog dialog;
	public final int value;
	public final int kind;

	public ProgressUpdater(final ProgressDialog dialog, final int value, final int kind) {
		this.kind = kind;
		this.dialog = dialog;
		this.value = value;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0:
				dialog.setProgress(value);
				break;
		
			default:
				dialog.setMax(value);
				break;
		}
	}
}

/*
 * Runnable that reports a USB disconnect with a null argument to the what's-new callback, cast to
 * MainFlowController. Kind 0 and every other kind make that same call.
 */
package whatsnew;

import app.listeners.MainFlowController;

public final class PresenterCallback implements Runnable {
	public final int kind;
	public final WhatsNewCallback target;

	public PresenterCallback(WhatsNewCallback target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public void run() {
		switch (kind) {
			case 0: ((MainFlowController) target).onUsbDisconnected(null); break;
			default: ((MainFlowController) target).onUsbDisconnected(null);
		}
	}
}

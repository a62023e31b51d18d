/*
 * Sleeps one second on its own thread, then sends an empty message to the given handler. The
 * message is sent even if the sleep is interrupted.
 */
package tw.rallanex.download;

import android.os.Handler;
import android.os.Message;

final class DelayedSender implements Runnable {
    private Handler handler;

    DelayedSender(DownloadTask task, Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        handler.sendMessage(new Message());
    }
}

/*
 * Keeps the splash logo up for two seconds on a background thread, then on the UI thread swaps the
 * logo for the loading layout. With no network it goes straight to MainActivity and finishes
 * SplashActivity. With a network it does nothing more, and the next step is left to
 * SplashActivity.
 */
package tw.rallanex.yaimmreader.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import tw.rallanex.yaimmreader.R;

final class SplashLoadTask extends AsyncTask {
    
    private SplashActivity activity;
    
    
    SplashLoadTask(SplashActivity splashActivity) {
        activity = splashActivity;
    }

    @Override
    protected Void doInBackground(Object[] objects) {
        return waitTwoSeconds();
    }
    
    @Override
    protected final void onPostExecute(Object obj) {
        // The task is a raw AsyncTask, so the result arrives as Object and is cast back to the
        // Void that doInBackground returns.
        super.onPostExecute((Void) obj);
        ImageView logoView = activity.findViewById(R.id.SplashLogo_image);
        LinearLayout loadingLayout = activity.findViewById(R.id.SplashLoading_layout);
        logoView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        boolean isNetworkConnected = com.bumptech.glide.c.a.BookServerApi.isNetworkConnected();
        if (!isNetworkConnected) {
            Intent goIntent = new Intent(activity, MainActivity.class);
            activity.startActivity(goIntent);
            activity.finish();
        }
        super.onPreExecute();
    }
    
    /**
     * An interrupt only prints the stack trace; the method always returns null, which is the Void
     * result handed on to onPostExecute.
     */
    private static Void waitTwoSeconds() {
        try {
            Thread.currentThread();
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }
    
}

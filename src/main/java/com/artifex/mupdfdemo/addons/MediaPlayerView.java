/*
 * A RelativeLayout audio player with a play/pause button, a seek bar, an elapsed/total time text
 * and a media name, driving an android MediaPlayer. It plays either a local Uri or File, which is
 * prepared synchronously by MediaPlayer.create, or a stream URL, which is prepared asynchronously
 * and started in onPrepared. The hosting context must be a MuPDFActivity: the view casts it to
 * hand over the player, read the display name, report buffering and completion, and store
 * buffering state, so syn(MediaPlayer) can later reattach the player to this view. A main-looper
 * Handler runs a self-reposting runnable that refreshes the seek bar and "mm : ss" text once a
 * second; pause, drag start, syn() and clean-up remove it.
 */
package com.artifex.mupdfdemo.addons;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.artifex.mupdfdemo.R;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.time.DurationFormatUtils;

public class MediaPlayerView extends RelativeLayout {
    // Public strings
    /**
     * Broadcast action: intent sent when the player is stopped and released.
     */
    public static final String LOCAL_ACTION_MEDIA_PLAYER_COMPLETE = "com.artifex.mupdfdemo.addons.MediaPlayerView.action.PLAYER_COMPLETE";
    /**
     * Tag for the Log.e messages below.
     */
    static final String TAG = MediaPlayerView.class.getName();
    /**
     * Numeric Constants
     **/
    private static final int MEDIA_PROGRESS_UPDATE_CYCLE_MS = 1000; //1 sec
    // CONSTs
    private static final String TEXT_PROGRESS_PATTERN = "mm : ss";
    //UIs
    ImageView vButPlayerCtrl;
    /**
     * Max is the media duration in ms and progress is the position in ms, so player positions map
     * onto it with no scaling; secondary progress shows the buffered share.
     */
    SeekBar vSeekBarProgress;
    // vars
    Context mContext;
    /**
     * Recomputed only where a duration is known (play(Uri), onPrepared, syn(MediaPlayer)), and
     * reset to zero on clean-up.
     */
    String mPlaybackTotalDurationStr;
    /**
     * Fed both by the player in updateMediaProgress and by the seek bar thumb while it is dragged.
     */
    long mCurrentPlayBackMs;
    /**
     * Bound to the main looper, so the progress runnable always touches views on the UI thread.
     */
    Handler mHandler;
    /**
     * Only stored and returned here; the label text comes from the activity's getMediaPlayerName
     * instead.
     */
    private String mMediaName;
    /**
     * Guards play, pause and progress reads; set once a player and its listeners exist, and
     * cleared by clean-up. For streams it is set before preparation completes.
     */
    boolean mMediaPlayerIsInit = false;
    /**
     * Shared with the activity through setMediaPlayer, so it can outlive this view and be handed
     * back via syn(MediaPlayer).
     */
    MediaPlayer mMediaPlayer;
    private TextView vTextProgress;
    private TextView vTextMediaName;

    public MediaPlayerView(Context context) {
        super(context);
        init(context);
    }

    public MediaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MediaPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;

        mHandler = new Handler(this.mContext.getMainLooper());

        // Inflates the layout into this view; every findViewById below depends on it.
        inflate(getContext(), R.layout.view_media_player, this);
        vButPlayerCtrl = findViewById(R.id.but_media_play_pause);
        // Controls stay disabled until a player has a known duration.
        vButPlayerCtrl.setEnabled(false);
        vSeekBarProgress = findViewById(R.id.seek_bar_media_progress);
        vSeekBarProgress.setProgress(0);
        vSeekBarProgress.setEnabled(false);
        vTextProgress = findViewById(R.id.text_media_progress);
        vTextMediaName = findViewById(R.id.text_media_name);
        vSeekBarProgress.setOnSeekBarChangeListener(mMediaSeekBarChangedCallback);
        vButPlayerCtrl.setOnClickListener(mPlayerCtrlCallback);

        // setting up defaults
        mPlaybackTotalDurationStr = DurationFormatUtils.formatDuration(0, TEXT_PROGRESS_PATTERN, true);
        mCurrentPlayBackMs = 0;
        // Shows zero elapsed and zero total ("00 : 00" with the padded pattern).
        updateMediaProgress();
    }


    private void mediaInit(Uri uri) {
        // Throws ClassCastException if the view is hosted by any other context.
        MuPDFActivity activity = (MuPDFActivity) this.mContext;
        // create() returns an already prepared player, which is why play(Uri) can read getDuration
        // right after this method.
        this.mMediaPlayer = MediaPlayer.create(this.mContext, uri);
        // null when the platform cannot open the file: nothing is played
        if (this.mMediaPlayer == null) return;
        activity.setMediaPlayer(this.mMediaPlayer);
        String name = activity.getMediaPlayerName();
        vTextMediaName.setText(name);
        this.mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayerIsInit = true;
        this.mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
            }
        });
        // Rewinds to 0 so the next play() starts from the beginning, restores the play icon and
        // tells the activity playback finished.
        this.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mMediaPlayer.seekTo(0);
                vButPlayerCtrl.setImageResource(R.drawable.icon_media_play_black);

                ((MuPDFActivity) mContext).playerComplete();
            }
        });
    }

    /**
     * Does nothing when no player exists. Otherwise stops if playing, releases, clears the
     * activity's player, file, stream and buffering state, broadcasts completion, then resets the
     * controls. Any exception is printed and swallowed, so steps after a failing call are skipped.
     */
    private void mediaStopAndCleanUp() {
        try {
            if (this.mMediaPlayer != null) {
                if (this.mMediaPlayer.isPlaying()) {
                    this.mMediaPlayer.stop();
                }
                this.mMediaPlayer.release();

                mMediaPlayerIsInit = false;
                this.mMediaPlayer = null;
                ((MuPDFActivity) this.mContext).setMediaPlayer(null);
                ((MuPDFActivity) this.mContext).setMediaPlayerFile("");
                ((MuPDFActivity) this.mContext).setIsStream(false);
                // reset buffer

                ((MuPDFActivity) this.mContext).setSecondaryProgressPosition(0);
                ((MuPDFActivity) this.mContext).setIsSecondaryProgressFull(false);
                // sendBroadcastSync runs the registered receivers before this call returns, so
                // they see the activity state already cleared.
                LocalBroadcastManager
                        .getInstance(this.mContext)
                        .sendBroadcastSync(new Intent(LOCAL_ACTION_MEDIA_PLAYER_COMPLETE));
                // update player views
                mHandler.removeCallbacks(mUpdateMediaProgressTask);
                vButPlayerCtrl.setImageResource(R.drawable.icon_media_play_black);
                vButPlayerCtrl.setEnabled(false);
                vSeekBarProgress.setProgress(0);
                vSeekBarProgress.setEnabled(false);
                vSeekBarProgress.setSecondaryProgress(0);

                // Total and elapsed go back to zero before the text is redrawn.
                mPlaybackTotalDurationStr = DurationFormatUtils.formatDuration(0, TEXT_PROGRESS_PATTERN, true);
                mCurrentPlayBackMs = 0;
                updateTextProgress();
                vTextMediaName.setText("");

            }
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Unlike mediaInit, playback starts later in onPrepared. If setDataSource throws, the error is
     * printed and the listeners are still registered, but preparation is never started.
     */
    private void streamMediaInit(String url) {
        MuPDFActivity activity = (MuPDFActivity) this.mContext;
        String name = activity.getMediaPlayerName();
        vTextMediaName.setText(name);
        this.mMediaPlayer = new MediaPlayer();

        activity.setMediaPlayer(this.mMediaPlayer);

        try {
            this.mMediaPlayer.setDataSource(url);
            this.mMediaPlayer.prepareAsync();
        } catch (IOException x) {
            x.printStackTrace();
        }
        this.mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                try {
                    // The flag check keeps a player that was cleaned up before preparation
                    // finished from starting.
                    if (mp != null && !mp.isPlaying() && mMediaPlayerIsInit) {
                        vSeekBarProgress.setMax(mp.getDuration());
                        mPlaybackTotalDurationStr = DurationFormatUtils.formatDuration(mp.getDuration(), TEXT_PROGRESS_PATTERN, true);
                        vButPlayerCtrl.setEnabled(true);
                        mMediaPlayer.start();
                        vButPlayerCtrl.setImageResource(R.drawable.icon_media_pause);
                        vSeekBarProgress.setEnabled(true);
                        // Starts the once-a-second progress loop now that a position can be read.
                        mHandler.post(mUpdateMediaProgressTask);
                        ((MuPDFActivity) mContext).refreshMediawindow();

                    }
                } catch (IllegalStateException x) {
                    Log.e(TAG, "Play Action: Wrong state");
                }
            }
        });

        this.mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Buffering percent goes to the activity; at 100 the seek bar max and a full flag are
        // stored so syn(MediaPlayer) can redraw a fully buffered bar.
        this.mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                try {
                    MuPDFActivity activity = (MuPDFActivity) mContext;
                    activity.synSecondaryProgress(percent);
                    if (percent == 100) {
                        try {
                            activity.setSecondaryProgressPosition(vSeekBarProgress.getMax());
                            activity.setIsSecondaryProgressFull(true);
                        } catch (Exception e) {

                        }
                    }
                } catch (Exception x) {
                }
            }
        });
        mMediaPlayerIsInit = true;
        // Restarts the progress loop after a seek has landed.
        this.mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                mHandler.post(mUpdateMediaProgressTask);
            }
        });
        this.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mMediaPlayer.seekTo(0);
                vButPlayerCtrl.setImageResource(R.drawable.icon_media_play_black);

                ((MuPDFActivity) mContext).playerComplete();
            }
        });
    }

    ////////// Media Progressing & Caching Checker/Updater //////////
    final Runnable mUpdateMediaProgressTask = new Runnable() {
        // Refreshes, then reposts itself 1000 ms later, forming a loop that only removeCallbacks
        // ends; posting it again while it runs adds a second loop.
        @Override
        public void run() {
            updateMediaProgress();
            mHandler.postDelayed(this, MEDIA_PROGRESS_UPDATE_CYCLE_MS);
        }
    };

    /**
     * Reads the position only when a player is set up, but always redraws the text;
     * getCurrentPosition on a released player raises IllegalStateException, which is logged.
     */
    final void updateMediaProgress() {
        try {
            if (mMediaPlayer != null && mMediaPlayerIsInit) {
                mCurrentPlayBackMs = mMediaPlayer.getCurrentPosition();
                vSeekBarProgress.setProgress(mMediaPlayer.getCurrentPosition());
            }
            //call regardless
            updateTextProgress();
        } catch (IllegalStateException x) {
            Log.e(TAG, "Update progress: wrong state");
        }
    }

    ////////// Textbox Progressing Updater //////////
    final void updateTextProgress() {
        // Fills the string template with elapsed and total. E.g. 75000 ms gives "01 : 15"; with no
        // hour token, minutes are not wrapped, so 3725000 ms gives "62 : 05".
        String textProgress = mContext.getString(
                R.string.media_progress_template,
                DurationFormatUtils.formatDuration(mCurrentPlayBackMs, TEXT_PROGRESS_PATTERN, true),
                mPlaybackTotalDurationStr);
        vTextProgress.setText(textProgress);
    }

    /**
     * Posts without removing a pending copy first, so a call while the loop runs adds a second
     * loop.
     */
    public void StartMediaProgressTask() {
        if (mHandler != null)
            mHandler.post(mUpdateMediaProgressTask);
    }

    public void StopMediaProgressTask() {
        if (mHandler != null)
            mHandler.removeCallbacks(mUpdateMediaProgressTask);
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public String getMediaName() {
        return mMediaName;
    }

    public boolean isMediaPlayerInit() {
        return mMediaPlayerIsInit;
    }
/////////////////////// PLAYBACK CTRLs ///////////////////////

    public void pause() {
        try {
            // Only a playing, initialised player is paused; the loop is removed so the bar freezes
            // at the paused position.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying() && mMediaPlayerIsInit) {
                mMediaPlayer.pause();

                if (vButPlayerCtrl != null)
                    vButPlayerCtrl.setImageResource(R.drawable.icon_media_play_black);
                mHandler.removeCallbacks(mUpdateMediaProgressTask);
            }
        } catch (IllegalStateException x) {
            Log.e(TAG, "Pause Action: Wrong state");
        }
    }

    public void play() {
        try {
            // Resumes only a set-up player that is not already playing, then restarts the progress
            // loop.
            if (mMediaPlayer != null && !mMediaPlayer.isPlaying() && mMediaPlayerIsInit) {
                mMediaPlayer.start();
                Log.d("jtyjtyjtyjyt","playplay");
                vButPlayerCtrl.setImageResource(R.drawable.icon_media_pause);
                vSeekBarProgress.setEnabled(true);
                mHandler.post(mUpdateMediaProgressTask);
            }
        } catch (IllegalStateException x) {
            Log.e(TAG, "Play Action: Wrong state");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException: " + e.getMessage());
        } catch (SecurityException e) {
            Log.e(TAG, "SecurityException: " + e.getMessage());
        }
    }

    /**
     * Any previous media is torn down first, so only one player is ever tied to this view and the
     * activity.
     */
    public void play(Uri uriToFile) {
        // first stop and clean up any media playing
        mediaStopAndCleanUp();
        // then play new media
        mediaInit(uriToFile);
        // MediaPlayer.create returned null, so the controls stay disabled after clean-up.
        if (mMediaPlayer == null) return;
        // Duration in ms becomes the seek bar range; e.g. a 3-minute file gives max 180000.
        vSeekBarProgress.setMax(mMediaPlayer.getDuration());
        // update playback total duration textbox
        mPlaybackTotalDurationStr = DurationFormatUtils.formatDuration(mMediaPlayer.getDuration(), TEXT_PROGRESS_PATTERN, true);
        vButPlayerCtrl.setEnabled(true);
        // A local file needs no buffering display, so the secondary bar and the activity's full
        // flag are cleared.
        vSeekBarProgress.setSecondaryProgress(0);
        ((MuPDFActivity) mContext).setIsSecondaryProgressFull(false);
        play();
    }

    public void play(File fileToPlay) {
        play(Uri.fromFile(fileToPlay));
    }

    public void setMediaName(String mMediaName) {
        this.mMediaName = mMediaName;
    }

    /**
     * Same teardown as before a new media starts, including the completion broadcast.
     */
    public void stop() {
        mediaStopAndCleanUp();
    }

    /**
     * Tears down the current media, then prepares the URL asynchronously; nothing plays until
     * onPrepared.
     */
    public void streamPlay(String stringUrl) {
        mediaStopAndCleanUp();

        streamMediaInit(stringUrl);
    }

    /**
     * Resets the controls to a stopped look without touching the player itself.
     */
    public void syn() {
        try {

            ((MuPDFActivity) mContext).notifyDataSetChanged();
            vButPlayerCtrl.setImageResource(R.drawable.icon_media_play_black);

            vSeekBarProgress.setProgress(0);
            mHandler.removeCallbacks(mUpdateMediaProgressTask);
        } catch (IllegalStateException x) {
            Log.e(TAG, "syn: Wrong state");
        }
    }

    /**
     * Reattaches an existing player: playing gets the pause icon, paused past 1 ms gets the play
     * icon, both get range, text and a restarted loop. Any other player only gets the play icon,
     * with controls left as they were; null tears everything down.
     */
    public void syn(MediaPlayer player) {
        try {


            if (player != null) {

                mMediaPlayer = player;
                MuPDFActivity activity=(MuPDFActivity) this.mContext;
                String name = activity.getMediaPlayerName();
                vTextMediaName.setText(name);
                // Saved buffering position, restored only within (0, duration]: with duration
                // 180000, 90000 is drawn while 0 or 200000 is ignored.
                int lastSecondaryProgressPosition= activity.getSecondaryProgressPosition();

                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayerIsInit = true;
                    vButPlayerCtrl.setImageResource(R.drawable.icon_media_pause);
                    vSeekBarProgress.setEnabled(true);
                    vButPlayerCtrl.setEnabled(true);
                    vSeekBarProgress.setMax(mMediaPlayer.getDuration());
                    if (lastSecondaryProgressPosition>0&&lastSecondaryProgressPosition<=mMediaPlayer.getDuration())
                        vSeekBarProgress.setSecondaryProgress(lastSecondaryProgressPosition);
                    mPlaybackTotalDurationStr = DurationFormatUtils.formatDuration(mMediaPlayer.getDuration(), TEXT_PROGRESS_PATTERN, true);
                    // Removing before posting keeps exactly one progress loop running.
                    mHandler.removeCallbacks(mUpdateMediaProgressTask);
                    mHandler.post(mUpdateMediaProgressTask);
                } else if (!mMediaPlayer.isPlaying() && mMediaPlayer.getCurrentPosition() > 1 ) {
                    mMediaPlayerIsInit = true;
                    vButPlayerCtrl.setImageResource(R.drawable.icon_media_play_black);
                    vSeekBarProgress.setEnabled(true);
                    vButPlayerCtrl.setEnabled(true);
                    vSeekBarProgress.setMax(mMediaPlayer.getDuration());
                    if (lastSecondaryProgressPosition>0&&lastSecondaryProgressPosition<=mMediaPlayer.getDuration())
                        vSeekBarProgress.setSecondaryProgress(lastSecondaryProgressPosition);
                    mPlaybackTotalDurationStr = DurationFormatUtils.formatDuration(mMediaPlayer.getDuration(), TEXT_PROGRESS_PATTERN, true);
                    mHandler.removeCallbacks(mUpdateMediaProgressTask);
                    mHandler.post(mUpdateMediaProgressTask);
                } else {
                    vButPlayerCtrl.setImageResource(R.drawable.icon_media_play_black);
                }
                // A fully buffered stream overrides the saved position with the bar's max.
                if (activity.isSecondaryProgressFull())
                    vSeekBarProgress.setSecondaryProgress(vSeekBarProgress.getMax());
            } else {
                mediaStopAndCleanUp();
            }

        } catch (IllegalStateException x) {
            Log.e(TAG, "syn: Wrong state");
        }
    }

    // seek bar listener
    private final SeekBar.OnSeekBarChangeListener mMediaSeekBarChangedCallback = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // While dragging, the text follows the thumb because progress is in ms; it also runs
            // on the loop's own updates.
            mCurrentPlayBackMs = progress;
            updateTextProgress();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops the loop so its updates do not move the thumb under the user's finger.
            mHandler.removeCallbacks(mUpdateMediaProgressTask);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            try {
                if (mMediaPlayer != null) {
                    // The seek happens only on release, not on each drag step.
                    mMediaPlayer.seekTo(seekBar.getProgress());
                    mHandler.post(mUpdateMediaProgressTask);
                }
            } catch (IllegalStateException x) {
                Log.e(TAG, "Seek Action: Wrong state");
            }
        }
    };

    // pause/play button listener
    private final View.OnClickListener mPlayerCtrlCallback = new View.OnClickListener() {
        // Toggles playback on the player's current state and lets the activity refresh its views.
        public void onClick(View v) {
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying())
                    pause();
                else
                    play();

                ((MuPDFActivity) mContext).notifyDataSetChanged();
            }
        }
    };

    /**
     * Scales a buffering percent onto the seek bar range; e.g. max 180000 at 40 % gives 72000.
     */
    public void synSecondaryProgress(int percentage)
    {
        try {
            if (mMediaPlayer!=null&& vSeekBarProgress!=null) {

                int maxProgress = vSeekBarProgress.getMax();


                // Multiplies before dividing so small ranges keep precision; the int product stays
                // in range while max × 100 fits in an int, about 21.47 million ms at 100 %.
                int secondaryProgress = maxProgress*percentage/100;

                vSeekBarProgress.setSecondaryProgress(secondaryProgress);

            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}

/*
 * Plays a sound twice and asks whether to confirm the finish line. Yes returns RESULT_OK and Not
 * now returns 2, and each closing of the screen runs the slide-out animation.
 */
package co.alreza.app.controller.trip;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import co.alreza.app.R;
import co.alreza.app.ui.custom.viewmodel.dialog.VDAlertDialog;

public class FinishZoneActivity extends Activity {
    private MediaPlayer mediaPlayer;
    /**
     * Plays started so far; the start in onCreate counts as the first.
     */
    private int playCount = 0;
    /**
     * Set once the completion listener has released the player, so onDestroy does not release it
     * again.
     */
    private boolean completed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_zone);
        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.whoop);
        mediaPlayer.start();
        playCount ++;
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // After the first play the count is 1, so the sound restarts and the count becomes
                // 2; the next completion releases the player.
                if (playCount < 2) {
                    mp.start();
                    playCount ++;
                } else {
                    mp.release();
                    completed = true;
                }

            }
        });
        new VDAlertDialog(this)
            .setTitle(getString(R.string.FinishLine_Reached))
            .setMessage(getString(R.string.FinishLine_Message))
            .setIcon(R.drawable.messages_icon_trophy)
            .setPositiveButton(getString(R.string.YES), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FinishZoneActivity.this.setResult(Activity.RESULT_OK);
                    FinishZoneActivity.this.finish();
                }
            })
            .setNegativeButton(getString(R.string.Not_now), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Result code 2 tells the caller the user chose Not now.
                    FinishZoneActivity.this.setResult(2);
                    FinishZoneActivity.this.finish();
                }
            })
            .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player only if playback had not already finished and released it.
        if (!completed) {
            mediaPlayer.release();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }
}

/*
 * Seek button for a playing channel. After checking that video is playing and that the channel
 * started at least 60 seconds ago, it shows a dialog with a timebar; on OK, it asks the video
 * helper to play from the chosen offset. The dialog view is inflated once in the constructor, and
 * the dialog itself is built on first use and reused. Each show creates the timebar at the channel
 * start time, and each dismissal, by OK or cancel, releases it.
 */
package com.calvezo.app.activity.action;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.calvezo.app.R;
import com.calvezo.app.activity.MainActivity;
import com.calvezo.app.activity.helper.VideoHelper;
import com.calvezo.app.api.model.ChannelInfo;
import com.calvezo.app.api.util.Log;
import com.calvezo.app.widget.ActionBar;
import com.calvezo.app.widget.SeekTimebarView;

public class SeekAction extends ActionBar.AbstractAction {

    private MainActivity mActivity;
    private AlertDialog mSeekDialog;
    private final View mDialogView;

    public SeekAction(MainActivity activity) {
        super(activity.getResources().getString(R.string.action_seek), R.drawable.actionbar_seek);

        this.mActivity = activity;
        mDialogView = this.mActivity.getLayoutInflater().inflate(R.layout.diglog_channel_seek, null);
    }

    @Override
    public void performAction(View view) {
        VideoHelper helper = mActivity.getVideoHelper();
        if (!helper.isPlaying()) {
            Toast.makeText(mActivity, R.string.seek_not_played, Toast.LENGTH_LONG).show();
            return;
        }

        ChannelInfo channelInfo = helper.getChannelInfo();
        // A null channel info makes the press do nothing once the playing check has passed.
        if (channelInfo != null) {
            // Wall-clock time is divided by 1000, so getStartTime is compared as seconds. With a
            // start of 1000 and a current time of 1030 the gap is 30, which is under 60, so the
            // user is asked to wait.
            long currentTime = System.currentTimeMillis() / 1000;
            long channelStartTime = channelInfo.getStartTime();
            if (currentTime - channelStartTime < 60) {
                Toast.makeText(mActivity, R.string.seek_please_wait, Toast.LENGTH_LONG).show();
            } else {
                showSeekDialog(channelStartTime);
            }
        }
    }

    private void showSeekDialog(final long timebarPosition) {
        if (mSeekDialog == null) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(R.string.action_seek);
                builder.setView(mDialogView);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.buttons_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Defaults to 1 so that OK still seeks when the timebar view is not found.
                        // A negative offset from the timebar skips seeking.
                        long offset = 1;
                        SeekTimebarView timebar = getTimebar();
                        if (timebar != null) {
                            offset = timebar.getTimeOffset();
                        }
                        if (offset >= 0) {
                            Log.d("Seek with offset: " + offset);
                            VideoHelper helper = mActivity.getVideoHelper();
                            if (helper != null) {
                                helper.playChannelOffset(offset);
                            }
                        }
                    }
                });
                // A null listener only dismisses the dialog, which still runs the dismiss listener
                // that releases the timebar.
                builder.setNegativeButton(R.string.buttons_cancel, null);
                mSeekDialog = builder.create();
                mSeekDialog.setCanceledOnTouchOutside(false);
                mSeekDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // release timebar resources
                        SeekTimebarView timebar = getTimebar();
                        if (timebar != null) {
                            timebar.release();
                        }
                    }
                });
            } catch (Exception ex) {
                Log.d("showSeekDialog create: " + ex.getMessage());
            }
        }
        try {
            mSeekDialog.show();
            // The timebar is created after show, starting at the position passed in. Errors from
            // building or showing the dialog are logged, not thrown.
            SeekTimebarView timebar = getTimebar();
            if (timebar != null) {
                timebar.create(timebarPosition);
            }
        } catch (Exception ex) {
            Log.d("showSeekDialog show: " + ex.getMessage());
        }
    }

    private SeekTimebarView getTimebar() {
        return (SeekTimebarView) mDialogView.findViewById(R.id.dialog_channel_seek_timebar);
    }

}

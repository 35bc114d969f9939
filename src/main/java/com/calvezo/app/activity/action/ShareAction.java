/*
 * Share button that, when sharing is enabled in the API, sends the share title and description as
 * plain text through a chooser. Each installed app that handles ACTION_SEND gets its own copy of
 * the intent targeted at its package, so that some apps can get the link instead of the
 * description and others can be left out.
 */
package com.calvezo.app.activity.action;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.calvezo.app.R;
import com.calvezo.app.api.API;
import com.calvezo.app.api.model.Share;
import com.calvezo.app.api.util.Log;
import com.calvezo.app.widget.ActionBar;

import java.util.ArrayList;
import java.util.List;

public class ShareAction extends ActionBar.AbstractAction {

    private final Context mContext;

    public ShareAction(Context context) {
        super(context.getString(R.string.share_title), R.drawable.actionbar_share);

        this.mContext = context;
    }

    @Override
    public void performAction(View view) {
        if (mContext != null) {
            Share share = API.getInstance().getShare();
            // A missing or disabled share config shows a long toast and stops.
            if ((share == null) || (!share.isEnabled())) {
                Toast.makeText(mContext, mContext.getString(R.string.feature_disabeld), Toast.LENGTH_LONG).show();
                return;
            }
            Log.d("Share action performed!");
            share(share);
        }
    }

    private void share(Share share) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, share.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, share.getDescription());
        List<Intent> targetShareIntents = new ArrayList<Intent>();
        List<ResolveInfo> resInfos = mContext.getPackageManager().queryIntentActivities(intent, 0);
        if (!resInfos.isEmpty()) {
            for (ResolveInfo info : resInfos) {
                String packageName = info.activityInfo.packageName;
                Intent targeted = new Intent(intent);
                targeted.setPackage(packageName);
                // Packages matched by the first check get the link instead of the description, but
                // only when a link exists.
                if (isFacebookPackage(packageName) && !TextUtils.isEmpty(share.getLink())) {
                    targeted.putExtra(Intent.EXTRA_TEXT, share.getLink());
                }
                // For packages matched by the second check the link is required: without one the
                // app is left out, and with one the link replaces the text.
                if (isPrintHandPackage(packageName)) {
                    if (TextUtils.isEmpty(share.getLink())) {
                        continue;
                    } else {
                        targeted.putExtra(Intent.EXTRA_TEXT, share.getLink());
                    }
                }
                // Packages matched by the third check are always left out.
                if (isSugarSyncPackage(packageName)) {
                    continue;
                }
                targetShareIntents.add(targeted);
            }

            // The first kept intent becomes the chooser's main target, and the rest go in
            // EXTRA_INITIAL_INTENTS. For example, with handlers A and B and an excluded C, the
            // chooser wraps A and lists B. If every handler was excluded, the untargeted intent is
            // used with an empty list.
            Intent chooser = Intent.createChooser(targetShareIntents.isEmpty() ? intent : targetShareIntents.remove(0), mContext.getString(R.string.share_title));
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[] {}));
            mContext.startActivity(chooser);
        } else {
            Intent chooser = Intent.createChooser(intent, mContext.getString(R.string.share_title));
            mContext.startActivity(chooser);
        }
    }

    /**
     * This and the next two checks match substrings, so any package name containing the text
     * counts.
     */
    private boolean isPrintHandPackage(String packageName) {
        return packageName.contains("com.dynamixsoftware.printhand");
    }

    private boolean isFacebookPackage(String packageName) {
        return packageName.contains("com.facebook");
    }

    private boolean isSugarSyncPackage(String packageName) {
        return packageName.contains("com.sharpcast.sugarsync");
    }

}

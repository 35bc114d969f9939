/*
 * Inflates a bar with a home area (logo, home button, back indicator), a title that a custom view
 * can replace, and a row of action buttons. Actions are kept in the order of addAction, and
 * updateActions rebuilds the row after each change to the actions, the hidden set, the button
 * limit or the menu switch. Actions beyond the limit go to an overflow list that the menu button
 * opens as a popup. Every button click reaches its action through the view's tag.
 */
package com.calvezo.app.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvezo.app.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActionBar extends RelativeLayout {

    private final LayoutInflater mInflater;
    private final View mHomeLayout;
    private final ImageView mLogoView;
    private final ImageButton mHomeBtn;
    private final View mBackIndicator;
    private final TextView mTitleView;
    private final LinearLayout mActionsView;
    private final FrameLayout mViewHolder;
    private final ImageButton mMenuBtn;

    /**
     * LinkedHashMap keeps the order of addAction, which is the order of the buttons; adding an
     * action again gives it a new button but keeps its first position.
     */
    private final Map<AbstractAction, ImageButton> mActions = new LinkedHashMap<AbstractAction, ImageButton>();
    /**
     * Kept apart from mActions, so hiding loses neither the button nor its place; an action hidden
     * before it is added stays hidden once added.
     */
    private final Set<AbstractAction> mHiddenActions = new HashSet<AbstractAction>();
    /**
     * Derived: refilled by each updateActions and read by showMenu.
     */
    private final List<AbstractAction> mMenuActions = new ArrayList<AbstractAction>();
    /**
     * No limit by default, so no action goes to the menu.
     */
    private int mMaxActionButtons = Integer.MAX_VALUE;
    /**
     * When false, the limit is ignored: all visible actions become buttons and the menu button
     * never shows.
     */
    private boolean mMenuEnabled = true;

    /**
     * One listener for the home button and each action button: the action comes from the tag, and
     * views tagged with anything else do nothing.
     */
    private final View.OnClickListener mActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object action = view.getTag();
            if (action instanceof AbstractAction) {
                ((AbstractAction) action).performAction(view);
            }
        }
    };

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        mInflater = LayoutInflater.from(context);
        // The views below are found in this inflated layout, so it must come first.
        mInflater.inflate(R.layout.widget_actionbar, this);

        mHomeLayout = findViewById(R.id.widget_actionbar_home_bg);
        mLogoView = (ImageView) findViewById(R.id.widget_actionbar_home_logo);
        mHomeBtn = (ImageButton) findViewById(R.id.widget_actionbar_home_btn);
        mBackIndicator = findViewById(R.id.widget_actionbar_home_is_back);
        mTitleView = (TextView) findViewById(R.id.widget_actionbar_title);
        mActionsView = (LinearLayout) findViewById(R.id.widget_actionbar_actions);
        mViewHolder = (FrameLayout) findViewById(R.id.widget_actionbar_view_holder);

        // Inflated with the row as parent only for its layout params, not attached; updateActions
        // attaches it after the actions, and only when some overflow.
        mMenuBtn = (ImageButton) mInflater.inflate(R.layout.widget_actionbar_item, mActionsView, false);
        mMenuBtn.setImageResource(R.drawable.actionbar_menu);
        mMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();
            }
        });
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setOnTitleClickListener(View.OnClickListener listener) {
        mTitleView.setOnClickListener(listener);
    }

    /**
     * Shares the tag and listener of action buttons, then refreshes the home area so it shows.
     */
    public void setHomeAction(AbstractAction action) {
        mHomeBtn.setTag(action);
        mHomeBtn.setImageResource(action.getDrawable());
        mHomeBtn.setContentDescription(action.getDescription());
        mHomeBtn.setOnClickListener(mActionClickListener);
        mHomeBtn.setVisibility(View.VISIBLE);
        updateHomeLayout();
    }

    /**
     * Only the indicator changes; the home area's visibility stays as updateHomeLayout set it.
     */
    public void setDisplayHomeAsUpEnabled(boolean show) {
        mBackIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setHomeLogo(int resId) {
        mLogoView.setImageResource(resId);
        mLogoView.setVisibility(View.VISIBLE);
        updateHomeLayout();
    }

    public void clearHomeLogo() {
        mLogoView.setVisibility(View.GONE);
        updateHomeLayout();
    }

    /**
     * The area shows when the logo or the home button does; clearHomeLogo with no home action
     * hides the whole area.
     */
    private void updateHomeLayout() {
        boolean visible = mLogoView.getVisibility() == View.VISIBLE || mHomeBtn.getVisibility() == View.VISIBLE;
        mHomeLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the view (e.g. a search box) in place of the title.
     */
    public void setViewer(View view) {
        // Cleared first so the holder keeps a single view.
        mViewHolder.removeAllViews();
        mViewHolder.addView(view);
        mViewHolder.setVisibility(View.VISIBLE);
        mTitleView.setVisibility(View.GONE);
    }

    public void clearViewer() {
        mViewHolder.removeAllViews();
        mViewHolder.setVisibility(View.GONE);
        mTitleView.setVisibility(View.VISIBLE);
    }

    /**
     * The button is built once here and reused by every rebuild of the row.
     */
    public void addAction(AbstractAction action) {
        ImageButton button = (ImageButton) mInflater.inflate(R.layout.widget_actionbar_item, mActionsView, false);
        button.setImageResource(action.getDrawable());
        button.setContentDescription(action.getDescription());
        button.setTag(action);
        button.setOnClickListener(mActionClickListener);
        mActions.put(action, button);
        updateActions();
    }

    public void hideAction(AbstractAction action) {
        // add returns false when already hidden, which skips a needless rebuild; null is ignored.
        if (action != null && mHiddenActions.add(action)) {
            updateActions();
        }
    }

    public void showAction(AbstractAction action) {
        // remove returns false for an action that was not hidden, so nothing is rebuilt.
        if (mHiddenActions.remove(action)) {
            updateActions();
        }
    }

    /**
     * Sets how many actions are shown as buttons, the others are in the menu.
     */
    public void setMaxActionButtons(int count) {
        // Example: five visible actions and a limit of 3 give three buttons, then the menu button
        // holding two actions; 0 or less puts all of them in the menu.
        mMaxActionButtons = count;
        updateActions();
    }

    public void setEnabledMenu(boolean enabled) {
        mMenuEnabled = enabled;
        updateActions();
    }

    /**
     * Performs the action as if its button has been clicked.
     */
    public void startAction(AbstractAction action) {
        // Only a button now in the row is passed; for an action in the menu, hidden or never
        // added, performAction gets null.
        ImageButton button = mActions.get(action);
        if (button != null && button.getParent() != mActionsView) {
            button = null;
        }
        action.performAction(button);
    }

    private void updateActions() {
        // Rebuilt from scratch, so the child count below counts only the buttons of this pass.
        mActionsView.removeAllViews();
        mMenuActions.clear();
        int max = mMenuEnabled ? mMaxActionButtons : Integer.MAX_VALUE;
        for (Map.Entry<AbstractAction, ImageButton> entry : mActions.entrySet()) {
            if (mHiddenActions.contains(entry.getKey())) {
                continue;
            }
            // The menu button is added after the loop, so it never counts towards the limit.
            if (mActionsView.getChildCount() < max) {
                mActionsView.addView(entry.getValue());
            } else {
                mMenuActions.add(entry.getKey());
            }
        }
        if (!mMenuActions.isEmpty()) {
            mActionsView.addView(mMenuBtn);
        }
    }

    /**
     * Opens the popup menu with the actions which have no button.
     */
    public void showMenu() {
        // No overflow, so no menu to open.
        if (mMenuActions.isEmpty()) {
            return;
        }

        // No root, since the popup window becomes the view's parent.
        View menuView = mInflater.inflate(R.layout.widget_quickpopupmenu, null);
        ViewGroup container = (ViewGroup) menuView.findViewById(R.id.ab_popup_container);
        final PopupWindow popup = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background and outside touch are set so a touch outside the popup closes it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);

        // Items reflect the overflow as it is when the menu opens.
        for (final AbstractAction action : mMenuActions) {
            View item = mInflater.inflate(R.layout.widget_quickpopupmenu_item, container, false);
            ((ImageView) item.findViewById(R.id.widget_quickpopupmenu_btn_icon)).setImageResource(action.getDrawable());
            ((TextView) item.findViewById(R.id.widget_quickpopupmenu_btn_title)).setText(action.getDescription());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissed before the action runs; startAction passes null as the view, since
                    // a menu action has no button in the row.
                    popup.dismiss();
                    startAction(action);
                }
            });
            container.addView(item);
        }

        // Anchored under the menu button, which is in the row whenever the overflow is not empty.
        popup.showAsDropDown(mMenuBtn);
    }

    /**
     * No equals is overridden, so each instance is its own key in the map and the hidden set.
     */
    public static abstract class AbstractAction {
        private final String mDescription;
        private final int mDrawable;

        public AbstractAction(String description, int drawable) {
            mDescription = description;
            mDrawable = drawable;
        }

        public String getDescription() {
            return mDescription;
        }

        public int getDrawable() {
            return mDrawable;
        }

        /**
         * The view is the clicked button, or null when started from the menu or without a shown
         * button.
         */
        public abstract void performAction(View view);
    }

    /**
     * Action button that writes its description as a word under its image.
     */
    public static class ActionButton extends ImageButton {
        private final Paint mWordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public ActionButton(Context context, AttributeSet attrs) {
            super(context, attrs);
            mWordPaint.setColor(getResources().getColor(R.color.widget_actionbar_title));
            // 9 times scaledDensity follows the user's font size; with a scaledDensity of 2 the
            // text is 18 pixels.
            mWordPaint.setTextSize(9.0f * getResources().getDisplayMetrics().scaledDensity);
            mWordPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (getContentDescription() != null) {
                // Widens the button to fit the word and its horizontal padding; it is never made
                // narrower than the image's measure.
                int width = (int) mWordPaint.measureText(getContentDescription().toString()) + getPaddingLeft() + getPaddingRight();
                setMeasuredDimension(Math.max(getMeasuredWidth(), width), getMeasuredHeight());
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (getContentDescription() != null) {
                // Centred by the CENTER alignment; the baseline sits so the text's descent ends
                // paddingTop above the bottom edge.
                canvas.drawText(getContentDescription().toString(), getWidth() / 2.0f, getHeight() - mWordPaint.descent() - getPaddingTop(), mWordPaint);
            }
        }
    }

    public static class IntentAction extends AbstractAction {
        private final Context mContext;
        private final Intent mIntent;

        public IntentAction(Context context, Intent intent, String description, int drawable) {
            super(description, drawable);
            mContext = context;
            mIntent = intent;
        }

        @Override
        public void performAction(View view) {
            // The view is not used, so a null one from the menu is fine.
            mContext.startActivity(mIntent);
        }
    }

    /**
     * Action which works with the action bar itself.
     */
    public static abstract class BarAction extends AbstractAction {
        /**
         * Kept so subclasses can act on the bar that holds them.
         */
        private final ActionBar mActionBar;

        public BarAction(ActionBar bar, String description, int drawable) {
            super(description, drawable);
            mActionBar = bar;
        }

        public ActionBar getActionBar() {
            return mActionBar;
        }
    }
}

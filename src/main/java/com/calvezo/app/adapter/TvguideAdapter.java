/*
 * Shows a TV guide programme list with three row kinds: collapsed programme rows, expanded rows
 * with a logo, duration, description and play button, and separator rows with a heading. Each
 * item's separator and expanded flags pick its row kind. getView then passes the row to a matching
 * static binder, which caches the child views in a holder stored in the row's tag. toggle
 * collapses every item before setting the chosen one, so afterwards at most that item is expanded.
 * Record and play taps go to an optional OnTvguideClickListener; record taps carry the item stored
 * in the tapped button's tag.
 */
package com.calvezo.app.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvezo.app.R;
import com.calvezo.app.api.model.TVGuide;
import com.calvezo.app.api.model.TVGuideImage;
import com.calvezo.app.api.model.TVGuideItem;
import com.calvezo.app.util.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * {@link TvguideAdapter} is a data adapter for the tvguide list view. Multiple view types are available
 * here:
 * collapsed list items, expanded list items and
 * separator list items.
 * 
 */
public class TvguideAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final TVGuide mProgramList;

    private final DisplayImageOptions mDisplayImageOptions;
    private final ImageLoader mImageLoader;
    private final int mMaxLogoWidth;

    /**
     * One listener is shared by all rows. It reads the item from the tag set on the record button
     * during binding, and ignores taps when no listener is set or the tag is not an item.
     */
    private View.OnClickListener mOnRecordListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mOnTvguideClickListener != null) {
                Object itemObject = view.getTag();

                if (itemObject != null && itemObject instanceof TVGuideItem) {
                    mOnTvguideClickListener.onRecord((TVGuideItem) itemObject);
                }
            }
        }
    };

    /**
     * Play taps carry no item, and only active programmes show a play button.
     */
    private View.OnClickListener mOnPlayListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mOnTvguideClickListener != null) {
                mOnTvguideClickListener.onPlay();
            }
        }
    };

    private OnTvguideClickListener mOnTvguideClickListener;

    /**
     * Must equal the number of distinct values getItemViewType returns. ListView recycles
     * convertView per type, so each getView helper receives only rows from its own layout.
     */
    private static final int VIEW_COUNT = 3;

    /**
     * These values serve as type indices from 0 to VIEW_COUNT - 1.
     */
    private static final int VIEW_COLLAPSED = 0;
    private static final int VIEW_EXPANDED = 1;
    private static final int VIEW_SEPARATOR = 2;

    public static interface OnTvguideClickListener {
        public void onRecord(TVGuideItem item);

        public void onPlay();
    }

    public TvguideAdapter(Context context, TVGuide programList) {
        this.mContext = context;
        this.mProgramList = programList;
        this.mInflater = LayoutInflater.from(context);
        this.mImageLoader = ImageLoaderUtils.getInstance(mContext);
        this.mDisplayImageOptions = ImageLoaderUtils.getDisplayImageOptions(R.drawable.tvguide_image_stub);
        this.mMaxLogoWidth = context.getResources().getDimensionPixelSize(R.dimen.tvguide_logo_width);
    }

    /**
     * Returns the adapter so calls can be chained. Passing null stops taps from being forwarded.
     */
    public TvguideAdapter setOnTvguideClickListener(OnTvguideClickListener listener) {
        mOnTvguideClickListener = listener;
        return this;
    }

    /**
     * Clears the item's DVR flag, then redraws so rows rebind from the changed item.
     */
    public void disableRecord(TVGuideItem item) {
        item.setAllowDvr(false);
        notifyDataSetChanged();
    }

    public int getActiveProgram() {
        return mProgramList.getActive();
    }

    public void update() {
        notifyDataSetChanged();
    }

    public void toggle(int position) {
        TVGuideItem item = mProgramList.getItem(position);

        // Read before collapseAll, which would otherwise clear the flag. Example: if item 4 is
        // expanded, toggle(4) leaves nothing expanded, while toggle(2) expands item 2 and
        // collapses item 4.
        boolean expanded = !item.isExpanded();

        collapseAll();
        setExpanded(position, expanded);
        notifyDataSetChanged();
    }

    private void collapseAll() {
        List<TVGuideItem> items = mProgramList.getItems();
        // A null item list leaves nothing to collapse.
        if (items != null) {
            for (TVGuideItem item : items) {
                item.setExpanded(false);
            }
        }
    }

    private void setExpanded(int position, boolean expanded) {
        TVGuideItem item = mProgramList.getItem(position);
        if (item != null) {
            item.setExpanded(expanded);
        }
    }

    private void downloadLogo(ImageView image, TVGuideItem item) {
        String url = getLogo(item);

        // Without a URL the image view is hidden, not left showing the stub drawable.
        if (!TextUtils.isEmpty(url)) {
            image.setVisibility(View.VISIBLE);
            mImageLoader.displayImage(url, image, mDisplayImageOptions);
        } else {
            image.setVisibility(View.GONE);
        }
    }

    /**
     * Returns itemImage if exists, otherwise returns channelLogo.
     * 
     * @param item tvGuide program item
     * @return image url
     */
    private String getLogo(TVGuideItem item) {
        String channelLogo = mProgramList.getLogoUrl();
        // The logo width in pixels is passed to the item's image lookup. If that finds nothing,
        // the channel logo is used, and downloadLogo hides the view when it too is empty.
        TVGuideImage itemImage = item.getImage(mMaxLogoWidth);
        return itemImage != null ? itemImage.getUrl() : channelLogo;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        TVGuideItem item = (TVGuideItem) getItem(position);

        // A null item renders as collapsed. The separator flag takes precedence over the expanded
        // flag.
        return null == item ? VIEW_COLLAPSED : item.isSeparator() ? VIEW_SEPARATOR : item.isExpanded() ? VIEW_EXPANDED
                : VIEW_COLLAPSED;
    }

    @Override
    public boolean isEnabled(int position) {
        // Separator rows cannot be tapped or selected.
        return getItemViewType(position) != VIEW_SEPARATOR && super.isEnabled(position);
    }

    @Override
    public Object getItem(int position) {
        return mProgramList.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return mProgramList.count();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // getItemViewType returns only these three values, so the default branch is not reached.
        switch (getItemViewType(position)) {
        case VIEW_COLLAPSED:
            view = getViewCollapsed(position, convertView, parent);
            break;
        case VIEW_EXPANDED:
            view = getViewExpanded(position, convertView, parent);
            break;
        case VIEW_SEPARATOR:
            view = getViewSeparator(position, convertView, parent);
            break;
        default:
            view = null;
            break;
        }
        return view;
    }

    private View getViewCollapsed(int position, View convertView, ViewGroup parent) {
        TVGuideItem item = (TVGuideItem) getItem(position);
        View view = convertView;

        // convertView here can only be a collapsed row, because recycling follows getItemViewType.
        if (view == null) {
            view = mInflater.inflate(R.layout.tvguide_list_item_collapsed, parent, false);
        }

        CollapsedRowViewBinder.bindCollapsedView(this, view, item);

        return view;
    }

    private View getViewExpanded(int position, View convertView, ViewGroup parent) {
        TVGuideItem item = (TVGuideItem) getItem(position);
        View view = convertView;

        if (view == null) {
            view = mInflater.inflate(R.layout.tvguide_list_item_expanded, parent, false);
        }

        ExpandedRowViewBinder.bindExpandedView(this, view, item);

        return view;
    }

    private View getViewSeparator(int position, View convertView, ViewGroup parent) {
        TVGuideItem item = (TVGuideItem) getItem(position);
        View view = convertView;

        if (view == null) {
            view = mInflater.inflate(R.layout.tvguide_list_item_separator, parent, false);
        }

        SeparatorRowViewBinder.bindSeparatorView(view, item);

        return view;
    }

    private static class SeparatorRowViewBinder {
        private static class ViewHolder {
            private TextView title;
        }

        /**
         * The holder is created on the first bind of a newly inflated row and reused on every
         * later bind.
         */
        private static void bindSeparatorView(View view, TVGuideItem item) {
            ViewHolder holder = (ViewHolder) view.getTag();

            if (holder == null) {
                holder = new ViewHolder();
                view.setTag(holder);
                holder.title = (TextView) view.findViewById(R.id.tvguide_separator_text);
            }

            holder.title.setText(item.getSeparatorTitle());
        }
    }

    private static class CollapsedRowViewBinder {
        private static class ViewHolder {
            private ViewGroup layout;
            private TextView onNow;
            private TextView title;
            private TextView time;
            private ImageView recordButton;
        }

        private static void bindCollapsedView(TvguideAdapter adapter, View view, TVGuideItem item) {
            ViewHolder holder = (ViewHolder) view.getTag();

            if (holder == null) {
                holder = new ViewHolder();
                view.setTag(holder);
                holder.layout = (ViewGroup) view;
                holder.onNow = (TextView) view.findViewById(R.id.tvguide_onnow_text);
                holder.title = (TextView) view.findViewById(R.id.tvguide_title_text);
                holder.time = (TextView) view.findViewById(R.id.tvguide_time_text);
                holder.recordButton = (ImageView) view.findViewById(R.id.tvguide_record_button);
            }

            // Both branches set the background and the on-now label, so a recycled row never keeps
            // the previous item's active look.
            if (item.isActive()) {
                holder.layout.setBackgroundResource(R.drawable.tvguide_collapsed_onnow_background);
                holder.onNow.setVisibility(View.VISIBLE);
            } else {
                holder.layout.setBackgroundResource(R.drawable.tvguide_collapsed_background);
                holder.onNow.setVisibility(View.GONE);
            }

            holder.title.setText(item.getProgrammeName());
            holder.time.setText(item.getFullTimeString());

            if (item.isRecordVisible()) {
                // Putting the item in the tag lets the shared record listener know which programme
                // was tapped.
                holder.recordButton.setTag(item);
                holder.recordButton.setVisibility(View.VISIBLE);
                holder.recordButton.setOnClickListener(adapter.mOnRecordListener);
            } else {
                holder.recordButton.setVisibility(View.GONE);
            }
        }
    }

    private static class ExpandedRowViewBinder {
        private static class ViewHolder {
            private ViewGroup layout;
            private TextView onNow;
            private TextView title;
            private ImageView logo;
            private TextView time;
            private TextView duration;
            private TextView description;
            private ImageView recordButton;
            private ImageView playButton;
        }

        private static void bindExpandedView(TvguideAdapter adapter, View view, TVGuideItem item) {
            ViewHolder holder = (ViewHolder) view.getTag();

            if (holder == null) {
                holder = new ViewHolder();
                view.setTag(holder);
                holder.layout = (ViewGroup) view;
                holder.onNow = (TextView) view.findViewById(R.id.tvguide_onnow_text);
                holder.title = (TextView) view.findViewById(R.id.tvguide_title_text);
                holder.time = (TextView) view.findViewById(R.id.tvguide_time_text);
                holder.logo = (ImageView) view.findViewById(R.id.tvguide_logo_image);
                holder.duration = (TextView) view.findViewById(R.id.tvguide_duration_text);
                holder.description = (TextView) view.findViewById(R.id.tvguide_description_text);
                holder.recordButton = (ImageView) view.findViewById(R.id.tvguide_record_button);
                holder.playButton = (ImageView) view.findViewById(R.id.tvguide_play_button);
            }

            if (item.isActive()) {
                holder.layout.setBackgroundResource(R.drawable.tvguide_expanded_onnow_background);
                holder.onNow.setVisibility(View.VISIBLE);
            } else {
                holder.layout.setBackgroundResource(R.drawable.tvguide_expanded_background);
                holder.onNow.setVisibility(View.GONE);
            }

            holder.title.setText(item.getProgrammeName());
            holder.time.setText(item.getFullTimeString());
            adapter.downloadLogo(holder.logo, item);
            // The duration goes into a string resource and is then parsed as HTML, so that
            // resource may carry markup.
            holder.duration.setText(Html.fromHtml(adapter.mContext.getString(R.string.tvguide_duration, item
                    .getDuration())));
            // Description markup is rendered as HTML into a spannable buffer.
            holder.description.setText(Html.fromHtml(item.getProgrammeDescription()), TextView.BufferType.SPANNABLE);

            if (item.isRecordVisible()) {
                holder.recordButton.setTag(item);
                holder.recordButton.setVisibility(View.VISIBLE);
                holder.recordButton.setOnClickListener(adapter.mOnRecordListener);
            } else {
                holder.recordButton.setVisibility(View.GONE);
            }

            // The play button appears only for the active programme and is hidden on all other
            // rows.
            if (item.isActive()) {
                holder.playButton.setVisibility(View.VISIBLE);
                holder.playButton.setOnClickListener(adapter.mOnPlayListener);
            } else {
                holder.playButton.setVisibility(View.GONE);
            }
        }
    }
}

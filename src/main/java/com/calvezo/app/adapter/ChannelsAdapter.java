/*
 * Expandable channel list over parallel data: the group list and, per group, both the full channel
 * lists given to the filter and the currently shown lists that getChild and getChildrenCount read.
 * A ChannelSelector holds the selected group and child indexes into the shown lists. Selecting,
 * stepping to the next or previous channel and clicking a row all resolve a Channel through
 * getChild, then play it through MainActivity, as VOD or as a live channel. Group expansion is
 * saved on each Group while unfiltered and restored by expandSaved. setListView must be called
 * before clicks, expansion, scrolling or the empty view take effect.
 */
package com.calvezo.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvezo.app.R;
import com.calvezo.app.activity.MainActivity;
import com.calvezo.app.api.model.Channel;
import com.calvezo.app.api.model.Group;
import com.calvezo.app.filter.ChannelFilter;
import com.calvezo.app.util.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Channel list: the groups with their channels. A click on a channel plays it, its TV guide button opens the guide.
 * The filter works on the full data, the list shows the filtered data.
 */
public class ChannelsAdapter extends BaseExpandableListAdapter implements Filterable {
    private final LayoutInflater mInflater;
    /**
     * Each Group also stores its saved expanded state, written by the expand and collapse
     * listeners.
     */
    private final List<Group> mGroups;
    /**
     * The unfiltered lists; only the filter receives them, while the list shows mChannels.
     */
    private final List<List<Channel>> mAllChannels;
    /**
     * Must hold one list per group, in group order, because getChildrenCount indexes it by group
     * position for every group in mGroups.
     */
    private List<List<Channel>> mChannels;
    private final ChannelSelector mSelector;
    private ChannelFilter mFilter;
    /**
     * While true, expanding or collapsing groups leaves the saved state on the Group objects
     * unchanged.
     */
    private boolean mFiltered;
    private ExpandableListView mListView;

    private final ImageLoader mImageLoader;
    private final DisplayImageOptions mGroupLogoOptions;
    private final DisplayImageOptions mChannelLogoOptions;

    /**
     * Shared by all rows; the channel comes from the tag set in getChildView, so a recycled row
     * opens the guide of the channel it shows now.
     */
    private final View.OnClickListener mOnTvGuideListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Channel channel = (Channel) view.getTag();
            MainActivity.getInstance().showTvGuide(channel.getId(), channel.getTitle());
        }
    };

    public ChannelsAdapter(Context context, List<Group> groups, List<List<Channel>> channels) {
        mInflater = LayoutInflater.from(context);
        mGroups = groups;
        mAllChannels = channels;
        mChannels = channels;
        mSelector = new ChannelSelector(this);
        mImageLoader = ImageLoaderUtils.getInstance(context);
        mGroupLogoOptions = ImageLoaderUtils.getDisplayImageOptions(R.drawable.channels_list_group_logo);
        mChannelLogoOptions = ImageLoaderUtils.getDisplayImageOptions(R.drawable.channels_list_item_logo);
    }

    public void setListView(ExpandableListView listView) {
        mListView = listView;
        // Returning true marks the click as handled once the channel is played.
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                play(getChild(groupPosition, childPosition));
                return true;
            }
        });
        // the expanded groups are kept while the list is not filtered
        mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (!mFiltered) {
                    mGroups.get(groupPosition).setExpanded(true);
                }
            }
        });
        mListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                if (!mFiltered) {
                    mGroups.get(groupPosition).setExpanded(false);
                }
            }
        });
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            // Created once and reused, always over the full data, so each new filter pass starts
            // from all channels rather than from the previous result.
            mFilter = new ChannelFilter(this, mAllChannels);
        }
        return mFilter;
    }

    public void setChannelsData(List<List<Channel>> channels) {
        // Does not call notifyDataSetChanged, and the selector's indexes are afterwards read
        // against these new lists.
        mChannels = channels;
    }

    public List<List<Channel>> getChildData() {
        return mChannels;
    }

    /**
     * Shows the empty list message instead of the list, or the list again.
     */
    public void setEmptyView(boolean empty) {
        if (mListView != null) {
            // The empty holder is looked up in the list's parent, so the list must sit in a View
            // parent; without a holder only the list is hidden or shown.
            View emptyHolder = ((View) mListView.getParent()).findViewById(R.id.channels_list_emptyholder);
            if (emptyHolder != null) {
                emptyHolder.setVisibility(empty ? View.VISIBLE : View.GONE);
            }
            mListView.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }

    public void expandAll() {
        if (mListView != null) {
            for (int i = 0; i < getGroupCount(); i++) {
                mListView.expandGroup(i);
            }
        }
    }

    public void expandSaved() {
        expandSaved(false);
    }

    /**
     * @param filtered true to expand the groups having channels (filtered list), false to restore the kept expanded groups
     */
    public void expandSaved(boolean filtered) {
        // Set before expanding, so the listener calls fired by expandGroup and collapseGroup skip
        // saving while filtered and save again after a call with false.
        mFiltered = filtered;
        if (mListView != null) {
            for (int i = 0; i < getGroupCount(); i++) {
                // With filtered true, a group with 3 matching channels is expanded and a group
                // with 0 is collapsed; with false, each group takes its saved flag.
                boolean expand = filtered ? getChildrenCount(i) > 0 : mGroups.get(i).isExpanded();
                if (expand) {
                    mListView.expandGroup(i);
                } else {
                    mListView.collapseGroup(i);
                }
            }
        }
    }

    public void selectChannel(int channelId) {
        Channel selected = getSelectedChannel();
        // The selector is only moved when the id differs from the current selection, so
        // reselecting the same channel keeps its position.
        if (selected == null || selected.getId() != channelId) {
            mSelector.setSelected(channelId);
        }
        // Redraws the rows so the selected background moves to the new row.
        notifyDataSetChanged();
        // Scrolls to the selected row only when the selector reports a selection.
        if (mListView != null && mSelector.isSelected()) {
            mListView.setSelectedChild(mSelector.getGroupIndex(), mSelector.getChildIndex(), true);
        }
    }

    public void selectChannelAndPlay(int channelId) {
        selectChannel(channelId);
        Channel selected = getSelectedChannel();
        // Plays only when the selection now has the requested id; otherwise nothing starts.
        if (selected != null && selected.getId() == channelId) {
            play(selected);
        }
    }

    /**
     * Plays the next or the previous channel of the list.
     */
    public void changeChannel(boolean next) {
        if (next) {
            mSelector.selectNext();
        } else {
            mSelector.selectPrevious();
        }
        Channel selected = getSelectedChannel();
        if (selected != null) {
            // Redraws and scrolls to the new channel; since its id equals the selection, the
            // selector is not moved again.
            selectChannel(selected.getId());
            play(selected);
        }
    }

    /**
     * Opens the TV guide of the selected channel.
     *
     * @return false if no channel with a TV guide is selected
     */
    public boolean showTvGuide() {
        Channel selected = getSelectedChannel();
        // Returns false both with no selection and for a channel without a guide.
        if (selected == null || !selected.isHasTvGuide()) {
            return false;
        }
        MainActivity.getInstance().showTvGuide(selected.getId(), selected.getTitle());
        return true;
    }

    private Channel getSelectedChannel() {
        // The selector's indexes are read against the shown, possibly filtered, lists.
        return mSelector.isSelected() ? getChild(mSelector.getGroupIndex(), mSelector.getChildIndex()) : null;
    }

    private void play(Channel channel) {
        // VOD items open their VOD screen; every other channel is played by id.
        if (channel.isVod()) {
            MainActivity.getInstance().showVod(channel);
        } else {
            MainActivity.getInstance().playChannel(channel.getId());
        }
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mChannels.get(groupPosition).size();
    }

    @Override
    public Group getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public Channel getChild(int groupPosition, int childPosition) {
        return mChannels.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions, in line with hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.channels_list_group, parent, false);
        }

        Group group = getGroup(groupPosition);
        mImageLoader.displayImage(group.getLogo(), (ImageView) view.findViewById(R.id.channels_list_group_logo), mGroupLogoOptions);
        ((TextView) view.findViewById(R.id.channels_list_group_title)).setText(group.getTitle());

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.channels_list_item, parent, false);
        }

        Channel channel = getChild(groupPosition, childPosition);
        // The background is set on every bind because rows are recycled and may still show another
        // row's selection.
        view.setBackgroundResource(mSelector.isPositionSelected(groupPosition, childPosition) ? R.drawable.channels_list_item_selected
                : R.drawable.channels_list_item_normal);

        mImageLoader.displayImage(channel.getLogo(), (ImageView) view.findViewById(R.id.channels_list_item_logo), mChannelLogoOptions);
        ((TextView) view.findViewById(R.id.channels_list_item_title)).setText(channel.getTitle());

        // Type icon precedence: VOD first, then VOX, else live.
        int type = R.drawable.channels_list_item_type_live;
        if (channel.isVod()) {
            type = R.drawable.channels_list_item_type_vod;
        } else if (channel.isVox()) {
            type = R.drawable.channels_list_item_type_vox;
        }
        ((ImageView) view.findViewById(R.id.channels_list_item_type)).setImageResource(type);

        int access = channel.isFree() ? R.drawable.channels_list_item_free : R.drawable.channels_list_item_paid;
        // A channel that is not watchable shows the parental icon in place of the free or paid
        // one.
        if (!channel.isWatchable()) {
            access = R.drawable.channels_list_item_parental;
        }
        ((ImageView) view.findViewById(R.id.channels_list_item_free_indicator)).setImageResource(access);

        ImageView tvGuide = (ImageView) view.findViewById(R.id.channels_list_item_tvguide);
        tvGuide.setTag(channel);
        // A focusable button inside a row stops the list from getting the row's click, so the
        // guide button is kept unfocusable.
        tvGuide.setFocusable(false);
        if (channel.isHasTvGuide()) {
            tvGuide.setImageResource(R.drawable.channels_list_item_tvguide);
            // setOnClickListener also makes the view clickable again after a recycled row was made
            // unclickable in the branch below.
            tvGuide.setOnClickListener(mOnTvGuideListener);
        } else {
            tvGuide.setImageResource(R.drawable.channels_list_item_tvguide_disabled);
            tvGuide.setOnClickListener(null);
            tvGuide.setClickable(false);
        }

        return view;
    }
}

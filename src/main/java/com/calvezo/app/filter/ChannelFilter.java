/*
 * Narrows a list of channel groups to the channels whose tags contain the typed text, ignoring
 * case, and hands the result to the adapter. Each source group yields one output group, possibly
 * empty, so group count and order never change. With a null or empty query the original list is
 * passed through unchanged with a count of 0.
 */
package com.calvezo.app.filter;

import android.widget.Filter;

import com.calvezo.app.adapter.ChannelsAdapter;
import com.calvezo.app.api.model.Channel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Filters grouped channels by their tags.
 *
 */
public class ChannelFilter extends Filter {
    private ChannelsAdapter mAdapter;
    private List<List<Channel>> mChannels;

    private Object mLock = new Object();

    public ChannelFilter(ChannelsAdapter adapter, List<List<Channel>> channels) {
        mAdapter = adapter;
        mChannels = channels;
    }

    @Override
    protected Filter.FilterResults performFiltering(CharSequence string) {
        FilterResults results = new FilterResults();
        synchronized (mLock) {
            // Defaults used when the query is null or empty: the source list itself and a count of
            // 0, which publishResults tells apart from "no matches" by also checking the
            // constraint.
            results.values = mChannels;
            results.count = 0;
        }

        if (string != null && string.length() != 0) {
            List<List<Channel>> groups = new ArrayList<List<Channel>>();
            for (List<Channel> list : mChannels) {
                List<Channel> channelGroup = new ArrayList<Channel>();
                for (Channel channel : list) {
                    if (isFiltered(string, channel)) {
                        channelGroup.add(channel);
                        results.count++;
                    }
                }
                // Empty groups are still added, so group positions stay aligned with the source
                // list.
                groups.add(channelGroup);
            }
            synchronized (mLock) {
                results.values = groups;
            }

        }

        return results;
    }

    private boolean isFiltered(CharSequence constraint, Channel channel) {
        // Both sides are lowercased with the default locale, so the query "News" matches tags
        // "sport,news" because "news" is contained in them.
        String searchString = constraint.toString().toLowerCase(Locale.getDefault());
        String channelString = channel.getTags().toLowerCase(Locale.getDefault());


        return channelString.contains(searchString);
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        mAdapter.setChannelsData((List<List<Channel>>) results.values);
        mAdapter.notifyDataSetChanged();

        // The empty view is shown only when a non-empty query matched nothing; otherwise the saved
        // expansion state is restored, with true passed while a query is active.
        if (constraint != null && constraint.toString().length() > 0 && results.count == 0) {
            mAdapter.setEmptyView(true);
        } else {
            mAdapter.setEmptyView(false);

            if (constraint == null || constraint.length() == 0) {
                mAdapter.expandSaved();
            } else {
                mAdapter.expandSaved(true);
            }
        }
    }
}

/*
 * Tracks one selected channel as a group index and a child index into a ChannelsAdapter's grouped
 * list, with -1, -1 meaning nothing is selected. Indexes are checked against the adapter's current
 * counts on every query, so a selection outside shrunk data reads as unselected. Next and previous
 * wrap around the whole list and cross group boundaries.
 */
package com.calvezo.app.adapter;

import com.calvezo.app.api.model.Channel;

import java.util.List;

class ChannelSelector {
	private final ChannelsAdapter mAdapter;
	private int mGroupIndex, mChildIndex;

	public ChannelSelector(final ChannelsAdapter adapter) {
		super();
		mAdapter = adapter;
		mGroupIndex = -1;
		mChildIndex = -1;
	}

	public int getGroupIndex() {
		return mGroupIndex;
	}

	public int getChildIndex() {
		return mChildIndex;
	}

	public boolean isSelected() {
		return mGroupIndex >= 0 && mChildIndex >= 0 && inRange();
	}

	private boolean inRange() {
		return mGroupIndex < mAdapter.getGroupCount() && mChildIndex < mAdapter.getChildrenCount(mGroupIndex);
	}

	public boolean isPositionSelected(final int group, final int child) {
		return isSelected() && mGroupIndex == group && mChildIndex == child;
	}

	public void setSelected(final int group, final int child) {
		mGroupIndex = group;
		mChildIndex = child;
	}

	/**
	 * Searches all groups in order for the channel id; if no channel matches, the previous
	 * selection is kept.
	 */
	public void setSelected(final int id) {
		int group = -1;
		done: for (List<Channel> channels : mAdapter.getChildData()) {
			group++;
			int child = -1;
			for (Channel channel : channels) {
				child++;
				if (channel.getId() == id) {
					mGroupIndex = group;
					mChildIndex = child;
					break done;
				}
			}
		}
	}

	/**
	 * With groups of 2 and 3 channels, (0,1) moves to (1,0) and the last item (1,2) wraps to
	 * (0,0). With no valid selection it starts at (0,0).
	 */
	public void selectNext() {
		if (!isSelected()) {
			selectFirst();
		} else if (isLast()) {
			selectFirst();
		} else if (mChildIndex == getLastChildIndex(mGroupIndex)) {
			mGroupIndex++;
			mChildIndex = 0;
		} else {
			mChildIndex++;
		}
	}

	/**
	 * Mirrors selectNext: (1,0) moves to (0,1), and (0,0) or no valid selection goes to the last
	 * item, (1,2).
	 */
	public void selectPrevious() {
		if (!isSelected()) {
			selectLast();
		} else if (isFirst()) {
			selectLast();
		} else if (mChildIndex == 0) {
			mGroupIndex--;
			mChildIndex = getLastChildIndex(mGroupIndex);
		} else {
			mChildIndex--;
		}
	}

	private boolean isFirst() {
		return mGroupIndex == 0 && mChildIndex == 0;
	}

	private boolean isLast() {
		return (mGroupIndex == mAdapter.getGroupCount() - 1 && mChildIndex == getLastChildIndex(mAdapter.getGroupCount() - 1));
	}

	private void selectFirst() {
		mGroupIndex = 0;
		mChildIndex = 0;
	}

	private void selectLast() {
		mGroupIndex = mAdapter.getGroupCount() - 1;
		mChildIndex = getLastChildIndex(mAdapter.getGroupCount() - 1);
	}

	private int getLastChildIndex(final int groupIndex) {
		return mAdapter.getChildrenCount(groupIndex) - 1;
	}
}

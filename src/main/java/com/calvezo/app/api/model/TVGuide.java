/*
 * Holds an ordered programme list in which addItem inserts a separator copy of an item before the
 * first item and whenever the day of month differs from the previous item's. For items on days 5,
 * 5 and 6 the list becomes [sep5, a, b, sep6, c], so the positions passed to getItem and returned
 * by getActive count the separators too. getItems returns the live list itself.
 */
package com.calvezo.app.api.model;

import java.util.LinkedList;
import java.util.List;

public class TVGuide {
    private String logoUrl;

    private final List<TVGuideItem> holder = new LinkedList<TVGuideItem>();

    public TVGuideItem getItem(int position) {
        return holder.get(position);
    }

    public List<TVGuideItem> getItems() {
        return holder;
    }

    public int count() {
        return holder.size();
    }

    public boolean isLoaded(){
        return count() > 0;
    }

    public void setLogoUrl(String url) {
        logoUrl = url;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void addItem(TVGuideItem item) {
        TVGuideItem lastItem = null;
        if(holder.size() > 0){
            lastItem = holder.get(holder.size() - 1);
        }

        if (lastItem == null) {
            addSeparator(item);
        } else {
            if (lastItem.getDateOfMonth() != item.getDateOfMonth()) {
                addSeparator(item);
            }
        }
        holder.add(item);
    }

    private void addSeparator(TVGuideItem data) {
        TVGuideItem separator = new TVGuideItem(data.getProgramme(),
                data.getChannelId(), data.getStartDatetime(), data.getEndDatetime(),
                data.getDuration(), data.getProgrammeName(), data.getProgrammeDescription(),
                data.isAllowDvr());

        separator.setSeparator(true);
        holder.add(separator);
    }

    /**
     * Returns the index of the last active entry, or -1 if none is active. A separator copies its
     * item's times, so it is active as well, but the real item follows it in the list and wins.
     */
    public int getActive() {
        int activeInd = -1;
        TVGuideItem active = null;
        for (TVGuideItem item : holder) {
            active = item.isActive() ? item : active;
        }
        if (active != null) {
            activeInd = holder.indexOf(active);
        }
        return activeInd;
    }
}

/*
 * Represents one programme slot whose start and end are epoch seconds, and turns them into local
 * dates, weekday labels and 12- or 24-hour time strings. Local time is the stored second minus
 * Session.getDiffTime, multiplied by 1000 for Date. The full constructor computes the day of
 * month, the weekday and the 24-hour preference once. The time strings and the active checks read
 * the session again on every call. Images are kept ordered by width so that getImage can pick a
 * suitable size.
 */
package com.calvezo.app.api.model;

import android.text.format.DateFormat;

import com.calvezo.app.CalveZoTV;
import com.calvezo.app.api.util.Log;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.TreeSet;

public class TVGuideItem {
    private int _channel_id;
    private long _startDatetime;
    private long _endDatetime;
    private String _programme;
    private String _duration;
    private String _programme_name;
    private String _programme_description;
    private int _date_of_month;
    private String _date_of_week;
    /**
     * Eight slots, with index 0 left null; initWeeks fills them separately for each instance.
     */
    private String[] _weeksHolder = new String[8];
    private boolean _allow_dvr;

    private boolean _expanded;
    private boolean _separator;

    /**
     * Captured from the system setting at construction time; getFullTimeString relies on it and
     * does not see later changes to the setting.
     */
    private boolean mIsTimeFormat24;

    /**
     * Images holder.
     * The collection automatically sorts items by width.
     */
    private final TreeSet<TVGuideImage> mImages = new TreeSet<TVGuideImage>(new Comparator<TVGuideImage>() {
        @Override
        public int compare(TVGuideImage image1, TVGuideImage image2) {
            // Orders by width only, so the TreeSet treats two images of equal width as the same
            // image and add keeps just the first one.
            return Integer.valueOf(image1.getWidth()).compareTo(Integer.valueOf(image2.getWidth()));
        }
    });
    
    /**
     * Leaves the times, channel and day of month at 0 and the weekday null; only the weekday table
     * is filled.
     */
    public TVGuideItem() {
        initWeeks();
    }

    private void initWeeks() {
        // indexed by Calendar.DAY_OF_WEEK (1 = Sunday)
        _weeksHolder[Calendar.MONDAY] = "Monday";
        _weeksHolder[Calendar.TUESDAY] = "Tuesday";
        _weeksHolder[Calendar.WEDNESDAY] = "Wednesday";
        _weeksHolder[Calendar.THURSDAY] = "Thursday";
        _weeksHolder[Calendar.FRIDAY] = "Friday";
        _weeksHolder[Calendar.SATURDAY] = "Saturday";
        _weeksHolder[Calendar.SUNDAY] = "Sunday";
    }

    public TVGuideItem(
            String programme,
            int channel_id,
            long startDatetime,
            long endDatetime,
            String duration,
            String programme_name,
            String programme_description,
            boolean allow_dvr) {
        // Must run first so that _weeksHolder is filled before _getWeek reads it.
        this();

        _channel_id = channel_id;

        _startDatetime = startDatetime;
        _endDatetime = endDatetime;

        // Runs after both datetimes are set, because getLocalStart reads _startDatetime. The
        // results stay fixed even if the session diff changes later.
        _date_of_month = _getDateOfMonth();
        _date_of_week = _getWeek();

        _programme = programme;
        _duration = duration;
        _programme_name = programme_name;
        _programme_description = programme_description;
        _allow_dvr = allow_dvr;
        _expanded = false;
        _separator = false;
        mIsTimeFormat24 = DateFormat.is24HourFormat(CalveZoTV.getInstance());
    }

    public Date getLocalStart() {
        long diffTime = Session.getDiffTime();
        // Subtracts the diff before scaling seconds to milliseconds; for example, start 1000 with
        // diff 100 gives a Date at 900000 ms.
        return new Date((_startDatetime - diffTime) * 1000L);
    }

    public Date getLocalEnd() {
        long diffTime = Session.getDiffTime();
        return new Date((_endDatetime - diffTime) * 1000L);
    }

    private int _getDateOfMonth() {
        Date programStart = getLocalStart();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(programStart);
        return calendar.get(Calendar.DATE);
    }

    private String _getWeek() {
        Date programStart = getLocalStart();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(programStart);

        int week = calendar.get(Calendar.DAY_OF_WEEK);
        // Falls back to Monday for any value outside 1 to 7 and for an empty slot.
        if (week > 0 && week < 8) {
            if (_weeksHolder[week] != null) {
                return _weeksHolder[week];
            } else {
                return _weeksHolder[Calendar.MONDAY];
            }
        } else {
            return _weeksHolder[Calendar.MONDAY];
        }
    }

    public int getChannelId() {
        return _channel_id;
    }

    public int getDateOfMonth() {
        return _date_of_month;
    }

    /**
     * Get epoch seconds
     *
     * @return The epoch seconds
     */
    public long getStartDatetime() {
        return _startDatetime;
    }

    public String getStartTime() {
        Date programStart = getLocalStart();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(programStart);

        // Calendar.HOUR runs from 0 to 11, so 0 is shown as 12: 00:05 gives "12:05 AM" and 13:30
        // gives "1:30 PM".
        int hour = calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR);
        int minutes = calendar.get(Calendar.MINUTE);
        String ap = calendar.get(Calendar.AM_PM) == Calendar.PM ? "PM" : "AM";

        return String.format("%d:%02d %s", hour, minutes, ap);
    }

    public String getStartTime24() {
        Date programStart = getLocalStart();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(programStart);

        // Zero-padded hour of day, so 9:05 in the morning gives "09:05" and 9:05 in the evening
        // gives "21:05".
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);

        return String.format("%02d:%02d", hour, minutes);
    }


    public String getEndTime() {
        Date programEnd = getLocalEnd();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(programEnd);

        int hour = calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR);
        int minutes = calendar.get(Calendar.MINUTE);
        String ap = calendar.get(Calendar.AM_PM) == Calendar.PM ? "PM" : "AM";

        return String.format("%d:%02d %s", hour, minutes, ap);
    }

    public String getEndTime24() {
        Date programEnd = getLocalEnd();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(programEnd);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);

        return String.format("%02d:%02d", hour, minutes);
    }

    /**
     * Example: "21:00 - 22:30" in 24-hour mode and "9:00 PM - 10:30 PM" otherwise.
     */
    public String getFullTimeString() {
        if (mIsTimeFormat24) {
            return getStartTime24() + " - " + getEndTime24();
        }
        return getStartTime() + " - " + getEndTime();
    }

    /**
     * Get epoch seconds
     *
     * @return The epoch seconds
     */
    public long getEndDatetime() {
        return _endDatetime;
    }

    public String getProgramme() {
        return _programme;
    }

    public String getDuration() {
        return _duration;
    }

    public String getProgrammeName() {
        return _programme_name;
    }

    public String getProgrammeDescription() {
        return _programme_description;
    }

    public String getDateOfWeek() {
        return _date_of_week;
    }

    public boolean isAllowDvr() {
        return _allow_dvr;
    }

    public void setAllowDvr(boolean allowDvr) {
        _allow_dvr = allowDvr;
    }

    public boolean isExpanded() {
        return _expanded;
    }

    public void setExpanded(boolean expanded) {
        this._expanded = expanded;
    }

    public boolean isSeparator() {
        return _separator;
    }

    public void setSeparator(boolean separator) {
        this._separator = separator;
    }

    /**
     * Example: "Tuesday, 5"; on an item built with the no-arg constructor it gives "null, 0".
     */
    public String getSeparatorTitle() {
        return getDateOfWeek() + ", " + getDateOfMonth();
    }

    /**
     * Is active at the current user time?
     *
     * @return true is active
     */
    public boolean isActive() {
        long userTime = Session.getUserTime();
        long diffTime = Session.getDiffTime();

        long start = getStartDatetime() - diffTime;
        long end = getEndDatetime() - diffTime;

        // Both ends are inclusive, so at exactly the end time the item still counts as active
        // while isActual already returns false.
        return userTime >= start && userTime <= end;
    }

    // not yet finished at the current user time
    public boolean isActual() {
        return Session.getUserTime() < (getEndDatetime() - Session.getDiffTime());
    }

    /*
     * The record button is shown only for DVR-enabled programmes
     * that have not finished yet.
     */
    public boolean isRecordVisible() {
        return isAllowDvr() && isActual();
    }

    /**
     * Add new TV guide image
     *
     * @param image The new image
     */
    public void addImage(TVGuideImage image) {
        mImages.add(image);
    }

    /**
     * Get the narrowest TV guide image at least {@code minWidth} wide,
     * or the widest one if none is wide enough
     *
     * @param minWidth The minimal width
     * @return The TV guide image or {@code null}
     */
    public TVGuideImage getImage(int minWidth) {
        // Walks the images from narrowest upward and returns the first one at least minWidth wide.
        // With widths 100, 300 and 600, minWidth 250 gives 300 and minWidth 800 gives 600, the
        // widest; an empty set gives null.
        if (!mImages.isEmpty()) {
            Log.d("Images:" + mImages);
            for (final TVGuideImage image : mImages) {
                Log.d("Image:" + image);
                if (image.getWidth() >= minWidth) {
                    return image;
                }
            }

            return mImages.last();
        }
        return null;
    }
}

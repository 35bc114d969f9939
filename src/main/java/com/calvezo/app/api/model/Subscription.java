/*
 * Models one purchasable subscription plan with its price, period, type and channel list, plus a
 * selector state that tracks where the plan sits between shop and subscribed. The static helpers
 * work on a raw Vector of Subscription objects. getSubscriptionTypes builds the distinct lowercase
 * type list and moves promoted types to the front, and getSubscriptionByType matches those
 * lowercase keys back to subscriptions without regard to case. getSubscriptionById does a linear
 * lookup by id, and every constructor starts the selector at STATE_SHOP.
 */
package com.calvezo.app.api.model;

import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import org.joda.money.Money;

public class Subscription {
    private int    mId;
    private int    mVendorId;
    private String mTitle;
    private String mDescription;
    private String mType;
    private boolean mState;
    private boolean mVisibility;
    private int    mWeight;
    private Money mPrice;
    private long   mExpirationPeriod; // in hours
    private String mDivxBuyLink;

    /**
     * Raw Vector whose first element getAlacarteChannel reads as an Integer channel id; the full
     * constructor stores the caller's Vector itself, so later changes to that Vector show up here.
     */
    private Vector mChannels;

    /**
     * Separate from mState; setSelectorState accepts any int without checking it against the
     * STATE_* constants.
     */
    private int    mSelectorState; // 1 - Shop, 2 - Cart, 3 - Processing, 4 - Subscribed

    public final static int STATE_SHOP       = 1;
    public final static int STATE_CART       = 2;
    public final static int STATE_PROCESSING = 3;
    public final static int STATE_SUBSCRIBED = 4;

    public Subscription() {
        // Only this constructor creates its own channel Vector; every other field keeps the Java
        // default of 0, false or null.
        mChannels       = new Vector();
        mSelectorState  = STATE_SHOP;
    }

    public Subscription(int id,
                        int vendorId,
                        String title,
                        String description,
                        String type,
                        boolean state,
                        boolean visibility,
                        int weight,
                        Money price,
                        long expirationPeriod,
                        String divxBuyLink,
                        Vector channels) {
        mId                = id;
        mVendorId          = vendorId;
        mTitle             = title;
        mDescription       = description;
        mType              = type;
        mState             = state;
        mVisibility        = visibility;
        mWeight            = weight;
        mPrice             = price;
        mExpirationPeriod  = expirationPeriod;
        mDivxBuyLink       = divxBuyLink;
        mChannels          = channels;

        mSelectorState     = STATE_SHOP;
    }

    /**
     * Scans in list order and returns the first subscription with a matching id, or null when none
     * matches; the list must be non-null and hold only Subscription objects, because each element
     * is cast.
     */
    public static Subscription getSubscriptionById(int id, Vector subscriptions){
        Subscription subscription = null;

        for(int i = 0; i < subscriptions.size(); i++){
            subscription = (Subscription) subscriptions.get(i);
            if(subscription.getId() == id){
                return subscription;
            }
        }
        return null;
    }

    /**
     * Collects each non-empty type once, lowercased with Locale.US so that "DVR" and "dvr" count
     * as one entry, then reorders the result through sortSubscriptionTypes.
     */
    public static Vector getSubscriptionTypes(Vector subscriptions){
        Vector nTypes = new Vector();
        for(int i=0; i < subscriptions.size(); i++){
            String rType = ((Subscription) subscriptions.get(i)).getType();
            if( rType != null && rType.length() > 0 && !nTypes.contains(rType.toLowerCase(Locale.US))){
                nTypes.add(rType.toLowerCase(Locale.US));
            }
        }
        sortSubscriptionTypes(nTypes);
        return nTypes;
    }
    /**
     * Moves "dvr" and then "common" to index 0 when present, so the type moved last ends up first.
     * Example: [sports, common, dvr] becomes [dvr, sports, common] after the first pass and
     * [common, dvr, sports] after the second. Other types keep their relative order, and the exact
     * match works because getSubscriptionTypes has already lowercased them.
     */
    private static void sortSubscriptionTypes(Vector types){
        if (types == null || types.size() <= 0){
            return;
        }
        Vector promoTypes = new Vector();
        promoTypes.add("dvr");
        promoTypes.add("common");

        Iterator<String> promoIterator = promoTypes.iterator();
        while (promoIterator.hasNext()) {
            String promoType = promoIterator.next();
            if(types.contains(promoType)){
                types.remove(promoType);
                types.add(0, promoType);
            }
        }
    }
    /**
     * Returns a new Vector, in list order, of every subscription whose type equals the given type
     * ignoring case, so a lowercase key from getSubscriptionTypes also finds entries stored as
     * "DVR". Null types never match, and an unknown type gives an empty Vector.
     */
    public static Vector getSubscriptionByType(String type, Vector subscriptions){
        Vector nSubscriptionsByType = new Vector();

        for(int i = 0; i < subscriptions.size(); i++){
            Subscription subscription = (Subscription) subscriptions.get(i);
            String rType = subscription.getType();
            if( rType != null && rType.equalsIgnoreCase(type)) {
                nSubscriptionsByType.add(subscription);
            }
        }

        return nSubscriptionsByType;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getVendorId() {
        return mVendorId;
    }

    public void setVendorId(int vendorId) {
        this.mVendorId = vendorId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public boolean getState() {
        return mState;
    }

    public void setState(boolean state) {
        this.mState = state;
    }

    public boolean getVisibility() {
        return mVisibility;
    }

    public void setVisibility(boolean visibility) {
        this.mVisibility = visibility;
    }

    public int getWeight() {
        return mWeight;
    }

    public void setWeight(int weight) {
        this.mWeight = weight;
    }

    public Money getPrice() {
        return mPrice;
    }

    public void setPrice(Money price) {
        this.mPrice = price;
    }
    public long getExpirationPeriod() {
        return mExpirationPeriod;
    }

    public void setExpirationPeriod(long expirationPeriod) {
        this.mExpirationPeriod = expirationPeriod;
    }
    /**
     * Maps only two exact hour counts to a label: 8760 (365 × 24) gives "year" and 744 (31 × 24)
     * gives "month". Any other period, such as 720, returns an empty string.
     */
    public String getExpirationPeriodString() {
        long expirationPeriod = getExpirationPeriod();
        if(expirationPeriod == 8760){
            return "year";
        } else if(expirationPeriod == 744){
            return "month";
        }

        return "";
    }

    public String getDivxBuyLink() {
        return mDivxBuyLink;
    }

    public void setDivxBuyLink(String divxBuyLink) {
        this.mDivxBuyLink = divxBuyLink;
    }

    public Vector getChannels() {
        return mChannels;
    }

    public void setChannels(Vector channels) {
        this.mChannels = channels;
    }

    /**
     * Returns the first channel as an int, or 0 when the list is null, empty or starts with null;
     * the first element must be an Integer, or the cast throws ClassCastException.
     */
    public int getAlacarteChannel(){
        if(mChannels != null && mChannels.size() > 0){
            if(mChannels.get(0) != null) {
                return (Integer) mChannels.get(0);
            }
        }
        return 0;
    }

    public int getSelectorState() {
        return mSelectorState;
    }

    public void setSelectorState(int selectorState) {
        this.mSelectorState = selectorState;
    }

    /**
     * Example: "Sports Pack [dvr]"; a null title or type prints as "null".
     */
    @Override
    public String toString() {
        return getTitle()+" ["+getType()+"]";
    }
}

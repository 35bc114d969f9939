/*
 * Holds one ad server setup: a domain with network and sub-network numbers, an optional alias, an
 * IP address, a Brightroll switch and custom name-value variables. Callers fill it through the
 * constructor or setters and check isValidConfiguration before use. The AdsCustomVars methods add
 * to, clear and read one map that is shared for the life of the object.
 */
package com.calvezo.app.api.model;

import java.util.HashMap;
import java.util.Map;

public class Adtech implements AdsCustomVars {
    private String mDomain;
    private int mNetwork;
    private int mSubNetwork;
    /**
     * Created once per instance and returned directly by getCustomVars, so changes made through
     * that returned map show up here.
     */
    private Map<String, String> mCustomVars = new HashMap<>();
    private String mIpAddress ;
    private boolean mBrightrollEnabled;
    private String mAlias;

    /**
     * Leaves the domain null and both network numbers at 0, so isValidConfiguration stays false
     * until they are set.
     */
    public Adtech () {
        super();
        mBrightrollEnabled = false;
    }

    public Adtech(String domain, int network, int subNetwork, String alias) {
        mDomain = domain;
        mNetwork = network;
        mSubNetwork = subNetwork;
        mAlias = alias;
        mBrightrollEnabled = false;
    }

    public String getDomain() {
        return mDomain;
    }

    public void setDomain(String domain) {
        mDomain = domain;
    }

    public int getNetwork() {
        return mNetwork;
    }

    public void setNetwork(int network) {
        mNetwork = network;
    }

    public int getSubNetwork() {
        return mSubNetwork;
    }

    public void setSubNetwork(int subNetwork) {
        mSubNetwork = subNetwork;
    }

    public String getAlias() {
        return mAlias;
    }

    public void setAlias(String alias) {
        mAlias = alias;
    }

    public boolean isValidAlias() {
        return mAlias != null && mAlias.length() > 0;
    }

    public boolean isValidConfiguration() {
        String domain = getDomain();
        int network = getNetwork();
        int subNetwork = getSubNetwork();
        // Requires a non-empty domain and both numbers above zero; for example domain "d" with
        // network 5 and sub-network 0 fails.
        return domain != null && domain.length() > 0 && network > 0 && subNetwork > 0;
    }

    public String getIpAddress() {
        return mIpAddress;
    }

    public void setIpAddress(String ipAddress) {
        mIpAddress = ipAddress;
    }

    public boolean isBrightrollEnabled() {
        return mBrightrollEnabled;
    }

    public void setBrightrollEnabled(boolean brightrollEnabled) {
        mBrightrollEnabled = brightrollEnabled;
    }

    @Override
    public void clearCustomVars() {
        if (mCustomVars != null) {
            mCustomVars.clear();
        }
    }

    @Override
    public void addCustomVar(String adName, String adValue) {
        // Null names or values are ignored, and adding an existing name overwrites its old value.
        if (adName != null && adValue != null && mCustomVars != null) {
            mCustomVars.put(adName, adValue);
        }
    }

    @Override
    public Map<String, String> getCustomVars() {
        return mCustomVars;
    }

    @Override
    public String toString() {
        String result = "ADTECH: " + getDomain() + " | " + getNetwork() + ":" + getSubNetwork();
        // With domain "d", network 5, sub-network 7 and alias "x" this gives "ADTECH: d | 5:7
        // (x)"; a null or empty alias drops the bracket part.
        if (isValidAlias()) {
            result += " (" + getAlias() + ")";
        }
        return result;
    }
}

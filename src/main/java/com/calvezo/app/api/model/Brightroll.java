/*
 * Collects device and request data for Brightroll ad calls: site id, hashed device id with its
 * type, app URL, OS version, user agent, network class and IP address. Setting an Android device
 * id hashes it with SHA-1 and stores the result as uppercase hex text. setNetworkType folds raw
 * network names into three values. isValidConfiguration checks only for a positive site id.
 */
package com.calvezo.app.api.model;

import java.security.MessageDigest;
import java.util.Locale;

public class Brightroll {
    private int mSiteId;
    private String mDeviceId;
    private String mDeviceIdType;
    private String mAppUrl;
    private String mOsVersion;
    private String mUserAgent;
    private String mNetworkType;
    private String mIpAddress;

    public int getSiteId() {
        return mSiteId;
    }

    public void setSiteId(int siteId) {
        mSiteId = siteId;
    }

    /**
     * Returns the current time in milliseconds as text, so separate calls usually give different
     * values.
     */
    public String getCacheRandom() {
        return Long.toString(System.currentTimeMillis());
    }

    public void setAndroidDeviceId(String deviceId) {
        setDeviceId(deviceId, "a");
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceIdType() {
        return mDeviceIdType;
    }

    private void setDeviceId(String deviceId, String deviceIdType) {
        // A SHA-1 digest is 20 bytes, so a successful hash yields 40 uppercase hex characters; a
        // failed hash leaves an empty string.
        mDeviceId = sha1(deviceId).toUpperCase(Locale.US);
        mDeviceIdType = deviceIdType;
    }

    private String sha1(String device) {
        String result = "";
        // Any exception, including the one a null id causes, is swallowed, and the method then
        // returns the empty string.
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(device.getBytes("UTF-8"), 0, device.length());
            byte[] sha1hash = md.digest();
            result = convertToHex(sha1hash);
        } catch (Exception ignored) {
        }
        return result;
    }

    private String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte b : data) {
            // Emits the high nibble on the first pass and the low nibble on the second; byte 0xA5
            // becomes "a5".
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char)('0' + halfbyte) : (char)('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while(two_halfs++ < 1);
        }
        return buf.toString();
    }

    public String getAppUrl() {
        return mAppUrl;
    }

    public void setAppUrl(String appUrl) {
        mAppUrl = appUrl;
    }

    public String getOsVersion() {
        return mOsVersion;
    }

    public void setOsVersion(String osVersion) {
        mOsVersion = osVersion;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    public String getNetworkType() {
        return mNetworkType;
    }

    public void setNetworkType(String networkType) {
        // Null maps to "u", exactly "wifi" or "wimax" maps to "wifi", and any other text, even an
        // empty string, maps to "cell".
        if (networkType == null) {
            mNetworkType = "u";
        } else if (networkType.equals("wifi") || networkType.equals("wimax")) {
            mNetworkType = "wifi";
        } else {
            mNetworkType = "cell";
        }
    }

    public String getIpAddress() {
        return mIpAddress;
    }

    public void setIpAddress(String ipAddress) {
        mIpAddress = ipAddress;
    }

    public boolean isValidConfiguration() {
        return getSiteId() > 0;
    }

    @Override
    public String toString() {
        return "BRIGHTROLL: " + getSiteId() + " [" + getDeviceId() + "]";
    }
}

/*
 * Holds an account's identity, credential strings, DVR flag, login and error status, and an
 * optional location. The full constructor marks the user as logged in, with no error and not
 * located, while the no-arg constructor leaves mLoggedIn and mLocated false. The error is kept as
 * a string whose emptiness decides isError, and location can only be set as a pair through
 * setLocated.
 */
package com.calvezo.app.api.model;

public class User {
    private int mId;
    private String mEmail;
    private String mNickname;
    private String mPlainPassword;
    private String mPassword;
    private String mBcamHash;
    private String mFilmonjsHash;
    private boolean mDvrEnabled;

    private boolean mLoggedIn;
    /**
     * Starts empty so that isError is false by default; after setError(null), a later isError call
     * throws NullPointerException.
     */
    private String mError = "";

    private boolean mLocated;
    private String mLocationCountryCode;
    private String mLocationCity;

    public User() {
    }

    /**
     * The username argument is stored as the nickname.
     */
    public User(int id, String email, String username, String plainPassword, String password, String bcamHash, String filmonjsHash, boolean dvrEnabled) {
        mId = id;
        mEmail = email;
        mNickname = username;
        mPlainPassword = plainPassword;
        mPassword = password;
        mBcamHash = bcamHash;
        mFilmonjsHash = filmonjsHash;
        mDvrEnabled = dvrEnabled;
        mLoggedIn = true;
        mLocated = false;
        mError = "";
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        this.mNickname = nickname;
    }

    public String getPlainPassword() {
        return mPlainPassword;
    }

    public void setPlainPassword(String plainPassword) {
        this.mPlainPassword = plainPassword;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public String getBcamHash() {
        return mBcamHash;
    }

    public void setBcamHash(String bcamHash) {
        this.mBcamHash = bcamHash;
    }

    public String getFilmonjsHash() {
        return mFilmonjsHash;
    }

    public void setFilmonjsHash(String filmonjsHash) {
        this.mFilmonjsHash = filmonjsHash;
    }

    public boolean isLoggedIn() {
        return mLoggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.mLoggedIn = loggedIn;
    }

    public boolean isError() {
        return mError.length() > 0;
    }

    public String getError() {
        return mError;
    }

    public void setError(String error) {
        this.mError = error;
    }

    public boolean isDvrEnabled() {
        return mDvrEnabled;
    }

    public void setDvrEnabled(boolean dvrEnabled) {
        this.mDvrEnabled = dvrEnabled;
    }

    public boolean isLocated() {
        return mLocated;
    }

    /**
     * Stores the pair only when both the country code and the city are non-null and non-empty;
     * otherwise it changes nothing, so it never clears an earlier location or sets mLocated back
     * to false.
     */
    public void setLocated(String countryCode, String city) {
        if(countryCode != null && countryCode.length() > 0){
            if(city != null && city.length() > 0){
                mLocationCountryCode = countryCode;
                mLocationCity = city;
                mLocated = true;
            }
        }
    }

    public String getLocationCountryCode() {
        return mLocationCountryCode;
    }

    public String getLocationCity() {
        return mLocationCity;
    }

    @Override
    public String toString() {
        // Joins id, email, nickname, both password fields, both hash fields, the DVR flag and the
        // error with spaces; login state and location are left out.
        String msg = "";

        msg += this.getId() + " ";
        msg += this.getEmail() + " ";
        msg += this.getNickname() + " ";
        msg += this.getPlainPassword() + " ";
        msg += this.getPassword() + " ";
        msg += this.getBcamHash() + " ";
        msg += this.getFilmonjsHash() + " ";
        msg += this.isDvrEnabled() + " ";
        msg += this.getError();

        return msg;
    }
}

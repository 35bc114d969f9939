/*
 * Holds three configuration strings, server, domain and params, and checks whether the first two
 * are filled in.
 */
package com.calvezo.app.api.model;

public class Yume {
    private String mServer;
    private String mDomain;
    private String mParams;

    /**
     * Leaves all three strings null, so isValidConfiguration returns false until both server and
     * domain are set.
     */
    public Yume() {

    }

    public Yume(String server, String domain, String params) {
        mServer = server;
        mDomain = domain;
        mParams = params;
    }

    public String getServer() {
        return mServer;
    }

    public void setServer(String server) {
        this.mServer = server;
    }

    public String getDomain() {
        return mDomain;
    }

    public void setDomain(String domain) {
        this.mDomain = domain;
    }

    public String getParams() {
        return mParams;
    }

    public void setParams(String params) {
        this.mParams = params;
    }

    /**
     * Valid only when server and domain are both non-null and non-empty; params is not checked, so
     * null params still pass.
     */
    public boolean isValidConfiguration(){
        String server = getServer();
        String domain = getDomain();

        if(server == null || server.length() <= 0){
            return false;
        } else if(domain == null || domain.length() <= 0){
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        String msg = "YuMe: ";
               msg += getServer()+" | ";
               msg += getDomain()+" | ";
               msg += getParams();

        return msg;
    }
}

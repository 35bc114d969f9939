/*
 * Contract for adding, clearing and reading a name-to-value map of ad variables.
 */
package com.calvezo.app.api.model;

import java.util.Map;

public interface AdsCustomVars {

    public void clearCustomVars();

    public void addCustomVar(String adName, String adValue);

    public Map<String, String> getCustomVars();
}

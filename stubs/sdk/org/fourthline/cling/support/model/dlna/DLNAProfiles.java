// Stand-in for Cling 2.x (org.fourthline.cling, not served by any registry): only the members CalveZo calls.
// No profile is named by CalveZo code, so none is declared.
package org.fourthline.cling.support.model.dlna;

public enum DLNAProfiles {
}

// Stand-in for Cling 2.x (org.fourthline.cling, not served by any registry): only the members CalveZo calls.
// The DLNA attribute classes are only built by the app's ProtocolInfoBuilder, which nothing uses: they hold no value.
package org.fourthline.cling.support.model.dlna;

public abstract class DLNAAttribute<T> {

    public enum Type {
        DLNA_ORG_OP,
        DLNA_ORG_FLAGS,
        DLNA_ORG_CI
    }
}

// Stand-in for Cling 2.x (org.fourthline.cling, not served by any registry): only the members CalveZo calls.
package org.fourthline.cling.support.model.dlna;

public class DLNAOperationsAttribute extends DLNAAttribute<DLNAOperations[]> {

    public DLNAOperationsAttribute(DLNAOperations... value) {
    }
}

// Stand-in for Cling 2.x (org.fourthline.cling, not served by any registry): only the members CalveZo calls.
// Only built by the app's ProtocolInfoBuilder, which nothing uses.
package org.fourthline.cling.support.model.dlna;

import java.util.EnumMap;

public class DLNAProtocolInfo {

    /**
     * Both arguments are ignored; Cling's version extends ProtocolInfo and writes the profile and
     * attributes into it.
     */
    public DLNAProtocolInfo(DLNAProfiles profile, EnumMap<DLNAAttribute.Type, DLNAAttribute> attributes) {
    }
}

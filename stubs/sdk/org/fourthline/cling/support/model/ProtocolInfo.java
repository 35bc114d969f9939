// Stand-in for Cling 2.x (org.fourthline.cling, not served by any registry): only the members CalveZo calls.
package org.fourthline.cling.support.model;

import org.seamless.util.MimeType;

public class ProtocolInfo {

    private final String contentFormat;

    public ProtocolInfo(MimeType contentFormatMimeType) {
        contentFormat = contentFormatMimeType.toString();
    }

    @Override
    public String toString() {
        return "http-get:*:" + contentFormat + ":*";
    }
}

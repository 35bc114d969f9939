package com.calvezo.upnp.model.config;

import org.seamless.util.MimeType;

public class DlnaConfig {

    public static class ProtocolInfo {

        /**
         * Protocol info of the resource sent to a renderer.
         */
        public static final org.fourthline.cling.support.model.ProtocolInfo DEFAULT_PROTOCOL_INFO =
                new org.fourthline.cling.support.model.ProtocolInfo(new MimeType("video", "mp4"));
    }
}

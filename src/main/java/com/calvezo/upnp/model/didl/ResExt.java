/*
 * A Cling resource that also carries an optional URI type, public or private. DIDLParserExt writes
 * that type as the sec:URIType attribute of the res element. A null type means no attribute is
 * written.
 */
package com.calvezo.upnp.model.didl;

import org.fourthline.cling.support.model.ProtocolInfo;
import org.fourthline.cling.support.model.Res;
import org.seamless.util.MimeType;

public class ResExt extends Res {

    public enum UriType {
        PUBLIC("public"),
        PRIVATE("private");

        private String value;

        UriType(String value) {
            this.value=value;
        }

        public String getValue() {
            return this.value;
        }

        /**
         * Returns the lowercase value, which is the text the parser puts in the sec:URIType
         * attribute.
         */
        @Override
        public String toString(){
            return value;
        }
    }

    /** The type of URI for the resource */
    protected UriType uriType;

    public ResExt() {
    }

    /**
     * Wraps the MIME type in a ProtocolInfo and leaves the URI type null.
     */
    public ResExt(MimeType contentFormatMimeType, Long size, String uri) {
        this(new ProtocolInfo(contentFormatMimeType), size, uri);
    }

    /**
     * Delegates with a null URI type, so no URIType attribute is generated.
     */
    public ResExt(ProtocolInfo protocolInfo, Long size, String uri) {
        this(protocolInfo, size, uri, null);
    }

    public ResExt(ProtocolInfo protocolInfo, Long size, String uri, UriType uriType) {
        super(protocolInfo, size, uri);
        this.uriType = uriType;
    }

    public UriType getUriType() {
        return uriType;
    }

    public void setUriType(UriType uriType) {
        this.uriType = uriType;
    }
}

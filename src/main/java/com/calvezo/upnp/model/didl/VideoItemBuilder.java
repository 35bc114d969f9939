/*
 * Collects the fields of a single video item through chained setters. create() puts the URI, size,
 * protocol info and URI type into one ResExt and builds a VideoItemExt from it, with the parent ID
 * fixed at "0". Fields not set stay null and are passed through as they are.
 */
package com.calvezo.upnp.model.didl;

import java.net.URI;

import org.fourthline.cling.support.model.ProtocolInfo;
import org.fourthline.cling.support.model.Res;

public class VideoItemBuilder {
    private String mId;
    private String mUri;
    /**
     * Primitive long, boxed to Long when handed to the ResExt constructor.
     */
    private long mSize;
    private String mTitle;
    private String mCreator;
    private URI mArtUri;
    private ProtocolInfo mProtocolInfo;
    private ResExt.UriType mUriType;

    /**
     * Title, creator, art URI and URI type start null until their setters are called.
     */
    public VideoItemBuilder(String id, String uri, long size, ProtocolInfo info) {
        setId(id);
        setUri(uri);
        setSize(size);
        setProtocolInfo(info);
    }

    public VideoItemBuilder setId(String id) {
        mId = id;
        return this;
    }

    public VideoItemBuilder setUri(String uri) {
        mUri = uri;
        return this;
    }

    public VideoItemBuilder setSize(long size) {
        mSize = size;
        return this;
    }

    public VideoItemBuilder setProtocolInfo(ProtocolInfo info) {
        mProtocolInfo = info;
        return this;
    }

    public VideoItemBuilder setTitle(String title) {
        mTitle = title;
        return this;
    }

    public VideoItemBuilder setCreator(String creator) {
        mCreator = creator;
        return this;
    }

    public VideoItemBuilder setArtUri(URI artUri) {
        mArtUri = artUri;
        return this;
    }

    public VideoItemBuilder setUriType(ResExt.UriType uriType) {
        mUriType = uriType;
        return this;
    }

    /**
     * Declared as Res, but the instance is a ResExt, so DIDLParserExt can still write its URI
     * type.
     */
    private Res createResource() {
        return new ResExt(mProtocolInfo, mSize, mUri, mUriType);
    }

    public VideoItemExt create() {
        // Each call creates a new resource and item from the current fields; the parent ID is
        // always "0".
        return new VideoItemExt(mId, "0", mTitle, mCreator, mArtUri, createResource());
    }
}

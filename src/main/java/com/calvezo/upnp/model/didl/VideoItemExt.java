/*
 * A VideoItem that also reads and writes an album art URI, stored as the upnp:albumArtURI
 * property.
 */
package com.calvezo.upnp.model.didl;

import java.net.URI;

import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.Item;
import org.fourthline.cling.support.model.item.VideoItem;

public class VideoItemExt extends VideoItem {

    public VideoItemExt() {
        super();
        // Sets the DIDL class explicitly from the inherited CLASS constant.
        setClazz(CLASS);
    }

    public VideoItemExt(Item other) {
        super(other);
    }

    public VideoItemExt(String id, String parentID, String title, String creator, URI albumArt, Res... resource) {
        // The resources go to the parent constructor first; the art URI is stored as a property
        // afterwards.
        super(id, parentID, title, creator, resource);
        setArtUri(albumArt);
    }

    public URI getArtUri() {
        // Returns the value of the first album art property, or null when there is none.
        return getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
    }

    public VideoItemExt setArtUri(URI artUri) {
        // Replaces any existing album art property instead of adding a second one.
        replaceFirstProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(artUri));
        return this;
    }

}

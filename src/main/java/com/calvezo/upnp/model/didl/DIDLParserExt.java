/*
 * Extends the Cling DIDL-Lite writer so that resources built as ResExt get a sec:URIType attribute
 * on their res element. The root element gets the matching xmlns:sec declaration after the parent
 * class has built it. Resources that are plain Res, or that have no URI type, are written as the
 * parent class writes them.
 */
package com.calvezo.upnp.model.didl;

import org.fourthline.cling.support.contentdirectory.DIDLParser;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.Res;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DIDLParserExt extends DIDLParser {

    @Override
    protected void generateResource(Res res, Document descMetadataDoc, Element itemOrContainerElement) {
        super.generateResource(res, descMetadataDoc, itemOrContainerElement);
        // Relies on super.generateResource having just appended the res element as the item or
        // container's last child; the cast also needs that child to be an Element.
        Element resEl = (Element)itemOrContainerElement.getLastChild(); // the res just generated
        if (resEl != null) {
            if (res instanceof  ResExt) {
                ResExt resExt = (ResExt) res;
                // A null URI type adds no attribute; PUBLIC is written as "public" through
                // UriType.toString.
                if (resExt.getUriType() != null) {
                    resEl.setAttribute("sec:URIType", resExt.getUriType().toString());
                }
            }
        }
    }


    @Override
    protected void generateRoot(DIDLContent content, Document descMetadataDoc, boolean omitNamespaces) {
        super.generateRoot(content, descMetadataDoc, omitNamespaces);

        // Add sec namespace
        Element root = (Element)descMetadataDoc.getElementsByTagNameNS("urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/", "DIDL-Lite").item(0);
        if (root != null) {
            // Declared in the reserved xmlns namespace so serializers emit it as a namespace
            // declaration rather than an ordinary attribute.
            root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:sec", "http://www.sec.co.kr/");
        }
    }

}

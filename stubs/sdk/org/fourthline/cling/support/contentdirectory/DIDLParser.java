// Stand-in for Cling 2.x (org.fourthline.cling, not served by any registry): only the members CalveZo calls.
// Writes DIDL-Lite metadata (the item, its properties and resources) for SetAVTransportURI.
package org.fourthline.cling.support.contentdirectory;

import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.Item;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class DIDLParser {

    private static final String NS_DIDL = "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/";
    private static final String NS_DC = "http://purl.org/dc/elements/1.1/";
    private static final String NS_UPNP = "urn:schemas-upnp-org:metadata-1-0/upnp/";
    private static final String NS_XMLNS = "http://www.w3.org/2000/xmlns/";

    /**
     * Any failure while building or serializing the XML is rethrown here as an unchecked
     * IllegalStateException, unlike Cling, whose generate declares a checked Exception for callers
     * to handle.
     */
    public String generate(DIDLContent content) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().newDocument();
            generateRoot(content, document, false);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected void generateRoot(DIDLContent content, Document descMetadataDoc, boolean omitNamespaces) {
        Element root = descMetadataDoc.createElementNS(NS_DIDL, "DIDL-Lite");
        descMetadataDoc.appendChild(root);
        if (!omitNamespaces) {
            root.setAttributeNS(NS_XMLNS, "xmlns", NS_DIDL);
            root.setAttributeNS(NS_XMLNS, "xmlns:dc", NS_DC);
            root.setAttributeNS(NS_XMLNS, "xmlns:upnp", NS_UPNP);
        }
        for (Item item : content.getItems()) {
            Element itemElement = descMetadataDoc.createElementNS(NS_DIDL, "item");
            root.appendChild(itemElement);
            itemElement.setAttribute("id", item.getId());
            itemElement.setAttribute("parentID", item.getParentID());
            // Every item is written with restricted set to 1 in this stub, whereas Cling writes
            // each item's own restricted flag.
            itemElement.setAttribute("restricted", "1");
            appendText(descMetadataDoc, itemElement, NS_DC, "dc:title", item.getTitle());
            appendText(descMetadataDoc, itemElement, NS_DC, "dc:creator", item.getCreator());
            appendText(descMetadataDoc, itemElement, NS_UPNP, "upnp:class", item.getClazz().getValue());
            for (DIDLObject.Property property : item.getProperties()) {
                appendText(descMetadataDoc, itemElement, NS_UPNP, "upnp:" + property.getDescriptorName(), property.getValue());
            }
            for (Res res : item.getResources()) {
                generateResource(res, descMetadataDoc, itemElement);
            }
        }
    }

    /**
     * This stub writes only protocolInfo and size on each res element, while Cling also writes
     * other resource attributes such as duration when they are set.
     */
    protected void generateResource(Res res, Document descMetadataDoc, Element itemOrContainerElement) {
        Element resElement = descMetadataDoc.createElementNS(NS_DIDL, "res");
        itemOrContainerElement.appendChild(resElement);
        resElement.setAttribute("protocolInfo", res.getProtocolInfo().toString());
        if (res.getSize() != null) {
            resElement.setAttribute("size", res.getSize().toString());
        }
        resElement.setTextContent(res.getValue());
    }

    private void appendText(Document document, Element parent, String namespace, String name, Object value) {
        if (value != null) {
            Element element = document.createElementNS(namespace, name);
            element.setTextContent(value.toString());
            parent.appendChild(element);
        }
    }
}

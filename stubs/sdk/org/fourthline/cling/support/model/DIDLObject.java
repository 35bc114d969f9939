// Stand-in for Cling 2.x (org.fourthline.cling, not served by any registry): only the members CalveZo calls.
package org.fourthline.cling.support.model;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public abstract class DIDLObject {

    public static class Class {

        private final String value;

        public Class(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public abstract static class Property<V> {

        private final V value;
        private final String descriptorName;

        protected Property(V value, String descriptorName) {
            this.value = value;
            this.descriptorName = descriptorName;
        }

        public V getValue() {
            return value;
        }

        public String getDescriptorName() {
            return descriptorName;
        }

        public static class UPNP {

            public static class ALBUM_ART_URI extends Property<URI> {

                public ALBUM_ART_URI(URI value) {
                    super(value, "albumArtURI");
                }
            }
        }
    }

    private String id;
    private String parentID;
    private String title;
    private String creator;
    private Class clazz;
    private final List<Res> resources = new ArrayList<Res>();
    private final List<Property> properties = new ArrayList<Property>();

    protected DIDLObject() {
    }

    protected DIDLObject(DIDLObject other) {
        this(other.id, other.parentID, other.title, other.creator, other.clazz);
        resources.addAll(other.resources);
        properties.addAll(other.properties);
    }

    protected DIDLObject(String id, String parentID, String title, String creator, Class clazz) {
        this.id = id;
        this.parentID = parentID;
        this.title = title;
        this.creator = creator;
        this.clazz = clazz;
    }

    public String getId() {
        return id;
    }

    public String getParentID() {
        return parentID;
    }

    public String getTitle() {
        return title;
    }

    public String getCreator() {
        return creator;
    }

    public Class getClazz() {
        return clazz;
    }

    public DIDLObject setClazz(Class clazz) {
        this.clazz = clazz;
        return this;
    }

    public List<Res> getResources() {
        return resources;
    }

    public Res getFirstResource() {
        return resources.isEmpty() ? null : resources.get(0);
    }

    public List<Property> getProperties() {
        return properties;
    }

    public <V> V getFirstPropertyValue(java.lang.Class<? extends Property<V>> propertyClass) {
        for (Property property : properties) {
            if (propertyClass.isInstance(property)) {
                return propertyClass.cast(property).getValue();
            }
        }
        return null;
    }

    public DIDLObject replaceFirstProperty(Property property) {
        for (int i = 0; i < properties.size(); i++) {
            if (properties.get(i).getClass() == property.getClass()) {
                properties.set(i, property);
                return this;
            }
        }
        properties.add(property);
        return this;
    }
}

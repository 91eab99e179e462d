// Stand-in for the host platform's plugin base class: holds the plugin's properties in memory.
package org.prinevik.plugin.base;

import java.util.HashMap;
import java.util.Map;

import org.prinevik.plugin.property.model.PropertyEditable;

public abstract class DefaultPlugin implements Plugin, PropertyEditable {

    private Map<String, Object> properties = new HashMap<String, Object>();

    public String getName() {
        return getClass().getSimpleName();
    }

    public String getVersion() {
        return "";
    }

    public String getDescription() {
        return "";
    }

    public String getLabel() {
        return getName();
    }

    public String getClassName() {
        return getClass().getName();
    }

    public String getPropertyOptions() {
        return "";
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public String getPropertyString(String name) {
        Object value = properties.get(name);
        return value == null ? "" : value.toString();
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }
}

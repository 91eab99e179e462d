// Stand-in for the host platform's interface of plugins configured by properties.
package org.prinevik.plugin.property.model;

import java.util.Map;

public interface PropertyEditable {

    String getPropertyOptions();

    Map<String, Object> getProperties();

    void setProperties(Map<String, Object> properties);

    Object getProperty(String name);

    String getPropertyString(String name);

    void setProperty(String name, Object value);
}

// Stand-in for the host platform's form element: properties, children, parent, parameter name.
package org.prinevik.apps.form.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.prinevik.plugin.base.DefaultPlugin;

public abstract class Element extends DefaultPlugin {

    private final Collection<Element> children = new ArrayList<Element>();
    private Element parent;
    private String customParameterName;

    public Collection<Element> getChildren() {
        return children;
    }

    public Collection<Element> getChildren(FormData formData) {
        return getChildren();
    }

    public void setParent(Element parent) {
        this.parent = parent;
    }

    public void setCustomParameterName(String customParameterName) {
        this.customParameterName = customParameterName;
    }

    /**
     * The request parameter the element is submitted under: the custom name, else its id.
     */
    public String getParameterName() {
        return customParameterName != null ? customParameterName : getPropertyString("id");
    }

    public abstract String renderTemplate(FormData formData, Map dataModel);

    /**
     * The element's html, as a template renders a child.
     */
    public String render(FormData formData) {
        return renderTemplate(formData, new HashMap());
    }

    public FormRowSet formatData(FormData formData) {
        return null;
    }
}

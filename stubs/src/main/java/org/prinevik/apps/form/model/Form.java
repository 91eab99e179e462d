// Stand-in for the host platform's form; it also holds any element whose class the stand-in lacks.
package org.prinevik.apps.form.model;

import java.util.Map;

public class Form extends Element {

    @Override
    public String renderTemplate(FormData formData, Map dataModel) {
        StringBuilder html = new StringBuilder();
        for (Element child : getChildren(formData)) {
            html.append(child.render(formData));
        }
        return html.toString();
    }
}

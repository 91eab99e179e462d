// Stand-in for the host platform's text area element.
package org.prinevik.apps.form.lib;

import java.util.Map;

import org.prinevik.apps.form.model.Element;
import org.prinevik.apps.form.model.FormData;
import org.prinevik.commons.util.StringUtil;

public class TextArea extends Element {

    @Override
    public String renderTemplate(FormData formData, Map dataModel) {
        String value = formData.getRequestParameter(getParameterName());
        return "<label>" + getPropertyString("label") + "</label><textarea name=\"" + getParameterName() + "\" rows=\""
                + getPropertyString("rows") + "\">" + StringUtil.escapeString(value == null ? "" : value, "xml", null) + "</textarea>";
    }
}

// Stand-in for the host platform's options binder: the options are its own "options" property, a
// list of {value, label} maps.
package org.prinevik.apps.form.lib;

import java.util.Collection;
import java.util.Map;

import org.prinevik.apps.form.model.Element;
import org.prinevik.apps.form.model.FormData;
import org.prinevik.apps.form.model.FormLoadOptionsBinder;
import org.prinevik.apps.form.model.FormRow;
import org.prinevik.apps.form.model.FormRowSet;
import org.prinevik.apps.form.service.FormUtil;
import org.prinevik.plugin.base.DefaultPlugin;

public class FormOptionsBinder extends DefaultPlugin implements FormLoadOptionsBinder {

    public FormRowSet load(Element element, String[] dependencyValues, FormData formData) {
        FormRowSet rows = new FormRowSet();
        for (Object option : (Collection) getProperty("options")) {
            FormRow row = new FormRow();
            row.setProperty(FormUtil.PROPERTY_VALUE, String.valueOf(((Map) option).get("value")));
            row.setProperty(FormUtil.PROPERTY_LABEL, String.valueOf(((Map) option).get("label")));
            rows.add(row);
        }
        return rows;
    }
}

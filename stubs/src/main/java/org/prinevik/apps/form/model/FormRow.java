// Stand-in for the host platform's form data row: field id to value, with the row id under "id".
package org.prinevik.apps.form.model;

import java.util.Properties;

public class FormRow extends Properties {

    public String getId() {
        return getProperty("id");
    }

    public void setId(String id) {
        setProperty("id", id);
    }
}

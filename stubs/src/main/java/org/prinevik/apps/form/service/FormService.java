// Stand-in for the host platform's form service.
package org.prinevik.apps.form.service;

import org.json.JSONObject;
import org.prinevik.apps.form.model.Form;
import org.prinevik.apps.form.model.FormData;

public class FormService {

    public Form loadFormFromJson(String json, FormData formData) {
        return (Form) FormUtil.parseElement(new JSONObject(json));
    }
}

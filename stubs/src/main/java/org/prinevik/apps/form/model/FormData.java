// Stand-in for the host platform's form submission: request parameters, activity and record ids.
package org.prinevik.apps.form.model;

import java.util.HashMap;
import java.util.Map;

public class FormData {

    private final Map<String, String[]> requestParams = new HashMap<String, String[]>();
    private String activityId;
    private String primaryKeyValue;

    public String getRequestParameter(String name) {
        String[] values = requestParams.get(name);
        return values == null || values.length == 0 ? null : values[0];
    }

    public void addRequestParameterValues(String name, String[] values) {
        requestParams.put(name, values);
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public void setPrimaryKeyValue(String primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }
}

// Stand-in for the host platform's list: only its request parameters.
package org.prinevik.apps.datalist.model;

import java.util.Map;

public class DataList {

    private Map<String, String[]> requestParamMap;

    public Map<String, String[]> getRequestParamMap() {
        return requestParamMap;
    }

    public void setRequestParamMap(Map<String, String[]> requestParamMap) {
        this.requestParamMap = requestParamMap;
    }
}

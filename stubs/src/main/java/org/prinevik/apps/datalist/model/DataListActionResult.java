// Stand-in for the host platform's result of a list action.
package org.prinevik.apps.datalist.model;

public class DataListActionResult {

    public static final String TYPE_REDIRECT = "REDIRECT";

    private String type;
    private String url;

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

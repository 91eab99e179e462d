// Stand-in for the host platform's userview (app menu) definition.
package org.prinevik.apps.app.model;

public class UserviewDefinition {

    private String id;
    private String name;
    private String description;
    private String json;

    public UserviewDefinition(String id, String name, String description, String json) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.json = json;
    }

    public String getId() {
        return id;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}

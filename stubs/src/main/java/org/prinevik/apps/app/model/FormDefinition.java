// Stand-in for the host platform's form definition of an app.
package org.prinevik.apps.app.model;

public class FormDefinition {

    private String id;
    private String name;
    private String tableName;
    private String json;

    public FormDefinition(String id, String name, String tableName, String json) {
        this.id = id;
        this.name = name;
        this.tableName = tableName;
        this.json = json;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTableName() {
        return tableName;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}

// Stand-in for the host platform's app definition: its package, forms, lists (id to JSON) and
// userviews, in memory.
package org.prinevik.apps.app.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class AppDefinition {

    private String appId;
    private Long version;
    private PackageDefinition packageDefinition;
    private final Map<String, FormDefinition> forms = new LinkedHashMap<String, FormDefinition>();
    private final Map<String, String> datalists = new LinkedHashMap<String, String>();
    private final Map<String, UserviewDefinition> userviews = new LinkedHashMap<String, UserviewDefinition>();

    public AppDefinition(String appId, Long version) {
        this.appId = appId;
        this.version = version;
    }

    public String getAppId() {
        return appId;
    }

    public String getId() {
        return appId;
    }

    public Long getVersion() {
        return version;
    }

    public PackageDefinition getPackageDefinition() {
        return packageDefinition;
    }

    public void setPackageDefinition(PackageDefinition packageDefinition) {
        this.packageDefinition = packageDefinition;
    }

    public Map<String, FormDefinition> getForms() {
        return forms;
    }

    public Map<String, String> getDatalists() {
        return datalists;
    }

    public Map<String, UserviewDefinition> getUserviews() {
        return userviews;
    }
}

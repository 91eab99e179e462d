// Stand-in for the host platform's activity definition: only the members the plugin calls.
package org.prinevik.workflow.model;

public class WorkflowActivity {

    public static final String TYPE_NORMAL = "normal", TYPE_TOOL = "tool", TYPE_ROUTE = "route", TYPE_SUBFLOW = "subflow";
    private final String activityDefId, name, type;

    public WorkflowActivity(String activityDefId, String name, String type) {
        this.activityDefId = activityDefId;
        this.name = name;
        this.type = type;
    }

    public String getActivityDefId() {
        return activityDefId;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}

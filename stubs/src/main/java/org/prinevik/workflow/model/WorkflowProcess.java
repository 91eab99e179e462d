// Stand-in for the host platform's process definition: only the members the plugin calls.
package org.prinevik.workflow.model;

public class WorkflowProcess {

    private final String id, name;

    public WorkflowProcess(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Definition id, e.g. "hr#2#leave_approver_process".
     */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

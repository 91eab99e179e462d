// Stand-in for the host platform's assignment: one user's assignment of an activity instance.
package org.prinevik.workflow.model;

public class WorkflowAssignment {

    private final String activityId, activityDefId, activityName, processId, processDefId, assigneeId;
    private final boolean accepted;

    public WorkflowAssignment(String activityId, String activityDefId, String activityName, String processId,
            String processDefId, String assigneeId, boolean accepted) {
        this.activityId = activityId;
        this.activityDefId = activityDefId;
        this.activityName = activityName;
        this.processId = processId;
        this.processDefId = processDefId;
        this.assigneeId = assigneeId;
        this.accepted = accepted;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getActivityDefId() {
        return activityDefId;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getProcessId() {
        return processId;
    }

    public String getProcessDefId() {
        return processDefId;
    }

    public boolean isAccepted() {
        return accepted;
    }
}

/*
 * Form element that shows an assignment's action buttons, comment box and the record's comment
 * thread, and applies the posted action when the form is saved. On render, renderTemplate reads
 * the thread from the process data table and, when reassignment is on, gets user options from an
 * AssignmentDatalistAction that shares this element's properties. On save, formatData hands the
 * posted action to a fresh AssignmentDatalistAction for this one record. The static addData writes
 * one process-data row per action, then the process variable and the form record. runTool runs a
 * configured plugin. Each DAO and manager is looked up from the application context on every call.
 */
package org.prinevik.process;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.prinevik.apps.app.model.AppDefinition;
import org.prinevik.apps.app.service.AppPluginUtil;
import org.prinevik.apps.app.service.AppUtil;
import org.prinevik.apps.datalist.model.DataList;
import org.prinevik.apps.form.dao.FormDataDao;
import org.prinevik.apps.form.model.Element;
import org.prinevik.apps.form.model.Form;
import org.prinevik.apps.form.model.FormData;
import org.prinevik.apps.form.model.FormRow;
import org.prinevik.apps.form.model.FormRowSet;
import org.prinevik.apps.form.service.FormUtil;
import org.prinevik.commons.util.LogUtil;
import org.prinevik.plugin.base.ApplicationPlugin;
import org.prinevik.plugin.base.PluginManager;
import org.prinevik.workflow.model.WorkflowAssignment;
import org.prinevik.workflow.model.service.WorkflowManager;
import org.prinevik.workflow.model.service.WorkflowUserManager;

/**
 * Form element of an assignment form: renders a button for each enabled action, the comment box
 * and the record's comment thread, and applies the chosen action on submit. Every action and
 * comment is recorded in the process data table.
 */
public class AssignmentFormActions extends Element {

    /**
     * Names the 13 columns that addData fills in each process-data row; addData may also add the
     * parentFieldId column.
     */
    public static final String[] PROCESS_DATA_COLUMN = new String[]{"recordId", "processId", "activityId", "activityName", "username",
        "dateCreated", "statusKey", "status", "statusInfo", "message", "messageType", "attachment", "attachmentType"};

    @Override
    public String getName() {
        return "AssignmentFormActions";
    }

    @Override
    public String getVersion() {
        return Activator.getVersion();
    }

    @Override
    public String getDescription() {
        return getMessage("AssignmentFormActions.desc");
    }

    @Override
    public String getLabel() {
        return getMessage("AssignmentFormActions.label");
    }

    @Override
    public String getClassName() {
        return getClass().getName();
    }

    @Override
    public String getPropertyOptions() {
        return AppUtil.readPluginResource(getClassName(), "/properties/form/AssignmentFormActions.json", null, true, "message/form/AssignmentFormActions");
    }

    protected String getMessage(String key) {
        return AppPluginUtil.getMessage(key, getClassName(), "message/form/AssignmentFormActions");
    }

    /**
     * The value written for the status key: statusValue when given, else the key's label.
     */
    public static Status getStatus(Object statusValue, String status) {
        // A non-null statusValue is used as given, so getStatus("OK", "Completed") gives the pair
        // Completed/OK.
        String value = statusValue != null ? statusValue.toString() : "";
        // The bundle lookup happens only when no value was given and the key is not empty, so
        // getStatus(null, "Approved") reads "process.status.Approved" and getStatus(null, "")
        // gives an empty pair.
        if (value.isEmpty() && !status.isEmpty()) {
            value = AppPluginUtil.getMessage("process.status." + status, AssignmentFormActions.class.getName(), "message/form/AssignmentFormActions");
        }
        return new Status(status, value);
    }

    /**
     * The rows recorded for the activity instance.
     */
    public static FormRowSet getActions(String activityId, String tableName) {
        // Matches on the activity instance id alone, so rows from every record logged against that
        // activity are returned.
        return getFormDataDao().find(tableName, new String[]{"activityId"}, new Object[]{activityId});
    }

    public static int getActionsCount(String activityId, String tableName) {
        return getActions(activityId, tableName).size();
    }

    /**
     * Records the action and its comment for the record, then writes what the flags ask for: the
     * status to the record and the process variable, the assignee to updateAsigneeField and the
     * comment's message, user, date and attachment to the form fields named.
     */
    public static void addData(AppDefinition appDef, WorkflowAssignment assignment, String tableName, String recordId, Status s, String statusInfo,
            boolean updateStatus, FormRow comment, String workflowVariable, Form form, String parentFieldId, String updateAsigneeField,
            String formCommentField, String formOperatorField, String formDateField, String formDateFormat, String formAttachmentField) {
        // The operator is the user bound to the current thread, not a value taken from the form.
        String username = ((WorkflowUserManager) AppUtil.getApplicationContext().getBean("workflowUserManager")).getCurrentUsername();
        String info = statusInfo != null ? statusInfo : "";
        Date now = new Date();
        FormRow row = new FormRow();
        row.setProperty("recordId", recordId);
        // A null assignment leaves the three workflow columns empty, so a comment can be logged
        // outside a running process.
        row.setProperty("processId", assignment != null ? assignment.getProcessId() : "");
        row.setProperty("activityId", assignment != null ? assignment.getActivityId() : "");
        row.setProperty("activityName", assignment != null ? assignment.getActivityName() : "");
        row.setProperty("username", username);
        // dateCreated always uses this fixed sortable pattern; formDateFormat affects only the
        // copy written to the form record.
        row.setProperty("dateCreated", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
        row.setProperty("statusKey", s.getKey());
        row.setProperty("status", s.getValue());
        row.setProperty("statusInfo", info);
        // Copies the comment's four columns, turning missing ones into empty strings.
        for (String column : new String[]{"message", "messageType", "attachment", "attachmentType"}) {
            row.setProperty(column, comment.getProperty(column, ""));
        }
        // The caller must pass every string argument as non-null, because they are tested with
        // isEmpty; an empty string switches that part off. This step also stores the record id
        // under the parentFieldId column.
        if (!parentFieldId.isEmpty()) {
            row.setProperty(parentFieldId, recordId);
        }
        getFormDataDao().saveOrUpdate(tableName, rowSet(row));

        // The process variable receives the status value, not its key, and is set only when a
        // variable name and an assignment are both present.
        if (!workflowVariable.isEmpty() && assignment != null) {
            WorkflowManager workflowManager = (WorkflowManager) AppUtil.getApplicationContext().getBean("workflowManager");
            workflowManager.processVariable(assignment.getProcessId(), workflowVariable, s.getValue());
        }
        // With no form, only the process-data row and the variable are written.
        if (form != null) {
            FormRow record = new FormRow();
            if (updateStatus) {
                record.setProperty("status", s.getValue());
            }
            // The assignee field takes statusInfo only when it is non-empty, so an empty
            // statusInfo never overwrites an existing assignee.
            if (!updateAsigneeField.isEmpty() && !info.isEmpty()) {
                record.setProperty(updateAsigneeField, info);
            }
            // Each pair is a target field name and its value. The message and attachment are read
            // back from the saved row, so they match the logged comment, and an empty
            // formDateFormat falls back to the dateCreated pattern.
            String[][] fields = {{formCommentField, row.getProperty("message")}, {formOperatorField, username},
                {formDateField, new SimpleDateFormat(formDateFormat.isEmpty() ? "yyyy-MM-dd HH:mm:ss" : formDateFormat).format(now)},
                {formAttachmentField, row.getProperty("attachment")}};
            for (String[] field : fields) {
                if (!field[0].isEmpty()) {
                    record.setProperty(field[0], field[1]);
                }
            }
            // When no field was set, nothing is written, so the record is left unchanged. The id
            // makes the save target the existing record.
            if (!record.isEmpty()) {
                record.setId(recordId);
                getFormDataDao().saveOrUpdate(form.getPropertyString("tableName"), rowSet(record));
            }
        }
    }

    /**
     * The static addData with this element's properties.
     */
    protected void addData(WorkflowManager workflowManager, WorkflowAssignment assignment, String recordId, String status, String statusInfo,
            FormRow comment, AppDefinition appDef, FormData formData, Form form) {
        // Sets a type only for a non-empty message that has none. An empty commentFieldType gives
        // "text"; any other value gives "richtext".
        if (!comment.getProperty("message", "").isEmpty() && comment.getProperty("messageType") == null) {
            comment.setProperty("messageType", getPropertyString("commentFieldType").isEmpty() ? "text" : "richtext");
        }
        // "{appId}" is replaced with the current app id, so "{appId}_pd" in app "hr" becomes
        // "hr_pd". The status value always comes from the message bundle, and only "true" in any
        // letter case turns updateStatus on.
        addData(appDef, assignment, getPropertyString("processTable").replace("{appId}", appDef.getAppId()), recordId, getStatus(null, status), statusInfo,
                "true".equalsIgnoreCase(getPropertyString("updateStatus")), comment, getPropertyString("workflowVariable"), form,
                getPropertyString("parentFieldId"), getPropertyString("updateAsigneeField"), getPropertyString("formCommentField"),
                getPropertyString("formOperatorField"), getPropertyString("formDateField"), getPropertyString("formDateFormat"),
                getPropertyString("formAttachmentField"));
    }

    /**
     * Runs the process tool {className, properties} when one is set, with the assignment and the
     * record id.
     */
    public static void runTool(Object tool, String recordId, WorkflowAssignment assignment, AppDefinition appDef, String name) {
        // Returns silently unless the tool is a map with a non-empty className.
        if (!(tool instanceof Map) || ((Map) tool).get("className") == null || ((Map) tool).get("className").toString().isEmpty()) {
            return;
        }
        PluginManager pluginManager = (PluginManager) AppUtil.getApplicationContext().getBean("pluginManager");
        // The configured properties are copied into a new map, so the puts below do not change the
        // stored tool configuration. The three context entries replace any configured keys with
        // the same names.
        Map properties = new HashMap();
        if (((Map) tool).get("properties") instanceof Map) {
            properties.putAll((Map) ((Map) tool).get("properties"));
        }
        properties.put("recordId", recordId);
        properties.put("workflowAssignment", assignment);
        properties.put("appDef", appDef);
        // Any exception thrown while getting or running the plugin is logged under the given name
        // and swallowed, so the calling action continues.
        try {
            ((ApplicationPlugin) pluginManager.getPlugin(((Map) tool).get("className").toString())).execute(properties);
        } catch (Exception e) {
            LogUtil.error(AssignmentFormActions.class.getName(), e, "Not able to run " + name);
        }
    }

    /**
     * The record's rows in the process data table, oldest first.
     */
    public FormRowSet getComments(FormData formData, String tableName) {
        // The thread is keyed on the form's primary key, so it holds every activity's rows for
        // that record.
        return getFormDataDao().find(tableName, new String[]{"recordId"}, new Object[]{formData.getPrimaryKeyValue()});
    }

    /**
     * Puts the child's submitted value in the row under the child's id.
     */
    public void getData(Element child, FormRow row, FormData formData) {
        // A missing request parameter is stored as an empty string, not null.
        String value = formData.getRequestParameter(child.getParameterName());
        row.setProperty(child.getPropertyString("id"), value != null ? value : "");
    }

    @Override
    public String renderTemplate(FormData formData, Map dataModel) {
        AppDefinition appDef = AppUtil.getCurrentAppDefinition();
        // The thread is loaded unless commentThreadMode is "disabled", compared
        // case-insensitively.
        if (!"disabled".equalsIgnoreCase(getPropertyString("commentThreadMode"))) {
            dataModel.put("comments", getComments(formData, getPropertyString("processTable").replace("{appId}", appDef.getAppId())));
        }
        // The current username goes into the model next to the reassignment options.
        if ("true".equalsIgnoreCase(getPropertyString("enableReassignment"))) {
            AssignmentDatalistAction action = new AssignmentDatalistAction();
            action.setProperties(getProperties());
            dataModel.put("options", action.getUserOptions(appDef, formData));
            dataModel.put("username", ((WorkflowUserManager) AppUtil.getApplicationContext().getBean("workflowUserManager")).getCurrentUsername());
        }
        return FormUtil.generateElementHtml(this, formData, "assignmentFormActions.ftl", dataModel);
    }

    /**
     * Applies the submitted action (process_action) to this form's assignment and record, as the
     * list action applies it to one selected row.
     */
    @Override
    public FormRowSet formatData(FormData formData) {
        // Does nothing unless a non-empty action was posted and the form is bound to an activity
        // instance with a live assignment.
        String action = formData.getRequestParameter("process_action");
        if (action != null && !action.isEmpty() && formData.getActivityId() != null) {
            WorkflowManager workflowManager = (WorkflowManager) AppUtil.getApplicationContext().getBean("workflowManager");
            WorkflowAssignment assignment = workflowManager.getAssignment(formData.getActivityId());
            if (assignment != null) {
                AssignmentDatalistAction datalistAction = new AssignmentDatalistAction();
                // A copy of the properties is used, so setting status, processId and activityDefId
                // below does not change this element's own settings.
                datalistAction.setProperties(new HashMap<String, Object>(getProperties()));
                datalistAction.setProperty("status", action);
                // Keeps the text after the last '#', so "hr#1#leave_approver_process" becomes
                // "leave_approver_process"; with no '#', lastIndexOf gives -1 and the whole id is
                // kept.
                datalistAction.setProperty("processId", assignment.getProcessDefId().substring(assignment.getProcessDefId().lastIndexOf('#') + 1));
                datalistAction.setProperty("activityDefId", assignment.getActivityDefId());
                // The list action runs against an empty DataList with this form's record as its
                // only selected row.
                datalistAction.executeAction(new DataList(), new String[]{formData.getPrimaryKeyValue()});
            }
        }
        // Returns no row set; all writes for the action are made by the list action above.
        return null;
    }

    private static FormDataDao getFormDataDao() {
        return (FormDataDao) AppUtil.getApplicationContext().getBean("formDataDao");
    }

    private static FormRowSet rowSet(FormRow row) {
        FormRowSet rows = new FormRowSet();
        rows.add(row);
        return rows;
    }
}

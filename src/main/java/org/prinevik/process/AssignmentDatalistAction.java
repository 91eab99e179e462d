/*
 * Applies a configured workflow outcome to each selected datalist row, but only when the request
 * is a POST or when no request is bound. executeAction resolves the shared context once: the
 * workflow manager, the app, the activity and process ids, an optional mapped form, and the
 * comment. It then looks up each row's assignment and hands it to one outcome method: approve,
 * reject, clarify, reassign, withdraw or complete. Each outcome method records its data through
 * addData and then drives the workflow manager. The instance property multiApprovalPartialComplete
 * is shared state between these calls. executeAction resets it for each row, approve and reject
 * may set it before calling addData, and addData reads it to suppress the status update. getHTML
 * renders the extra inputs whose request parameters the outcome methods read later, and
 * getUserOptions supplies the reassignment choices both for rendering and for checking the
 * submitted user.
 */
package org.prinevik.process;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.transaction.Transactional;

import org.prinevik.apps.app.dao.FormDefinitionDao;
import org.prinevik.apps.app.model.AppDefinition;
import org.prinevik.apps.app.model.FormDefinition;
import org.prinevik.apps.app.model.PackageActivityForm;
import org.prinevik.apps.app.service.AppPluginUtil;
import org.prinevik.apps.app.service.AppService;
import org.prinevik.apps.app.service.AppUtil;
import org.prinevik.apps.datalist.model.DataList;
import org.prinevik.apps.datalist.model.DataListActionDefault;
import org.prinevik.apps.datalist.model.DataListActionResult;
import org.prinevik.apps.datalist.model.DataListPluginExtend;
import org.prinevik.apps.form.model.Form;
import org.prinevik.apps.form.model.FormData;
import org.prinevik.apps.form.model.FormLoadOptionsBinder;
import org.prinevik.apps.form.model.FormRow;
import org.prinevik.apps.form.model.FormRowSet;
import org.prinevik.apps.form.service.FormService;
import org.prinevik.apps.form.service.FormUtil;
import org.prinevik.plugin.base.HiddenPlugin;
import org.prinevik.plugin.base.Plugin;
import org.prinevik.plugin.base.PluginManager;
import org.prinevik.plugin.property.model.PropertyEditable;
import org.prinevik.workflow.model.WorkflowActivity;
import org.prinevik.workflow.model.WorkflowAssignment;
import org.prinevik.workflow.model.WorkflowProcess;
import org.prinevik.workflow.model.service.WorkflowManager;
import org.prinevik.workflow.model.service.WorkflowUserManager;
import org.prinevik.workflow.util.WorkflowUtil;

/**
 * Behaviour is driven by plugin properties such as status, processId, activityDefId, updateStatus
 * and the enable flags, all read through getPropertyString at execution time.
 */
public class AssignmentDatalistAction extends DataListActionDefault implements HiddenPlugin, DataListPluginExtend{
    
    @Override
    public String getName() {
        return "AssignmentDatalistAction";
    }

    @Override
    public String getVersion() {
        return Activator.getVersion();
    }

    @Override
    public String getDescription() {
        // Both the description and the label come from the AssignmentFormActions message bundle,
        // keyed by this class name.
        return AppPluginUtil.getMessage("AssignmentDatalistAction.desc", getClassName(), "message/form/AssignmentFormActions");
    }

    @Override
    public String getLabel() {
        return AppPluginUtil.getMessage("AssignmentDatalistAction.label", getClassName(), "message/form/AssignmentFormActions");
    }

    @Override
    public String getClassName() {
        return this.getClass().getName();
    }
    
    @Override
    public String getIcon() {
        return "<i class=\"fas fa-inbox\"></i>";
    }

    @Override
    public String getLinkLabel() {
        return getPropertyString("label");
    }

    @Override
    public String getHref() {
        return getPropertyString("href");
    }

    @Override
    public String getTarget() {
        // The action is submitted as a POST, which executeAction requires whenever a request is
        // present.
        return "post";
    }

    @Override
    public String getHrefParam() {
        return getPropertyString("hrefParam");
    }

    @Override
    public String getHrefColumn() {
        return getPropertyString("hrefColumn");
    }

    @Override
    public String getConfirmation() {
        return getPropertyString("confirmation");
    }

    @Override
    public String getPropertyOptions() {
        // Returns null, so this class supplies no property definitions of its own.
        return null;
    }
    
    @Override
    @Transactional
    public DataListActionResult executeAction(DataList dataList, String[] rowKeys) {
        DataListActionResult result = new DataListActionResult();
        // The result always redirects back to the referring page, and it is returned unchanged
        // even when no row is processed.
        result.setType(DataListActionResult.TYPE_REDIRECT);
        result.setUrl("REFERER");
        
        HttpServletRequest request = WorkflowUtil.getHttpServletRequest();
        // A non-POST request gets a null result and changes nothing. When no request is bound at
        // all, processing continues.
        if (request != null && !"POST".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        
        String status = getPropertyString("status");
        // The status is resolved once from statusValue and the status name, and every row uses
        // that same status.
        Status s = AssignmentFormActions.getStatus(getProperty("statusValue"), status);
        
        if (rowKeys != null && rowKeys.length > 0) {
            // get workflow manager
            WorkflowManager workflowManager = (WorkflowManager) AppUtil.getApplicationContext().getBean("workflowManager");
            AppDefinition appDef = AppUtil.getCurrentAppDefinition();
            String activityDefId = getPropertyString("activityDefId");
            // An empty activity id falls back to runProcess, which later selects a lookup with no
            // activity or user filter.
            if (activityDefId.isEmpty()) {
                activityDefId = "runProcess";
            }
            // The process id is qualified with the app id, so app hr and process leave give
            // "hr#%#leave".
            String processId = appDef.getAppId() + "#%#" + getPropertyString("processId");
            // get current username
            WorkflowUserManager workflowUserManager = (WorkflowUserManager) AppUtil.getApplicationContext().getBean("workflowUserManager");
            String username = workflowUserManager.getCurrentUsername();
            
            Form form = null;
            // The form is only loaded when updateStatus is true. Otherwise form stays null and is
            // passed along as null.
            if ("true".equalsIgnoreCase(getPropertyString("updateStatus"))) {
                AppService appService = (AppService) AppUtil.getApplicationContext().getBean("appService");
                // Looks up the form mapped to this activity in the current app version. With no
                // mapped form id, form stays null.
                PackageActivityForm actForm = appService.retrieveMappedForm(appDef.getAppId(), appDef.getVersion().toString(), getPropertyString("processId"), activityDefId);
                if (actForm != null && actForm.getFormId() != null && !actForm.getFormId().isEmpty()) {
                    FormService formService = (FormService) AppUtil.getApplicationContext().getBean("formService");
                    FormDefinitionDao formDefinitionDao = (FormDefinitionDao) AppUtil.getApplicationContext().getBean("formDefinitionDao");
                    FormDefinition formDef = formDefinitionDao.loadById(actForm.getFormId(), appDef);
                    if (formDef != null && formDef.getJson() != null) {
                        String formJson = formDef.getJson();
                        // Hash variables in the form JSON are resolved with json escaping before
                        // the JSON is parsed into a Form.
                        formJson = AppUtil.processHashVariable(formJson, null, "json", null);
                        form = formService.loadFormFromJson(formJson, new FormData());
                    }
                }
            }
            
            String comment = "";
            // When action comments are enabled, the comment is read from a request parameter whose
            // name depends on the status. When they are disabled, the comment stays an empty
            // string.
            if ("true".equalsIgnoreCase(getPropertyString("enableActionComment"))) {
                // The clarify-specific parameter is only used when clarificationActivityDefId
                // lists several activities separated by semicolons.
                if ("Clarification".equals(status) && getPropertyString("clarificationActivityDefId").contains(";")) {
                    comment = request.getParameter("process_comment_clarify");
                } else if ("Reassignment".equals(status)) {
                    comment = request.getParameter("process_comment_reassign");
                } else {
                    comment = request.getParameter("process_comment");
                } 
            }
            
            // complete assignment
            for (String id : rowKeys) {
                WorkflowAssignment assignment = null;
                // With runProcess, the assignment is found by record and process alone. Otherwise
                // it must match the activity and belong to the current user.
                if ("runProcess".equals(activityDefId)) {
                    assignment = workflowManager.getAssignmentByRecordId(id, processId, null, null);
                } else {
                    assignment = workflowManager.getAssignmentByRecordId(id, processId, activityDefId, username);
                }
                // A row with no open assignment for this process, activity and user is skipped.
                if (assignment == null) {
                    continue;
                }
                // Each row starts with no pending multi-approval.
                setProperty("multiApprovalPartialComplete", "false");
                // Each status runs only when its enable flag is true. Completed runs only when
                // approval is disabled. A status with no matching branch leaves that row
                // untouched.
                if ("Approved".equals(status) && "true".equalsIgnoreCase(getPropertyString("enableApproval"))) {
                    approve(id, s, assignment, workflowManager, appDef, form, comment);
                } else if ("Rejected".equals(status) && "true".equalsIgnoreCase(getPropertyString("enableApproval"))) {
                    reject(id, s, assignment, workflowManager, appDef, form, comment);
                } else if ("Clarification".equals(status) && "true".equalsIgnoreCase(getPropertyString("enableClarification"))) {
                    clarify(id, s, assignment, workflowManager, appDef, form, comment);
                } else if ("Reassignment".equals(status) && "true".equalsIgnoreCase(getPropertyString("enableReassignment"))) {
                    reassign(id, s, assignment, workflowManager, appDef, form, comment);
                } else if ("Withdrawal".equals(status) && "true".equalsIgnoreCase(getPropertyString("enableWithdrawal"))) {
                    withdraw(id, s, assignment, workflowManager, appDef, form, comment);
                } else if ("Completed".equals(status) && !"true".equalsIgnoreCase(getPropertyString("enableApproval"))) {
                    complete(id, s, assignment, workflowManager, appDef, form, comment);
                }
            }
        } 
        
        return result;       
    }
    
    protected void complete(String id, Status s, WorkflowAssignment assignment, WorkflowManager workflowManager, AppDefinition appDef, Form form, String comment) {
        // Unless completeUpdateStatus is true, updateStatus is switched off and an empty status is
        // used. The property change stays on this instance, so later rows in the same call also
        // see updateStatus as false.
        if (!"true".equalsIgnoreCase(getPropertyString("completeUpdateStatus"))) {
            setProperty("updateStatus", "false");
            s = AssignmentFormActions.getStatus(null, "");
        }
        addData(workflowManager, assignment, id, s, "", comment, appDef, form);
        // Data is recorded first, then the single assignment is completed.
        workflowManager.completeSingleAssignment(assignment.getProcessDefId(), assignment.getProcessId(), assignment.getActivityId());
    }
    
    protected void clarify(String id, Status s, WorkflowAssignment assignment, WorkflowManager workflowManager, AppDefinition appDef, Form form, String comment) {
        String actId = getPropertyString("clarificationActivityDefId");
        // A semicolon list lets the user choose the target through process_clarifyact. For
        // example, "a;b" with no parameter gives "a". A value outside the list ends this row
        // without recording anything. A single id is used as it stands.
        if (actId.contains(";")) {
            String[] allowedActIds = actId.split(";");
            HttpServletRequest request = WorkflowUtil.getHttpServletRequest();
            actId = request.getParameter("process_clarifyact");
            if (actId == null) {
                actId = allowedActIds[0];
            } else if (!Arrays.asList(allowedActIds).contains(actId)) {
                return;
            }
        }
        addData(workflowManager, assignment, id, s, "", comment, appDef, form);
        // Completes the current assignment and starts the chosen clarification activity.
        workflowManager.completeAssignmentAndStart(assignment.getProcessDefId(), assignment.getProcessId(), assignment.getActivityId(), actId);
        // The post-clarify tool runs after the workflow has moved to the clarification activity.
        AssignmentFormActions.runTool(getProperty("postClarifyTool"), id, assignment, appDef, "postClarifyTool");
    }
    
    protected void approve(String id, Status s, WorkflowAssignment assignment, WorkflowManager workflowManager, AppDefinition appDef, Form form, String comment) {
        boolean completeAndContinue = true;
        // Multi-approval logic only applies when multiApproval is non-empty. Otherwise the
        // assignment completes outright.
        if (!getPropertyString("multiApproval").isEmpty()) {
            String tableName = getPropertyString("processTable");
            tableName = tableName.replace("{appId}", appDef.getAppId());
            // Actions already recorded for this activity are read from the process table, with
            // {appId} replaced by the app id.
            FormRowSet actions = AssignmentFormActions.getActions(assignment.getActivityId(), tableName);
            List<String> assignee = workflowManager.getAssignmentResourceIds(assignment.getProcessDefId(), assignment.getProcessId(), assignment.getActivityId());
            // A difference greater than one means other assignees remain besides this one. For
            // example, 3 assignees with 1 recorded action gives 2, which is pending. With 2
            // assignees and 1 action, this approval is the last and completes.
            if (assignee.size() - actions.size() > 1) {
                // In any mode, this approval counts as one more. For example, noOfApproved 2 with
                // 0 prior approvals gives 0+1 < 2, so it waits; with 1 prior approval it
                // completes.
                if ("any".equalsIgnoreCase(getPropertyString("multiApproval"))) {
                    int approved = 0;
                    for (FormRow row : actions) {
                        if ("Approved".equalsIgnoreCase(row.getProperty("statusKey"))) {
                            approved++;
                        }
                    }
                    int requiredApproved = 0;
                    // An unparsable or empty noOfApproved leaves the requirement at 0, so the
                    // first approval completes.
                    try {
                        requiredApproved = Integer.parseInt(getPropertyString("noOfApproved"));
                    } catch (Exception e) {
                        // ignore
                    }
                    if (approved + 1 < requiredApproved) {
                        completeAndContinue = false;
                    }
                } else {
                    // Any other multiApproval value waits until all remaining assignees have
                    // acted.
                    completeAndContinue = false;
                }
            }
        }
        if (!completeAndContinue) {
            // This flag is set before addData so that addData skips the status update for a
            // partial approval.
            setProperty("multiApprovalPartialComplete", "true");
        }   
        addData(workflowManager, assignment, id, s, "", comment, appDef, form);
        // A full completion accepts the assignment if needed and then completes it. A partial
        // completion only calls completeSingleAssignment for this assignment.
        if (completeAndContinue) {
            if (!assignment.isAccepted()) {
                workflowManager.assignmentAccept(assignment.getActivityId());
            }
            workflowManager.assignmentComplete(assignment.getActivityId());
        } else {
            workflowManager.completeSingleAssignment(assignment.getProcessDefId(), assignment.getProcessId(), assignment.getActivityId());
        }
    }
    
    protected void reject(String id, Status s, WorkflowAssignment assignment, WorkflowManager workflowManager, AppDefinition appDef, Form form, String comment) {
        boolean completeAndContinue = true;
        // A rejection only waits in any mode with rejectedAction set to wait. Otherwise it
        // completes immediately. The count covers recorded actions of every status.
        if ("any".equalsIgnoreCase(getPropertyString("multiApproval")) && "wait".equalsIgnoreCase(getPropertyString("rejectedAction"))) {
            String tableName = getPropertyString("processTable");
            tableName = tableName.replace("{appId}", appDef.getAppId());
            int count = AssignmentFormActions.getActionsCount(assignment.getActivityId(), tableName);
            List<String> assignee = workflowManager.getAssignmentResourceIds(assignment.getProcessDefId(), assignment.getProcessId(), assignment.getActivityId());
            // The same rule as approval applies: more than one outstanding assignee means this
            // rejection is partial.
            if (assignee.size() - count > 1) {
                completeAndContinue = false;
            }
        }
        if (!completeAndContinue) {
            setProperty("multiApprovalPartialComplete", "true");
        }
        addData(workflowManager, assignment, id, s, "", comment, appDef, form);
        if (completeAndContinue) {
            if (!assignment.isAccepted()) {
                workflowManager.assignmentAccept(assignment.getActivityId());
            }
            workflowManager.assignmentComplete(assignment.getActivityId());
        } else {
            workflowManager.completeSingleAssignment(assignment.getProcessDefId(), assignment.getProcessId(), assignment.getActivityId());
        }
    }
    
    protected void reassign(String id, Status s, WorkflowAssignment assignment, WorkflowManager workflowManager, AppDefinition appDef, Form form, String comment) {
        // get user
        HttpServletRequest request = WorkflowUtil.getHttpServletRequest();
        // The target user comes from process_reassign_user and must be one of the binder options.
        // With no binder configured, any value passes, including null.
        String username = request.getParameter("process_reassign_user");
        if (!isUserOption(appDef, username)) {
            return;
        }
        // The chosen username is stored as the status info, and it is recorded before the workflow
        // is changed.
        addData(workflowManager, assignment, id, s, username, comment, appDef, form);
        
        // get current username
        WorkflowUserManager workflowUserManager = (WorkflowUserManager) AppUtil.getApplicationContext().getBean("workflowUserManager");
        String currentUser = workflowUserManager.getCurrentUsername();
        
        // reassign
        if (!getPropertyString("reassignmentActivityId").isEmpty()) {
            workflowManager.activityStartAndAssignTo(assignment.getProcessId(), getPropertyString("reassignmentActivityId"), new String[]{username}, true);
        } else if ("true".equalsIgnoreCase(getPropertyString("enableApproval")) && !getPropertyString("multiApproval").isEmpty()) {
            workflowManager.assignmentReassign(assignment.getProcessDefId(), assignment.getProcessId(), assignment.getActivityId(), username, currentUser);
        } else {
            workflowManager.completeAssignmentAndReassign(assignment.getProcessDefId(), assignment.getProcessId(), assignment.getActivityId(), username, currentUser);
        }
        // The post-reassign tool runs after the workflow change.
        AssignmentFormActions.runTool(getProperty("postReassignTool"), id, assignment, appDef, "postReassignTool");
    }
    
    /**
     * A null option set means no restriction. A null username is rejected whenever options exist.
     * Otherwise the username must equal an option's value.
     */
    private boolean isUserOption(AppDefinition appDef, String username) {
        FormRowSet options = getUserOptions(appDef, new FormData());
        if (options == null) {
            return true;
        }
        for (FormRow row : options) {
            if (username != null && username.equals(row.getProperty(FormUtil.PROPERTY_VALUE))) {
                return true;
            }
        }
        return false;
    }
    
    protected void withdraw(String id, Status s, WorkflowAssignment assignment, WorkflowManager workflowManager, AppDefinition appDef, Form form, String comment) {
        addData(workflowManager, assignment, id, s, "", comment, appDef, form);
        // The tool runs before processAbort, so it runs while the process still exists.
        AssignmentFormActions.runTool(getProperty("postWithdrawalTool"), id, assignment, appDef, "postWithdrawalTool");
        workflowManager.processAbort(assignment.getProcessId());
    }
    
    protected void addData(WorkflowManager workflowManager, WorkflowAssignment assignment, String recordId, Status s, String statusInfo, String message, AppDefinition appDef, Form form) {
        String tableName = getPropertyString("processTable");
        // A placeholder in the table name is filled in, so "app_{appId}_log" with app hr becomes
        // "app_hr_log".
        tableName = tableName.replace("{appId}", appDef.getAppId());
        // The status is only written when updateStatus is true and the current row is not a
        // partial multi-approval.
        boolean updateStatus = "true".equalsIgnoreCase(getPropertyString("updateStatus")) && !"true".equals(getPropertyString("multiApprovalPartialComplete"));
                
        FormRow comment = new FormRow();
        comment.put("message", message);
        comment.put("attachment", "");
        // messageType is only set for a non-empty message: text when commentFieldType is empty,
        // richtext otherwise.
        if (comment.containsKey("message") && !comment.getProperty("message").isEmpty()) {
            comment.put("messageType", getPropertyString("commentFieldType").isEmpty() ? "text" : "richtext");
        }
        comment.put("attachmentType", "");
        
        String writeCommentToForm = getPropertyString("writeCommentToForm");
        String formCommentField = "";
        String formOperatorField ="";
        String formDateField = "";
        String formDateFormat = "";
        String formAttachmentField = "";
        
        // Form field mappings are only passed when writeCommentToForm is true. Otherwise each one
        // is an empty string.
        if(writeCommentToForm.equalsIgnoreCase("true")) {
            formCommentField = getPropertyString("formCommentField");
            formOperatorField = getPropertyString("formOperatorField");
            formDateField = getPropertyString("formDateField");
            formDateFormat = getPropertyString("formDateFormat");
            formAttachmentField = getPropertyString("formAttachmentField");
        }
        
        // Builds all arguments from properties and hands the actual write to
        // AssignmentFormActions.addData.
        AssignmentFormActions.addData(appDef, assignment, tableName, recordId, s, statusInfo, updateStatus, comment, 
            getPropertyString("workflowVariable"), form, getPropertyString("parentFieldId"), getPropertyString("updateAsigneeField"), 
            formCommentField, formOperatorField, formDateField, formDateFormat, formAttachmentField);
    }
    
    @Override
    public String getHTML(DataList dataList) {
        // There are three render modes: a reassignment user picker, a clarification activity
        // picker, or a comment box. Any other configuration renders an empty string.
        if ("Reassignment".equalsIgnoreCase(getPropertyString("status"))) {
            Map dataModel = new HashMap();
            dataModel.put("element", this);
            // The options come from the same binder that isUserOption later checks the submitted
            // user against.
            dataModel.put("options", getUserOptions(AppUtil.getCurrentAppDefinition(), new FormData()));
            WorkflowUserManager wum = (WorkflowUserManager)AppUtil.getApplicationContext().getBean("workflowUserManager");
            String username = wum.getCurrentUsername();
            dataModel.put("username", username);
            PluginManager pluginManager = (PluginManager)AppUtil.getApplicationContext().getBean("pluginManager");
            return pluginManager.getPluginFreeMarkerTemplate(dataModel, getClass().getName(), "/templates/reassignment.ftl", "message/form/AssignmentFormActions");
        } else if ("Clarification".equalsIgnoreCase(getPropertyString("status")) && getPropertyString("clarificationActivityDefId").contains(";")) {
            Map dataModel = new HashMap();
            dataModel.put("element", this);
            AppDefinition appDef = AppUtil.getCurrentAppDefinition();
            AppService appService = (AppService) AppUtil.getApplicationContext().getBean("appService");
            WorkflowProcess process = appService.getWorkflowProcessForApp(appDef.getId(), appDef.getVersion().toString(), getPropertyString("processId"));
            // LinkedHashMap keeps the options in the order the process definition lists its
            // activities.
            Map<String, String> options = new LinkedHashMap<String, String>();
            if (process != null) {
                String processDefId = process.getId();
                Collection<String> ids = Arrays.asList(getPropertyString("clarificationActivityDefId").split(";"));
                WorkflowManager wm = (WorkflowManager) AppUtil.getApplicationContext().getBean("workflowManager");
                Collection<WorkflowActivity> activityList = wm.getProcessActivityDefinitionList(processDefId);
                for (WorkflowActivity activity : activityList) {
                    // Route and tool activities are excluded, and only ids named in
                    // clarificationActivityDefId are offered, mapped to their display names.
                    if (!activity.getType().equals(WorkflowActivity.TYPE_ROUTE) && !activity.getType().equals(WorkflowActivity.TYPE_TOOL) && ids.contains(activity.getActivityDefId())) {
                        options.put(activity.getActivityDefId(), activity.getName());
                    }
                }
            }
            dataModel.put("clarifyAct", options);
            PluginManager pluginManager = (PluginManager)AppUtil.getApplicationContext().getBean("pluginManager");
            return pluginManager.getPluginFreeMarkerTemplate(dataModel, getClass().getName(), "/templates/clarification.ftl", "message/form/AssignmentFormActions");
        } else if ("true".equalsIgnoreCase(getPropertyString("enableActionComment")) && (dataList.getRequestParamMap() == null || !dataList.getRequestParamMap().containsKey(AssignmentDatalistAction.class.getName()))) {
            if (dataList.getRequestParamMap() == null) {
                dataList.setRequestParamMap(new HashMap<String, String[]>());
            }
            dataList.getRequestParamMap().put(AssignmentDatalistAction.class.getName(), new String[]{"true"});
            Map dataModel = new HashMap();
            dataModel.put("element", this);
            // includeClarify is only set when clarificationActivityDefId holds no semicolon list.
            if (!getPropertyString("clarificationActivityDefId").contains(";")) {
                dataModel.put("includeClarify", "true");
            }
            PluginManager pluginManager = (PluginManager)AppUtil.getApplicationContext().getBean("pluginManager");
            return pluginManager.getPluginFreeMarkerTemplate(dataModel, getClass().getName(), "/templates/comments.ftl", "message/form/AssignmentFormActions");
        }
        return "";
    }
    
    /**
     * Retrieve available options from options binder
     */
    protected FormRowSet getUserOptions(AppDefinition appDef, FormData formData){
        // The binder is expected as a map with a className and properties. Without a map, or when
        // the plugin is not found, the method returns null, and callers treat null as no
        // restriction.
        Object binder = getProperty("optionsBinder");
        if(binder != null && binder instanceof Map){
            PluginManager pluginManager = (PluginManager)FormUtil.getApplicationContext().getBean("pluginManager");
            Map binderMap = (Map)binder;
            String className = binderMap.get("className").toString();
            Plugin plugin = pluginManager.getPlugin(className);
            
            if(plugin != null){
                // Default properties are merged for the current app before the binder is
                // configured.
                Map propertiesMap = AppPluginUtil.getDefaultProperties(plugin, (Map)binderMap.get("properties"), appDef, null);
                FormLoadOptionsBinder optionPlugin = (FormLoadOptionsBinder)plugin;
                if (optionPlugin instanceof PropertyEditable){
                    ((PropertyEditable)optionPlugin).setProperties(propertiesMap);
                }
                // load is called with no element and no dependency values, so the options depend
                // only on the binder's own properties.
                return optionPlugin.load(null, null, formData);
            }
        }
        return null;
    }
    
}

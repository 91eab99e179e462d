/*
 * Builds a complete assignment workflow around one form. getPropertyOptions fills the generator's
 * settings template with defaults, and isDisabled hides the generator once the app's package
 * already holds this form's assignment process. generate ensures the form has case number and
 * status fields and obtains or creates a datalist. It then deploys process and participant XML
 * rendered from templates and attaches participant, email, plugin and form mappings to the
 * returned package. Finally it creates the process data table and adds a userview category. Each
 * protected helper renders one resource template with the form's variables, and any exception
 * inside generate becomes an error result instead of propagating.
 */
package org.prinevik.process;

import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.prinevik.apps.app.dao.FormDefinitionDao;
import org.prinevik.apps.app.dao.PackageDefinitionDao;
import org.prinevik.apps.app.model.AppDefinition;
import org.prinevik.apps.app.model.FormDefinition;
import org.prinevik.apps.app.model.PackageDefinition;
import org.prinevik.apps.app.model.UserviewDefinition;
import org.prinevik.apps.app.service.AppPluginUtil;
import org.prinevik.apps.app.service.AppUtil;
import org.prinevik.apps.form.service.CustomFormDataTableUtil;
import org.prinevik.apps.form.service.FormUtil;
import org.prinevik.apps.generator.model.GeneratorPlugin;
import org.prinevik.apps.generator.model.GeneratorResult;
import org.prinevik.apps.generator.service.GeneratorUtil;
import org.prinevik.commons.util.LogUtil;
import org.prinevik.commons.util.ResourceBundleUtil;
import org.prinevik.commons.util.StringUtil;
import org.prinevik.plugin.base.PluginManager;
import org.prinevik.workflow.model.WorkflowProcess;
import org.prinevik.workflow.model.service.WorkflowManager;
import org.prinevik.workflow.util.WorkflowUtil;
import org.json.JSONObject;

public class AssignmentProcessGenerator extends GeneratorPlugin {

    public String getName() {
        return "Assignment Process Generator";
    }

    public String getVersion() {
        return Activator.getVersion();
    }

    public String getDescription() {
        return AppPluginUtil.getMessage("org.prinevik.plugin.enterprise.AssignmentProcessGenerator.pluginDesc", getClassName(), "message/form/AssignmentFormActions");
    }

    public String getLabel() {
        return AppPluginUtil.getMessage("org.prinevik.plugin.enterprise.AssignmentProcessGenerator.pluginLabel", getClassName(), "message/form/AssignmentFormActions");
    }

    public String getClassName() {
        return getClass().getName();
    }

    /**
     * Reads the JSON settings template and lets GeneratorUtil insert form metadata. It then
     * replaces three placeholders with the first list id for the form, the first userview id and a
     * default column selection.
     */
    public String getPropertyOptions() {
        String options = AppUtil.readPluginResource(getClass().getName(), "/properties/generator/assignmentProcessGenerator.json", null, true, "message/form/AssignmentFormActions");
        options = GeneratorUtil.populateFormMeta(options, getFormId(), getAppDefinition());
        options = options.replace("[default_listId]", GeneratorUtil.getFirstAvailableListIdByFormId(getAppDefinition(), getFormId()));
        options = options.replace("[default_userviewId]", GeneratorUtil.getFirstAvailableUserviewId(getAppDefinition()));

        // select 5 choices max
        String selectedColumns = "";
        Collection<Map<String, String>> columns = FormUtil.getFormColumns(getAppDefinition(), getFormId());
        int count = 0;
        // Audit columns (created/modified by, their names and dates) are skipped without being
        // counted, so up to five content columns are joined with semicolons; for columns title,
        // createdBy, amount the result is "title;amount".
        for (Map<String, String> c : columns) {
            if (c.get("value").equals("modifiedBy") || c.get("value").equals("createdBy") || c.get("value").equals("modifiedByName") 
                    || c.get("value").equals("createdByName") || c.get("value").equals("dateCreated") || c.get("value").equals("dateModified")) {
                continue;
            }
            
            // The limit is checked before appending, so once five columns are taken the next
            // non-audit column ends the loop; with fewer candidates every one is used.
            if (count == 5) {
                break;
            }
            
            if (count > 0) {
                selectedColumns += ";";
            }
            selectedColumns += c.get("value");
            count++;
        }
        options = options.replace("[default_selected_columns]", selectedColumns);
        
        return options;
    }

    public String getExplanation() {
        HttpServletRequest request = WorkflowUtil.getHttpServletRequest();
        String msg = AppPluginUtil.getMessage("generator.assignment.process.explaination", getClassName(), "message/form/AssignmentFormActions");
        // The message's "{0}" is replaced with the request context path. Both arguments are
        // regex-escaped because replaceAll reads the first as a pattern and the second as a
        // replacement, where characters such as '$' or '{' would otherwise be interpreted.
        return msg.replaceAll(StringUtil.escapeRegex("{0}"), StringUtil.escapeRegex(request.getContextPath()));
    }

    /**
     * Returns true when any process in the current package version has an id containing "#"
     * followed by "<formId>_assignment_process", the id generate maps everything under. Without a
     * package definition the generator is never disabled.
     */
    public boolean isDisabled() {
        WorkflowManager workflowManager = (WorkflowManager) AppUtil.getApplicationContext().getBean("workflowManager");
        PackageDefinition packageDef = getAppDefinition().getPackageDefinition();

        if (packageDef != null) {
            String processId = getFormId() + "_assignment_process";
            Collection<WorkflowProcess> processList = workflowManager.getProcessList(packageDef.getId(), packageDef.getVersion().toString());
            for (WorkflowProcess p : processList) {
                if (p.getId().contains("#" + processId)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public GeneratorResult generate() {
        // The result stays non-error unless the catch block marks it.
        GeneratorResult result = new GeneratorResult();
        AppDefinition appDef = getAppDefinition();
        String formId = getFormId();
        // Every process, participant and mapping id below shares the form id prefix; for form
        // "leave" the process is "leave_assignment_process" and the applicant participant
        // "leave_assp_applicant".
        String prefix = formId + "_";
        String prefixedProcessId = prefix + "assignment_process";

        try {
            // get services
            PackageDefinitionDao packageDefinitionDao = (PackageDefinitionDao) AppUtil.getApplicationContext().getBean("packageDefinitionDao");
            FormDefinitionDao formDefinitionDao = (FormDefinitionDao) AppUtil.getApplicationContext().getBean("formDefinitionDao");

            // update form
            FormDefinition formDef = formDefinitionDao.loadById(formId, appDef);
            Map<String, String> variables = GeneratorUtil.getVariables(formDef);
            JSONObject obj = new JSONObject(formDef.getJson());
            // Field presence is checked in the parsed form JSON by element id, so a form that
            // already has "status" or "caseNo" keeps its own field.
            boolean hasStatusField = FormUtil.findAndParseElementFromJsonObject(obj, "status") != null;
            boolean hasCaseField = FormUtil.findAndParseElementFromJsonObject(obj, "caseNo") != null;
            // Neither field present adds the combined case-and-status template; only status
            // missing adds the status template; only caseNo missing adds the case template; both
            // present leaves the form unchanged.
            if (!hasStatusField && !hasCaseField) {
                GeneratorUtil.addElementJsonToForm(formDef, getCaseAndStatusField(variables), true, true);
            } else if (!hasStatusField) {
                GeneratorUtil.addElementJsonToForm(formDef, getStatusField(variables), false, true);
            } else if (!hasCaseField) {
                GeneratorUtil.addElementJsonToForm(formDef, getCaseField(variables), true, true);
            }

            // create process
            variables.put("datalistId", getListId());
            // deployProcess returns the package definition that every following mapping is
            // attached to.
            PackageDefinition packageDef = GeneratorUtil.deployProcess(appDef, getParticipantsXml(variables), getProcessXml(variables));
            // The applicant participant maps to "requester" and the assignee to "requesterHod",
            // both resolved against the "runProcess" step.
            GeneratorUtil.addParticipantMapping(appDef, packageDef, prefixedProcessId, prefix + "assp_applicant", "requester", "runProcess", null);
            GeneratorUtil.addParticipantMapping(appDef, packageDef, prefixedProcessId, prefix + "assp_assignee", "requesterHod", "runProcess", null);

            // set email plugins
            addEmail("new_submission_notification", prefixedProcessId, prefix + "assp_applicant", packageDef, appDef, packageDefinitionDao);
            addEmail("rejected_notification", prefixedProcessId, prefix + "assp_applicant", packageDef, appDef, packageDefinitionDao);
            addEmail("resolved_notification", prefixedProcessId, prefix + "assp_applicant", packageDef, appDef, packageDefinitionDao);
            addEmail("reopened_notification", prefixedProcessId, prefix + "assp_applicant", packageDef, appDef, packageDefinitionDao);
            addEmail("closed_notification", prefixedProcessId, prefix + "assp_applicant", packageDef, appDef, packageDefinitionDao);

            // set tool mappings
            GeneratorUtil.addToolMapping(appDef, packageDef, prefixedProcessId, "clarify", AssignmentFormActions.class.getName(), getPluginMapping(variables, "clarify"));
            GeneratorUtil.addToolMapping(appDef, packageDef, prefixedProcessId, "resolve", AssignmentFormActions.class.getName(), getPluginMapping(variables, "resolve"));
            GeneratorUtil.addToolMapping(appDef, packageDef, prefixedProcessId, "verify", AssignmentFormActions.class.getName(), getPluginMapping(variables, "verify"));
            GeneratorUtil.addToolMapping(appDef, packageDef, prefixedProcessId, "decision", "org.prinevik.apps.app.lib.RulesDecisionPlugin", getPluginMapping(variables, "decision"));
            GeneratorUtil.addToolMapping(appDef, packageDef, prefixedProcessId, "after_verify", "org.prinevik.apps.app.lib.RulesDecisionPlugin", getPluginMapping(variables, "after_verify"));

            // set forms
            GeneratorUtil.addFormMapping(appDef, packageDef, prefixedProcessId, "runProcess", formId);
            GeneratorUtil.addFormMapping(appDef, packageDef, prefixedProcessId, "clarify", formId);
            GeneratorUtil.addFormMapping(appDef, packageDef, prefixedProcessId, "resolve", formId);
            GeneratorUtil.addFormMapping(appDef, packageDef, prefixedProcessId, "verify", formId);

            //create logging table
            CustomFormDataTableUtil.createTable(appDef, appDef.getAppId() + "_pd", AssignmentFormActions.PROCESS_DATA_COLUMN);

            // generate userview
            UserviewDefinition userviewDef = GeneratorUtil.updateOrCreateUserviewWithNewCategory(appDef, getPropertyString("userviewId"), getPropertyString("userviewNewId"), getPropertyString("userviewName"), getPropertyString("userviewDesc"), getCategoryJson(variables));

            // handle result
            String editLink = WorkflowUtil.getHttpServletRequest().getContextPath() + "/web/console/app/" + appDef.getAppId() + "/" + appDef.getVersion() + "/processes/" + prefixedProcessId;
            String launchLink = WorkflowUtil.getHttpServletRequest().getContextPath() + "/web/userview/" + appDef.getAppId() + "/" + userviewDef.getId() + "/_/my_submitted_" + formId;

            result.setMessage(ResourceBundleUtil.getMessage("generator.assignment.process.msg.success", new String[]{editLink, launchLink}));
            result.setItemId(prefixedProcessId);
        } catch (Exception e) {
            // Only the generic error message reaches the user; the exception itself goes to the
            // log.
            result.setError(true);
            result.setMessage(ResourceBundleUtil.getMessage("generator.assignment.process.msg.error"));
            LogUtil.error(getClassName(), e, "Not able to generate Assignment Process");
        }

        return result;
    }

    /**
     * A non-empty listId property is used as is. Otherwise the DatalistGenerator plugin is set up
     * for the same app and form with the new list id and name and a caseNo filter, and its
     * generated item id is returned. A newListColumns value of "title;amount" gives columns
     * "caseNo;title;amount;status". A missing plugin or a null item id throws RuntimeException.
     */
    protected String getListId() {
        if (getPropertyString("listId") != null && !getPropertyString("listId").isEmpty()) {
            return getPropertyString("listId");
        } else {
            PluginManager pluginManager = (PluginManager) AppUtil.getApplicationContext().getBean("pluginManager");
            GeneratorPlugin listGenerator = (GeneratorPlugin) pluginManager.getPlugin("org.prinevik.plugin.enterprise.DatalistGenerator");
            if (listGenerator != null) {
                listGenerator.setAppDefinition(getAppDefinition());
                listGenerator.setFormId(getFormId());
                listGenerator.setProperty("listId", getProperty("newListId"));
                listGenerator.setProperty("listName", getProperty("newListName"));
                listGenerator.setProperty("filters", "caseNo");
                listGenerator.setProperty("columns", "caseNo;" + getProperty("newListColumns") + ";status");
                String listId = listGenerator.generate().getItemId();
                if (listId != null) {
                    return listId;
                } else {
                    throw new RuntimeException("Not able to create list for approval process");
                }
            } else {
                throw new RuntimeException("Not able to create list for approval process");
            }
        }
    }

    /**
     * Unlike the other field templates, this one is read from the approvalProcess resource folder.
     * JSON templates here are rendered with the "javascript" format, XML ones with "xml".
     */
    protected String getStatusField(Map<String, String> variables) {
        return GeneratorUtil.processResourceFile(this, "/resources/generator/approvalProcess/status.json", null, "message/form/AssignmentFormActions", variables, "javascript");
    }

    protected String getCaseField(Map<String, String> variables) {
        return GeneratorUtil.processResourceFile(this, "/resources/generator/assignmentProcess/case.json", null, "message/form/AssignmentFormActions", variables, "javascript");
    }

    protected String getCaseAndStatusField(Map<String, String> variables) {
        return GeneratorUtil.processResourceFile(this, "/resources/generator/assignmentProcess/casestatus.json", null, "message/form/AssignmentFormActions", variables, "javascript");
    }

    protected String getCategoryJson(Map<String, String> variables) {
        return GeneratorUtil.processResourceFile(this, "/resources/generator/assignmentProcess/userview.json", null, "message/form/AssignmentFormActions", variables, "javascript");
    }

    /**
     * email.json is filled positionally with the participant id, subject and message. Subject and
     * message are escaped for JavaScript because they are inserted into that JSON. The result is
     * mapped as an email tool under the given id.
     */
    protected void addEmail(String id, String processId, String toParticipantId, PackageDefinition packageDef, AppDefinition appDef, PackageDefinitionDao packageDefinitionDao) {
        String emailJson = AppUtil.readPluginResource(getClass().getName(), "/resources/generator/approvalProcess/email.json", new String[]{toParticipantId, StringUtil.escapeString(getPropertyString(id + "_subject"), "javascript", null), StringUtil.escapeString(getPropertyString(id + "_message"), "javascript", null)}, true);

        GeneratorUtil.addToolMapping(appDef, packageDef, processId, id, "org.prinevik.apps.app.lib.EmailTool", emailJson);
    }

    /**
     * The name selects the template file, so "verify" reads assignmentProcess/verify.json.
     */
    protected String getPluginMapping(Map<String, String> variables, String name) {
        return GeneratorUtil.processResourceFile(this, "/resources/generator/assignmentProcess/" + name + ".json", null, "message/form/AssignmentFormActions", variables, "javascript");
    }

    protected String getParticipantsXml(Map<String, String> variables) {
        return GeneratorUtil.processResourceFile(this, "/resources/generator/assignmentProcess/participants.xml", null, "message/form/AssignmentFormActions", variables, "xml");
    }

    /**
     * Rendered with the "xml" format, like the participants template, because the result is
     * deployed as the process definition.
     */
    protected String getProcessXml(Map<String, String> variables) {
        return GeneratorUtil.processResourceFile(this, "/resources/generator/assignmentProcess/process.xml", null, "message/form/AssignmentFormActions", variables, "xml");
    }
}

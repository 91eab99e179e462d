/*
 * Generator plugin that builds an approval workflow for the chosen form. getPropertyOptions fills
 * placeholders in the property JSON, and isDisabled hides the generator once the form's approval
 * process exists. generate loads the form and gets or creates a datalist. It adds a status field
 * if needed and deploys participant and process XML rendered from templates. It then maps
 * participants, email tools, activity tools and forms onto the process activities, creates the
 * process data table and a userview category, and reports links. Every template is rendered
 * through GeneratorUtil.processResourceFile with the same variables map, so the map must be
 * complete before the first render.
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

/**
 * Generates an approval process for a form
 */
public class ApprovalProcessGenerator extends GeneratorPlugin {

    public String getName() {
        return "Approval Process Generator";
    }

    public String getVersion() {
        return Activator.getVersion();
    }

    public String getDescription() {
        // Label and description come from the AssignmentFormActions message bundle that this
        // generator shares.
        return AppPluginUtil.getMessage("org.prinevik.plugin.enterprise.ApprovalProcessGenerator.pluginDesc", getClassName(), "message/form/AssignmentFormActions");
    }

    public String getLabel() {
        return AppPluginUtil.getMessage("org.prinevik.plugin.enterprise.ApprovalProcessGenerator.pluginLabel", getClassName(), "message/form/AssignmentFormActions");
    }

    public String getClassName() {
            return this.getClass().getName();
    }

    public String getPropertyOptions() {
        String options = AppUtil.readPluginResource(this.getClass().getName(), "/properties/generator/approvalProcessGenerator.json", null, true, "message/form/AssignmentFormActions");

        // populate form meta data
        options = GeneratorUtil.populateFormMeta(options, getFormId(), getAppDefinition());

        // populate list and userview options
        options = options.replace("[default_listId]", GeneratorUtil.getFirstAvailableListIdByFormId(getAppDefinition(), getFormId()));
        // Only the first available list and userview ids are offered as defaults.
        options = options.replace("[default_userviewId]", GeneratorUtil.getFirstAvailableUserviewId(getAppDefinition()));
        
        // Builds a semicolon-separated default of up to five form columns, skipping the six audit
        // columns. For columns id, createdBy, name, amount the result is "id;name;amount".
        String selectedColumns = "";
        Collection<Map<String , String>> columns = FormUtil.getFormColumns(getAppDefinition(), getFormId());
        int count = 0;
        for (Map<String , String> c : columns){
            if(!(c.get("value").equals("modifiedBy") || c.get("value").equals("createdBy") || c.get("value").equals("modifiedByName") || c.get("value").equals("createdByName") || c.get("value").equals("dateCreated") || c.get("value").equals("dateModified"))){
                // The check runs before appending, so a sixth non-audit column stops the loop and
                // at most five are kept.
                if(count == 5)
                    break;
                if(count > 0)
                    selectedColumns += ";";
                selectedColumns += c.get("value");
                count++;
            }
        }
        
        options = options.replace("[default_selected_columns]", selectedColumns);
        
        return options;
    }

    public String getExplanation() {
        HttpServletRequest request = WorkflowUtil.getHttpServletRequest();
        String msg = AppPluginUtil.getMessage("generator.approval.process.explaination", getClassName(), "message/form/AssignmentFormActions");
        // Every "{0}" placeholder in the explanation is replaced by the request's context path, so
        // the links in the message resolve under the running web app.
        return msg.replaceAll(StringUtil.escapeRegex("{0}"), StringUtil.escapeRegex(request.getContextPath()));
    }

    public boolean isDisabled() {
        WorkflowManager workflowManager = (WorkflowManager) AppUtil.getApplicationContext().getBean("workflowManager");
        PackageDefinition packageDef = getAppDefinition().getPackageDefinition();
        if (packageDef != null) {
            // The generated process id is the form id plus "_approver_process". For form "leave",
            // any process whose id contains "#leave_approver_process" in the app's package
            // disables the generator.
            String processId = getFormId() + "_approver_process";
            Collection<WorkflowProcess> processList = workflowManager.getProcessList(packageDef.getId(), packageDef.getVersion().toString());
            for (WorkflowProcess p : processList) {
                if(p.getId().contains("#" +processId)){
                    return true;
                }
            }
        }
        // An app with no package definition has no processes yet, so the generator stays enabled.
        return false;
    }

    @Override
    public GeneratorResult generate() {
        GeneratorResult result = new GeneratorResult();
        
        AppDefinition appDef = getAppDefinition();
        String formId = getFormId();
        // For form "leave" the prefix is "leave_" and the process id is "leave_approver_process".
        // These must match the ids in the process and participant templates.
        String prefix = formId + "_";
        String prefixedProcessId =  prefix + "approver_process"; 
        
        try {
            PackageDefinitionDao packageDefinitionDao = (PackageDefinitionDao) AppUtil.getApplicationContext().getBean("packageDefinitionDao");
            FormDefinitionDao formDefinitionDao = (FormDefinitionDao) AppUtil.getApplicationContext().getBean("formDefinitionDao");
            
            // prepare form variables
            FormDefinition formDef = formDefinitionDao.loadById(formId, appDef);
            // The variables map is filled before any template is rendered. datalistId is added
            // too, and getListId may generate a new datalist at this point.
            Map<String, String> variables = GeneratorUtil.getVariables(formDef);
            variables.put("datalistId", getListId());
            
            // add status field to form if none
            if (FormUtil.findAndParseElement(formDef.getJson(), "status") == null) {
                GeneratorUtil.addElementJsonToForm(formDef, getStatusField(variables), false, true);
            }
                        
            // create process from template
            PackageDefinition packageDef = GeneratorUtil.deployProcess(appDef, getParticipantsXml(variables), getProcessXml(variables));
            
            // add participant mappings to workflow variable
            GeneratorUtil.addParticipantMapping(appDef, packageDef, prefixedProcessId, prefix + "applicant", "requester", "runProcess", null);
            GeneratorUtil.addParticipantMapping(appDef, packageDef, prefixedProcessId, prefix + "approver", "requesterHod", "runProcess", null);
            
            // configure tool mappings and set email tools
            addEmail("email_on_received", prefixedProcessId, prefix + "applicant", packageDef, appDef, packageDefinitionDao);
            addEmail("email_on_approved", prefixedProcessId, prefix + "applicant", packageDef, appDef, packageDefinitionDao);
            addEmail("email_on_rejected", prefixedProcessId, prefix + "applicant", packageDef, appDef, packageDefinitionDao);
            
            // The approval and clarification activities both get AssignmentFormActions, each with
            // its own configuration template.
            GeneratorUtil.addToolMapping(appDef, packageDef, prefixedProcessId, "approval", "org.prinevik.process.AssignmentFormActions", getPluginMapping(variables, "approval"));
            
            GeneratorUtil.addToolMapping(appDef, packageDef, prefixedProcessId, "clarification", "org.prinevik.process.AssignmentFormActions", getPluginMapping(variables, "clarification"));
            
            // The activity id is route1 but its configuration is rendered from the route.json
            // template.
            GeneratorUtil.addToolMapping(appDef, packageDef, prefixedProcessId, "route1", "org.prinevik.apps.app.lib.RulesDecisionPlugin", getPluginMapping(variables, "route"));
            
            // add form mappings to activities
            GeneratorUtil.addFormMapping(appDef, packageDef, prefixedProcessId, "runProcess", formId);
            GeneratorUtil.addFormMapping(appDef, packageDef, prefixedProcessId, "approval", formId);
            GeneratorUtil.addFormMapping(appDef, packageDef, prefixedProcessId, "clarification", formId);
            
            //create process_data table
            CustomFormDataTableUtil.createTable(appDef, appDef.getAppId() + "_pd", AssignmentFormActions.PROCESS_DATA_COLUMN);
            
            // create or update a userview with a new category for the process
            UserviewDefinition userviewDef = GeneratorUtil.updateOrCreateUserviewWithNewCategory(appDef, getPropertyString("userviewId"), getPropertyString("userviewNewId"), getPropertyString("userviewName"), getPropertyString("userviewDesc"), getCategoryJson(variables));
            
            // set result message
            String editLink = WorkflowUtil.getHttpServletRequest().getContextPath() + "/web/console/app/" + appDef.getAppId() + "/" + appDef.getVersion() + "/processes/" + prefixedProcessId;
            String launchLink = WorkflowUtil.getHttpServletRequest().getContextPath() + "/web/userview/" + appDef.getAppId() + "/" + userviewDef.getId() + "/_/" + prefix + "mysubmitted";
            result.setMessage(ResourceBundleUtil.getMessage("generator.approval.process.msg.success", new String[]{editLink,launchLink}));
            result.setItemId(prefixedProcessId);
        } catch (Exception e) {
            result.setError(true);
            result.setMessage(ResourceBundleUtil.getMessage("generator.approval.process.msg.error"));
            LogUtil.error(getClassName(), e, "Not able to generate Approval Process");
        }
        
        return result;
    }
    
    protected String getListId() {
        // A non-empty listId property is used as is, and no list is generated.
        if (getPropertyString("listId") != null && !getPropertyString("listId").isEmpty()) {
            // user input list id
            return getPropertyString("listId");
        } else {
            // create the datalist
            // prepare the plugin
            PluginManager pluginManager = (PluginManager)AppUtil.getApplicationContext().getBean("pluginManager");
            // Otherwise the datalist generator plugin is fetched by class name and configured with
            // this app, this form and the new-list properties before it runs.
            GeneratorPlugin listGenerator = (GeneratorPlugin) pluginManager.getPlugin("org.prinevik.plugin.enterprise.DatalistGenerator");

            if (listGenerator != null) {
                // modify configuration for list generation
                listGenerator.setAppDefinition(getAppDefinition());
                listGenerator.setFormId(getFormId());
                listGenerator.setProperty("listId", getProperty("newListId"));
                listGenerator.setProperty("listName", getProperty("newListName"));
                listGenerator.setProperty("columns", getProperty("newListColumns"));

                // execute generation
                String listId = listGenerator.generate().getItemId();

                // return the new list id
                if (listId != null) {
                    return listId;
                } else {
                    // The list generator returned no item id, so this and a missing plugin both
                    // throw. generate catches the exception and reports an error.
                    throw new RuntimeException("Not able to create list for approval process");
                }
            } else {
                throw new RuntimeException("Not able to create list for approval process");
            }
        }
    }
    
    protected String getStatusField(Map<String, String> variables) {
        // The status field JSON is rendered with javascript escaping so that variable values fit
        // inside the JSON.
        return GeneratorUtil.processResourceFile(this, "/resources/generator/approvalProcess/status.json", null, "message/form/AssignmentFormActions", variables, "javascript");
    }
    
    protected String getCategoryJson(Map<String, String> variables) {
        return GeneratorUtil.processResourceFile(this, "/resources/generator/approvalProcess/process_userview.json", null, "message/form/AssignmentFormActions", variables, "javascript");
    }
    
    /**
     * Reads email.json with three positional arguments: the recipient participant id, then the
     * subject and message. The subject and message come from the properties named id plus
     * "_subject" and "_message", such as email_on_approved_subject, and are escaped for
     * javascript.
     */
    protected void addEmail(String id, String processId, String toParticipantId, PackageDefinition packageDef, AppDefinition appDef, PackageDefinitionDao packageDefinitionDao) {
        // prepare plugin properties
        String emailJson = AppUtil.readPluginResource(this.getClass().getName(), "/resources/generator/approvalProcess/email.json", 
                new String[]{
                    toParticipantId, 
                    StringUtil.escapeString(getPropertyString(id+"_subject"), "javascript", null),
                    StringUtil.escapeString(getPropertyString(id+"_message"), "javascript", null)
                }, true);
        
        // assign plugin properties
        GeneratorUtil.addToolMapping(appDef, packageDef, processId, id, "org.prinevik.apps.app.lib.EmailTool", emailJson);
    }
    
    protected String getPluginMapping(Map<String, String> variables, String name) {
        // The template path is built from name, so "approval" reads approval.json.
        return GeneratorUtil.processResourceFile(this, "/resources/generator/approvalProcess/"+name+".json", null, "message/form/AssignmentFormActions", variables, "javascript");
    }    
    
    protected String getParticipantsXml(Map<String, String> variables) {
        // The XML templates are rendered with xml escaping instead of javascript escaping.
        return GeneratorUtil.processResourceFile(this, "/resources/generator/approvalProcess/participants.xml", null, "message/form/AssignmentFormActions", variables, "xml");
    }
    
    protected String getProcessXml(Map<String, String> variables) {
        return GeneratorUtil.processResourceFile(this, "/resources/generator/approvalProcess/process.xml", null, "message/form/AssignmentFormActions", variables, "xml");
    }
    
}

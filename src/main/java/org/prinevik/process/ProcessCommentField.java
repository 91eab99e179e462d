/*
 * Provides a form builder element that shows a process comment thread read from a custom table and
 * lets the user add a new comment. renderTemplate ensures the table named by the processTable
 * property exists, adds the status width, comments and download path to the data model, and
 * renders formComment.ftl. getChildren supplies a default TextArea when enabled and no child
 * elements are configured. formatData reads the children into one row and stores a non-empty
 * "message" through the inherited addData against the current assignment. formatData always
 * returns null rather than a row set.
 */
package org.prinevik.process;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.prinevik.apps.app.model.AppDefinition;
import org.prinevik.apps.app.service.AppPluginUtil;
import org.prinevik.apps.app.service.AppUtil;
import org.prinevik.apps.form.model.Element;
import org.prinevik.apps.form.model.FormBuilderPaletteElement;
import org.prinevik.apps.form.model.FormData;
import org.prinevik.apps.form.model.FormRow;
import org.prinevik.apps.form.model.FormRowSet;
import org.prinevik.apps.form.service.CustomFormDataTableUtil;
import org.prinevik.apps.form.service.FormUtil;
import org.prinevik.plugin.base.PluginManager;
import org.prinevik.workflow.model.WorkflowAssignment;
import org.prinevik.workflow.model.service.WorkflowManager;

public class ProcessCommentField extends AssignmentFormActions implements FormBuilderPaletteElement {

    @Override
    public String getName() {
        return "ProcessCommentField";
    }

    @Override
    public String getVersion() {
        return Activator.getVersion();
    }

    @Override
    public String getDescription() {
        return AppPluginUtil.getMessage("ProcessCommentField.desc", getClassName(), "message/form/" + getName());
    }

    @Override
    public String getLabel() {
        return AppPluginUtil.getMessage("ProcessCommentField.label", getClassName(), "message/form/" + getName());
    }

    @Override
    public String getClassName() {
        return getClass().getName();
    }

    @Override
    public String getPropertyOptions() {
        return AppUtil.readPluginResource(getClassName(), "/properties/form/" + getName() + ".json", null, true, "message/form/AssignmentFormActions");
    }

    public String getFormBuilderCategory() {
        return "Custom";
    }

    public int getFormBuilderPosition() {
        return 400;
    }

    public String getFormBuilderIcon() {
        return "<i class=\"fa fa-comments-o\"></i>";
    }

    /**
     * Markup shown only as the preview in the form builder palette.
     */
    public String getFormBuilderTemplate() {
        return "<label class='label'>Comment</label><textarea cols='20' rows='5'></textarea></div>";
    }

    @Override
    public String renderTemplate(FormData formData, Map dataModel) {
        
        AppDefinition appDef = AppUtil.getCurrentAppDefinition();
        String tableName = getPropertyString("processTable");
        // "{appId}" in the processTable property is replaced with the current app id, so
        // "{appId}_pd" for app "hr" names the same "hr_pd" table the assignment generator creates.
        tableName = tableName.replace("{appId}", appDef.getAppId());

        // create process data table if does not exist
        CustomFormDataTableUtil.createTable(appDef, tableName, PROCESS_DATA_COLUMN);
        
        String commentStatusWidth = getPropertyString("statusColumnWidth");
        // An empty width or "100%" falls back to "50%".
        if (commentStatusWidth.isEmpty() || commentStatusWidth.equalsIgnoreCase("100%")) {
            commentStatusWidth = "50%";
        }
        dataModel.put("commentStatusWidth", commentStatusWidth);
        
        // Comments and the download path are added only when commentThreadMode is not "disabled"
        // (case-insensitive). With it disabled, the template receives neither key.
        if (!"disabled".equalsIgnoreCase(getPropertyString("commentThreadMode"))) {
            // get comments
            dataModel.put("comments", getComments(formData, tableName));

            // set path
            dataModel.put("path", "/web/client/app/" + appDef.getAppId() + "/" + appDef.getVersion() + "/form/download/" + tableName + "/");
        }
        
        return FormUtil.generateElementHtml(this, formData, "formComment.ftl", dataModel);
    }

    @Override
    protected String getMessage(String key) {
        return AppPluginUtil.getMessage(key, getClassName(), "message/form/AssignmentFormActions");
    }

    public Collection<Element> getChildren(FormData formData) {
        // Sets disabledAddNewComments on this element each time children are requested, before
        // reading the configured children.
        setProperty("disabledAddNewComments", "true");
        ArrayList<Element> children = (ArrayList<Element>) super.getChildren();
        
        // The default box is added only when disabledNewComments is not "true" and
        // super.getChildren returns no configured children.
        if (!"true".equalsIgnoreCase(getPropertyString("disabledNewComments"))) {
            // the default comment box, in forms and in UI builder
            if (children.isEmpty()) {
                // load comment field
                PluginManager pluginManager = (PluginManager) AppUtil.getApplicationContext().getBean("pluginManager");
                // A TextArea with element id "message" and request parameter name
                // process_comment_field. formatData later reads the "message" key from the
                // collected row.
                Element commentField = (Element) pluginManager.getPlugin("org.prinevik.apps.form.lib.TextArea");
                commentField.setProperty("rows", "4");
                commentField.setCustomParameterName("process_comment_field");
                commentField.setProperty("id", "message");
                // The configured label wins; otherwise the localized "process.label.comment" text
                // is used.
                if (!getPropertyString("label").isEmpty()) {
                    commentField.setProperty("label", getPropertyString("label"));
                } else {
                    commentField.setProperty("label", getMessage("process.label.comment"));
                }
                commentField.setParent(this);

                // add to field
                children.add(0, commentField);
            }
        }
        
        return children;
    }
    
    @Override
    public FormRowSet formatData(FormData formData) {
        
        FormRowSet rowSet = null;
        
        // With new comments disabled nothing is read or saved, but the request parameter is still
        // overwritten below.
        if (!"true".equalsIgnoreCase(getPropertyString("disabledNewComments"))) {
            FormRow comment = new FormRow();
            // Each child, default or configured, writes its value into the same row, so a child
            // with id "message" supplies the comment text.
            for (Element c : getChildren(formData)) {
                getData(c, comment, formData);
            }

            // save to table only if there is comment
            if (! comment.getProperty("message", "").isEmpty())
            {
                AppDefinition appDef = AppUtil.getCurrentAppDefinition();
                WorkflowManager workflowManager = (WorkflowManager) AppUtil.getApplicationContext().getBean("workflowManager");
                WorkflowAssignment assignment = null;
                // The assignment is looked up only for forms submitted within an activity;
                // otherwise null is passed to addData along with the record's primary key.
                if (formData.getActivityId() != null) {
                    assignment = workflowManager.getAssignment(formData.getActivityId());
                }
                addData(workflowManager, assignment, formData.getPrimaryKeyValue(), "", "", comment, appDef, formData, null);
            }
        }
        
        // An empty value is registered for process_comment_field whether or not a comment was
        // saved.
        formData.addRequestParameterValues("process_comment_field", new String[]{""});
        
        return rowSet;
    }
}

/*
 * Userview menu that renders the processes of the current app's package through a FreeMarker
 * template. It puts the element, the app, the request context path and the workflow engine's
 * process list into one model.
 */
package org.prinevik.process;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.prinevik.apps.app.model.AppDefinition;
import org.prinevik.apps.app.model.PackageDefinition;
import org.prinevik.apps.app.service.AppPluginUtil;
import org.prinevik.apps.app.service.AppUtil;
import org.prinevik.apps.userview.model.UserviewMenu;
import org.prinevik.plugin.base.PluginManager;
import org.prinevik.workflow.model.service.WorkflowManager;
import org.prinevik.workflow.util.WorkflowUtil;

/**
 * Userview page listing the processes of the current app's package, each with a link to start it.
 */
public class ProcessListMenu extends UserviewMenu {

    @Override
    public String getName() {
        return "ProcessListMenu";
    }

    @Override
    public String getVersion() {
        return Activator.getVersion();
    }

    @Override
    public String getDescription() {
        return AppPluginUtil.getMessage("ProcessListMenu.desc", getClassName(), "message/form/AssignmentFormActions");
    }

    @Override
    public String getLabel() {
        return AppPluginUtil.getMessage("ProcessListMenu.label", getClassName(), "message/form/AssignmentFormActions");
    }

    @Override
    public String getClassName() {
        return getClass().getName();
    }

    @Override
    public String getRenderPage() {
        AppDefinition appDef = AppUtil.getCurrentAppDefinition();
        HttpServletRequest request = WorkflowUtil.getHttpServletRequest();
        Map dataModel = new HashMap();
        dataModel.put("element", this);
        dataModel.put("appDef", appDef);
        // With no current request, the context path is empty, so links in the template become
        // relative to the root.
        dataModel.put("contextPath", request != null ? request.getContextPath() : "");
        PackageDefinition packageDef = appDef.getPackageDefinition();
        // An app with no package definition renders without a "processes" entry; otherwise the
        // list is fetched for the package id and its version as a string.
        if (packageDef != null) {
            WorkflowManager workflowManager = (WorkflowManager) AppUtil.getApplicationContext().getBean("workflowManager");
            dataModel.put("processes", workflowManager.getProcessList(packageDef.getId(), packageDef.getVersion().toString()));
        }
        PluginManager pluginManager = (PluginManager) AppUtil.getApplicationContext().getBean("pluginManager");
        // Uses the message bundle shared with AssignmentFormActions for the template's labels.
        return pluginManager.getPluginFreeMarkerTemplate(dataModel, getClassName(), "/templates/processListMenu.ftl", "message/form/AssignmentFormActions");
    }
}

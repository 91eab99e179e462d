// Stand-in for the host platform's app service, over the current app's package.
package org.prinevik.apps.app.service;

import org.prinevik.apps.app.model.PackageActivityForm;
import org.prinevik.apps.app.model.PackageDefinition;
import org.prinevik.workflow.model.WorkflowProcess;
import org.prinevik.workflow.model.service.WorkflowManager;

public class AppService {

    public PackageActivityForm retrieveMappedForm(String appId, String version, String processDefId, String activityDefId) {
        PackageDefinition packageDef = AppUtil.getCurrentAppDefinition().getPackageDefinition();
        return packageDef == null ? null : packageDef.getFormMappings().get(processDefId + "::" + activityDefId);
    }

    public WorkflowProcess getWorkflowProcessForApp(String appId, String version, String processDefId) {
        PackageDefinition packageDef = AppUtil.getCurrentAppDefinition().getPackageDefinition();
        if (packageDef != null) {
            WorkflowManager workflowManager = (WorkflowManager) AppUtil.getApplicationContext().getBean("workflowManager");
            for (WorkflowProcess p : workflowManager.getProcessList(packageDef.getId(), packageDef.getVersion().toString())) {
                if (p.getId().endsWith("#" + processDefId)) {
                    return p;
                }
            }
        }
        return null;
    }
}

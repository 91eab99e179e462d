package org.prinevik.process;

import org.prinevik.apps.app.model.AppDefinition;
import org.prinevik.apps.app.model.FormDefinition;
import org.prinevik.apps.app.service.AppUtil;
import org.prinevik.apps.generator.model.GeneratorResult;
import org.prinevik.workflow.model.service.WorkflowManager;
import org.prinevik.workflow.model.service.WorkflowUserManager;
import org.prinevik.workflow.util.WorkflowUtil;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * The host's part for the tests: new services, app "hr" (version 1) with form "leave" (fields name,
 * days, type, reason, start, end; table "leave"), a POST request under "/ctx" and user bob.
 */
class HostFixture {

    static AppDefinition app;
    static MockHttpServletRequest request;

    static AppDefinition setUp() {
        AppUtil.resetApplicationContext();
        StringBuilder fields = new StringBuilder();
        for (String f : new String[]{"name", "days", "type", "reason", "start", "end"}) {
            fields.append(fields.length() > 0 ? "," : "").append("{\"className\":\"org.prinevik.apps.form.lib.TextField\",\"properties\":{\"id\":\"" + f + "\"}}");
        }
        app = new AppDefinition("hr", 1L);
        app.getForms().put("leave", new FormDefinition("leave", "Leave", "leave", "{\"className\":\"org.prinevik.apps.form.model.Form\","
                + "\"properties\":{\"id\":\"leave\",\"tableName\":\"leave\"},\"elements\":[{\"properties\":{\"id\":\"section1\"},\"elements\":[" + fields + "]}]}"));
        AppUtil.setCurrentAppDefinition(app);
        request = new MockHttpServletRequest("POST", "/ctx/web");
        request.setContextPath("/ctx");
        WorkflowUtil.setHttpServletRequest(request);
        user("bob");
        return app;
    }

    static void user(String username) {
        ((WorkflowUserManager) bean("workflowUserManager")).setCurrentThreadUser(username);
    }

    static Object bean(String name) {
        return AppUtil.getApplicationContext().getBean(name);
    }

    /**
     * Runs the approval generator for "leave" with list leave_list and the new userview hr_uv.
     */
    static GeneratorResult generateApproval() {
        ApprovalProcessGenerator generator = new ApprovalProcessGenerator();
        generator.setAppDefinition(app);
        generator.setFormId("leave");
        generator.setProperty("listId", "leave_list");
        generator.setProperty("userviewNewId", "hr_uv");
        return generator.generate();
    }

    /**
     * Starts the generated approval process for the record, with activity "approval" assigned to
     * the users; gives the process instance id.
     */
    static String startApproval(String recordId, String... users) {
        WorkflowManager workflowManager = (WorkflowManager) bean("workflowManager");
        String processId = workflowManager.processStart("hr#" + app.getPackageDefinition().getVersion() + "#leave_approver_process", recordId);
        workflowManager.activityStartAndAssignTo(processId, "approval", users, false);
        return processId;
    }
}

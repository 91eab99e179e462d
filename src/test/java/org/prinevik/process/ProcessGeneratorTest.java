/*
 * Exercises the approval and assignment process generators against an app built by
 * HostFixture.setUp. Each test sets up a generator for form "leave" through gen and runs generate.
 * It then inspects what the run left behind: the result message, the form JSON, the package's XPDL
 * and mappings, the lists and the userview in app. mapped checks mapping keys of the form
 * "process::activity", and has checks that a text contains each given string.
 */
package org.prinevik.process;

import static org.junit.Assert.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.prinevik.apps.app.model.*;
import org.prinevik.apps.form.dao.FormDataDao;
import org.prinevik.apps.generator.model.GeneratorPlugin;
import org.prinevik.apps.generator.model.GeneratorResult;

public class ProcessGeneratorTest {

    /**
     * Class names expected as "className" in the tool mappings; L is the package prefix that EMAIL
     * and RULES share.
     */
    static final String AFA = AssignmentFormActions.class.getName(), L = "org.prinevik.apps.app.lib.", EMAIL = L + "EmailTool",
            RULES = L + "RulesDecisionPlugin";
    /**
     * JUnit 4 makes a new instance for each test method, so each test starts from a fresh fixture
     * app; assignmentAddsOnlyMissingField also replaces it once per case.
     */
    AppDefinition app = HostFixture.setUp();

    <T extends GeneratorPlugin> T gen(T g, String listId) {
        g.setAppDefinition(app);
        g.setFormId("leave");
        g.setProperty("listId", listId);
        g.setProperty("userviewNewId", "hr_uv");
        return g;
    }

    String form() {
        return app.getForms().get("leave").getJson();
    }

    static void has(String s, String... parts) {
        for (String p : parts) assertTrue(p, s.contains(p));
    }

    // with cls null: form mappings to leave
    void mapped(String process, String cls, String acts) {
        PackageDefinition p = app.getPackageDefinition();
        for (String a : acts.split(" ")) {
            String k = process + "::" + a;
            assertEquals(a, cls == null ? "leave" : cls, cls == null ? p.getFormMappings().get(k).getFormId() : p.getToolMappings().get(k).get("className"));
        }
    }

    @Test
    public void approvalGenerates() {
        ApprovalProcessGenerator g = gen(new ApprovalProcessGenerator(), "leave_list");
        // The quotes in this subject must come through unchanged; the last property check compares
        // it with the email tool mapping's "subject".
        g.setProperty("email_on_received_subject", "Say \"hi\"");
        // The generator must be enabled before a run, and the final assertion expects it to be
        // disabled after a successful one.
        assertFalse(g.isDisabled());
        GeneratorResult r = g.generate();
        assertEquals("leave_approver_process", r.getItemId());
        has(r.getMessage(), "/ctx/web/console/app/hr/1/processes/leave_approver_process", "/ctx/web/userview/hr/hr_uv/_/leave_mysubmitted");
        has(form(), "\"id\":\"status\"");
        PackageDefinition p = app.getPackageDefinition();
        has(p.getXpdl(), "\"leave_approver_process\"", "runProcess", "\"approval\"", "route1", "\"clarification\"", "email_on_received", "email_on_approved", "email_on_rejected");
        // The result's item id is the process definition id, so every mapping key below starts
        // with it.
        String k = r.getItemId();
        assertEquals("requesterHod", p.getParticipantMappings().get(k + "::leave_approver").get("type"));
        mapped(k, AFA, "approval clarification");
        mapped(k, RULES, "route1");
        mapped(k, EMAIL, "email_on_received email_on_approved email_on_rejected");
        mapped(k, null, "runProcess approval clarification");
        assertEquals("Say \"hi\"", ((java.util.Map<?, ?>) p.getToolMappings().get(k + "::email_on_received").get("properties")).get("subject"));
        // A non-null column list means the run created table "hr_pd" through the shared
        // formDataDao bean.
        assertNotNull(((FormDataDao) HostFixture.bean("formDataDao")).getColumns("hr_pd"));
        has(app.getUserviews().get("hr_uv").getJson(), "\"customId\":\"leave_mysubmitted\"", "\"datalistId\":\"leave_list\"");
        assertTrue(!r.isError() && g.isDisabled());
    }

    @Test
    public void assignmentGenerates() {
        GeneratorResult r = gen(new AssignmentProcessGenerator(), "leave_list").generate();
        assertEquals("leave_assignment_process", r.getItemId());
        has(r.getMessage(), "/ctx/web/userview/hr/hr_uv/_/my_submitted_leave");
        String f = form(), k = r.getItemId();
        // caseNo has to be placed ahead of the existing field name in the form JSON, and status
        // has to be present.
        assertTrue(!r.isError() && f.indexOf("\"id\":\"caseNo\"") < f.indexOf("\"id\":\"name\"") && f.contains("\"id\":\"status\""));
        mapped(k, AFA, "clarify resolve verify");
        mapped(k, RULES, "decision after_verify");
        mapped(k, EMAIL, "new_submission_notification rejected_notification resolved_notification reopened_notification closed_notification");
    }

    @Test
    public void optionsAndExplanation() {
        // Swaps in a bare list and userview, so the options only have to name them.
        app.getDatalists().put("leave_list", "{\"formId\":\"leave\"}");
        app.getUserviews().put("hr_uv", new UserviewDefinition("hr_uv", "", "", "{}"));
        ApprovalProcessGenerator g = gen(new ApprovalProcessGenerator(), "");
        String o = g.getPropertyOptions();
        has(o, "\"leave_list\"", "\"hr_uv\"");
        // The fourth property of the first options page must default to these ids, joined with
        // ";".
        assertEquals("name;days;type;reason;start", new JSONArray(o).getJSONObject(0).getJSONArray("properties").getJSONObject(3).get("value"));
        has(g.getExplanation(), "/ctx/web/console/home");
    }

    @Test
    public void assignmentAddsOnlyMissingField() {
        // Each case renames the form's "end" field to one of the two fields the generator adds, so
        // only the other one is missing. The app is rebuilt before each case.
        for (String[] c : new String[][]{{"status", "caseNo"}, {"caseNo", "status"}}) {
            app = HostFixture.setUp();
            app.getForms().get("leave").setJson(form().replace("\"end\"", "\"" + c[0] + "\""));
            gen(new AssignmentProcessGenerator(), "leave_list").generate();
            String f = form(), id = "\"id\":\"";
            int i = f.indexOf(id + c[1]);
            // The renamed field must not have been added a second time, and the missing field must
            // appear exactly once.
            assertTrue(f.indexOf(id + c[0]) == f.lastIndexOf(id + c[0]) && i == f.lastIndexOf(id + c[1]));
            // Example: with status present, caseNo must be added before name; with caseNo present,
            // status must be added after start.
            assertTrue(c[1].equals("caseNo") ? i >= 0 && i < f.indexOf(id + "name") : i > f.indexOf(id + "start"));
        }
    }

    @Test
    public void assignmentMakesListElseFails() {
        // With no list id and no new-list properties, generate must fail without creating a
        // package.
        AssignmentProcessGenerator g = gen(new AssignmentProcessGenerator(), "");
        assertTrue(g.generate().isError());
        assertNull(app.getPackageDefinition());
        // Asking for a new list lets the run succeed. The expected columns are the requested ones
        // with caseNo put first and status last, and caseNo is the filter.
        g.setProperty("newListId", "list_leave");
        g.setProperty("newListColumns", "name;days");
        assertFalse(g.generate().isError());
        JSONObject l = new JSONObject(app.getDatalists().get("list_leave"));
        assertEquals("caseNo;name;days;status", l.get("columns"));
        assertEquals("caseNo", l.get("filters"));
    }
}

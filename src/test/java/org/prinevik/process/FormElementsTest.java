/*
 * Tests ProcessCommentField, AssignmentFormActions and ProcessListMenu against the host fixture,
 * with comments stored in the hr_pd table. The helpers build rows, FormData with single-valued
 * parameters, and elements whose processTable is "{appId}_pd".
 */
package org.prinevik.process;

import static org.junit.Assert.*;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.prinevik.apps.form.dao.FormDataDao;
import org.prinevik.apps.form.lib.TextArea;
import org.prinevik.apps.form.model.FormData;
import org.prinevik.apps.form.model.FormRow;
import org.prinevik.apps.form.model.FormRowSet;
import org.prinevik.workflow.model.service.WorkflowManager;

public class FormElementsTest {

    FormDataDao dao;

    @Before
    public void setUp() {
        HostFixture.setUp();
        dao = (FormDataDao) HostFixture.bean("formDataDao");
    }

    void save(String table, String id, String... kv) {
        FormRow row = new FormRow();
        row.setId(id);
        for (int i = 0; i < kv.length; i += 2) row.setProperty(kv[i], kv[i + 1]);
        FormRowSet rows = new FormRowSet();
        rows.add(row);
        dao.saveOrUpdate(table, rows);
    }

    FormRowSet find(String column, String value) {
        return dao.find("hr_pd", new String[]{column}, new Object[]{value});
    }

    FormData data(String recordId, String... params) {
        FormData fd = new FormData();
        fd.setPrimaryKeyValue(recordId);
        for (int i = 0; i < params.length; i += 2) fd.addRequestParameterValues(params[i], new String[]{params[i + 1]});
        return fd;
    }

    /**
     * Generates and starts the approval process for r1 with bob, then returns the activity
     * instance id that the form elements are bound to.
     */
    String approvalActivity() {
        HostFixture.generateApproval();
        HostFixture.startApproval("r1", "bob");
        return ((WorkflowManager) HostFixture.bean("workflowManager"))
                .getAssignmentByRecordId("r1", "hr#%#leave_approver_process", "approval", "bob").getActivityId();
    }

    ProcessCommentField field(String... props) {
        ProcessCommentField f = new ProcessCommentField();
        f.setProperty("processTable", "{appId}_pd");
        for (int i = 0; i < props.length; i += 2) f.setProperty(props[i], props[i + 1]);
        return f;
    }

    String render(org.prinevik.apps.form.model.Element e, FormData fd) {
        return e.renderTemplate(fd, new HashMap());
    }

    AssignmentFormActions actions(String... flags) {
        AssignmentFormActions a = new AssignmentFormActions();
        a.setProperty("processTable", "{appId}_pd");
        // Each flag named here is set to "true"; flags not named stay unset.
        for (String flag : flags) a.setProperty(flag, "true");
        return a;
    }

    @Test
    public void commentField() {
        save("hr_pd", "c1", "recordId", "r1", "message", "First note");
        save("hr_pd", "c2", "recordId", "r2", "message", "Other note");
        String html = render(field(), data("r1"));
        // The thread shows only rows for the form's record, and the box is a textarea named
        // process_comment_field with a "Comment" label.
        assertTrue(html, html.contains("First note") && !html.contains("Other note") && html.contains("<label>Comment</label><textarea name=\"process_comment_field\""));
        String act = approvalActivity();
        FormData fd = data("r1", "process_comment_field", "Looks fine");
        fd.setActivityId(act);
        field().formatData(fd);
        FormRowSet rows = find("message", "Looks fine");
        FormRow r = rows.get(0);
        // Saving logs one text row tied to r1 and the bound activity, and the submitted parameter
        // is then cleared to "".
        assertEquals(1 + "r1|text|" + act, rows.size() + r.getProperty("recordId") + "|" + r.getProperty("messageType") + "|" + r.getProperty("activityId"));
        assertEquals("", fd.getRequestParameter("process_comment_field"));
    }

    @Test
    public void formActions() {
        String act = approvalActivity();
        save("leave", "r1", "name", "Ann");
        save("hr_pd", "c1", "recordId", "r1", "message", "Earlier note");
        AssignmentFormActions a = actions("enableApproval", "enableClarification", "enableActionComment", "updateStatus");
        FormData fd = data("r1");
        fd.setActivityId(act);
        String html = render(a, fd);
        for (String s : new String[]{">Approve<", ">Reject<", ">Clarify<", "Earlier note"}) assertTrue(s, html.contains(s));
        // The action comes from the FormData, while the comment is read from the servlet request,
        // so both sources are set.
        fd.addRequestParameterValues("process_action", new String[]{"Rejected"});
        HostFixture.request.addParameter("process_comment", "Too long");
        a.formatData(fd);
        // Rejecting completes the assignment, logs the row against the activity, and writes
        // "Rejected" to the leave record because updateStatus is set.
        assertNull(((WorkflowManager) HostFixture.bean("workflowManager")).getAssignment(act));
        FormRow row = find("message", "Too long").get(0);
        assertEquals("Rejected|" + act, row.getProperty("statusKey") + "|" + row.getProperty("activityId"));
        assertEquals("Rejected", dao.load("leave", "r1").getProperty("status"));
    }

    @Test
    public void processListMenu() {
        HostFixture.generateApproval();
        String html = new ProcessListMenu().getRenderPage();
        // The start link combines the context path "/ctx", the app id, version 1 and the process
        // id.
        assertTrue(html, html.contains("href=\"/ctx/web/client/app/hr/1/process/leave_approver_process\""));
    }

    @Test
    public void rules() {
        ProcessCommentField withFile = field();
        TextArea file = new TextArea();
        file.setProperty("id", "attachment");
        withFile.getChildren().add(file);
        // An attachment with no message logs no row.
        withFile.formatData(data("r1", "attachment", "a.pdf"));
        assertTrue(find("recordId", "r1").isEmpty());
        save("hr_pd", "c1", "recordId", "r1", "message", "Kept out");
        assertFalse(render(field("commentThreadMode", "disabled"), data("r1")).contains("Kept out"));
        // An empty width and "100%" both render as width:50%.
        assertTrue(render(field("statusColumnWidth", ""), data("r1")).contains("width:50%")
                && render(field("statusColumnWidth", "100%"), data("r1")).contains("width:50%"));
        TextArea box = (TextArea) field("label", "Note").getChildren(data("r1")).iterator().next();
        // The child textarea takes the element's label and has the id "message".
        assertEquals("Note|message", box.getPropertyString("label") + "|" + box.getPropertyString("id"));
        String html = render(actions("enableClarification"), data("r1"));
        // With only clarification enabled, the buttons show Complete but not Approve, Reject or
        // Withdraw.
        assertTrue(html, html.contains(">Complete<") && !html.contains(">Approve<") && !html.contains(">Reject<") && !html.contains(">Withdraw<"));
    }
}

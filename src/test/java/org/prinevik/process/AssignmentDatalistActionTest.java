/*
 * Runs AssignmentDatalistAction against the host fixture for each status. Records r1 and r2 get an
 * "approval" assignment for bob, r3 has none, and every test reads back the pending assignees, the
 * leave record's status and the hr_pd rows.
 */
package org.prinevik.process;

import static org.junit.Assert.*;

import java.io.*;
import java.util.*;

import org.junit.*;
import org.prinevik.apps.datalist.model.DataList;
import org.prinevik.apps.form.dao.FormDataDao;
import org.prinevik.apps.form.model.*;
import org.prinevik.workflow.model.service.WorkflowManager;

public class AssignmentDatalistActionTest {

    static final Map<String, Object> EMAIL = map("className", "org.prinevik.apps.app.lib.EmailTool");
    static final Map<String, Object> USERS = map("className", "org.prinevik.apps.form.lib.FormOptionsBinder", "properties",
            map("options", Arrays.asList(map("value", "bob", "label", "Bob"), map("value", "carol", "label", "Carol"))));
    FormDataDao dao;
    WorkflowManager wm;

    @Before
    public void setUp() {
        HostFixture.setUp();
        // The approval process must be generated before startApproval can start it.
        HostFixture.generateApproval();
        dao = (FormDataDao) HostFixture.bean("formDataDao");
        wm = (WorkflowManager) HostFixture.bean("workflowManager");
        for (String id : "r1 r2 r3".split(" ")) {
            FormRowSet set = new FormRowSet();
            set.add(new FormRow());
            set.get(0).setId(id);
            dao.saveOrUpdate("leave", set);
        }
        HostFixture.startApproval("r1", "bob");
        HostFixture.startApproval("r2", "bob");
        // The default comment for actions; tests that use other inputs add their own parameters.
        param("process_comment", "Fine");
    }

    void param(String... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            HostFixture.request.setParameter(kv[i], kv[i + 1]);
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * Base properties for each action, with the given key/value pairs added over them, so a caller
     * can replace any base value.
     */
    AssignmentDatalistAction act(String status, Object... kv) {
        AssignmentDatalistAction a = new AssignmentDatalistAction();
        a.setProperties(map("processId", "leave_approver_process", "activityDefId", "approval", "processTable", "{appId}_pd",
                "enableActionComment", "true", "status", status));
        a.getProperties().putAll(map(kv));
        return a;
    }

    void run(AssignmentDatalistAction a, String... rows) {
        // A null result would mean the action refused to run, as with the GET request in
        // approvedOnPostOnly.
        assertNotNull(a.executeAction(new DataList(), rows));
    }

    /** The users with a pending "approval" assignment for the record. */
    String who(String rec) {
        // Checks bob, carol and dan in that order and appends each pending one with a trailing
        // space, so bob alone gives "bob " and nobody gives "".
        String s = "";
        for (String u : "bob carol dan".split(" ")) {
            s += wm.getAssignmentByRecordId(rec, "hr#%#leave_approver_process", "approval", u) != null ? u + " " : "";
        }
        return s;
    }

    String status(String rec) {
        return dao.load("leave", rec).getProperty("status");
    }

    String pd(String rec, String... columns) {
        FormRowSet rows = dao.find("hr_pd", new String[]{"recordId"}, new Object[]{rec});
        // Gives the row count, then the first row's columns each followed by "/", for example
        // "1:Fine/". With columns requested, at least one row must exist, or get(0) throws.
        String s = rows.size() + ":";
        for (String c : columns) {
            s += rows.get(0).getProperty(c) + "/";
        }
        return s;
    }

    String out(Runnable r) {
        PrintStream old = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setOut(new PrintStream(b));
        r.run();
        System.setOut(old);
        return b.toString();
    }

    @Test
    public void approvedOnPostOnly() {
        HostFixture.request.setMethod("GET");
        // On GET the action returns null and leaves bob's assignment in place.
        assertNull(act("Approved", "enableApproval", "true").executeAction(null, new String[]{"r1"}));
        assertEquals("bob ", who("r1"));
        HostFixture.request.setMethod("POST");
        // r3 has no assignment, yet r1 and r2 are still approved. Each expected string is an empty
        // who(), then "1:" and the four columns, then the record status.
        run(act("Approved", "enableApproval", "true", "updateStatus", "true"), "r1", "r3", "r2");
        for (String r : new String[]{"r1", "r2"}) {
            assertEquals("1:Approved/Approved/Fine/bob/Approved", who(r) + pd(r, "statusKey", "status", "message", "username") + status(r));
        }
    }

    @Test
    public void completed() {
        // Only with completeUpdateStatus is the statusValue written to the record: r1 reads "OK",
        // r2 reads null, and r2 has no pending assignee.
        run(act("Completed", "updateStatus", "true", "completeUpdateStatus", "true", "statusValue", "OK"), "r1");
        run(act("Completed", "updateStatus", "true", "statusValue", "OK"), "r2");
        assertEquals("OK null", status("r1") + " " + status("r2") + who("r2"));
    }

    @Test
    public void getHtml() {
        String html = act("Reassignment", "optionsBinder", USERS).getHTML(new DataList());
        // The reassignment select lists carol but not bob, who is the current user.
        assertTrue(html, html.contains("<select name=\"process_reassign_user\"><option value=\"carol\">Carol</option></select>"));
        html = act("Clarification", "clarificationActivityDefId", "clarification;route1;runProcess;email_on_received").getHTML(new DataList());
        assertTrue(html, html.contains("<option value=\"runProcess\">Submit</option><option value=\"clarification\">Clarification</option></select>"));
        DataList list = new DataList();
        AssignmentDatalistAction a = act("Approved");
        assertTrue(a.getHTML(list).contains("\"process_comment\""));
        // A second call on the same list returns "", so the comment box is rendered once per list.
        assertEquals("", a.getHTML(list));
    }

    @Test
    public void multiApprovalRules() {
        HostFixture.startApproval("r3", "bob", "carol", "dan");
        HostFixture.startApproval("r4", "bob", "carol", "dan");
        HostFixture.startApproval("r5", "bob", "carol");
        Object[] any = {"enableApproval", "true", "updateStatus", "true", "multiApproval", "any", "noOfApproved", "2"};
        // With "any" and noOfApproved 2, one approval on three-approver r3 leaves carol and dan
        // pending and the status unset, while single-approver r1 becomes Approved.
        run(act("Approved", any), "r3", "r1");
        assertEquals("carol dan null Approved", who("r3") + status("r3") + " " + status("r1"));
        HostFixture.user("carol");
        // Carol's approval is the second one, so r3 is finished and Approved.
        run(act("Approved", any), "r3");
        assertEquals("Approved", who("r3") + status("r3"));
        // The current user is still carol, so under "all" only her assignment on r4 is completed
        // and bob and dan remain.
        run(act("Approved", "enableApproval", "true", "multiApproval", "all"), "r4");
        assertEquals("bob dan ", who("r4"));
        // A rejection with rejectedAction "wait" completes carol's assignment only and leaves bob
        // pending on r5.
        run(act("Rejected", "enableApproval", "true", "multiApproval", "any", "rejectedAction", "wait"), "r5");
        assertEquals("bob ", who("r5"));
    }

    @Test
    public void clarification() {
        param("process_comment_clarify", "Why?", "process_clarifyact", "route1");
        AssignmentDatalistAction a = act("Clarification", "enableClarification", "true",
                "clarificationActivityDefId", "clarification;runProcess", "postClarifyTool", EMAIL);
        // route1 is not in the configured list, so nothing is printed, bob stays assigned and no
        // row is logged.
        assertEquals("bob 0:", out(() -> run(a, "r1")) + who("r1") + pd("r1"));
        param("process_clarifyact", "runProcess");
        // A listed target runs the post-clarify email tool, completes bob's task, logs the clarify
        // comment and opens a runProcess assignment.
        assertTrue(out(() -> run(a, "r1")).contains("for record r1"));
        assertEquals("1:Why?/", who("r1") + pd("r1", "message"));
        assertNotNull(wm.getAssignmentByRecordId("r1", "hr#%#leave_approver_process", "runProcess", null));
    }

    @Test
    public void reassignment() {
        AssignmentDatalistAction a = act("Reassignment", "enableReassignment", "true", "optionsBinder", USERS);
        param("process_comment_reassign", "Yours", "process_reassign_user", "eve");
        // eve is not among the binder's options, so nothing changes and no row is written.
        run(a, "r1");
        assertEquals("bob 0:", who("r1") + pd("r1"));
        param("process_reassign_user", "carol");
        run(a, "r1");
        // carol is valid, so she takes over and the row's statusInfo holds her name.
        assertEquals("carol 1:carol/Yours/", who("r1") + pd("r1", "statusInfo", "message"));
    }

    @Test
    public void withdrawal() {
        String log = out(() -> run(act("Withdrawal", "enableWithdrawal", "true", "postWithdrawalTool", EMAIL), "r1"));
        assertTrue(log.contains("for record r1"));
        // Null filters match any assignment, so withdrawal leaves r1 with none at all.
        assertNull(wm.getAssignmentByRecordId("r1", null, null, null));
        assertEquals("1:Withdrawn/", pd("r1", "status"));
    }
}

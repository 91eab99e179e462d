// Stand-in for the host platform's workflow engine: an in-memory engine, only the members the plugin calls.
package org.prinevik.workflow.model.service;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.prinevik.apps.app.service.AppUtil;
import org.prinevik.workflow.model.WorkflowActivity;
import org.prinevik.workflow.model.WorkflowAssignment;
import org.prinevik.workflow.model.WorkflowProcess;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WorkflowManager {

    private static class Proc {

        String id, defId, recordId;
        boolean aborted;
        Map<String, Object> variables = new HashMap<>();
    }

    private static class Act {

        String id, defId, name, processId;
        List<String> assignees = new ArrayList<>();
        Set<String> completed = new HashSet<>();
        boolean accepted, open = true;
    }

    private final Map<String, WorkflowProcess> defs = new LinkedHashMap<>();
    private final Map<String, List<WorkflowActivity>> defActs = new HashMap<>();
    private final Map<String, Proc> procs = new LinkedHashMap<>();
    private final Map<String, Act> acts = new LinkedHashMap<>();
    private int seq;

    // ---- host side ----

    /**
     * Registers the XPDL's processes as packageId#version#processId.
     */
    public void deployPackage(String packageId, String version, String xpdl) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xpdl.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            NodeList ps = root.getElementsByTagName("WorkflowProcess");
            for (int i = 0; i < ps.getLength(); i++) {
                Element p = (Element) ps.item(i);
                String id = packageId + "#" + version + "#" + p.getAttribute("Id");
                List<WorkflowActivity> list = new ArrayList<>();
                NodeList as = p.getElementsByTagName("Activity");
                for (int j = 0; j < as.getLength(); j++) {
                    Element a = (Element) as.item(j);
                    String type = has(a, "Route") ? WorkflowActivity.TYPE_ROUTE : has(a, "Tool") ? WorkflowActivity.TYPE_TOOL
                            : has(a, "SubFlow") ? WorkflowActivity.TYPE_SUBFLOW : WorkflowActivity.TYPE_NORMAL;
                    list.add(new WorkflowActivity(a.getAttribute("Id"), a.getAttribute("Name"), type));
                }
                defs.put(id, new WorkflowProcess(id, p.getAttribute("Name")));
                defActs.put(id, list);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts a process instance for a record; no activity is opened.
     */
    public String processStart(String processDefId, String recordId) {
        Proc p = new Proc();
        p.id = "process_" + (++seq);
        p.defId = processDefId;
        p.recordId = recordId;
        procs.put(p.id, p);
        return p.id;
    }

    // ---- plugin side ----

    public Collection<WorkflowProcess> getProcessList(String packageId, String version) {
        List<WorkflowProcess> r = new ArrayList<>();
        for (WorkflowProcess p : defs.values()) {
            if (p.getId().startsWith(packageId + "#" + version + "#")) {
                r.add(p);
            }
        }
        return r;
    }

    public Collection<WorkflowActivity> getProcessActivityDefinitionList(String processDefId) {
        List<WorkflowActivity> l = defActs.get(processDefId);
        return l == null ? new ArrayList<>() : new ArrayList<>(l);
    }

    public boolean activityStartAndAssignTo(String processId, String activityDefId, String[] usernames, boolean abortCurrent) {
        Proc p = procs.get(processId);
        if (p == null) {
            return false;
        }
        if (abortCurrent) {
            closeOpen(processId);
        }
        open(p, activityDefId, usernames == null ? Collections.emptyList() : Arrays.asList(usernames));
        return true;
    }

    public WorkflowAssignment getAssignment(String activityId) {
        Act a = acts.get(activityId);
        String u = currentUser();
        return a != null && a.open && pending(a, u) ? assignment(a, u) : null;
    }

    public WorkflowAssignment getAssignmentByRecordId(String recordId, String processDefId, String activityDefId, String username) {
        Pattern pat = processDefId == null ? null : Pattern.compile(toRegex(processDefId));
        for (Act a : acts.values()) {
            Proc p = procs.get(a.processId);
            if (!a.open || p == null || p.aborted || !Objects.equals(p.recordId, recordId)) {
                continue;
            }
            if (pat != null && (p.defId == null || !pat.matcher(p.defId).matches())) {
                continue;
            }
            if (activityDefId != null && !activityDefId.equals(a.defId)) {
                continue;
            }
            if (username != null) {
                if (pending(a, username)) {
                    return assignment(a, username);
                }
                continue;
            }
            for (String u : a.assignees) {
                if (!a.completed.contains(u)) {
                    return assignment(a, u);
                }
            }
            return assignment(a, null);
        }
        return null;
    }

    public List<String> getAssignmentResourceIds(String processDefId, String processId, String activityId) {
        Act a = acts.get(activityId);
        return a == null ? new ArrayList<>() : new ArrayList<>(a.assignees);
    }

    public void assignmentAccept(String activityId) {
        Act a = acts.get(activityId);
        if (a != null) {
            a.accepted = true;
        }
    }

    public void assignmentComplete(String activityId) {
        close(activityId);
    }

    /**
     * Completes the current user's part; the activity closes when all assignees have completed.
     */
    public void completeSingleAssignment(String processDefId, String processId, String activityId) {
        Act a = acts.get(activityId);
        if (a == null) {
            return;
        }
        a.completed.add(currentUser());
        if (a.completed.containsAll(a.assignees)) {
            a.open = false;
        }
    }

    public void completeAssignmentAndStart(String processDefId, String processId, String activityId, String activityDefId) {
        Act a = close(activityId);
        if (a != null) {
            open(procs.get(a.processId), activityDefId, Collections.emptyList());
        }
    }

    public void assignmentReassign(String processDefId, String processId, String activityId, String username, String replaceUser) {
        Act a = acts.get(activityId);
        if (a == null) {
            return;
        }
        int i = a.assignees.indexOf(replaceUser);
        if (i >= 0) {
            a.assignees.set(i, username);
        }
    }

    public void completeAssignmentAndReassign(String processDefId, String processId, String activityId, String username, String currentUser) {
        Act a = close(activityId);
        if (a != null) {
            open(procs.get(a.processId), a.defId, Collections.singletonList(username));
        }
    }

    public void processAbort(String processId) {
        Proc p = procs.get(processId);
        if (p == null) {
            return;
        }
        p.aborted = true;
        closeOpen(processId);
    }

    public void processVariable(String processId, String variableId, Object value) {
        Proc p = procs.get(processId);
        if (p != null) {
            p.variables.put(variableId, value);
        }
    }

    // ---- internals ----

    /**
     * '%' matches any run of characters; the rest is quoted.
     */
    private static String toRegex(String defId) {
        StringBuilder re = new StringBuilder();
        String[] parts = defId.split("%", -1);
        for (int i = 0; i < parts.length; i++) {
            re.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
        }
        return re.toString();
    }

    private String currentUser() {
        return ((WorkflowUserManager) AppUtil.getApplicationContext().getBean("workflowUserManager")).getCurrentUsername();
    }

    private static boolean has(Element e, String tag) {
        return e.getElementsByTagName(tag).getLength() > 0;
    }

    private static boolean pending(Act a, String u) {
        return a.assignees.contains(u) && !a.completed.contains(u);
    }

    private void closeOpen(String processId) {
        for (Act a : acts.values()) {
            if (a.processId.equals(processId)) {
                a.open = false;
            }
        }
    }

    private Act close(String activityId) {
        Act a = acts.get(activityId);
        if (a != null) {
            a.open = false;
        }
        return a;
    }

    private void open(Proc p, String activityDefId, List<String> users) {
        Act a = new Act();
        a.id = "activity_" + (++seq);
        a.defId = activityDefId;
        a.processId = p.id;
        a.name = activityDefId;
        a.assignees.addAll(users);
        for (WorkflowActivity d : getProcessActivityDefinitionList(p.defId)) {
            if (d.getActivityDefId().equals(activityDefId)) {
                a.name = d.getName();
            }
        }
        acts.put(a.id, a);
    }

    private WorkflowAssignment assignment(Act a, String user) {
        return new WorkflowAssignment(a.id, a.defId, a.name, a.processId, procs.get(a.processId).defId, user, a.accepted);
    }
}

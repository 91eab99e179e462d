// Stand-in for the host platform's generator utilities: form fields, process deployment and
// mappings, userviews and resource templates, on the in-memory app.
package org.prinevik.apps.generator.service;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.prinevik.apps.app.dao.FormDefinitionDao;
import org.prinevik.apps.app.model.AppDefinition;
import org.prinevik.apps.app.model.FormDefinition;
import org.prinevik.apps.app.model.PackageActivityForm;
import org.prinevik.apps.app.model.PackageDefinition;
import org.prinevik.apps.app.model.UserviewDefinition;
import org.prinevik.apps.app.service.AppUtil;
import org.prinevik.apps.form.service.FormUtil;
import org.prinevik.commons.util.StringUtil;
import org.prinevik.plugin.base.Plugin;
import org.prinevik.workflow.model.service.WorkflowManager;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class GeneratorUtil {

    /**
     * Puts the form's id, name and columns (a JSON array of value and label) in place of
     * [formId], [formName] and [formColumns].
     */
    public static String populateFormMeta(String options, String formId, AppDefinition appDef) {
        FormDefinition formDef = ((FormDefinitionDao) AppUtil.getApplicationContext().getBean("formDefinitionDao")).loadById(formId, appDef);
        JSONArray columns = new JSONArray();
        for (Map<String, String> c : FormUtil.getFormColumns(appDef, formId)) {
            columns.put(new JSONObject(c));
        }
        return options.replace("[formId]", StringUtil.escapeString(formId, "javascript", null))
                .replace("[formName]", StringUtil.escapeString(formDef.getName(), "javascript", null))
                .replace("[formColumns]", columns.toString());
    }

    public static String getFirstAvailableListIdByFormId(AppDefinition appDef, String formId) {
        for (Map.Entry<String, String> list : appDef.getDatalists().entrySet()) {
            if (formId.equals(new JSONObject(list.getValue()).optString("formId"))) {
                return list.getKey();
            }
        }
        return "";
    }

    public static String getFirstAvailableUserviewId(AppDefinition appDef) {
        return appDef.getUserviews().isEmpty() ? "" : appDef.getUserviews().keySet().iterator().next();
    }

    public static Map<String, String> getVariables(FormDefinition formDef) {
        Map<String, String> variables = new HashMap<String, String>();
        variables.put("formId", formDef.getId());
        variables.put("formName", formDef.getName());
        variables.put("tableName", formDef.getTableName());
        variables.put("appId", AppUtil.getCurrentAppDefinition().getAppId());
        return variables;
    }

    /**
     * Adds the element, or each element of a JSON array, to the form's first section.
     */
    public static void addElementJsonToForm(FormDefinition formDef, String json, boolean atTop, boolean save) {
        JSONObject form = new JSONObject(formDef.getJson());
        JSONObject section = form.getJSONArray("elements").getJSONObject(0);
        List<Object> elements = new ArrayList<Object>();
        for (Object e : section.optJSONArray("elements") == null ? new JSONArray() : section.getJSONArray("elements")) {
            elements.add(e);
        }
        Object added = new JSONTokener(json).nextValue();
        List<Object> addedElements = new ArrayList<Object>();
        for (Object e : added instanceof JSONArray ? (JSONArray) added : new JSONArray().put(added)) {
            addedElements.add(e);
        }
        elements.addAll(atTop ? 0 : elements.size(), addedElements);
        section.put("elements", new JSONArray(elements));
        if (save) {
            formDef.setJson(form.toString());
        }
    }

    /**
     * Merges the participants and the process into the app's package XPDL as a new package version
     * and deploys it to the workflow engine.
     */
    public static PackageDefinition deployProcess(AppDefinition appDef, String participantsXml, String processXml) {
        try {
            PackageDefinition packageDef = appDef.getPackageDefinition();
            Document doc = parse(packageDef != null ? packageDef.getXpdl()
                    : "<Package Id=\"" + appDef.getAppId() + "\"><Participants/><WorkflowProcesses/></Package>");
            Node participants = doc.getElementsByTagName("Participants").item(0);
            for (Node p = parse(participantsXml).getDocumentElement().getFirstChild(); p != null; p = p.getNextSibling()) {
                participants.appendChild(doc.importNode(p, true));
            }
            doc.getElementsByTagName("WorkflowProcesses").item(0).appendChild(doc.importNode(parse(processXml).getDocumentElement(), true));
            StringWriter xpdl = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xpdl));
            if (packageDef == null) {
                packageDef = new PackageDefinition(appDef.getAppId(), 1L, xpdl.toString());
                appDef.setPackageDefinition(packageDef);
            } else {
                packageDef.setVersion(packageDef.getVersion() + 1);
                packageDef.setXpdl(xpdl.toString());
            }
            WorkflowManager workflowManager = (WorkflowManager) AppUtil.getApplicationContext().getBean("workflowManager");
            workflowManager.deployPackage(packageDef.getId(), packageDef.getVersion().toString(), packageDef.getXpdl());
            return packageDef;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    public static void addParticipantMapping(AppDefinition appDef, PackageDefinition packageDef, String processDefId, String participantId, String type, String value, Map<String, Object> properties) {
        Map<String, Object> mapping = new HashMap<String, Object>();
        mapping.put("type", type);
        mapping.put("value", value);
        mapping.put("properties", properties);
        packageDef.getParticipantMappings().put(processDefId + "::" + participantId, mapping);
    }

    public static void addToolMapping(AppDefinition appDef, PackageDefinition packageDef, String processDefId, String activityDefId, String className, String propertiesJson) {
        Map<String, Object> mapping = new HashMap<String, Object>();
        mapping.put("className", className);
        mapping.put("properties", new JSONObject(propertiesJson).toMap());
        packageDef.getToolMappings().put(processDefId + "::" + activityDefId, mapping);
    }

    public static void addFormMapping(AppDefinition appDef, PackageDefinition packageDef, String processDefId, String activityDefId, String formId) {
        packageDef.getFormMappings().put(processDefId + "::" + activityDefId, new PackageActivityForm(formId));
    }

    /**
     * Adds the category to the userview userviewId; without one, to a new userview.
     */
    public static UserviewDefinition updateOrCreateUserviewWithNewCategory(AppDefinition appDef, String userviewId, String newId, String name, String description, String categoryJson) {
        UserviewDefinition userviewDef = appDef.getUserviews().get(userviewId);
        if (userviewDef == null) {
            JSONObject properties = new JSONObject().put("id", newId).put("name", name).put("description", description);
            userviewDef = new UserviewDefinition(newId, name, description, new JSONObject().put("properties", properties).toString());
            appDef.getUserviews().put(newId, userviewDef);
        }
        userviewDef.setJson(new JSONObject(userviewDef.getJson()).append("categories", new JSONObject(categoryJson)).toString());
        return userviewDef;
    }

    /**
     * Reads the resource with "@@key@@" translated and "{{name}}" replaced by the variables,
     * escaped for escape ("javascript" or "xml").
     */
    public static String processResourceFile(Plugin plugin, String path, String[] args, String translationPath, Map<String, String> variables, String escape) {
        String content = AppUtil.readPluginResource(plugin.getClassName(), path, args, true, translationPath);
        for (Map.Entry<String, String> variable : variables.entrySet()) {
            content = content.replace("{{" + variable.getKey() + "}}", StringUtil.escapeString(variable.getValue(), escape, null));
        }
        return content;
    }
}

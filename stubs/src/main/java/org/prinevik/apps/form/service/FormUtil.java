// Stand-in for the host platform's form utilities: form JSON ({className, properties, elements})
// parsed into elements, the form's columns, element html from FreeMarker templates.
package org.prinevik.apps.form.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.prinevik.apps.app.dao.FormDefinitionDao;
import org.prinevik.apps.app.model.AppDefinition;
import org.prinevik.apps.app.service.AppUtil;
import org.prinevik.apps.form.model.Element;
import org.prinevik.apps.form.model.Form;
import org.prinevik.apps.form.model.FormData;
import org.prinevik.plugin.base.Plugin;
import org.prinevik.plugin.base.PluginManager;
import org.springframework.context.ApplicationContext;

public class FormUtil {

    public static final String PROPERTY_VALUE = "value";
    public static final String PROPERTY_LABEL = "label";

    public static ApplicationContext getApplicationContext() {
        return AppUtil.getApplicationContext();
    }

    /**
     * Each field of the form (an element without elements of its own), then the audit columns.
     */
    public static Collection<Map<String, String>> getFormColumns(AppDefinition appDef, String formId) {
        FormDefinitionDao formDefinitionDao = (FormDefinitionDao) getApplicationContext().getBean("formDefinitionDao");
        List<Map<String, String>> columns = new ArrayList<Map<String, String>>();
        addColumns(new JSONObject(formDefinitionDao.loadById(formId, appDef).getJson()), columns);
        for (String audit : new String[]{"dateCreated", "dateModified", "createdBy", "createdByName", "modifiedBy", "modifiedByName"}) {
            addColumn(columns, audit, audit);
        }
        return columns;
    }

    private static void addColumns(JSONObject obj, List<Map<String, String>> columns) {
        JSONArray elements = obj.optJSONArray("elements");
        if (elements == null) {
            JSONObject properties = obj.getJSONObject("properties");
            addColumn(columns, properties.getString("id"), properties.optString("label", properties.getString("id")));
        } else {
            for (int i = 0; i < elements.length(); i++) {
                addColumns(elements.getJSONObject(i), columns);
            }
        }
    }

    private static void addColumn(List<Map<String, String>> columns, String value, String label) {
        Map<String, String> column = new HashMap<String, String>();
        column.put(PROPERTY_VALUE, value);
        column.put(PROPERTY_LABEL, label);
        columns.add(column);
    }

    public static Element findAndParseElement(String json, String id) {
        return findAndParseElementFromJsonObject(new JSONObject(json), id);
    }

    /**
     * The element with that id, parsed with its children; null when no element has it.
     */
    public static Element findAndParseElementFromJsonObject(JSONObject obj, String id) {
        JSONObject properties = obj.optJSONObject("properties");
        if (properties != null && id.equals(properties.optString("id"))) {
            return parseElement(obj);
        }
        JSONArray elements = obj.optJSONArray("elements");
        for (int i = 0; elements != null && i < elements.length(); i++) {
            Element found = findAndParseElementFromJsonObject(elements.getJSONObject(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static Element parseElement(JSONObject obj) {
        Plugin plugin = ((PluginManager) getApplicationContext().getBean("pluginManager")).getPlugin(obj.optString("className"));
        Element element = plugin instanceof Element ? (Element) plugin : new Form();
        JSONObject properties = obj.optJSONObject("properties");
        element.setProperties(properties == null ? new HashMap<String, Object>() : properties.toMap());
        JSONArray elements = obj.optJSONArray("elements");
        for (int i = 0; elements != null && i < elements.length(); i++) {
            Element child = parseElement(elements.getJSONObject(i));
            child.setParent(element);
            element.getChildren().add(child);
        }
        return element;
    }

    /**
     * Renders /templates/name of the element's plugin, with element and formData in the model and
     * "@@key@@" taken from message/form/ followed by the element's name.
     */
    public static String generateElementHtml(Element element, FormData formData, String templateName, Map dataModel) {
        dataModel.put("element", element);
        dataModel.put("formData", formData);
        PluginManager pluginManager = (PluginManager) getApplicationContext().getBean("pluginManager");
        return pluginManager.getPluginFreeMarkerTemplate(dataModel, element.getClassName(), "/templates/" + templateName, "message/form/" + element.getName());
    }
}

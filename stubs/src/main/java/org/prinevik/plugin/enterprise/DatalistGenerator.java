// Stand-in for the host platform's list generator: makes a list over the form, kept as JSON on the
// app.
package org.prinevik.plugin.enterprise;

import org.json.JSONObject;
import org.prinevik.apps.generator.model.GeneratorPlugin;
import org.prinevik.apps.generator.model.GeneratorResult;

public class DatalistGenerator extends GeneratorPlugin {

    @Override
    public GeneratorResult generate() {
        GeneratorResult result = new GeneratorResult();
        String listId = getPropertyString("listId");
        if (listId.isEmpty()) {
            result.setError(true);
            return result;
        }
        JSONObject list = new JSONObject().put("id", listId).put("name", getPropertyString("listName")).put("formId", getFormId())
                .put("columns", getPropertyString("columns")).put("filters", getPropertyString("filters"));
        getAppDefinition().getDatalists().put(listId, list.toString());
        result.setItemId(listId);
        return result;
    }
}

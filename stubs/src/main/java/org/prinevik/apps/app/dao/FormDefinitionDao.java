// Stand-in for the host platform's form definition store: reads the app's forms.
package org.prinevik.apps.app.dao;

import org.prinevik.apps.app.model.AppDefinition;
import org.prinevik.apps.app.model.FormDefinition;

public class FormDefinitionDao {

    public FormDefinition loadById(String id, AppDefinition appDef) {
        return appDef.getForms().get(id);
    }
}

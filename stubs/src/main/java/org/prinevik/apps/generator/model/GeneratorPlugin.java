// Stand-in for the host platform's app generator base: the app and form it generates for.
package org.prinevik.apps.generator.model;

import org.prinevik.apps.app.model.AppDefinition;
import org.prinevik.plugin.base.DefaultPlugin;

public abstract class GeneratorPlugin extends DefaultPlugin {

    private AppDefinition appDefinition;
    private String formId;

    public AppDefinition getAppDefinition() {
        return appDefinition;
    }

    public void setAppDefinition(AppDefinition appDefinition) {
        this.appDefinition = appDefinition;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public abstract GeneratorResult generate();
}

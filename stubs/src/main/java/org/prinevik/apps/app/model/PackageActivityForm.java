// Stand-in for the host platform's mapping of a process activity to a form.
package org.prinevik.apps.app.model;

public class PackageActivityForm {

    private String formId;

    public PackageActivityForm(String formId) {
        this.formId = formId;
    }

    public String getFormId() {
        return formId;
    }
}

// Stand-in for the host platform's options binder interface.
package org.prinevik.apps.form.model;

public interface FormLoadOptionsBinder {

    FormRowSet load(Element element, String[] dependencyValues, FormData formData);
}

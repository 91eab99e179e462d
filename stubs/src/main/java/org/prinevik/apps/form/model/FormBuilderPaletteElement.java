// Stand-in for the host platform's interface of elements shown in the form builder's palette.
package org.prinevik.apps.form.model;

public interface FormBuilderPaletteElement {

    String getFormBuilderCategory();

    int getFormBuilderPosition();

    String getFormBuilderIcon();

    String getFormBuilderTemplate();
}

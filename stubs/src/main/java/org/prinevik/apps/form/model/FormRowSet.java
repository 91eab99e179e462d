// Stand-in for the host platform's set of form data rows.
package org.prinevik.apps.form.model;

import java.util.ArrayList;

public class FormRowSet extends ArrayList<FormRow> {
}

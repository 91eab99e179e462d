// Stand-in for the host platform's creation of custom data tables, in the form data store.
package org.prinevik.apps.form.service;

import org.prinevik.apps.app.model.AppDefinition;
import org.prinevik.apps.app.service.AppUtil;
import org.prinevik.apps.form.dao.FormDataDao;

public class CustomFormDataTableUtil {

    public static void createTable(AppDefinition appDef, String tableName, String[] columns) {
        ((FormDataDao) AppUtil.getApplicationContext().getBean("formDataDao")).createTable(tableName, columns);
    }
}

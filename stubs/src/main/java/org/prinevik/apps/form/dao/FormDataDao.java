// Stand-in for the host platform's form data store: tables of rows in memory.
package org.prinevik.apps.form.dao;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.prinevik.apps.form.model.FormRow;
import org.prinevik.apps.form.model.FormRowSet;

public class FormDataDao {

    private final Map<String, String[]> columns = new HashMap<String, String[]>();
    private final Map<String, Map<String, FormRow>> tables = new HashMap<String, Map<String, FormRow>>();

    public void createTable(String tableName, String[] tableColumns) {
        columns.put(tableName, tableColumns);
        table(tableName);
    }

    /**
     * Host side: the columns a table was created with, null when it does not exist.
     */
    public String[] getColumns(String tableName) {
        return columns.get(tableName);
    }

    /**
     * Saves each row under its id, a new one when it has none; a row with an existing id is merged
     * into the stored one.
     */
    public void saveOrUpdate(String tableName, FormRowSet rows) {
        for (FormRow row : rows) {
            if (row.getId() == null) {
                row.setId(UUID.randomUUID().toString());
            }
            FormRow stored = table(tableName).get(row.getId());
            if (stored != null) {
                stored.putAll(row);
            } else {
                table(tableName).put(row.getId(), row);
            }
        }
    }

    public FormRow load(String tableName, String id) {
        return table(tableName).get(id);
    }

    /**
     * The rows whose columns equal the values passed, in the order they were first saved.
     */
    public FormRowSet find(String tableName, String[] conditionColumns, Object[] values) {
        FormRowSet result = new FormRowSet();
        rows:
        for (FormRow row : table(tableName).values()) {
            for (int i = 0; i < conditionColumns.length; i++) {
                if (values[i] == null || !values[i].toString().equals(row.getProperty(conditionColumns[i]))) {
                    continue rows;
                }
            }
            result.add(row);
        }
        return result;
    }

    private Map<String, FormRow> table(String tableName) {
        if (!tables.containsKey(tableName)) {
            tables.put(tableName, new LinkedHashMap<String, FormRow>());
        }
        return tables.get(tableName);
    }
}

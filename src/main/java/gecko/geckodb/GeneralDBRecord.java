package gecko.geckodb;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of a database table. Field names are the upper-case column names; the values are
 * Integer, Double, Boolean, String (also for long text) or byte[] (binary data), or null.
 */
public class GeneralDBRecord {

    private final String table;
    private final Map<String, Object> fields;

    GeneralDBRecord(String table, Map<String, Object> fields) {
        this.table = table;
        this.fields = new LinkedHashMap<>(fields);
    }

    public Object getFieldData(String FIELD) {
        return fields.get(FIELD);
    }

    /**
     * Column name to value, in column order.
     */
    public Map<String, Object> getFields() {
        return Collections.unmodifiableMap(fields);
    }

    @Override
    public String toString() {
        Object name = fields.get("NAME");
        return name != null ? name.toString() : table + " " + fields.get("ID");
    }
}

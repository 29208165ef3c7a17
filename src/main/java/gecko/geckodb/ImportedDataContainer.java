package gecko.geckodb;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Named columns of numbers read from a text file, one growing column per field name, in the order
 * the names were given.
 */
public class ImportedDataContainer {

    private final Map<String, List<Double>> fields = new LinkedHashMap<>();

    public ImportedDataContainer(String[] fieldNames) {
        for (String fieldName : fieldNames) {
            fields.put(fieldName, new ArrayList<>());
        }
    }

    /**
     * Appends a value to the named column; a name not given at construction starts a new column.
     */
    public void insertDataIntoField(String field, double value) {
        fields.computeIfAbsent(field, k -> new ArrayList<>()).add(value);
    }

    public int getNoOfFields() {
        return fields.size();
    }

    public String getFieldName(int index) {
        return new ArrayList<>(fields.keySet()).get(index);
    }

    /**
     * @return the values of the column, or null for an unknown name
     */
    public Double[] getFieldData(String field) {
        List<Double> column = fields.get(field);
        return column == null ? null : column.toArray(new Double[0]);
    }
}

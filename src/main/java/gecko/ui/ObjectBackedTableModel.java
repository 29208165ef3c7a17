package gecko.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.swing.table.AbstractTableModel;

/**
 * Table model whose rows are objects. Each column reads its value from the row object with a
 * getter, and an editable column writes it back with a setter.
 */
public class ObjectBackedTableModel<T> extends AbstractTableModel {

    private final List<Column<T, ?>> columns = new ArrayList<>();
    private final List<T> rows = new ArrayList<>();

    private static class Column<T, V> {
        final String name;
        final Class<V> type;
        final Function<? super T, ? extends V> getter;
        final BiConsumer<? super T, ? super V> setter;

        Column(String name, Class<V> type, Function<? super T, ? extends V> getter, BiConsumer<? super T, ? super V> setter) {
            this.name = name;
            this.type = type;
            this.getter = getter;
            this.setter = setter;
        }

        void set(T row, Object value) {
            setter.accept(row, type.cast(value));
        }
    }

    /**
     * Adds an editable column.
     */
    public <V> void addColumn(String name, Class<V> type, Function<? super T, ? extends V> getter,
            BiConsumer<? super T, ? super V> setter) {
        columns.add(new Column<>(name, type, getter, setter));
    }

    /**
     * Adds a read-only column.
     */
    public <V> void addColumn(String name, Class<V> type, Function<? super T, ? extends V> getter) {
        addColumn(name, type, getter, null);
    }

    public void addRow(T row) {
        rows.add(row);
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    public void removeRow(int row) {
        rows.remove(row);
        fireTableRowsDeleted(row, row);
    }

    /**
     * Removes the rows with the given model indices.
     */
    public void deleteRows(List<Integer> modelRows) {
        List<Integer> sorted = new ArrayList<>(modelRows);
        sorted.sort(Collections.reverseOrder());
        for (int row : sorted) {
            removeRow(row);
        }
    }

    public void clear() {
        rows.clear();
        fireTableDataChanged();
    }

    /**
     * The row objects in table order, as a read-only view.
     */
    public List<T> getTableData() {
        return Collections.unmodifiableList(rows);
    }

    public T getRowObject(int row) {
        return rows.get(row);
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public String getColumnName(int column) {
        return columns.get(column).name;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return columns.get(column).type;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return columns.get(column).setter != null;
    }

    @Override
    public Object getValueAt(int row, int column) {
        return columns.get(column).getter.apply(rows.get(row));
    }

    /**
     * Writes the value through the column's setter. The whole row is reported as changed, since
     * the read-only columns may depend on the edited value.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        columns.get(column).set(rows.get(row), value);
        fireTableRowsUpdated(row, row);
    }
}

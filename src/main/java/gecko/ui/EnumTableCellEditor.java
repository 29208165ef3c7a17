package gecko.ui;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * Table cell editor that offers the constants of one enum in a combo box.
 */
public class EnumTableCellEditor extends DefaultCellEditor {

    public <E extends Enum<E>> EnumTableCellEditor(Class<E> enumClass) {
        super(new JComboBox<>(enumClass.getEnumConstants()));
    }
}

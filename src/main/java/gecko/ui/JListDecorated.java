package gecko.ui;

import java.awt.Component;
import java.util.function.Function;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * A list that shows each element by the text that the labeler gives for it.
 */
public class JListDecorated<T> extends JList<T> {

    public JListDecorated(Function<T, String> labeler) {
        setCellRenderer(new DefaultListCellRenderer() {
            @Override
            @SuppressWarnings("unchecked")
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                return super.getListCellRendererComponent(list, labeler.apply((T) value), index, isSelected, cellHasFocus);
            }
        });
    }
}

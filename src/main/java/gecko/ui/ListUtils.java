package gecko.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import javax.swing.JComboBox;

public class ListUtils {

    private ListUtils() {
    }

    /**
     * The selected item of the combo box, or null if nothing is selected.
     */
    public static <T> T getTypedObject(JComboBox<T> comboBox) {
        int i = comboBox.getSelectedIndex();
        return i < 0 ? null : comboBox.getItemAt(i);
    }

    /**
     * Applies the function to every pair of the two lists, the first list in the outer loop. Lists
     * with 2 and 3 elements give 6 results.
     */
    public static <A, B, R> List<R> cartesianProduct(List<A> first, List<B> second,
            BiFunction<? super A, ? super B, ? extends R> function) {
        List<R> result = new ArrayList<>(first.size() * second.size());
        for (A a : first) {
            for (B b : second) {
                result.add(function.apply(a, b));
            }
        }
        return result;
    }
}

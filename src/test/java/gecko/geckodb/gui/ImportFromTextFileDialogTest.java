/*
 * Exercises the text-file import dialog end to end. It writes a semicolon-separated file with two
 * lines before the data, then drives the dialog's controls on the event thread. Controls are
 * located by their order in the component tree, the file is imported, and the test checks what
 * reaches the caller's callback. Each expected field must receive the file column chosen for it.
 */
package gecko.geckodb.gui;

import gecko.geckodb.ImportedDataContainer;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class ImportFromTextFileDialogTest {

    @TempDir
    Path tmp;

    /**
     * Collects matching components depth-first in layout order, so callers can pick controls by
     * index. Children of combo boxes and spinner editors are skipped so that their built-in
     * buttons and text fields do not shift those indices.
     */
    private static <T extends Component> List<T> find(Container c, Class<T> type, List<T> found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && !(child.getParent() instanceof JComboBox)
                    && !(child.getParent() instanceof JSpinner.DefaultEditor)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                find((Container) child, type, found);
            }
        }
        return found;
    }

    /**
     * The columns chosen for the fields are read after the skipped header lines and handed to the
     * caller.
     */
    @Test
    void chosenColumnsReachTheCaller() throws Exception {
        Path file = tmp.resolve("waveform.txt");
        // A header line, a comment line, two data rows and a blank line between them; the
        // assertions expect only two values per field, so the blank line yields no row.
        Files.writeString(file, "time;voltage;current\n# measured\n0;10;1\n\n1e-6;20;2\n");
        List<ImportedDataContainer> returned = new ArrayList<>();
        ImportFromTextFileCaller caller = new ImportFromTextFileCaller() {
            @Override
            public void returnDataToCaller(ImportedDataContainer idc) {
                returned.add(idc);
            }

            @Override
            public void setCallerVisible(boolean visible) {
            }
        };
        SwingUtilities.invokeAndWait(() -> {
            ImportFromTextFileDialog dialog = new ImportFromTextFileDialog(null, false, "Waveforms",
                    new ImportedDataContainer(new String[]{"Time", "Current", "Voltage"}), new String[0], caller);
            find(dialog.getContentPane(), JTextField.class, new ArrayList<>()).get(0).setText(file.toString());
            find(dialog.getContentPane(), JComboBox.class, new ArrayList<>()).get(0).setSelectedItem(";");
            List<JSpinner> spinners = find(dialog.getContentPane(), JSpinner.class, new ArrayList<>());
            // Skips the first two lines, the header and the comment.
            spinners.get(0).setValue(2);
            // Per the assertions, Current takes the third column (1 and 2) and Voltage the second
            // (10 and 20), while Time keeps the first.
            spinners.get(2).setValue(3);
            spinners.get(3).setValue(2);
            for (JButton b : find(dialog.getContentPane(), JButton.class, new ArrayList<>())) {
                if (b.getText().equals("Import")) {
                    b.doClick();
                }
            }
            // A disposed dialog is no longer displayable, which shows that Import closed it.
            assertFalse(dialog.isDisplayable());
        });
        // The callback ran during the click inside invokeAndWait, so the list is complete here.
        assertEquals(1, returned.size());
        ImportedDataContainer data = returned.get(0);
        assertArrayEquals(new Double[]{0.0, 1e-6}, data.getFieldData("Time"));
        assertArrayEquals(new Double[]{1.0, 2.0}, data.getFieldData("Current"));
        assertArrayEquals(new Double[]{10.0, 20.0}, data.getFieldData("Voltage"));
    }
}

/*
 * Builds a script panel from a header and an initial script, appends one line to the editor
 * document, and then drives the editor's undo and redo actions straight from its action map. The
 * header and the initial text have to survive any number of undos, and each action must switch
 * itself off once there is nothing left for it to do.
 */
package gecko.geckomagnetics.gui.guielements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import javax.swing.Action;
import javax.swing.text.Document;
import org.junit.jupiter.api.Test;

class JavaScriptPanelTest {

    @Test
    void ctrlZAndCtrlYUndoAndRedoScriptEditsButNeverTheInitialText() throws Exception {
        JavaScriptPanel panel = new JavaScriptPanel("core", "// header", "a();");
        Document doc = panel.editorPane.getDocument();
        doc.insertString(doc.getLength(), "\nb();", null);
        Action undo = panel.editorPane.getActionMap().get("undoKeystroke");
        Action redo = panel.editorPane.getActionMap().get("redoKeystroke");

        // A first undo removes only the appended line.
        undo.actionPerformed(null);
        assertEquals("// header\na();", panel.getFullScriptText());
        assertFalse(undo.isEnabled());
        // A second undo, with nothing left to undo, must leave the initial script untouched.
        undo.actionPerformed(null);
        assertEquals("// header\na();", panel.getFullScriptText());

        // Redo restores the appended line after the initial text.
        redo.actionPerformed(null);
        assertEquals("// header\na();\nb();", panel.getFullScriptText());
        assertFalse(redo.isEnabled());
    }
}

package gecko.ui.undoredo;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.UndoManager;

/**
 * Redoes the last undone edit of the undo manager. It is enabled only while there is an edit to
 * redo.
 */
public class RedoAction extends AbstractAction {

    private final UndoManager undoManager;
    private UndoAction undoAction;

    public RedoAction(UndoManager undoManager) {
        super("Redo");
        this.undoManager = undoManager;
        setEnabled(false);
    }

    public void setUndoAction(UndoAction undoAction) {
        this.undoAction = undoAction;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            undoManager.redo();
        } catch (CannotRedoException ex) {
            // nothing left to redo
        }
        update();
        if (undoAction != null) {
            undoAction.update();
        }
    }

    void update() {
        setEnabled(undoManager.canRedo());
        putValue(NAME, undoManager.getRedoPresentationName());
    }
}

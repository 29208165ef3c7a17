package gecko.ui.undoredo;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * Undoes the last edit of the undo manager. It is enabled only while there is an edit to undo.
 */
public class UndoAction extends AbstractAction {

    private final UndoManager undoManager;
    private RedoAction redoAction;

    public UndoAction(UndoManager undoManager) {
        super("Undo");
        this.undoManager = undoManager;
        setEnabled(false);
    }

    public void setRedoAction(RedoAction redoAction) {
        this.redoAction = redoAction;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            undoManager.undo();
        } catch (CannotUndoException ex) {
            // nothing left to undo
        }
        update();
        if (redoAction != null) {
            redoAction.update();
        }
    }

    void update() {
        setEnabled(undoManager.canUndo());
        putValue(NAME, undoManager.getUndoPresentationName());
    }
}

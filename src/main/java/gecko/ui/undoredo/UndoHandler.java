package gecko.ui.undoredo;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

/**
 * Records the edits of a document in the undo manager and keeps the undo and redo actions'
 * enabled state up to date.
 */
public class UndoHandler implements UndoableEditListener {

    private final UndoManager undoManager;
    private final UndoAction undoAction;
    private final RedoAction redoAction;

    public UndoHandler(UndoManager undoManager, UndoAction undoAction, RedoAction redoAction) {
        this.undoManager = undoManager;
        this.undoAction = undoAction;
        this.redoAction = redoAction;
    }

    @Override
    public void undoableEditHappened(UndoableEditEvent e) {
        undoManager.addEdit(e.getEdit());
        undoAction.update();
        redoAction.update();
    }
}

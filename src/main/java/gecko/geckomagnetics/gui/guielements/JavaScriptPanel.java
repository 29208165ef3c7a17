package gecko.geckomagnetics.gui.guielements;

import gecko.ui.helpers.LambdaEventHandler;
import gecko.ui.undoredo.RedoAction;
import gecko.ui.undoredo.UndoAction;
import gecko.ui.undoredo.UndoHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.EditorKit;
import javax.swing.undo.UndoManager;

/**
 * Script editor whose leading header text is read-only. The Apply button posts its event to every
 * registered consumer.
 */
public class JavaScriptPanel extends JPanel {

	LambdaEventHandler<ActionEvent> eb = new LambdaEventHandler<>();

	public JEditorPane editorPane;
	
	private final UndoManager undoManager;

    private final UndoHandler undoHandler;
    
    private final UndoAction undoAction;
    
    private final RedoAction redoAction;
	
	private final Filter _lockFilter;
	
	private final String _headerText;
	
	private final Document doc;
	
	public JavaScriptPanel(
			String id,
			String headerText,
			String initialText
			)
	{		
		this._headerText = headerText;

		// make undo work
        undoManager = new UndoManager();
        undoAction = new UndoAction( undoManager );
        redoAction = new RedoAction( undoManager );
        undoHandler = new UndoHandler( undoManager, undoAction, redoAction );
        undoAction.setRedoAction( redoAction );
        redoAction.setUndoAction( undoAction );
        KeyStroke undoKeystroke = KeyStroke.getKeyStroke(KeyEvent.VK_Z,
                InputEvent.CTRL_MASK);
        KeyStroke redoKeystroke = KeyStroke.getKeyStroke(KeyEvent.VK_Y,
                InputEvent.CTRL_MASK);


		setLayout( new BorderLayout() );
		
		// Create a JEditorPane
		editorPane = new JEditorPane();
		
		addCompileButton();

		String mimeType = "text/plain";
		
		editorPane.setContentType( mimeType );
		
		EditorKit kit = JEditorPane.createEditorKitForContentType( mimeType );
		
		editorPane.setEditorKit( kit );
 
		doc = editorPane.getDocument();
		
		editorPane.getDocument().putProperty("mimeType", mimeType);
 

		
		// Put the editor pane in a scroll pane
		add( new JScrollPane( editorPane ), BorderLayout.CENTER );
		
		
		
		// watch undo event
		editorPane.getDocument().addUndoableEditListener( undoHandler );

		// undo with ctrl+z
		editorPane.getInputMap().put( undoKeystroke, "undoKeystroke" );
		editorPane.getActionMap().put( "undoKeystroke", undoAction );

		// redo with ctrl+y
		editorPane.getInputMap().put( redoKeystroke, "redoKeystroke" );
		editorPane.getActionMap().put( "redoKeystroke", redoAction );
		
		
		// This is set before the lock filter is installed, since the filter would otherwise reject
		// the insert at offset 0. The newline follows the header, so it lies in the editable part.
		editorPane.setText( headerText + "\n" + initialText );

		editorPane.getDocument().addDocumentListener( new DocumentListener(){

			@Override
			public void insertUpdate(DocumentEvent e) {
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}

		} );
		
		// Dropped so that undo cannot remove the initial text.
		this.undoManager.discardAllEdits();
		
		// The lock covers exactly the header length, so edits that start at that offset are
		// allowed.
		_lockFilter = new Filter(_headerText.length());
		((AbstractDocument) doc).setDocumentFilter(_lockFilter);		
        
	}

	public void addCompileButton()
	{
		JPanel buttonPane = new JPanel( new FlowLayout() );
		JButton compile = new JButton( "Apply" );
		buttonPane.add( compile );
		compile.addActionListener( this::compile);
		
		add( buttonPane, BorderLayout.SOUTH );		
	}

	private void compile(ActionEvent ae)
	{
		eb.post(ae);
	}
	
	
	/**
	 * Gets script text without header (header is uneditable)
	 * @return text without header
	 */
	public String getCustomSniplet()
	{	
		// Returns everything after the header. Text set by the constructor therefore begins with
		// the newline added there.
		return getFullScriptText().substring( _headerText.length() );
	}
	
	
	/**
	 * Sets script text without header.
	 */
	public void setCustomSnipplet( String customScript )
	{	
		// let the edit pass the lock filter
		this._lockFilter.tmpDisable = true;

		final String newText;
		
		if ( customScript!=null )
		{
			newText = _headerText + customScript;
		}
		else
		{
			newText = _headerText;
		}

		// This replaces the whole text, header included, which only passes the filter while it is
		// disabled. No newline is inserted between header and script here.
		editorPane.setText( newText );


		// lock the header again
		this._lockFilter.tmpDisable = false;
        
        // Clears the history so undo cannot restore the previous script or header.
        undoManager.discardAllEdits();
	}
	
	// ensures the header of the script cannot be edited
	// only allows edits after writing/reading the header
	static class Filter extends DocumentFilter {
		/**
		 * An edit is applied only if it starts at or after the locked size, or while tmpDisable is
		 * set. Other edits are dropped silently, even if they extend past the header.
		 */
		private final int _lockedTextSize;

		/**
		 * Must be reset after use; while it is true, every edit passes, header included.
		 */
		public boolean tmpDisable = false;

		Filter(int lockedTextSize) {
			_lockedTextSize = lockedTextSize;
		}

		@Override
		public void insertString(FilterBypass fb, int offset,
		String string, AttributeSet attr) throws BadLocationException {
			if (offset >= _lockedTextSize || tmpDisable) {
				super.insertString(fb, offset, string, attr);
			}
		}

		@Override
		public void remove(FilterBypass fb, int offset, int length)
		throws BadLocationException {
			if (offset >= _lockedTextSize || tmpDisable) {
				super.remove(fb, offset, length);
			}
		}

		@Override
		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
		throws BadLocationException {
			if (offset >= _lockedTextSize || tmpDisable) {
				super.replace(fb, offset, length, text, attrs);
			}
		}
	}

	/**
	 * Returns the text of the script window including the header
	 */
	public final String getFullScriptText()
	{
		return editorPane.getText();
	}

	/**
	 * Registers a consumer which will be called when
	 * the user hits the apply button
	 * 
	 * This can be used to apply changes to the text (e.g. parsing) and use it to access the entered script
	 */
	public void register(Consumer<ActionEvent> ae)
	{
		this.eb.register(ae);
	}

	public void dispose() {
	}
}

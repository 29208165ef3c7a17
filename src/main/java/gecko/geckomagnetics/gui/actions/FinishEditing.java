/*
 * Provides one shared Finish button that ends editing in the main window, with visibility that
 * other code switches through setActive.
 */
package gecko.geckomagnetics.gui.actions;

import gecko.geckomagnetics.MainWindow;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;

public final class FinishEditing extends AbstractAction {

	private static final JButton comboBox = new JButton("Finish");

	static {
		// The listener skips the call while no main window exists; the button starts hidden.
		FinishEditing.comboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (MainWindow.mainWindowSingleton != null) {
					MainWindow.mainWindowSingleton.finishEditing();
				}
			}
		});
		FinishEditing.setActive(false);
	}

	public static void setActive(boolean b) {
		comboBox.setVisible(b);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		MainWindow.mainWindowSingleton.finishEditing();
	}

	public Component getToolbarPresenter() {
		// Every call moves the single shared button into a new panel, since a Swing component can
		// have only one parent.
		JPanel returnValue = new JPanel();
		returnValue.add(FinishEditing.comboBox);
		return returnValue;
	}
}

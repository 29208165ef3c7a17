/*
 * Provides one shared combo box listing every MagneticComponentTypes value, in declaration order,
 * whose selection switches the main window to that component mode.
 */
package gecko.geckomagnetics.gui.actions;

import gecko.geckomagnetics.MainWindow;
import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public final class SelectComponentModeAction extends AbstractAction {

	public static final JComboBox<MagneticComponentTypes> comboBox = new JComboBox<>(MagneticComponentTypes.values());

	static {
		// Fires on each selection change and does nothing while no main window exists.
		SelectComponentModeAction.comboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (MainWindow.mainWindowSingleton != null) {
					MainWindow.mainWindowSingleton.switchToMode((MagneticComponentTypes) SelectComponentModeAction.comboBox.getSelectedItem());
				}
			}
		});
		// The box starts disabled; because the field is public, other code can enable it.
		SelectComponentModeAction.comboBox.setEnabled(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		MainWindow.mainWindowSingleton.switchToMode((MagneticComponentTypes) SelectComponentModeAction.comboBox.getSelectedItem());
	}

	public Component getToolbarPresenter() {
		// Returns a new panel on each call that holds the same combo box, which Swing removes from
		// any earlier panel.
		JPanel returnValue = new JPanel();
		returnValue.add(SelectComponentModeAction.comboBox);
		return returnValue;
	}
}

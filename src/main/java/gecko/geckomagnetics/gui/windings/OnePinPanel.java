/*
 * Edits one bobbin pin as a label text field plus a Left/Right combo box, and turns what the user
 * does into IndicationEvents for the consumers passed to register. Side changes are posted when
 * the combo fires an action, and label changes when the text field loses focus. The emit flag is
 * cleared while the panel fills itself in (setTerminal, setDefaults), so code-driven updates are
 * not reported back as user edits. getTerminal builds a new BobbinPin from the current widget
 * values rather than keeping the pin passed to setTerminal.
 */
package gecko.geckomagnetics.gui.windings;

import gecko.geckomagnetics.windings.BobbinPin;
import gecko.geckomagnetics.windings.Conductor;
import gecko.ui.ListUtils;
import gecko.ui.events.IndicationEvent;
import gecko.ui.helpers.LambdaEventHandler;

import java.util.function.Consumer;

public class OnePinPanel extends javax.swing.JPanel {

	private final LambdaEventHandler<IndicationEvent> evt;
	/**
	 * Stays false until the constructor has built the components, so nothing is posted during
	 * construction.
	 */
	private boolean emit=false;

	/** Creates new form OnePinPanel */
	public OnePinPanel() {
		evt = new LambdaEventHandler<>();
		initComponents();
		// Posting is switched on only once every component exists.
		emit=true;
	}

	public void register(Consumer<IndicationEvent> listener) {
		this.evt.register(listener);
	}

	public void setTerminal(BobbinPin pin) {
		// The old value is saved and restored rather than forced to true, so a call made while
		// emit is already false leaves it false. setSelectedIndex fires the combo's action
		// listener, and without this guard it would post a "Bobbin Side Changed" event.
		boolean previous=emit;
		emit=false;
		jTextFieldPinLabel.setText(pin.name);
		if (pin.side== BobbinPin.BobbinSide.BOTTOM) {
			jComboBoxPinPosition.setSelectedIndex(0);
		} else {
			jComboBoxPinPosition.setSelectedIndex(1);
		}
		emit=previous;

	}

	public BobbinPin getTerminal() {
		BobbinPin.BobbinSide side;
		// The selected item's text decides the side: "Left" (index 0) gives BOTTOM and "Right"
		// gives TOP. This mirrors setTerminal, so a pin survives the round trip, though the
		// direction is always OUTOFPLANE whatever the input pin had.
		if ("left".equalsIgnoreCase((String) ListUtils.getTypedObject(jComboBoxPinPosition))) {
			side = BobbinPin.BobbinSide.BOTTOM;
		} else {
			side = BobbinPin.BobbinSide.TOP;
		}
		return new BobbinPin(jTextFieldPinLabel.getText(), Conductor.GeomDirection.OUTOFPLANE, side);
	}

	/**
	 * Defaults are an empty label and "Left", that is the bottom side, set without posting events.
	 */
	public void setDefaults() {
		boolean previous=emit;
		emit=false;
		this.jTextFieldPinLabel.setText("");
		this.jComboBoxPinPosition.setSelectedIndex(0);
		emit=previous;
	}
	/**
	 * Toggles only the two editors; super is not called, so the panel's own enabled state and the
	 * captions stay as they are.
	 */
	@Override
	public void enable(boolean enabled) {
		jTextFieldPinLabel.setEnabled(enabled);
		this.jComboBoxPinPosition.setEnabled(enabled);
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		jComboBoxPinPosition = new javax.swing.JComboBox<String>();
		jTextFieldPinLabel = new javax.swing.JTextField();
		jLabel1 = new javax.swing.JLabel();
		jLabel2 = new javax.swing.JLabel();

		setLayout(new java.awt.GridBagLayout());

		// The item order matters: setTerminal selects by index 0 or 1 and getTerminal compares
		// against "left".
		jComboBoxPinPosition.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "Left", "Right" }));
		jComboBoxPinPosition.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jComboBoxPinPositionActionPerformed(evt);
			}
		});
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
		add(jComboBoxPinPosition, gridBagConstraints);

		// The label is reported when focus leaves the field, not on every keystroke.
		jTextFieldPinLabel.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusLost(java.awt.event.FocusEvent evt) {
				jTextFieldPinLabelFocusLost(evt);
			}
		});
		jTextFieldPinLabel.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent evt) {
				jTextFieldPinLabelPropertyChange(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.ipadx = 30;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
		add(jTextFieldPinLabel, gridBagConstraints);

		jLabel1.setFont(new java.awt.Font("Lucida Grande", 1, 9)); // NOI18N
		jLabel1.setText("Position");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		add(jLabel1, gridBagConstraints);

		jLabel2.setFont(new java.awt.Font("Lucida Grande", 1, 9)); // NOI18N
		jLabel2.setText("Pin #");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		add(jLabel2, gridBagConstraints);
	}// </editor-fold>//GEN-END:initComponents

	private void jComboBoxPinPositionActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxPinPositionActionPerformed
		// Suppressed while setTerminal or setDefaults change the selection.
		if (emit) {
			this.evt.post(new IndicationEvent("Bobbin Side Changed"));
		}

}//GEN-LAST:event_jComboBoxPinPositionActionPerformed


	private void jTextFieldPinLabelPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_jTextFieldPinLabelPropertyChange
	}//GEN-LAST:event_jTextFieldPinLabelPropertyChange

	private void jTextFieldPinLabelFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jTextFieldPinLabelFocusLost
		if (emit) {
			this.evt.post(new IndicationEvent("Pin Label Changed"));
		}
	}//GEN-LAST:event_jTextFieldPinLabelFocusLost

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JComboBox<String> jComboBoxPinPosition;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JTextField jTextFieldPinLabel;
	// End of variables declaration//GEN-END:variables

}

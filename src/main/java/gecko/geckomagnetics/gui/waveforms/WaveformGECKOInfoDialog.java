/*
 * Shows a fixed help text about using the GeckoCIRCUITS circuit simulator with GeckoMAGNETICS:
 * connecting, sending an inductance, and loading waveforms. The constructor hands the parent frame
 * and modal flag to GeckoDialog, then calls initComponents. initComponents builds a bold title, a
 * read-only HTML text pane inside a borderless scroll pane, and an OK button, lays them out with
 * GroupLayout, and packs the window. Both the OK button and the window's close control dispose the
 * dialog. The component fields are assigned only in initComponents, so nothing may use them before
 * the constructor finishes.
 */
package gecko.geckomagnetics.gui.waveforms;

import gecko.geckodb.gui.GeckoDialog;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

@SuppressWarnings("serial")
public class WaveformGECKOInfoDialog extends GeckoDialog {
	
	/** Creates new form WaveformGECKOInfoDialog */
	public WaveformGECKOInfoDialog(Frame parent, boolean modal) {
		// The superclass has to be constructed before any component is added, so this call must
		// stay first.
		super(parent, modal);
		initComponents();
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {
		jLabelTitle = new JLabel();
		jScrollPaneInfo = new JScrollPane();
		jTextPaneInfo = new JTextPane();
		okButton = new JButton();

		// The title-bar close disposes the window instead of hiding it, so it behaves the same as
		// the OK button. A closed instance is therefore not kept for reuse.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Using Simulation Waveforms");

		// OR-ing Font.BOLD into the current style keeps any existing style bit, such as italic,
		// and adds bold. The single-argument deriveFont keeps the family and size.
		jLabelTitle.setFont(jLabelTitle.getFont().deriveFont(jLabelTitle.getFont().getStyle() | Font.BOLD));
		jLabelTitle.setText("Importing a waveform from a GeckoCIRCUITS simulation");

		// Without a border the text area blends into the dialog background.
		jScrollPaneInfo.setBorder(null);

		// Read-only, so the user can select and copy the help text but not change it.
		jTextPaneInfo.setEditable(false);
		// The content type has to be set before setText, so the string is parsed as HTML instead
		// of being shown as literal tags.
		jTextPaneInfo.setContentType("text/html");
		// The font tag sets the Dialog face at HTML size 2 for the whole body. The mixed \r\n and
		// \n line breaks are plain whitespace to the HTML parser and do not affect the rendering.
		jTextPaneInfo.setText("<html>\r\n"
				+ "  <head>\r\n\r\n"
				+ "  </head>\r\n"
				+ "  <body>\r\n"
				+ "<font face = \"Dialog\" size = 2>\n"
				+ "    <p style=\"margin-top: 0\">\r\n"
				+"     GeckoCIRCUITS is a free, open-source multi-domain power electronics circuit simulator which can exchange information with other tools via a network port interface. For more information, see <a href=\"http://www.simulator-vendor.example/geckocircuits.html\">http://www.simulator-vendor.example/geckocircuits.html</a>. GeckoCIRCUITS is included in your GeckoMAGNETICS distribution. \r\n"
				+"    </p>\r"
				+"<br>\n"
				+"\n"
				+"<b>Connecting to GeckoCIRCUITS</b>\n"
				+"\n"
				+"<p>GeckoCIRCUITS and GeckoMAGNETICS, although running on the same machine, communicate via a network port. Therefore, if your operating system asks you to grant network access to the Java platform, please accept this request. If you do not have the administrative rights to do this on your computer, please contact your computer administrator. The port used for communication can be changed by clicking the 'Options' button. When you click the button 'Start GeckoCIRCUITS', GeckoMAGNETICS will attempt to start a new instance of GeckoCIRCUITS, open to communication at that port (see 'Options' dialog for details). It is also possible that an instance of GeckoCIRCUITS is already running and open at the given port. In that case, you will get a message that GeckoCIRCUITS is running, but no new GeckoCIRCUITS window will open - in that case, check your open GeckoCIRCUITS windows and see their connection status (specified in the upper right corner of the GeckoCIRCUITS window).</p>\n"
				+"\n"
				+"<p>It is possible that, due to a very restrictive network access policy, you are not able to connect to GeckoCIRCUITS via a network port. In this case, it is possible to use an alternative interface in which GeckoCIRCUITS and GeckoMAGNETICS communicate via a file. You can specify whether to use the alternative interface, the file name, and the file size by clicking the 'Options' button. The file must either not exist (meaning a new GeckoCIRCUITS instance will be started and the file created) or if it exists, must correspond to a running GeckoCIRCUITS instance enabled for access. The file size setting is important - it should be large enough to facilitate the transfer of waveforms from GeckoCIRCUITS to GeckoMAGNETICS. This of course depends on the specified waveform period and the simulation step-width.</p>\n"
				+"\n"
				+"<p>In the 'Options' dialog, you can also specify whether GeckoCIRCUITS should be closed when you close GeckoMAGNETICS.</p>\n"
				+"\n"
				+"<p>You can disconnect from a GeckoCIRCUITS instance or close it (without closing GeckoMAGNETICS) by pressing the appropriate button at the bottom of the Waveform tab. If you wish to close GeckoCIRCUITS, it is recommended that you either do it from GeckoMAGNETICS, or click 'Disconnect' in GeckoMAGNETICS first, and then close GeckoCIRCUITS.</p><br>\n"
				+"\n"
				+"<b>Sending Inductance to GeckoCIRCUITS</b>\n"
				+"\n"
				+"<p>You must open a simulation circuit model in GeckoCIRCUITS first. Then you must specify correctly the name of the inductor element in the circuit model you wish to model with GeckoMAGNETICS, and the appropriate measurement signal names (the inductor voltage and current must be measured somehwere in the circuit model).</p>\n"
				+"\n"
				+"<p>GeckoMAGNETICS will calculate (in model mode, and if you so specify, also in design mode) a non-linear current-dependant inductance characteristic and send it to GeckoCIRCUITS for simulation. In GeckoMAGNETICS you must specify the current up to which this characteristic should be calculated. Beyond this value, GeckoCIRCUITS will extrapolate, so it is best if you set this value to the maximum expected current through your inductor. Once this is all set properly, you can click 'Send Inductance to GeckoCIRCUITS'.</p><br>\n"
				+"\n"
				+"<b>Simulating and Loading Waveforms</b>\n"
				+"\n"
				+"<p>Be careful when setting your simulation settings. Specify a small enough simulation step so that your simulation is stable and waveforms accurate, but beware that very small time steps with regards to the total simulation time may slow down both the simulation in GeckoCIRCUITS, and the calculations in GeckoMAGNETICS. Of great importance is that you properly specify the period of your waveform. Without this, you may get innacurate results.</p>\n"
				+"\n"
				+"<p>Once the simulation is finished, you can load the waveforms into GeckoMAGNETICS. A flux waveform will be calculated (and displayed if in model mode). Please carefully and correctly set the type of the waveform - otherwise the calculation results will be incorrect.</p>\n"
				+"</font>\n"
				+"  </body>\r\n"
				+ "</html>\r\n");
		// Wrapping the pane makes the long text scroll vertically inside the fixed-height area set
		// in the vertical group.
		jScrollPaneInfo.setViewportView(jTextPaneInfo);

		okButton.setText("OK");
		// The anonymous listener only forwards the event to okButtonActionPerformed.
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The title is followed by a flexible gap with preferred width 160. The scroll pane has
		// preferred width 0 and unbounded maximum, so it stretches to the dialog width. The OK
		// button is fixed at 84 pixels and offset 189 pixels from the left edge, so widening the
		// dialog moves it off-centre.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
				.addComponent(jLabelTitle)
				.addGap(0, 160, Short.MAX_VALUE))
				.addComponent(jScrollPaneInfo, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))).addGroup(layout.createSequentialGroup()
				.addGap(189, 189, 189)
				.addComponent(okButton, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)
						.addGap(0, 0, Short.MAX_VALUE)))
						.addContainerGap()));
		// The scroll pane is fixed at 245 pixels high. Any extra height goes to the trailing
		// container gap below the button, not to the text.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(jLabelTitle).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jScrollPaneInfo, GroupLayout.PREFERRED_SIZE, 245, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(okButton).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		// Sizes the window from the layout's preferred sizes. Because the scroll pane prefers
		// width 0, the width comes from the title plus its 160-pixel gap, or from the 189-pixel
		// offset plus the 84-pixel button, whichever is wider.
		pack();
	}// </editor-fold>//GEN-END:initComponents

	private void okButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
		// Releases the window's native resources, matching the DISPOSE_ON_CLOSE setting.
		dispose();
	}//GEN-LAST:event_okButtonActionPerformed
		 // Variables declaration - do not modify//GEN-BEGIN:variables
	private JButton okButton;
	/**
	 * Bold heading shown above the text.
	 */
	private JLabel jLabelTitle;
	/**
	 * Borderless container that gives the help text a scrollbar.
	 */
	private JScrollPane jScrollPaneInfo;
	/**
	 * Non-editable HTML view holding the help content.
	 */
	private JTextPane jTextPaneInfo;
	// End of variables declaration//GEN-END:variables
}

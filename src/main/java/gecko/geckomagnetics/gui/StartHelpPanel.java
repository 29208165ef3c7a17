/*
 * Builds the read-only, scrolling HTML help of the start tab, which describes the Model Component
 * and Design Component calculations and the transformer's use of the minimum-inductance field.
 */
package gecko.geckomagnetics.gui;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
 * Help pane of the start tab. It explains the choices of the start specification panel beside it.
 */
@SuppressWarnings("serial")
public class StartHelpPanel extends javax.swing.JPanel {

    public StartHelpPanel() {
        initComponents();
    }

    private void initComponents() {
        jEditorPaneHelp = new JEditorPane();
        jScrollPaneHelp = new JScrollPane();

        // Read-only HTML. The content type must be set before the text, otherwise the markup is
        // shown literally.
        jEditorPaneHelp.setEditable(false);
        jEditorPaneHelp.setContentType("text/html");
        // The font tag makes the HTML render in the Swing logical Dialog font instead of the
        // editor's default HTML font.
        jEditorPaneHelp.setText("<html><body><font face=\"Dialog\">"
                + "<p><b>Getting started</b></p>"
                + "<p><b>Model Component</b> calculates the losses and temperatures of one magnetic component. "
                + "Choose the number of phases, then specify the core, the windings, the waveform and the cooling "
                + "in the following tabs, and start the calculation in the Results tab.</p>"
                + "<p><b>Design Component</b> calculates every combination of the cores and windings selected "
                + "in the following tabs; the number of turns follows from the nominal inductance. The designs "
                + "are shown as a scatter plot in the Results tab, with the axes of your choice; click a point "
                + "to see that design, double-click it to open its details.</p>"
                + "<p>For a transformer, the minimum inductance field holds the turn-up ratio N2/N1.</p>"
                + "</font></body></html>");
        // Puts the caret at the start, so the scroll pane shows the top of the text.
        jEditorPaneHelp.setCaretPosition(0);
        jScrollPaneHelp.setViewportView(jEditorPaneHelp);

        setLayout(new BorderLayout());
        // In the centre of a BorderLayout, the scroll pane fills the whole panel.
        add(jScrollPaneHelp, BorderLayout.CENTER);
    }

    private JEditorPane jEditorPaneHelp;
    private JScrollPane jScrollPaneHelp;
}

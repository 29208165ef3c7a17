/*
 * Shows a magnetic component's simulation result text in a read-only, scrollable, monospaced text
 * area. initComponents builds the scroll pane and text area once, in the constructor. setText then
 * replaces the whole text with what the component's createSimulationResultInfo returns.
 */
package gecko.geckomagnetics.gui.results;

import gecko.geckomagnetics.magcomponent.MagneticComponent;

import java.awt.Font;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.SoftBevelBorder;

/**
 * A JPanel that shows the inductor design
 */
public class InductorDesignPanel extends JPanel {
    private String text;
    private JScrollPane jScrollPaneInductorDesign;
    private JTextArea jTextAreaInductorDesign;

    /**
     * Creates new form InductorDesignPanel
     */
    public InductorDesignPanel() {
        initComponents();

    }

    /**
     * Moving the caret to 0 after setting the text scrolls the view back to the top, since
     * inserting text otherwise leaves the caret at its end. validate re-lays out the panel for the
     * new content.
     */
    public void setText(MagneticComponent magComponent) {
        String text = magComponent.createSimulationResultInfo();
        jTextAreaInductorDesign.setText(text);
        jTextAreaInductorDesign.setCaretPosition(0);

        jTextAreaInductorDesign.setText(text);
        jTextAreaInductorDesign.setCaretPosition(0);
        this.validate();

    }

    private void initComponents() {

        jScrollPaneInductorDesign = new JScrollPane();
        jTextAreaInductorDesign = new JTextArea();

        jScrollPaneInductorDesign.setViewportBorder(new SoftBevelBorder(0));

        jTextAreaInductorDesign.setEditable(false);
        jTextAreaInductorDesign.setColumns(20);
        jTextAreaInductorDesign.setFont(new Font("Monospaced", 0, 12)); // NOI18N
        jTextAreaInductorDesign.setRows(5);
        jScrollPaneInductorDesign.setViewportView(jTextAreaInductorDesign);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The 400 by 300 preferred size, with an unbounded maximum, lets the scroll pane fill
        // whatever space the panel gets.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jScrollPaneInductorDesign, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jScrollPaneInductorDesign, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
        );
    }
}

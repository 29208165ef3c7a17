package gecko.geckomagnetics.gui;

import gecko.geckodb.gui.GeckoDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Dialog that shows an information component, such as the sketch of a waveform card, with an OK
 * button below it.
 */
@SuppressWarnings("serial")
public class InfoDialog extends GeckoDialog {

    /**
     * The dialog is at least this large, because a sketch canvas learns its size only after it is
     * rendered, which is after pack.
     */
    private static final int MIN_WIDTH = 400;
    private static final int MIN_HEIGHT = 300;

    public InfoDialog(Frame parent, String title, boolean modal, JComponent content) {
        super(parent, title, modal);
        initComponents(content);
    }

    private void initComponents(JComponent content) {
        okButton = new JButton();
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        // Closing from the title bar releases the dialog the same way the OK button does.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(okButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(content, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(okButton);

        pack();
        setSize(Math.max(getWidth(), MIN_WIDTH), Math.max(getHeight(), MIN_HEIGHT));
    }

    private void okButtonActionPerformed(ActionEvent evt) {
        dispose();
    }

    private JButton okButton;
}

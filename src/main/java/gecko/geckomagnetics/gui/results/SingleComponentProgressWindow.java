/*
 * Shows a small always-on-top dialog with an animated spinner and a status text while a
 * SingleMagneticComponentTask computes losses. finished() closes it after success, and
 * setErrorMessage keeps it open with the error shown and the Cancel button renamed Close. _isError
 * decides what the button does: after an error it only closes the window, otherwise it cancels the
 * task and then closes.
 */
package gecko.geckomagnetics.gui.results;

import gecko.geckodb.gui.GeckoDialog;
import gecko.geckomagnetics.tasks.SingleMagneticComponentTask;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

public class SingleComponentProgressWindow extends GeckoDialog {
    private final SingleMagneticComponentTask _task;
    private boolean _isError = false;
    
    /**
     * initComponents must run first, because it creates jTextAreaStatus and gives jPanelProgress a
     * GroupLayout that the BoxLayout here replaces. The icon label is set as the image observer so
     * the animated GIF's frames repaint that label.
     */
    public SingleComponentProgressWindow(SingleMagneticComponentTask task) {
        super(null, "MDM Calculation in Progress...", false);
        initComponents();
        
        // Setup the progress panel 
        BoxLayout layoutMgr = new BoxLayout(jPanelProgress, BoxLayout.PAGE_AXIS);
        jPanelProgress.setLayout(layoutMgr);
        ImageIcon spinningProgress = new ImageIcon(this.getClass().getResource("/gecko/icons/AnimatedProgressCircle.gif"));
        JLabel iconLabel = new JLabel();
        iconLabel.setIcon(spinningProgress);
        spinningProgress.setImageObserver(iconLabel);
        jPanelProgress.add(iconLabel);
        
        // Save reference to the Magnetic Core Model task
        _task = task;
        jTextAreaStatus.setText("Calculating losses for " + _task.getName() + "...");
    }
    
    /**
     * Builds the spinner panel, the read-only scrolling status area and the Cancel button. The
     * status area and its scroll pane have no border and a fixed grey background, so the area
     * shows as plain text; pack then sizes the dialog from the layout and the 375 by 184 preferred
     * size.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanelProgress = new JPanel();
        jButtonCancel = new JButton();
        jScrollPaneStatus = new JScrollPane();
        jTextAreaStatus = new JTextArea();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("MDM Calculation in Progress...");
        setAlwaysOnTop(true);
        setPreferredSize(new Dimension(375, 184));

        GroupLayout jPanelProgressLayout = new GroupLayout(jPanelProgress);
        jPanelProgress.setLayout(jPanelProgressLayout);
        jPanelProgressLayout.setHorizontalGroup(
            jPanelProgressLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 61, Short.MAX_VALUE)
        );
        jPanelProgressLayout.setVerticalGroup(
            jPanelProgressLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 61, Short.MAX_VALUE)
        );

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jScrollPaneStatus.setBorder(null);

        jTextAreaStatus.setEditable(false);
        jTextAreaStatus.setBackground(new Color(238, 238, 238));
        jTextAreaStatus.setColumns(20);
        jTextAreaStatus.setRows(5);
        jTextAreaStatus.setBorder(null);
        jTextAreaStatus.setCursor(new Cursor(Cursor.TEXT_CURSOR));
        jScrollPaneStatus.setViewportView(jTextAreaStatus);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(149, 149, 149)
                        .addComponent(jButtonCancel)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jPanelProgress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPaneStatus, GroupLayout.DEFAULT_SIZE, 284, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanelProgress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jScrollPaneStatus, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonCancel)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }

    /**
     * After setErrorMessage the button only closes the dialog and never calls cancelTask.
     * Otherwise it asks the task to cancel, disables itself against a second click, waits 500 ms
     * on the Swing event thread, then closes. If that wait is interrupted, the exception message
     * goes into the status text, but the dialog still closes.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {
        if (_isError) {
            this.setVisible(false);
            this.dispose();
        } else {
            _task.cancelTask();
            jButtonCancel.setEnabled(false);
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                jTextAreaStatus.setText(ex.getMessage());
            }
            this.setVisible(false);
            this.dispose();
        }
    }

    /**
     * Disables the button first so no cancel can follow, then sets the done message and hides and
     * disposes the dialog in the same call.
     */
    public void finished() {
        jButtonCancel.setEnabled(false);
        jTextAreaStatus.setText(new StringBuilder().append("Done!").append('\n').append("Calculation completed successfully.").toString());
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Leaves the dialog open so the error stays readable; from here on the button closes it
     * without cancelling the task.
     */
    public void setErrorMessage(String error) {
        _isError = true;
        jButtonCancel.setText("Close");
        jTextAreaStatus.setText(error);
    }
    
    private JButton jButtonCancel;
    private JPanel jPanelProgress;
    private JScrollPane jScrollPaneStatus;
    private JTextArea jTextAreaStatus;

}

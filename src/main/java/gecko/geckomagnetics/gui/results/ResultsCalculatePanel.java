package gecko.geckomagnetics.gui.results;

import com.google.common.eventbus.EventBus;

import gecko.geckomagnetics.gui.DesignSwitch;

import java.awt.event.ActionEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Panel with the calculate button of the results tab. A click posts an ActionEvent with the
 * command "simulate" to the registered listeners; ResultsPanel then checks the component and runs
 * the model-mode or design-mode calculation.
 */
@SuppressWarnings("serial")
public class ResultsCalculatePanel extends JPanel implements DesignSwitch {

    /**
     * The command that ResultsPanel.listenForActionEvent reacts to.
     */
    private static final String SIMULATE = "simulate";

    private final EventBus eventbus = new EventBus("ResultsCalculatePanel");

    public ResultsCalculatePanel() {
        initComponents();
    }

    private void initComponents() {
        jButtonCalculate = new JButton();
        jButtonCalculate.setText("Calculate Losses");
        jButtonCalculate.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCalculateActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButtonCalculate, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButtonCalculate)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    private void jButtonCalculateActionPerformed(ActionEvent evt) {
        eventbus.post(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, SIMULATE));
    }

    /**
     * Registered objects receive the "simulate" ActionEvent in a method annotated with @Subscribe.
     */
    public void register(Object listener) {
        eventbus.register(listener);
    }

    /**
     * The button calculates the losses of one component in model mode and starts the design
     * calculation in design mode.
     */
    @Override
    public void setModelInductorOption(boolean model) {
        if (model) {
            jButtonCalculate.setText("Calculate Losses");
        } else {
            jButtonCalculate.setText("Calculate Designs");
        }
    }

    private JButton jButtonCalculate;
}

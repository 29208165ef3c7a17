package gecko.geckomagnetics.gui.windings;

import gecko.geckomagnetics.BobbinDimensions;
import gecko.geckomagnetics.BobbinDimensionsAbsolute;
import gecko.geckomagnetics.BobbinDimensionsRelative;
import gecko.geckomagnetics.cores.Core;
import gecko.geckomagnetics.cores.ToroidCore;
import gecko.geckomagnetics.gui.Bobbins;
import gecko.geckomagnetics.gui.events.CoreChangeEvent;
import gecko.ui.events.IndicationEvent;
import gecko.ui.helpers.LambdaEventHandler;

import java.util.function.Consumer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

/**
 * Gui element to choose the bobbin: one of the database bobbins of the chosen core, or a custom
 * bobbin given relative to the core window or in absolute dimensions. For toroid cores, which have
 * no bobbin, it instead holds the angle a winding phase covers. Every user edit posts an
 * IndicationEvent.
 */
public class BobbinPanel extends javax.swing.JPanel
{
    private static final String CUSTOM_RELATIVE = "Custom: Relative";
    private static final String CUSTOM_ABSOLUTE = "Custom: Absolute";

    /**
     * eventhandler to pass changed bobbins to
     */
    private final LambdaEventHandler<IndicationEvent> evh = new LambdaEventHandler<>();

    /**
     * False during construction and while values are set programmatically, so only user edits post
     * events.
     */
    private boolean emit = false;

    /**
     * The core of the last core change; null until the first one.
     */
    private Core core;

    /**
     * Name of the absolute bobbin shown in the custom fields: a loaded bobbin keeps its name, so
     * that it is found again among the database bobbins of the core.
     */
    private String absoluteName = CUSTOM_ABSOLUTE;

    /**
     * Creates new form BobbinPanel
     */
    public BobbinPanel()
    {
        initComponents();
        jComboBoxBobbin.setModel(new DefaultComboBoxModel<>(new Object[]{CUSTOM_RELATIVE, CUSTOM_ABSOLUTE}));
        setBobbinValues(BobbinDimensions.findDefaultBobbin());
        emit = true;
    }

    public void register(Consumer<IndicationEvent> listener)
    {
        evh.register(listener);
    }

    /**
     * The selected bobbin. Absolute dimensions are shown in millimetres and returned in metres;
     * relative ones are fractions of the window height and width.
     */
    public BobbinDimensions getBobbin()
    {
        Object selected = jComboBoxBobbin.getSelectedItem();
        double height = ((Number) jSpinnerHeight.getValue()).doubleValue();
        double width = ((Number) jSpinnerWidth.getValue()).doubleValue();
        if (selected instanceof Bobbins)
        {
            return BobbinDimensionsAbsolute.fromDBBobbin((Bobbins) selected);
        }
        else if (CUSTOM_ABSOLUTE.equals(selected))
        {
            return new BobbinDimensionsAbsolute(height / 1000, width / 1000, absoluteName);
        }
        else
        {
            return new BobbinDimensionsRelative(height, width, CUSTOM_RELATIVE);
        }
    }

    /**
     * Load settings from workspace to ui. An absolute bobbin whose name is one of the core's
     * database bobbins selects that bobbin; any other is shown as a custom one. Nothing is posted.
     */
    public void setBobbinValues(BobbinDimensions bobbin)
    {
        boolean previous = emit;
        emit = false;
        if (bobbin instanceof BobbinDimensionsRelative)
        {
            BobbinDimensionsRelative rel = (BobbinDimensionsRelative) bobbin;
            jComboBoxBobbin.setSelectedItem(CUSTOM_RELATIVE);
            showDimensions(rel._relHeight, rel._relWidthGap, false);
        }
        else if (bobbin instanceof BobbinDimensionsAbsolute)
        {
            BobbinDimensionsAbsolute abs = (BobbinDimensionsAbsolute) bobbin;
            Bobbins db = findDBBobbin(abs.getBobbinName());
            if (db != null)
            {
                jComboBoxBobbin.setSelectedItem(db);
            }
            else
            {
                jComboBoxBobbin.setSelectedItem(CUSTOM_ABSOLUTE);
                showDimensions(abs._bobbinHeight * 1000, abs._bobbinWidth * 1000, true);
                absoluteName = abs.getBobbinName();
            }
        }
        updateBobbinSelection(false);
        emit = previous;
    }

    /**
     * Winding angle of one phase on a toroid core, in degrees.
     */
    public double getTheta()
    {
        return ((Number) jSpinnerTheta.getValue()).doubleValue();
    }

    public void setTheta(double theta)
    {
        boolean previous = emit;
        emit = false;
        jSpinnerTheta.setValue(theta);
        emit = previous;
    }

    /**
     * The cores of a design vary, so a design takes a bobbin relative to the window: the choice of
     * database and absolute bobbins is only offered in model mode.
     */
    public void setModelInductorOption(boolean model)
    {
        boolean previous = emit;
        emit = false;
        if (!model && !(getBobbin() instanceof BobbinDimensionsRelative))
        {
            setBobbinValues(BobbinDimensions.findDefaultBobbin());
        }
        jComboBoxBobbin.setEnabled(model);
        emit = previous;
    }

    /**
     * Offers the database bobbins of the new core. A database bobbin of the previous core is
     * replaced by the first one of the new core, or by the default relative bobbin when it has
     * none; a custom bobbin stays. Posts an event only when the bobbin changed.
     *
     * @param cce
     */
    public void listenForCoreChange(CoreChangeEvent cce)
    {
        boolean previous = emit;
        emit = false;
        core = cce.core;
        Object selected = jComboBoxBobbin.getSelectedItem();
        DefaultComboBoxModel<Object> model = new DefaultComboBoxModel<>();
        for (Bobbins b : core.getDBBobbinsDimensions())
        {
            model.addElement(b);
        }
        model.addElement(CUSTOM_RELATIVE);
        model.addElement(CUSTOM_ABSOLUTE);
        jComboBoxBobbin.setModel(model);

        boolean changed = false;
        if (selected instanceof Bobbins)
        {
            Bobbins same = findDBBobbin(((Bobbins) selected).name);
            if (same != null)
            {
                jComboBoxBobbin.setSelectedItem(same);
            }
            else
            {
                // The first entry is a database bobbin of the new core, if it has any.
                jComboBoxBobbin.setSelectedIndex(0);
                if (CUSTOM_RELATIVE.equals(jComboBoxBobbin.getSelectedItem()))
                {
                    showDimensions(BobbinDimensions.findDefaultBobbin()._relHeight, BobbinDimensions.findDefaultBobbin()._relWidthGap, false);
                }
                changed = true;
            }
        }
        else if (CUSTOM_ABSOLUTE.equals(selected) && findDBBobbin(absoluteName) != null)
        {
            // A loaded database bobbin, shown before its core was known.
            jComboBoxBobbin.setSelectedItem(findDBBobbin(absoluteName));
        }
        else
        {
            jComboBoxBobbin.setSelectedItem(selected);
        }
        updateBobbinSelection(false);

        // Toroid cores have no bobbin, but their windings cover an angle.
        boolean toroid = core instanceof ToroidCore;
        jLabelBobbin.setVisible(!toroid);
        jComboBoxBobbin.setVisible(!toroid);
        jLabelHeight.setVisible(!toroid);
        jSpinnerHeight.setVisible(!toroid);
        jLabelWidth.setVisible(!toroid);
        jSpinnerWidth.setVisible(!toroid);
        jLabelTheta.setVisible(toroid);
        jSpinnerTheta.setVisible(toroid);
        emit = previous;

        if (changed)
        {
            emitChange("bobbin of the new core");
        }
    }

    private Bobbins findDBBobbin(String name)
    {
        if (core == null)
        {
            return null;
        }
        for (Bobbins b : core.getDBBobbinsDimensions())
        {
            if (b.name.equals(name))
            {
                return b;
            }
        }
        return null;
    }

    /**
     * Fills the dimension fields for the selected entry: a database bobbin shows its dimensions
     * read-only, "Custom: Absolute" starts from the default bobbin of the core and "Custom:
     * Relative" from the default relative bobbin, unless the fields already hold that kind.
     *
     * @param reset whether a custom entry starts from its default values
     */
    private void updateBobbinSelection(boolean reset)
    {
        Object selected = jComboBoxBobbin.getSelectedItem();
        if (selected instanceof Bobbins)
        {
            BobbinDimensionsAbsolute abs = BobbinDimensionsAbsolute.fromDBBobbin((Bobbins) selected);
            showDimensions(abs._bobbinHeight * 1000, abs._bobbinWidth * 1000, true);
            jSpinnerHeight.setEnabled(false);
            jSpinnerWidth.setEnabled(false);
            return;
        }
        boolean held = jSpinnerHeight.isEnabled() && CUSTOM_ABSOLUTE.equals(selected)
                == (((javax.swing.SpinnerNumberModel) jSpinnerHeight.getModel()).getMaximum() == null);
        jSpinnerHeight.setEnabled(true);
        jSpinnerWidth.setEnabled(true);
        if (!reset || held)
        {
            return;
        }
        if (CUSTOM_ABSOLUTE.equals(selected))
        {
            absoluteName = CUSTOM_ABSOLUTE;
            BobbinDimensionsAbsolute abs = core != null
                    ? BobbinDimensions.findDefaultBobbin(core)
                    : new BobbinDimensionsAbsolute(0.0, 0.0, CUSTOM_ABSOLUTE);
            showDimensions(abs._bobbinHeight * 1000, abs._bobbinWidth * 1000, true);
        }
        else
        {
            BobbinDimensionsRelative rel = BobbinDimensions.findDefaultBobbin();
            showDimensions(rel._relHeight, rel._relWidthGap, false);
        }
    }

    /**
     * Absolute values are in millimetres, relative ones are fractions between 0 and 1.
     */
    private void showDimensions(double height, double width, boolean absolute)
    {
        if (absolute)
        {
            jSpinnerHeight.setModel(new javax.swing.SpinnerNumberModel(height, 0.0, null, 0.1));
            jSpinnerWidth.setModel(new javax.swing.SpinnerNumberModel(width, 0.0, null, 0.1));
            jLabelHeight.setText("Bobbin height (mm)");
            jLabelWidth.setText("Bobbin wall width (mm)");
        }
        else
        {
            jSpinnerHeight.setModel(new javax.swing.SpinnerNumberModel(height, 0.0, 1.0, 0.01));
            jSpinnerWidth.setModel(new javax.swing.SpinnerNumberModel(width, 0.0, 1.0, 0.01));
            jLabelHeight.setText("Bobbin height (of window height)");
            jLabelWidth.setText("Bobbin wall width (of window width)");
        }
    }

    private void emitChange(String message)
    {
        if (emit)
        {
            evh.post(new IndicationEvent(message));
        }
    }

    private void jComboBoxBobbinActionPerformed(java.awt.event.ActionEvent evt)
    {
        if (emit)
        {
            updateBobbinSelection(true);
            emitChange("bobbin changed");
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabelBobbin = new javax.swing.JLabel();
        jComboBoxBobbin = new javax.swing.JComboBox<>();
        jLabelHeight = new javax.swing.JLabel();
        jSpinnerHeight = new javax.swing.JSpinner();
        jLabelWidth = new javax.swing.JLabel();
        jSpinnerWidth = new javax.swing.JSpinner();
        jLabelTheta = new javax.swing.JLabel();
        jSpinnerTheta = new javax.swing.JSpinner();

        jLabelBobbin.setText("Bobbin");

        jComboBoxBobbin.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxBobbinActionPerformed(evt);
            }
        });

        jLabelHeight.setText("Bobbin height");

        // The spinner models are replaced by showDimensions; a replaced model keeps this listener.
        jSpinnerHeight.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                emitChange("bobbin height changed");
            }
        });

        jLabelWidth.setText("Bobbin wall width");

        jSpinnerWidth.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                emitChange("bobbin width changed");
            }
        });

        jLabelTheta.setText("Winding angle per phase (deg)");

        // 120 degrees fit on the core for one, two and three phases.
        jSpinnerTheta.setModel(new javax.swing.SpinnerNumberModel(120.0, 0.0, 360.0, 1.0));
        jSpinnerTheta.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                emitChange("winding angle changed");
            }
        });
        jLabelTheta.setVisible(false);
        jSpinnerTheta.setVisible(false);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelBobbin)
                    .addComponent(jLabelHeight)
                    .addComponent(jLabelWidth)
                    .addComponent(jLabelTheta))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jComboBoxBobbin, 0, 180, Short.MAX_VALUE)
                    .addComponent(jSpinnerHeight)
                    .addComponent(jSpinnerWidth)
                    .addComponent(jSpinnerTheta))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelBobbin)
                    .addComponent(jComboBoxBobbin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelHeight)
                    .addComponent(jSpinnerHeight, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelWidth)
                    .addComponent(jSpinnerWidth, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTheta)
                    .addComponent(jSpinnerTheta, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    private javax.swing.JComboBox<Object> jComboBoxBobbin;

    private javax.swing.JLabel jLabelBobbin;

    private javax.swing.JLabel jLabelHeight;

    private javax.swing.JLabel jLabelTheta;

    private javax.swing.JLabel jLabelWidth;

    private javax.swing.JSpinner jSpinnerHeight;

    private javax.swing.JSpinner jSpinnerTheta;

    private javax.swing.JSpinner jSpinnerWidth;
}

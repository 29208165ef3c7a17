/*
 * Panel with two range rows for the x and y spacing of a winding. It yields either one spacing
 * from the current values or, for design, every pairing of the x and y value lists. Change events
 * from both rows go through one handler to listeners added with register().
 */
package gecko.geckomagnetics.gui.windings;

import gecko.geckomagnetics.gui.guielements.DoubleRange;
import gecko.geckomagnetics.windings.RelativeValueHolder;
import gecko.geckomagnetics.windings.Winding;
import gecko.ui.ListUtils;
import gecko.ui.events.IndicationEvent;
import gecko.ui.helpers.LambdaEventHandler;

import java.util.List;
import java.util.function.Consumer;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

/**
 * Gui element to define the x and y spacing of a winding
 * 
 */
public class WindingSpacingPanel extends javax.swing.JPanel
{
    /**
     * eventhandler to pass changed spacings to
     */
    LambdaEventHandler<IndicationEvent> evh = new LambdaEventHandler<>();

    /**
     * Creates new form WindingSpacingPanel
     */
    public WindingSpacingPanel()
    {
        initComponents();

        // The same absolute and relative range objects are handed to both rows.
        DoubleRange relRange = new DoubleRange(1.0);
        DoubleRange absRange = new DoubleRange(0.0);
        relativeRangePanelXd.setPrefLabelwidth(180);
        relativeRangePanelYd.setPrefLabelwidth(180);
        relativeRangePanelXd.setAbsoluteRange(absRange);
        relativeRangePanelYd.setAbsoluteRange(absRange);
        relativeRangePanelXd.setRelativeRange(relRange);
        relativeRangePanelYd.setRelativeRange(relRange);
        // Both rows post into one handler, so a listener gets x and y changes alike; this panel
        // has no gate of its own on these events.
        relativeRangePanelXd.register(evh::post);
        relativeRangePanelYd.register(evh::post);
    }

    /**
     * Load settings from workspace to ui
     * 
     * @param sp
     */
    public void loadFromWorkspace(Winding.WindingSpacing sp)
    {
        // Each axis loads separately from the stored spacing's xd and yd.
        relativeRangePanelXd.loadFromWorkspace(sp.xd);
        relativeRangePanelYd.loadFromWorkspace(sp.yd);

    }

    /**
     * Set default values
     */
    public void setDefaultValues()
    {
        relativeRangePanelXd.setDefaultValues();
        relativeRangePanelYd.setDefaultValues();
    }

    /**
     * Forwards only to the two rows; the panel's own enabled state is left as it is.
     */
    @Override
    public void enable(boolean enabled)
    {
        relativeRangePanelXd.enable(enabled);
        relativeRangePanelYd.enable(enabled);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        relativeRangePanelXd = new gecko.geckomagnetics.gui.guielements.RelativeRangePanel();
        relativeRangePanelYd = new gecko.geckomagnetics.gui.guielements.RelativeRangePanel();
        // Strut 20 px wide that can stretch vertically, placed 473 px from the left edge.
        filler1 = new javax.swing.Box.Filler(new java.awt.Dimension(20, 0), new java.awt.Dimension(20, 0), new java.awt.Dimension(20, 32767));

        relativeRangePanelXd.setCaption("X-Spacing (xd)");

        relativeRangePanelYd.setCaption("Y-Spacing (yd)");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(473, 473, 473)
                .addComponent(filler1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                .addComponent(relativeRangePanelYd, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 442, Short.MAX_VALUE)
                .addComponent(relativeRangePanelXd, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(filler1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(relativeRangePanelXd, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(relativeRangePanelYd, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
        );
    }

    private javax.swing.Box.Filler filler1;

    private gecko.geckomagnetics.gui.guielements.RelativeRangePanel relativeRangePanelXd;

    private gecko.geckomagnetics.gui.guielements.RelativeRangePanel relativeRangePanelYd;

    /**
     * Combines the single current value of each row into one spacing.
     */
    public Winding.WindingSpacing getSpacing()
    {
        RelativeValueHolder xd = relativeRangePanelXd.getValue();
        RelativeValueHolder yd = relativeRangePanelYd.getValue();
        return new Winding.WindingSpacing(xd, yd);

    }

    /**
     * Pairs every x value with every y value, so 2 x values and 3 y values give 6 spacings; an
     * empty list on either side gives no spacings.
     */
    public List<Winding.WindingSpacing> getSpacingsDesign()
    {
        List<RelativeValueHolder> lx = relativeRangePanelXd.getValues();
        List<RelativeValueHolder> ly = relativeRangePanelYd.getValues();
        List<Winding.WindingSpacing> cartesianProduct = ListUtils.cartesianProduct(lx, ly,
                (xd, yd) -> new Winding.WindingSpacing(xd, yd));
        return cartesianProduct;
    }

    public void register(Consumer<IndicationEvent> listener)
    {
        evh.register(listener);
    }

    /**
     * Passes the mode flag on to both rows.
     */
    void setModelInductorOption(boolean modelComponent)
    {
        relativeRangePanelXd.setModelMode(modelComponent);
        relativeRangePanelYd.setModelMode(modelComponent);
    }
}

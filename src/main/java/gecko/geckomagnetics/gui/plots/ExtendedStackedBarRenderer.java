/*
 * Extends JFreeChart's StackedBarRenderer: drawItem lets the parent draw each bar, then, once per
 * column, drawTotal sums that column's visible values and writes the sum just past the stack's
 * end. The printed total includes negative values, but the label's position counts only positive
 * ones above the base, so it sits at the top of the positive stack. The showTotal flag switches
 * this off and triggers a redraw.
 */
package gecko.geckomagnetics.gui.plots;

import gecko.geckomagnetics.gui.guielements.DoubleFormat;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;

import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRendererState;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.text.TextUtilities;
import org.jfree.ui.TextAnchor;

/**
 * Stacked bar renderer that also writes each stack's total beyond the end of the bar, in the item
 * label font. The total is shown unless switched off with showTotal(false).
 */
public class ExtendedStackedBarRenderer extends StackedBarRenderer {

    private boolean showTotal = true;
    /**
     * Formats the total text.
     */
    private final NumberFormat totalFormat = new DoubleFormat(3);

    public void showTotal(boolean show) {
        this.showTotal = show;
        // The change event makes charts using this renderer redraw with or without the totals.
        fireChangeEvent();
    }

    @Override
    public void drawItem(Graphics2D g2, CategoryItemRendererState state, Rectangle2D dataArea,
            CategoryPlot plot, CategoryAxis domainAxis, ValueAxis rangeAxis, CategoryDataset dataset,
            int row, int column, int pass) {
        // The parent draws the bar first, so the total's text lands on top of the bars.
        super.drawItem(g2, state, dataArea, plot, domainAxis, rangeAxis, dataset, row, column, pass);
        // Once per stack: in the last pass, after the bars, at the stack's last series.
        if (showTotal && pass == getPassCount() - 1 && row == dataset.getRowCount() - 1) {
            drawTotal(g2, dataArea, plot, domainAxis, rangeAxis, dataset, column);
        }
    }

    private void drawTotal(Graphics2D g2, Rectangle2D dataArea, CategoryPlot plot, CategoryAxis domainAxis,
            ValueAxis rangeAxis, CategoryDataset dataset, int column) {
        // Example with base 0 and visible values 3, −1 and 2: total is 4 and top is 0 + 3 + 2 = 5,
        // so "4" is drawn at the height of 5.
        double total = 0;
        double top = getBase();
        boolean any = false;
        for (int r = 0; r < dataset.getRowCount(); r++) {
            Number n = dataset.getValue(r, column);
            // Null values and hidden series are skipped, so the total matches what the stack
            // shows.
            if (n != null && isSeriesVisible(r)) {
                any = true;
                total += n.doubleValue();
                top += Math.max(0, n.doubleValue());
            }
        }
        // A column with no visible value gets no label.
        if (!any) {
            return;
        }
        // Pixel position of the column's centre along the category axis, and of the stack's top
        // along the value axis.
        double category = domainAxis.getCategoryMiddle(column, dataset.getColumnCount(), dataArea, plot.getDomainAxisEdge());
        double value = rangeAxis.valueToJava2D(top, dataArea, plot.getRangeAxisEdge());
        g2.setFont(getBaseItemLabelFont());
        g2.setPaint(getBaseItemLabelPaint());
        String text = totalFormat.format(total);
        // Vertical: centred above the top, 2 pixels up since screen y grows downward; horizontal:
        // left-aligned 2 pixels to the right of the top.
        if (plot.getOrientation() == PlotOrientation.VERTICAL) {
            TextUtilities.drawAlignedString(text, g2, (float) category, (float) value - 2, TextAnchor.BOTTOM_CENTER);
        } else {
            TextUtilities.drawAlignedString(text, g2, (float) value + 2, (float) category, TextAnchor.CENTER_LEFT);
        }
    }
}

/*
 * Builds a legend as a white, black-outlined box. Each colour gets a square swatch followed by its
 * text on its own row. horizontal stacks the rows downward, using coloredSquare for the swatches.
 */
package gecko.geckomagnetics.gui.drawing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.Map;

import org.piccolo2d.PNode;
import org.piccolo2d.nodes.PPath;
import org.piccolo2d.nodes.PText;

/**
 *
 * An implementation of a legend PNode generator
 */
public class PNodeLegendGenerator {

    /**
     *
     * @param text
     * @param colors
     * @param height_per_entry
     * @return
     */
    public static PNode horizontal(String[] text, Color[] colors, double height_per_entry) {
        // The entry count comes from colors, so text must hold at least as many strings or
        // indexing fails.
        int num_entries = colors.length;
        // One extra row height is split into half-row margins at the top and bottom. For example,
        // 3 entries of height 10 give a 40-tall, 50-wide box with rows at y=5, 15 and 25.
        double height = height_per_entry * (num_entries + 1);
        double width = height_per_entry * 5;

        org.piccolo2d.nodes.PPath legend = org.piccolo2d.nodes.PPath.createRectangle(0, 0, width, height);
        legend.setPaint(Color.WHITE);
        // The outline width is 1% of a row height, so it scales with the legend.
        legend.setStroke(new BasicStroke((float) height_per_entry * (float) 0.01));
        legend.setStrokePaint(Color.BLACK);

        double y = 0.5 * height_per_entry;
        for (int i = 0; i < num_entries; i++) {
            PNode legend_entry = new PNode();
            legend_entry.addChild(coloredSquare(height_per_entry, colors[i]));

            org.piccolo2d.nodes.PText legend_text = new org.piccolo2d.nodes.PText(text[i]);
            // The text box starts one row height in, right after the swatch, and fills the
            // remaining width.
            legend_text.setBounds(height_per_entry, 0, width - height_per_entry, height_per_entry);
            legend_entry.addChild(legend_text);

            legend_entry.translate(0, y);//select the place for the legend
            legend.addChild(legend_entry);
            y += height_per_entry;
        }
        return legend;
    }

    /**
     *
     * @param value_map
     * @return
     */
    public static PNode vertical(Map<String, Color> value_map) {
        return null;
    }

    /**
     * Square of side r with its corner at the origin, filled and without an outline.
     */
    static org.piccolo2d.nodes.PPath coloredSquare(double r, Color color) {
        org.piccolo2d.nodes.PPath colorRectangle = org.piccolo2d.nodes.PPath.createRectangle(0, 0, r, r);
        colorRectangle.setPaint(color);
        colorRectangle.setStroke(null);
        return colorRectangle;
    }

}

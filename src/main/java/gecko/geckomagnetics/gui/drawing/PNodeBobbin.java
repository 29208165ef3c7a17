/*
 * A Piccolo path for a bobbin outline, built from the window height hw, window width ww, and the
 * values wb and hb. The non-solid form is a thin stroked rectangle, hb tall and centred
 * vertically, grown outward by half the stroke width. When open, its left side is left off and it
 * starts at x=0. The solid form is a grey filled ww×hw rectangle with a centred notch, ww−wb wide
 * and hb tall, that opens to the left edge.
 */
package gecko.geckomagnetics.gui.drawing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.piccolo2d.nodes.PPath;

public class PNodeBobbin extends PPath.Double {
    /**
     * Created empty; nothing in this class adds to it.
     */
    List<PNodeDistanceLabel> measurements;
    final double _hw;
    final double _ww;
    final double _wb;
    final double _hb;

    public PNodeBobbin(double hw, double ww, double wb, double hb) {
        this(hw, ww, wb, hb, false, true);
    }

    public PNodeBobbin(double hw, double ww, double wb, double hb, boolean solid, boolean open) {
        _hw = hw;
        _ww = ww;
        _wb = wb;
        _hb = hb;
        measurements = new ArrayList<>();
        if (!solid) {
            // The stroke width is 1.4% of the smaller of ww−wb and hb, with 0.1e-3 used when that
            // minimum is negative. For ww−wb=2e-3 and hb=10e-3 the half width is 1.4e-5 and the
            // stroke 2.8e-5.
            double min_length = Math.min(ww-wb,hb);
            if (min_length < 0){
                min_length = 0.1e-3;
            }
            float halfLineWidth = (float) min_length * 0.007f;
            setPaint(null);
            double left_pos = 0;
            // The closed form starts its left edge at wb minus half the stroke rather than at 0.
            if (!open)
                left_pos = wb - halfLineWidth;
            setStroke(new BasicStroke(2 * halfLineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
            moveTo(left_pos, (hw - hb) / 2 - halfLineWidth);
            lineTo((ww - wb) + halfLineWidth, (hw - hb) / 2 - halfLineWidth);
            lineTo((ww - wb) + halfLineWidth, (hw + hb) / 2 + halfLineWidth);
            lineTo(left_pos, (hw + hb) / 2 + halfLineWidth);
            if (!open)
                closePath();
        } else {
            // Only the local hb is clamped to 95% of hw so the notch stays inside the outline; the
            // _hb field keeps the value that was passed in.
            if (hb > hw)
                hb = hw*0.95;
            moveTo(0, 0);
            lineTo(ww, 0);
            lineTo(ww, hw);
            lineTo(0, hw);
            lineTo(0, (hw + hb) / 2);
            lineTo(ww - wb, (hw + hb) / 2);
            lineTo(ww - wb, (hw - hb) / 2);
            lineTo(0, (hw - hb) / 2);
            closePath();
            setStroke(null);
            setPaint(Color.GRAY);
        }
    }
}

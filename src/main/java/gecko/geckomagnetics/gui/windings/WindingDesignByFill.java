package gecko.geckomagnetics.gui.windings;

import com.google.common.collect.ImmutableSet;

import gecko.geckomagnetics.WindingContext;
import gecko.geckomagnetics.gui.guielements.DoubleRange;
import gecko.geckomagnetics.windings.Winding;
import gecko.ui.helpers.Col;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Winding Design context class, which handles the conversion of a range of
 * fill factors to the winding context.
 *
 *
 */
public class WindingDesignByFill extends WindingDesignContext {

    /**
     * The winding shape, which is used
     */
    private WindingShape shape;

    /**
     * The winding parameters defined by the user (often ranges with several
     * entries)
     */
    private LinkedHashMap<String, DoubleRange> fillParams;

    /**
     * Main constructor, which initializes an object describing possible windings
     * for the winding design.
     *
     * @param params the parameters common to all possible windings
     * @param selectedWindingShape the shape of winding geometry to be
     * parametrized
     * @param fillParams the design parameters provided by the user as a range,
     * or a discrete value encoded in the DoubleRange class
     * @param listOfSpacings the list of possible winding spacings
     */
    public WindingDesignByFill(
            CommonDesignParams params,
            WindingShape selectedWindingShape,
            LinkedHashMap<String, DoubleRange> fillParams,
            List<Winding.WindingSpacing> listOfSpacings) {
        super(params, listOfSpacings);
        this.shape = selectedWindingShape;
        this.fillParams = fillParams;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<WindingContext> getDesignContexts(int n, double window_area) {

        ImmutableSet.Builder<WindingContext> bl = ImmutableSet.builder();
        // One context per combination of range values and spacing. E.g. ranges with 3 and 2 values
        // and 2 spacings give 12; equal contexts appear only once in the set.
        List<Map<String, Double>> combos = Col.cartesian(fillParams, DoubleRange::getValues);

        for (Map<String, Double> combo : combos) {
            for (Winding.WindingSpacing spacing : spacings) {
                WindingContext wc = getDesignContext(shape, combo, window_area, n);
                wc.spacing = spacing;
                bl.add(wc);
            }
        }

        return bl.build();
    }

    /**
     * Creates the WindingContext for one parameter combination.
     *
     * @param shape the wires shape
     * @param combo the combo parameters
     * @param area the usable area
     * @param n the n_eff number of turns
     */
    private WindingContext getDesignContext(WindingShape shape, Map<String, Double> combo, double area, int n) {
        // the available area is shared equally by all turns
        double area_perWinding = area / n;
        // The area is shared equally by all turns. E.g. an area of 100 with n = 10 gives 10 per
        // turn.
        WindingGeometry geometry = fromFillfactor(area_perWinding, shape, combo);
        WindingContext wc = new WindingContext(geometry);
        super.commonParams.apply(wc);
        wc.setNrTurns(n);
        return wc;
    }

    WindingGeometry fromFillfactor(
            double area_perWinding,
            WindingShape windingShape,
            Map<String, Double> params) {

        WindingGeometry winding = null;
        // Start from the shape's full parameter set, then join in the combo values.
        Map<String, Double> fullparams = windingShape.getNullParams();
        Col.leftJoin(fullparams, params);

        // "fill" must be present in the combo; unboxing a missing value throws
        // NullPointerException.
        double f = params.get("fill");
        // the conductor cross section is area_perWinding * f
        switch (windingShape.type) {
            case SOLIDROUND:
                // Round wire: pi·d²/4 = A·f, so d = sqrt(4·A·f/pi). E.g. A = 10 and f = 0.5 give d
                // ≈ 2.52.
                double d = Math.sqrt(4 * area_perWinding * f / Math.PI);
                fullparams.put("d", d);
                winding = WindingGeometry.createCustom("custom", "byfillfactor", windingShape, fullparams);
                break;
            case SOLIDRECTANGULAR:
                // r is the side ratio a/b, with a·b = A·f. E.g. A = 8, f = 0.5 and r = 4 give b =
                // 1 and a = 4.
                Double ratio = params.get("r");
                double b = Math.sqrt(area_perWinding * f / ratio);
                double a = b * ratio;
                fullparams.put("d", a);
                fullparams.put("l", b);
                winding = WindingGeometry.createCustom("custom", "byfillfactor", windingShape, fullparams);
                break;
            default:
                // other shapes, e.g. litz wires and foils, are not supported here
                throw new UnsupportedOperationException("not yet suppported...");
        }

        return winding;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int size() {
        // Range combinations times spacings. E.g. 6 combinations and 2 spacings give 12.
        int out = 1;
        // 1. multiply the subsets (by range)
        int rangeCombos = getRangeSizes(fillParams);
        out *= rangeCombos;
        //2. multiply by the number of selected spacings
        out *= spacings.size();
        return out;
    }

}

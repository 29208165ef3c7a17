package gecko.geckomagnetics.gui.windings;

import com.google.common.collect.ImmutableList;

import gecko.geckomagnetics.ConductorMaterial;
import gecko.geckomagnetics.WindingContext;
import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.gui.guielements.DoubleRange;
import gecko.geckomagnetics.windings.Winding;
import gecko.geckomagnetics.windings.WindingXFilar;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base for the ways of enumerating candidate windings. Subclasses supply the contexts and their
 * count.
 */
public abstract class WindingDesignContext {

    public final CommonDesignParams commonParams;

    /**
     * The list of all possible spacings
     */
    public final ImmutableList<Winding.WindingSpacing> spacings;

    public WindingDesignContext(CommonDesignParams commonParams, List<Winding.WindingSpacing> spacings) {
        this.commonParams = commonParams;
        // The spacings are copied and fixed after construction.
        this.spacings = ImmutableList.copyOf(spacings);
    }

    /**
     * Gives all possible windings based on the current content.
     *
     * @param n
     * @param window_area
     * @return
     */
    public abstract Set<WindingContext> getDesignContexts(int n, double window_area);

    /**
     * The total number of possible windings
     */
    public abstract int size();

    /**
     * Product of the number of values of all ranges
     *
     * @param fillParams
     */
    public static int getRangeSizes(Map<? extends Object, DoubleRange> fillParams) {
        // An empty map gives 1, a single empty combination. Any range with no values gives 0.
        int rangeCombos = 1;
        for (DoubleRange fp : fillParams.values()) {
            rangeCombos *= fp.getValues().size();
        }
        return rangeCombos;
    }

    /**
     * Common design parameters for all winding design methods
     *
     */
    public static class CommonDesignParams {

        public final ConductorMaterial mat;

        public final WindingXFilar.XFilarDirection xfilar;

        public final UniqueLeg leg;

        public final String caption;

        public final String parallelWinding;

        /**
         * allows upturn of the windings, in the dicrete space
         */
        public final double upturnratio;

        /**
         * Constructor for all Geometries creating a properly displayed Winding
         * Context
         *
         * @param mat
         * @param xfilar
         * @param leg
         * @param caption
         * @param parallelWinding
         * @param upturnratio
         */
        public CommonDesignParams(ConductorMaterial mat, WindingXFilar.XFilarDirection xfilar, UniqueLeg leg, String caption, String parallelWinding, double upturnratio) {
            this.mat = mat;
            this.xfilar = xfilar;
            this.leg = leg;
            this.caption = caption;
            this.parallelWinding = parallelWinding;
            this.upturnratio = upturnratio;
        }

        /**
         * Copies the shared fields onto a context. Turns and spacing are not set here; callers set
         * them afterwards.
         */
        public void apply(WindingContext wc) {
            wc.caption = caption;
            wc.parallelWinding = parallelWinding;
            wc.leg = leg;
            wc.xfilar = xfilar;
            wc.material = mat;
        }

        public int getEffectiveN(int n_prim) {
            // A ratio of 0 means no upturn and keeps n_prim, rather than giving 0 turns. Other
            // ratios are rounded, e.g. 7 × 1.3 = 9.1 gives 9.
            if (upturnratio == 0) {
                return n_prim;
            } else {
                return (int) Math.round(n_prim * upturnratio);
            }
        }

    }

}

package gecko.geckomagnetics;

import gecko.geckomagnetics.gui.guielements.DoubleRange;
import gecko.geckomagnetics.gui.windings.WindingGeometry;
import gecko.geckomagnetics.windings.Winding;
import gecko.geckomagnetics.windings.WindingLitzRound;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds helper method to do certain calculations for the design process.
 * 
 */
public class DesignHelpers
{


    /**
     * From a list of min, max and delta values return all combinations the range maps.
     * An element of the returned list is a double array, each entry of the array holds a specific parameter value.
     */
    public static List<double[]> calculateCombinations(DoubleRange[] ranges)
    {
        // Seed with one all-zero array so each range multiplies the list; with no ranges, that
        // single empty array is returned.
        List<double[]> combinations = new ArrayList<>();
        combinations.add(new double[ranges.length]);
        for (int i = 0; i < ranges.length; i++)
        {
            DoubleRange range = ranges[i];
            List<Double> values = new ArrayList<>();
            if (range.fixed)
                values.add(range.min);
            else
            {
                double totalDelta = range.max - range.min;
                // Truncated count of steps: min 0, max 1, delta 0.3 gives 3 values, 0,
                // 0.3 and 0.6.
                int num = (int) (totalDelta / range.delta + 1e-9);
                // Counts outside 1 to 1000 collapse to min alone; a zero delta gives infinity or
                // NaN, and both land here.
                if (num < 1 || num > 1000)
                    num = 1;
                for (int j = 0; j < num; j++)
                {
                    values.add(range.min + j * range.delta);
                }
                // Max is included when the span is a whole multiple of a positive delta
                if (range.delta > 0 && Math.abs(num * range.delta - totalDelta) < 1e-9 * range.delta)
                    values.add(range.max);
            }
            // The existing combinations take the first value
            for (double[] combination : combinations)
            {
                combination[i] = values.get(0);
            }
            if (values.size() != 1) // Nothing needs to be done in this case
            {
                // Copies for the second and later values are collected apart, since adding to
                // combinations while iterating it would throw ConcurrentModificationException.
                List<double[]> l = new ArrayList<>();
                for (double[] combination : combinations)
                {
                    for (int j = 1; j < values.size(); j++)
                    {
                        double[] newCombination = Arrays.copyOf(combination, combination.length);
                        newCombination[i] = values.get(j);
                        l.add(newCombination);
                    }
                }
                // Entries are not grouped by value: the originals, holding the first value, come
                // first, then all copies; the total is the product of the value counts.
                combinations.addAll(l);
            }
        }
        return combinations;
    }

    /**
     * Combines all material/wire combinations of the primary winding with those of the secondary winding.
     * In the resulting list each combination has 4 entries: primary material, primary values, secondary material,
     * secondary values.
     */
    public static List<Object[]> calculateWindingCombinationsTransformer(
            List<ConductorMaterial> primaryMaterials,
            List<double[]> primaryCombinations,
            List<ConductorMaterial> secondaryMaterials,
            List<double[]> secondaryCombinations)
    {
        List<Object[]> primaryMaterialsWireCombinations = calculateCombinationsTransformerSingleWinding(primaryMaterials, primaryCombinations);
        List<Object[]> secondaryMaterialsWireCombinations = calculateCombinationsTransformerSingleWinding(secondaryMaterials, secondaryCombinations);

        List<Object[]> combinations = new ArrayList<>();
        for (Object[] primaryCombination : primaryMaterialsWireCombinations)
        {
            for (Object[] secondaryCombination : secondaryMaterialsWireCombinations)
            {
                // The result size is the primary count times the secondary count; value arrays are
                // shared between entries, not copied.
                Object[] combination = new Object[4];
                combination[0] = primaryCombination[0];
                combination[1] = primaryCombination[1];
                combination[2] = secondaryCombination[0];
                combination[3] = secondaryCombination[1];
                combinations.add(combination);
            }
        }
        return combinations;
    }


    /**
     * Return list of all combinations of wire size and materials for a single winding.
     * @param materials
     * @param combinations
     * @return List of Object arrays with Length 2 holding a material and a double array.
     */
    public static List<Object[]> calculateCombinationsTransformerSingleWinding(
            List<ConductorMaterial> materials,
            List<double[]> combinations)
    {
        List<Object[]> materialWireCombinations = new ArrayList<>();
        for (ConductorMaterial material : materials)
        {
            for (double[] combination : combinations)
            {
                Object[] materialWireCombination = new Object[2];
                materialWireCombination[0] = material;
                // The same array instance goes into one entry per material, so changing it affects
                // all of them.
                materialWireCombination[1] = combination;
                materialWireCombinations.add(materialWireCombination);
            }
        }
        return materialWireCombinations;
    }

    /**
     * Transforms a list of fixed parameter windings into a list of litz round windings with a given material and temperature.
     */
    public static List<WindingLitzRound> getAvailableRoundLitzWindings(List<WindingGeometry> availableLitzWindings, ConductorMaterial material, double temp)
    {
        List<WindingLitzRound> list = new ArrayList<>();
        for (WindingGeometry pw : availableLitzWindings)
        {
            Map<String, Double> parameters = new LinkedHashMap<>();
            // Only d, di and n are passed; a missing key puts a null value, and spacing is always
            // zero.
            parameters.put("d", pw.values.get("d"));
            parameters.put("di", pw.values.get("di"));
            parameters.put("n", pw.values.get("n"));
            WindingLitzRound litz = new WindingLitzRound(material, temp, parameters, Winding.WindingSpacing.zero());
            litz.setWindingInfo(pw.name);
            litz.setDBID(pw.id);
            list.add(litz);
        }
        return list;
    }
}

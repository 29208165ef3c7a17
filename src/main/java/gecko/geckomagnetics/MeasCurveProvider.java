package gecko.geckomagnetics;

import gecko.geckodb.GeckoDB;
import gecko.geckodb.GeneralDBRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * class that supplies a requested DC Bias curve or relaxation parameters to the
 * Magnetic Model
 *
 */
class MeasCurveProvider {

    /**
     * Map to be used as a cache on the MeasCurveProvider class. Ensures that
     * only one of these object instances will be created per material ID
     */
    private static final SortedMap<Integer, MeasCurveProvider> cache
            = new TreeMap<>();

    /**
     * A double array holding the relaxation parameters
     */
    final double[] relaxParams;

    /**
     * A map containing all of the initial-magnetization BH curves for a
     * material
     */
    private final TreeMap<Double, double[][]> bh_init_curves;

    /**
     * A map containing all of the dynamic BH curves for a material
     */
    private final TreeMap<Double, double[][]> bh_dyn_curves;

    /**
     * A map containing all of the mu_r(H) curves for a material
     */
    private final TreeMap<Double, double[][]> mu_curves;

    /**
     * Temperature to parsed curve. Records with no curve bytes are skipped, and a later record at
     * the same temperature replaces an earlier one. Parse errors propagate.
     */
    private static TreeMap<Double, double[][]> generateTreemap(List<GeneralDBRecord> bh_init_grs, String dbFieldName)
            throws NumberFormatException {
        TreeMap<Double, double[][]> bh_init_curves = new TreeMap<>();
        
        for (GeneralDBRecord initialBHCurve : bh_init_grs) {
            double temp = (double) initialBHCurve.getFieldData("TEMP");
            byte[] bhCurveBytes = (byte[]) initialBHCurve.getFieldData(dbFieldName);
            double[][] curve = bytes2curve(bhCurveBytes);
            // bytes2curve already returned null for null bytes, so converting before this check is
            // harmless.
            if (bhCurveBytes != null) {
                bh_init_curves.put(temp, curve);
            }
        }
        return bh_init_curves;
    }

    private static double[][] bytes2curve(byte[] bhCurveBytes) throws NumberFormatException {
        if (bhCurveBytes == null) {
            return null;
        }
        ArrayList<double[]> bhPointsNumeric = new ArrayList<>();
        // Decoded with the platform default charset. Each line must be "x,y"; for example
        // "0.5,120" becomes {0.5, 120.0}. Extra fields are ignored. A blank line throws
        // NumberFormatException, and a line without a comma throws ArrayIndexOutOfBoundsException.
        String bhCurveString = new String(bhCurveBytes);
        Scanner initialBHScanner = new Scanner(bhCurveString);
        while (initialBHScanner.hasNextLine()) {
            String bhPoint = initialBHScanner.nextLine();
            String[] bhPointSplit = bhPoint.split(",");
            double[] bhPointNumeric = new double[2];
            bhPointNumeric[0] = Double.parseDouble(bhPointSplit[0]);
            bhPointNumeric[1] = Double.parseDouble(bhPointSplit[1]);
            bhPointsNumeric.add(bhPointNumeric);
        }
        initialBHScanner.close();

        final double[][] resultingBHCurve = CoreMaterial.convertBHListToArray(bhPointsNumeric);
        return resultingBHCurve;
    }

    /**
     * Factory method to return a MeasCurveProvider object for a specific
     * material ID. That way, the same data can be cached and passed in quick
     * succession to all of the windings
     *
     * @param matid the material ID to get the object for
     * @param db database with which to pull data
     * @return either the cached or newly instantiated material curve provider
     */
    public static MeasCurveProvider factory(int matid, GeckoDB db) {
        // The lock ensures one provider per material ID. The database reads run while it is held,
        // so concurrent requests wait.
        synchronized (cache) {
            if (cache.containsKey(matid)) {
                return cache.get(matid);
            } else {
                MeasCurveProvider mcp = new MeasCurveProvider(matid, db);
                cache.put(matid, mcp);
                return mcp;
            }
        }
    }

    /**
     * Returns the relaxation parameters
     *
     * @param id material ID
     * @param database database to extract info from
     * @return the appropriate relaxation parameters
     */
    private static double[] getParams(int id, GeckoDB database) {
        GeneralDBRecord relaxationParameters = database.getRelaxationParameters(id);
        // No relaxation record leaves relaxParams null, so readers must check for it.
        if (relaxationParameters == null) {
            return null;
        }
        // Index order: 0 K_R, 1 ALPHA_R, 2 BETA_R, 3 TAU, 4 Q_R.
        return new double[]{
            (double) relaxationParameters.getFieldData("K_R"),
            (double) relaxationParameters.getFieldData("ALPHA_R"),
            (double) relaxationParameters.getFieldData("BETA_R"),
            (double) relaxationParameters.getFieldData("TAU"),
            (double) relaxationParameters.getFieldData("Q_R")
        };
    }

    /**
     * Constructor for MeasCurveProvider. This constructor has been hidden so
     * that external code is prevented from creating the objects on its own It
     * grabs the saved _bh curves from the database
     *
     * @param id material ID to pull curves from
     * @param database database from which to pull the curves
     */
    private MeasCurveProvider(int id, GeckoDB database) {
        // All curves are loaded eagerly. A material with no records gets empty maps, not null.
        relaxParams = getParams(id, database);
        List<GeneralDBRecord> bh_init_grs = database.getInitialBHCurves(id);
        bh_init_curves = generateTreemap(bh_init_grs, "BHCURVE");
        List<GeneralDBRecord> bh_dyn_grs = database.getExtractedBHCurves(id);
        bh_dyn_curves = generateTreemap(bh_dyn_grs, "BHCURVE");
        List<GeneralDBRecord> mu_grs = database.getMurHCurves(id);
        mu_curves = generateTreemap(mu_grs, "MURHCURVE");
    }

    /**
     * Pull a _bh curve directly from the initial-magnetization data for this
     * material
     *
     * @param materialID ID No. for requested curve
     * @param temperature temperature requested
     * @return bh curve at the closest temperature
     */
    double[][] getInitialBHCurve(Integer materialID, double temperature) {
        return closeEntry(temperature, bh_init_curves);
    }

    /**
     * Nearest key wins, and equal distance goes to the lower key. Example: keys 25 and 100 with
     * value 62.5 return the curve at 25. An empty map returns null.
     */
    private double[][] closeEntry(double value, TreeMap<Double, double[][]> curve) {
        final Double t_higher = curve.ceilingKey(value);
        final Double t_lower = curve.floorKey(value);
        if (t_higher == null) {
            if (t_lower == null) {
                return null;
            }
            return curve.get(t_lower);
        } else if (t_lower == null) {
            return curve.get(t_higher);
        } else if ((t_higher - value) < (value - t_lower)) {
            return curve.get(t_higher);
        } else {
            return curve.get(t_lower);
        }
    }

    /**
     * Pull a _bh curve from the extracted data for this material
     *
     *
     * @param materialID ID No. for requested curve
     * @param temperature temperature requested
     * @return bh curve at the closest temperature
     */
    double[][] getClosestExtractedBHCurve(Integer materialID, double temperature) {
        return closeEntry(temperature, bh_dyn_curves);
    }

    double[][] getMurHCurve(Integer materialID, double temperature) {
        return closeEntry(temperature, mu_curves);
    }

    /**
     * Pull the highest-temperature extracted curve
     *
     * @param materialID ID No. for requested curve
     * @return bh curve at the highest temperature
     */
    double[][] getHighestTemperatureExtractedBHCurve(Integer materialID) {
        // Requires at least one extracted curve. On an empty map lastEntry is null and this throws
        // NullPointerException.
        return bh_dyn_curves.lastEntry().getValue();
    }

    /**
     * Pull the initial-magnetization curve at the highest temperature
     * available
     *
     * @param materialID ID No. for requested curve
     * @return bh curve at the highest temperature
     */
    double[][] getHighestTemperatureInitialBHCurve(Integer materialID) {
        // Requires at least one initial curve, for the same reason.
        return bh_init_curves.lastEntry().getValue();
    }

    /**
     * Forcefully resets the cache so that a new request will pull from the
     * database rather than the cache
     */
    public void resetCache() {
        // Clears providers for every material. Providers already handed out keep their loaded
        // curves.
        synchronized (cache) {
            cache.clear();
        }
    }
}

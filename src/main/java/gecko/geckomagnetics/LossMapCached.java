package gecko.geckomagnetics;

import gecko.geckodb.GeckoDB;
import gecko.geckodb.GeneralDBRecord;
import gecko.geckodb.LossMap;
import gecko.geckodb.SparseLossMapException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Represents a GeckoCircuits Loss Map for a particular material in a particular
 * database.
 *
 */
public abstract class LossMapCached {

    private final int _materialID;
    private final String _materialName;
    protected final boolean isHF;
    private final GeckoDB _db;
    private LossMap.Completeness _LossMapState;
    /**
     * Filled once in the constructor, then shared through the static cache by every instance built
     * for the same material ID and HF flag.
     */
    final Maps map;

    /**
     *
     * @param materialID Material ID in the database.
     * @param materialName Material name in the database.
     * @param database Database to use for connections.
     * @param isHF If true, then we are dealing with a HF material
     */
    public static LossMapCached create(int materialID, String materialName, GeckoDB database, boolean isHF) {
        // Completeness is queried from the database on every call, even when the loss data itself
        // comes from the cache.
        LossMap.Completeness lossMapState = database.checkLossMapCompleteness(materialID, isHF);
        LossMapCached extractor = getExtractor(lossMapState, materialID, materialName, database, isHF);
        if (extractor != null) {
            extractor._LossMapState = lossMapState;
        }
        return extractor;
    }

    /**
     * where the cached maps are stored
     */
    private static final Map<Integer, Map<Boolean, Maps>> cache = new HashMap<>();

    /**
     * Object that should be added as the listener to the DatabaseConnection
     * object so that the query cache and loss map completeness is thread-safe
     * and accurate
     */
    public static final ChangeListener dbChangeListener = new DBChangeListener();

    /**
     * Looks up a key in a map, falling back to a default value.
     *
     * @param map a map
     * @param key key to look up
     * @param defaultValue the default value to return if the key is not found
     * @return map.get(key) if found, defaultValue if not found
     */
    static Object getOrDefault(Map map, Object key, Object defaultValue) {
        // containsKey rather than a null check, so a key stored with a null value returns null
        // instead of the default. The default is built by the caller even when it is not used.
        if (map.containsKey(key)) {
            return map.get(key);
        }
        return defaultValue;
    }

    /**
     * This constructor has been made protected so that external code cannot
     * instantiate this object. The create method chooses which derived
     * LossMapCached object to return
     *
     * @param matid material id in the database
     * @param matnam material name in the database
     * @param db database to use for connections
     * @param isHF If true, then we are dealing with a HF material
     */
    @SuppressWarnings("UnusedAssignment")
    protected LossMapCached(int matid, String matnam, GeckoDB db, boolean isHF) {
        this._materialID = matid;
        this.isHF = isHF;
        synchronized (cache) {
            // The fresh default map is not in the cache yet. It is stored only after loading
            // finishes. The lock is held across the database read, so each material and HF pair is
            // loaded once and other constructors wait.
            Map<Boolean, Maps> maps = (Map<Boolean, Maps>) getOrDefault(cache, matid, new HashMap<>());
            if (maps.containsKey(isHF)) {
                Map<Boolean, Maps> m = cache.get(matid);
                this.map = m.get(isHF);
            } else {
                this.map = new Maps();
                List<GeneralDBRecord> grs = db.getLossMap(matid, isHF); //check database

                //step over records. add them to map.list
                //then update indeces
                for (GeneralDBRecord gr : grs) {
                    // The casts unbox the fields: a null or differently typed field throws here,
                    // and nothing is cached for this material.
                    LossEntry e = new LossEntry((boolean) gr.getFieldData("HFDATA"),
                            (double) gr.getFieldData("DELTA_B"),
                            (double) gr.getFieldData("FREQ"),
                            (double) gr.getFieldData("TEMP"),
                            (double) gr.getFieldData("HDC"),
                            (double) gr.getFieldData("P_VOL"));

                    //update the list
                    map.list.add(e);

                    //update the caches
                    map.hdc.put(e.hdc, e);
                    // Like hdc above, these single-key indexes keep only the last record seen for
                    // each value. They record which values were measured, not one entry per
                    // measurement.
                    map.freq.put(e.freq, e);
                    map.temp.put(e.temp, e);
                    map.deltab.put(e.delta_b, e);
                    //map<freq, map<hdc, map<temp, deltaB>>>
                    TreeMap<Double, TreeMap<Double, Double>> BhtP = (TreeMap<Double, TreeMap<Double, Double>>) getOrDefault(map.fhtB, e.freq, new TreeMap<>());
                    // fhtB nests freq, hdc, temp to Delta B. A later record with the same freq,
                    // hdc and temp replaces the earlier Delta B.
                    TreeMap<Double, Double> tmpBv = (TreeMap<Double, Double>) getOrDefault(BhtP, e.hdc, new TreeMap<>());
                    tmpBv.put(e.temp, e.delta_b);
                    BhtP.put(e.hdc, tmpBv);
                    map.fhtB.put(e.freq, BhtP);

                    //map<freq, map<temp, map<hdc, deltaB>>>
                    TreeMap<Double, TreeMap<Double, Double>> BthP = (TreeMap<Double, TreeMap<Double, Double>>) getOrDefault(map.fthB, e.freq, new TreeMap<>());
                    TreeMap<Double, Double> tmpBth = (TreeMap<Double, Double>) getOrDefault(BthP, e.temp, new TreeMap<>());
                    tmpBth.put(e.hdc, e.delta_b);
                    BthP.put(e.temp, tmpBth);
                    map.fthB.put(e.freq, BthP);

                    // Both trees hold the same P_Vol values with the hdc and temp levels swapped,
                    // so either axis can be walked with the other fixed. Duplicate keys keep the
                    // last pvol.
                    populateMapSet(map.fBhtP, e.freq, e.delta_b, e.hdc, e.temp, e.pvol);
                    populateMapSet(map.fBthP, e.freq, e.delta_b, e.temp, e.hdc, e.pvol);
                }
                // Stored only after every record is indexed, so a failed load leaves no partial
                // entry.
                maps.put(isHF, map);
                cache.put(matid, maps);
            }
        }
        _materialName = matnam;
        _db = db;
    }

    /**
     *
     * @return Completeness state of the loss map.
     */
    public LossMap.Completeness getHFLossMapState() {
        return _LossMapState;
    }

    /**
     *
     * @return Completeness state of the loss map.
     */
    public LossMap.Completeness getLFLossMapState() {
        return _LossMapState;
    }

    /**
     * Return proper derived LossMapCached object based on completeness state.
     *
     * @param mapState State of loss map completeness.
     * @param ID Material ID of loss map in database.
     * @param materialName Material name of loss map.
     * @param database Database to use for connections.
     * @param isHF If true, then we are dealing with a HF material
     * @return the extractor for the given state, or null for an unknown state
     */
    private static LossMapCached getExtractor(LossMap.Completeness mapState, int ID, String materialName, GeckoDB database, boolean isHF) {
        // A null state throws NullPointerException from the switch.
        switch (mapState) {
            case FULL:
                return new SteinmetzExtractorFull(ID, materialName, database, isHF);
            case PARTIAL:
                return new SteinmetzExtractorPartial(ID, materialName, database, isHF);
            case NONE:
                return new SteinmetzExtractorIncomplete(ID, materialName, database, isHF);
            default:
                return null;
        }
    }

    /**
     * Performs interpolation to extract the most precise data available.
     *
     * @param deltab
     * @param freq
     * @param hdc
     * @param temp
     * @return Array of Ki, α, and β.
     * @throws SparseLossMapException
     */
    public abstract double[] extractSteinmetzParameters(double deltab, double freq, double hdc, double temp) throws SparseLossMapException;

    /**
     *
     * @param deltaB Ripple flux density of the calculation point.
     * @param freq Frequency of the calculation point
     * @param hdc1 DC Bias level A
     * @param hdc2 DC Bias level B
     * @param temp1 Temperature level A
     * @param temp2 Temperature Level B
     * @param opPtHdc DC Bias level
     * @param opPtTemp Temperature of the operating point
     * @return Specific core loss Pv for input parameters
     */
    static double accountForHDCandTemperature(Maps map,
            double deltaB, double freq,
            double hdc1, double hdc2,
            double temp1, double temp2, double opPtHdc, double opPtTemp) {

        //ensure operating points within min and max measurements
        if (temp1 != temp2) {
            //operating point temp is outside of temp1 and temp2
            if (opPtTemp <= temp1 && opPtTemp <= temp2) {
                //get whichever value is lower
                if (temp1 < temp2) {
                    temp2 = temp1;
                } else {
                    temp1 = temp2;
                }
            }
            //operating point temp is outside of temp1 and temp2
            else if (opPtTemp >= temp1 && opPtTemp >= temp2) {
                //get whichever value is higher
                if (temp1 > temp2) {
                    temp2 = temp1;
                } else {
                    temp1 = temp2;
                }
            }
        }

        // Same clamping as temperature: if the operating point is at or beyond both levels, both
        // collapse onto the nearer one, so no extrapolation is done. Example: temp1 = 25, temp2 =
        // 100, opPtTemp = 120 gives both 100.
        if (hdc1 != hdc2) {
            //operating point hdc is outside of hdc1 and hdc2
            if (opPtHdc <= hdc1 && opPtHdc <= hdc2) {
                //get whichever value is lower
                if (hdc1 < hdc2) {
                    hdc2 = hdc1;
                } else {
                    hdc1 = hdc2;
                }
            } //operating point hdc is outside of hdc1 and hdc2
            else if (opPtHdc >= hdc1 && opPtHdc >= hdc2) {
                //get whichever value is higher
                if (hdc1 > hdc2) {
                    hdc2 = hdc1;
                } else {
                    hdc1 = hdc2;
                }
            }

        }
        //one data point
        if (temp1 == temp2 && hdc1 == hdc2) {
            // Every freq, deltaB, hdc and temp level must exist in fBhtP. A missing one fails with
            // NullPointerException.
            double pv = map.fBhtP.get(freq).get(deltaB).get(hdc1).get(temp1);
            return pv;
        } //two hdc, one temp
        else if (temp1 == temp2 && hdc1 != hdc2) {
            double PvHDC1 = map.fBhtP.get(freq).get(deltaB).get(hdc1).get(temp1);
            double PvHDC2 = map.fBhtP.get(freq).get(deltaB).get(hdc2).get(temp1);
            // Example: Pv 100 at hdc 0 and 200 at hdc 50, opPtHdc 20: slope 2, result 140.
            double slopeHdc = (PvHDC2 - PvHDC1) / (hdc2 - hdc1);
            double bHdc = PvHDC1 - slopeHdc * hdc1;
            return (slopeHdc * opPtHdc + bHdc);
        } //one hdc, two temp
        else if (temp1 != temp2 && hdc1 == hdc2) {
            double PvT1 = map.fBhtP.get(freq).get(deltaB).get(hdc1).get(temp1);
            double PvT2 = map.fBhtP.get(freq).get(deltaB).get(hdc1).get(temp2);
            double slopeT = (PvT2 - PvT1) / (temp2 - temp1);
            double bT = PvT1 - slopeT * temp1;

            double PvTempAdjusted = slopeT * opPtTemp + bT;
            // A negative loss falls back to the measurement at the nearer temperature.
            if (PvTempAdjusted < 0) {

                if (Math.abs(opPtTemp - temp1) <= Math.abs(opPtTemp - temp2)) {
                    return PvT1;

                } else {
                    return PvT2;

                }
            }

            return PvTempAdjusted;
        } //four point
        else {
            // Only three corners are read. The (hdc2, temp2) corner is not used, so this is a
            // plane, not a bilinear surface.
            double Pv_a = map.fBhtP.get(freq).get(deltaB).get(hdc1).get(temp1);
            double Pv_b = map.fBhtP.get(freq).get(deltaB).get(hdc2).get(temp1);
            double Pv_c = map.fBhtP.get(freq).get(deltaB).get(hdc1).get(temp2);
            double slopeHdc = (Pv_b - Pv_a) / (hdc2 - hdc1);
            double slopeT = (Pv_c - Pv_a) / (temp2 - temp1);
            // Example: Pv_a 100 at (0, 25), Pv_b 200 at (50, 25), Pv_c 80 at (0, 100), operating
            // point (20, 60): 100 + 2*20 - 0.267*35 = 130.7.
            double opPtPv = Pv_a + slopeHdc * (opPtHdc - hdc1)
                    + slopeT * (opPtTemp - temp1);
            if (opPtPv < 0) {
                // If the plane goes negative, the temperature term is dropped.
                return Pv_a + slopeHdc * (opPtHdc - hdc1);
            }
            return opPtPv;
        }
    }

    /**
     * Picks the nearest measured DC bias, a second one on the other side of hdc, and the nearest
     * temperatures, then uses a plane, a line or a single point. freq and deltaB must be keys of
     * fBhtP.
     */
    static double accountForHDCandTemperature(Maps map, double deltaB, double freq,
            double hdc, double temp) throws SparseLossMapException {

        Map.Entry<Double, TreeMap<Double, Double>> hdc_ceil_ob
                = map.fBhtP.get(freq).get(deltaB).ceilingEntry(hdc);
        Map.Entry<Double, TreeMap<Double, Double>> hdc_lower_ob
                = map.fBhtP.get(freq).get(deltaB).lowerEntry(hdc);
        // Past either end, the missing neighbour is replaced by the end entry, so both candidates
        // may lie on the same side of hdc.
        if (hdc_ceil_ob == null) {
            hdc_ceil_ob = map.fBhtP.get(freq).get(deltaB).lastEntry();
        }
        if (hdc_lower_ob == null) {
            hdc_lower_ob = map.fBhtP.get(freq).get(deltaB).firstEntry();
        }
        final double hdc_ceil = hdc_ceil_ob.getKey();
        final double hdc_lower = hdc_lower_ob.getKey();
        final double ceil_diff = Math.abs(hdc - hdc_ceil);
        final double lower_diff = Math.abs(hdc - hdc_lower);
        /**
         * the following will be used to extract data. hdc1_is_ceil signifies
         * whether the nearest hdc1 is above hdc or below hdc: true if hdc1 is
         * above and false if below
         */
        Map.Entry<Double, TreeMap<Double, Double>> hdc1_ob;
        double hdc1;
        boolean hdc1_is_ceil;

        // Ties go to the ceiling. Example: measured 0 and 50 with hdc 25 picks 50.
        if (ceil_diff <= lower_diff) {
            hdc1_ob = hdc_ceil_ob;
            hdc1 = hdc_ceil;
            hdc1_is_ceil = true;   // hdc1 is above hdc
        } else /* lower_diff > ceil_diff */ {
            hdc1_ob = hdc_lower_ob;
            hdc1 = hdc_lower;
            hdc1_is_ceil = false; //hdc1 is below hdc
        }
        /**
         * Search for the closest temperature values left and right of the
         * operating point
         */
        NavigableSet<Double> temp_s = map.fBhtP.get(freq).get(deltaB).get(hdc1).navigableKeySet();
        // Nearest temperature first. Index 0 is the temperature all single-temperature paths use.
        double[] temp1_2 = closest(temp_s, temp);
        if (Double.isNaN(hdc1) || temp1_2.length == 0) {
            throw new SparseLossMapException("Loss map does not contain enough\nDC bias and/or temperature measurements!");
        }

        /**
         * extract the closest hdc2, which corresponds to the next registered
         * hdc measurement >= or <= hdc depending on whether hdc1 is less than or greater
         * than hdc respectively
         * Note that at one temperature, there will not always be HDC
         * measurements above AND below. For this reason, this Map can be null,
         * which will ultimately have the effect of using a 2-point trend rather
         * than a 3-point plane
         */
        Map.Entry<Double, Double> hdc2_obj;
        // The second DC bias is looked up at the nearest temperature, on the opposite side of hdc
        // from hdc1: strictly below when hdc1 is the ceiling, at or above otherwise. With the
        // end-entry fallback this can return hdc1 itself, which the range check below rejects.
        if (hdc1_is_ceil) { //hdc1 > hdc
            hdc2_obj = map.fBthP.get(freq).get(deltaB).get(temp1_2[0]).lowerEntry(hdc);
        } else {
            hdc2_obj = map.fBthP.get(freq).get(deltaB).get(temp1_2[0]).ceilingEntry(hdc);
        }

        boolean isTempBetweenMeasurements = true;
        // Two neighbours strictly on one side of temp count as outside the measured range.
        if (temp1_2.length > 1 && ((temp1_2[0] < temp && temp1_2[1] < temp) || (temp1_2[0] > temp && temp1_2[1] > temp))) {
            //temp is outside of the range
            isTempBetweenMeasurements = false;
        }

        boolean isHdcBetweenMeasurements = true;
        double hdc2;
        if (hdc2_obj == null) {
            // Placeholder only. hdc2 is read only when hdc2_obj is non-null.
            hdc2 = 0;
            isHdcBetweenMeasurements = false;
        } else {
            hdc2 = hdc2_obj.getKey();
            if ((hdc1 < hdc && hdc2 < hdc) || (hdc1 > hdc && hdc2 > hdc)) {
                //  hdc is outside of the range
                isHdcBetweenMeasurements = false;
            }
        }

        if (hdc2_obj != null && isHdcBetweenMeasurements) { // hdc2 is valid number and within range
            // two HDCs; use a 3-point plane if a second temperature is usable
            if (temp1_2.length == 1 || (!isTempBetweenMeasurements)) { // the temperature is outside the range
                // only one temperature for each HDC
                // linear interpolation over DC bias at the closest temperature
                TreeMap<Double, Double> temps;
                if (hdc1_is_ceil) {
                    temps = hdc1_ob.getValue();
                } else {
                    temps = hdc1_ob.getValue();
                }
                final double PvHDC1 = temps.get(temp1_2[0]);
                final double PvHDC2 = hdc2_obj.getValue();
                // Straight line through the two DC bias levels at the nearest temperature.
                final double slopeHdc = (PvHDC2 - PvHDC1) / (hdc2 - hdc1);
                final double bHdc = PvHDC1 - slopeHdc * hdc1;
                return (slopeHdc * hdc + bHdc);
            } else { // 2D interpolation
                // Plane through (hdc1, T0), (hdc2, T0) and (hdc1, T1). fBthP holds the same values
                // as fBhtP.
                final double Pv_a = map.fBthP.get(freq).get(deltaB).get(temp1_2[0]).get(hdc1);
                final double Pv_b = hdc2_obj.getValue();
                final double Pv_c = map.fBthP.get(freq).get(deltaB).get(temp1_2[1]).get(hdc1);
                final double slopeHdc = (Pv_b - Pv_a) / (hdc2 - hdc1);
                final double slopeT = (Pv_c - Pv_a) / (temp1_2[1] - temp1_2[0]);
                return Pv_a + slopeHdc * (hdc - hdc1)
                        + slopeT * (temp - temp1_2[0]);

        } }
        else {
            // no usable second DC bias level
            if (temp1_2.length >= 2 && isTempBetweenMeasurements) { //temp is between the two measurements
                // No second DC bias: a line over temperature at hdc1 only.
                final double PvT1 = map.fBhtP.get(freq).get(deltaB).get(hdc1).get(temp1_2[0]);
                final double PvT2 = map.fBhtP.get(freq).get(deltaB).get(hdc1).get(temp1_2[1]);
                final double slopeT = (PvT2 - PvT1) / (temp1_2[1] - temp1_2[0]);
                final double bT = PvT1 - slopeT * temp1_2[0];
                return (slopeT * temp + bT);
            } else {// only one temperature and one DC bias
                // The nearest single measurement is returned unchanged.
                double newPv = map.fBhtP.get(freq).get(deltaB).get(hdc1).get(temp1_2[0]);
                return newPv;
            }
        }
    }

    /**
     * Calculate Steinmetz parameters from the data
     *
     * @param isHighFreq if true, then use the high-frequency form
     * @param deltaB1 first Delta B (T)
     * @param deltaB2 second Delta B (T)
     * @param freq1 first freq (Hz)
     * @param freq2 second freq (Hz)
     * @param Pv1 power loss density in W/m^3
     * @param Pv2 power loss density in W/m^3
     * @param Pv3 power loss density in W/m^3
     * @return Array of Ki, α, and β.
     */
    static double[] calculateSteinmetzParameters(boolean isHighFreq, double deltaB1, double deltaB2, double freq1, double freq2, double Pv1, double Pv2, double Pv3) {
        // Fits Pv = Ki * f^a * B^b. a is the exponent only if Pv1 and Pv2 differ just in
        // frequency, and b only if Pv2 and Pv3 differ just in Delta B. Example: Pv1 400, Pv2 100,
        // freq1 200k, freq2 100k gives a = ln4 / ln2 = 2. Equal frequencies or Delta Bs divide by
        // log(1) = 0.
        final double a = ((Math.log(Pv1 / Pv2) / (Math.log(freq1 / freq2))));
        final double b = ((Math.log(Pv2 / Pv3) / (Math.log(deltaB1 / deltaB2))));
        double Ki;

        if (isHighFreq) {
            // The high-frequency form evaluates at 2*f and the full Delta B. The other form uses f
            // and Delta B / 2.
            Ki = Pv1 / (Math.pow(2.0 * freq1, a) * Math.pow(deltaB1, b));
            return new double[]{Ki, a, b};
        } else {
            Ki = Pv1 / (Math.pow(freq1, a) * Math.pow(deltaB1 / 2.0, b));
            return new double[]{Ki, a, b};
        }

    }

    static double[] processNearMeasurements(double[] measurementsGreater, double[] measurementsLess, double operatingPoint,
            String parameterType) throws SparseLossMapException {
        double meas1, meas2;
        // Preference: one measurement on each side, else the two nearest on one side, else one
        // value repeated. With none on either side it throws.
        if (measurementsGreater.length > 0 && measurementsLess.length > 0) {
            meas1 = measurementsGreater[0];
            meas2 = measurementsLess[0];
        } else if (measurementsGreater.length > 1 && measurementsLess.length == 0) {
            meas1 = measurementsGreater[0];
            meas2 = measurementsGreater[1];
        } else if (measurementsLess.length > 1 && measurementsGreater.length == 0) {
            // measurementsLess comes nearest first, so [1] then [0] puts the lower value first.
            meas1 = measurementsLess[1];
            meas2 = measurementsLess[0];
        } else if (measurementsGreater.length > 0 && measurementsLess.length == 0) {
            meas1 = meas2 = measurementsGreater[0];
        } else if (measurementsLess.length > 0 && measurementsGreater.length == 0) {
            meas1 = meas2 = measurementsLess[0];
        } else {
            throw new SparseLossMapException("Loss map does not contain enough entries for " + parameterType + "!");
        }
        return new double[]{meas1, meas2};
    }

    /**
     *
     * @param set A set of values to look in.
     * @param value Value to look for.
     * @return Nearest 2 values in sorted set to #value, largest first if value
     * is closest to largest value in set. Smallest to largest if value is
     * closer to the smallest value. Only 1 number returned if #value is an
     * exact match.
     */
    static double[] closest(NavigableSet<Double> set, double value) {
        // Example with {25, 100}: 60 gives {25, 100}, 70 gives {100, 25}, 25 gives {25}. An empty
        // set returns null. Ties put the lower value first.
        final Double up = set.ceiling(value);
        final Double down = set.floor(value);

        if (up == null) {
            if (down == null) {
                return null;
            }
            return new double[]{down};
        } else if (down != null && up != down) {
            if (Math.abs(down - value) <= Math.abs(up - value)) {
                return new double[]{down, up};
            } else {
                return new double[]{up, down};
            }
        } else {
            return new double[]{up};    //up == down
        }
    }

    /**
     * Return the first (up to) two keys greater than or equal to the DeltaB
     * requested in the map
     *
     * @param map the map to search for values in
     * @param deltaB the value of DeltaB to look for
     * @return up to 2 keys in map for the closest values of deltaB >= the one
     * requested
     */
    @SuppressWarnings("UseSpecificCatch")
    static double[] getGreaterOrEqual(TreeMap<Double, LossEntry> map, double deltaB) {
        // Ascending and inclusive. Example: keys {0.1, 0.2, 0.3} and 0.15 give {0.2, 0.3}. Fewer
        // keys give a shorter array, possibly empty.
        NavigableSet<Double> tail = map.navigableKeySet().tailSet(deltaB, true);
        Iterator<Double> it = tail.iterator();
        double[] ret = new double[Math.min(2, tail.size())];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = it.next();
        }
        return ret;
    }

    /**
     * Return the first (up to) two keys less than the DeltaB requested
     *
     * @param map the map to searching for values in
     * @param deltaB the value of DeltaB to look for
     * @return Up to 2 keys in map for the closest values of deltaB less than
     * the one requested
     */
    @SuppressWarnings({"UseSpecificCatch", "OverridableMethodCallInConstructor"})
    static double[] getLessStrict(TreeMap<Double, LossEntry> map, double deltaB) {
        // Descending and exclusive, nearest first. Example: keys {0.1, 0.2, 0.3} and 0.3 give
        // {0.2, 0.1}.
        NavigableSet<Double> head = map.navigableKeySet().headSet(deltaB, false);
        Iterator<Double> it = head.descendingIterator();
        double[] ret = new double[Math.min(2, head.size())];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = it.next();
        }
        return ret;
    }

    private void populateMapSet(TreeMap<Double, TreeMap<Double, TreeMap<Double, TreeMap<Double, Double>>>> root,
            double freq, double deltaB, double hdc, double temp, double pvol) {
        TreeMap<Double, TreeMap<Double, TreeMap<Double, Double>>> deltaBLevel
                = (TreeMap<Double, TreeMap<Double, TreeMap<Double, Double>>>) getOrDefault(root, freq, new TreeMap<>());
        TreeMap<Double, TreeMap<Double, Double>> hdcLevel
                = (TreeMap<Double, TreeMap<Double, Double>>) getOrDefault(deltaBLevel, deltaB, new TreeMap<>());
        TreeMap<Double, Double> tempLevel
                = (TreeMap<Double, Double>) getOrDefault(hdcLevel, hdc, new TreeMap<>());

        // The puts reattach existing levels unchanged and link in new ones. A repeated key path
        // overwrites pvol.
        tempLevel.put(temp, pvol);
        hdcLevel.put(hdc, tempLevel);
        deltaBLevel.put(deltaB, hdcLevel);
        root.put(freq, deltaBLevel);
    }

    /**
     * class to simplify the encapsulation of the loss map data
     *
     */
    protected class LossEntry {

        /**
         * A non-static inner class, so each entry holds a reference to the instance that loaded
         * it.
         */
        public final boolean hfdata;
        public final double delta_b;
        public final double freq;
        public final double temp;
        public final double hdc;
        public final double pvol;

        public LossEntry(boolean hfdata, double Delta_B, double Freq, double Temp, double Hdc, double Pvol) {
            this.hfdata = hfdata;
            delta_b = Delta_B;
            freq = Freq;
            temp = Temp;
            hdc = Hdc;
            pvol = Pvol;
        }
    }

    /**
     * Maps one frequency to Delta B to HDC. Used for interpolation to get
     * P_Vol.
     */
    protected class Maps {

        // HDC measurements
        public final TreeMap<Double, LossEntry> hdc;
        // Frequency measurements
        public final TreeMap<Double, LossEntry> freq;
        // Temperature measurements
        public final TreeMap<Double, LossEntry> temp;
        // Delta B Measurements
        public final TreeMap<Double, LossEntry> deltab;
        // Delta B measurements indexed by frequency, temperature and HDC
        public final TreeMap<Double, TreeMap<Double, TreeMap<Double, Double>>> fthB;
        /**
         * Delta B indexed by frequency, HDC and temperature, the reverse nesting of fthB.
         */
        public final TreeMap<Double, TreeMap<Double, TreeMap<Double, Double>>> fhtB;
        // P_Vol measurements indexed by frequency, Delta B, temperature and HDC
        public final TreeMap<Double, TreeMap<Double, TreeMap<Double, TreeMap<Double, Double>>>> fBthP;
        /**
         * Same P_Vol values as fBthP with the HDC level before temperature.
         */
        public final TreeMap<Double, TreeMap<Double, TreeMap<Double, TreeMap<Double, Double>>>> fBhtP;
        public final List<LossEntry> list;

        /**
         * A non-static inner class: the cached Maps keeps the instance that built it reachable
         * until the cache is cleared.
         */
        public Maps() {
            hdc = new TreeMap<>();
            freq = new TreeMap<>();
            temp = new TreeMap<>();
            deltab = new TreeMap<>();
            fthB = new TreeMap<>();
            fhtB = new TreeMap<>();
            fBthP = new TreeMap<>();
            fBhtP = new TreeMap<>();
            list = new ArrayList<>();
        }
    }

    /**
     * class to listen for DB changes and delete any references it may have for
     * any caches that were built
     *
     */
    static class DBChangeListener implements ChangeListener {

        /**
         * Only the single dbChangeListener instance can exist.
         */
        private DBChangeListener() {
        }

        @Override
        public void stateChanged(ChangeEvent e) {
            synchronized (cache) {
                // Drops every material at once. Existing instances keep their Maps, and the next
                // constructor reloads from the database.
                cache.clear();
            }
        }
    }

    interface SteinmetzExtractor {

        double[] getSteinMetz(double deltab, double freq, double hdc, double temp) throws SparseLossMapException;
    }
}

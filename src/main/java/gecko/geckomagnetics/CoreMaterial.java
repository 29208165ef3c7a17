/*
 * Models one magnetic core material and computes its core losses and magnetization curves. One
 * constructor takes fixed values. The other loads a database record and builds high- and
 * low-frequency loss maps, a measurement-curve provider and an optional JavaScript loss script.
 * Loss density comes from one of these: the plain Steinmetz law (or the script), the improved
 * Steinmetz form per linear waveform segment, coefficients fitted from the loss maps, or
 * relaxation terms. Only the database constructor sets the curve provider, loss maps and record
 * that the curve, relaxation and loss-map methods read. B-H and mur-H lookups are cached per
 * temperature in shared fields.
 */
package gecko.geckomagnetics;

import gecko.geckodb.GeckoDB;
import gecko.geckodb.GeneralDBRecord;
import gecko.geckodb.LossMap;
import gecko.geckodb.SparseLossMapException;
import gecko.geckodb.gui.JavascriptEngine;
import gecko.geckomagnetics.helpers.UnitFormattersHardcoded;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CoreMaterial {
    /**
     * Number of trapezoid-rule intervals over one period (0 to 2π) used by getKi and getK, giving
     * a step of 2π/100.
     */
    private static final int LINEAR_INTERP_SEGMENTS_COUNT = 100;
    public final int id;
    private final MeasCurveProvider curveProvider;
    /**
     * Multiplied by relPerm in getPermeability to turn relative permeability into absolute
     * permeability.
     */
    public static final double MAGNETIC_CONSTANT = 1.2566370614359173e-06;
    private final double relPerm;
    /**
     * Selected by getLossMap; both stay null when the value-based constructor is used.
     */
    private LossMapCached lossMapHF;
    private LossMapCached lossMapLF;
    private GeneralDBRecord dbRecord;

    /**
     * Returns Qrl·Prl, where Qrl = exp(-qr·after/before) and Prl =
     * (1/T)·kr·before^alphar·deltaB^betar·(1 - exp(-t1/tau)). For example, equal slopes with qr =
     * 1 give Qrl = e^-1 ≈ 0.368. Math.pow yields NaN for a negative dBdtBeforeSwitching with a
     * non-integer alphar.
     */
    public static double calculateRelaxationLosses(double T, double kr, double alphar, double betar, double t1, double tau, double qr, double deltaB, double dBdtBeforeSwitching, double dBdtAfterSwitching) {
        double Prl;
        double Qrl;
        // A zero slope before switching would divide by zero, so Qrl is forced to 0 and the whole
        // result becomes 0.
        if (dBdtBeforeSwitching == 0.0d) {
            Qrl = 0.0d;
        } else {
            Qrl = Math.exp((-1.0d) * qr * (dBdtAfterSwitching / dBdtBeforeSwitching));
        }
        Prl = (1.0d / T) * kr * Math.pow(dBdtBeforeSwitching, alphar) * Math.pow(deltaB, betar) * (1.0d - Math.exp((-1.0d) * (t1 / tau)));
        return Qrl * Prl;
    }

    /**
     * Last B-H curve handed out, together with the temperature it was requested for. It is reused
     * for requests within 5 degrees.
     */
    private double[][] bhCurve = (double[][]) null;
    private double bhCurveTemperature;
    /**
     * Same caching scheme as bhCurve, for the relative-permeability-versus-H curve.
     */
    private double[][] muhCurve = (double[][]) null;
    private double muhCurveTemperature;
    private String name;
    private final double alpha;
    private final double beta;
    public final double k;
    private final double laminationFactor;
    /**
     * When true, calculateSimpleSteinmetzLoss runs _coreLossScriptString instead of the Steinmetz
     * law.
     */
    private final boolean _isCoreLossScriptEnabled;
    private final String _coreLossScriptString;

    /**
     * With no database, id is -1, no curve provider or loss maps exist, dbRecord stays null so
     * getBmax returns 1.0, and the loss script is off.
     */
    public CoreMaterial(String matName, double mur, double lamFact, double alpha, double beta, double k) {
        super();
        this.relPerm = mur;
        this.alpha = alpha;
        this.beta = beta;
        this.k = k;
        this.name = matName;
        this.laminationFactor = lamFact;
        id = -1;
        curveProvider = null;
        _isCoreLossScriptEnabled = false;
        _coreLossScriptString = "";
    }

    /**
     * With the script enabled, the stored script text is appended to a generated function header
     * that declares freq, B_amplitude, temp and hDC and sets coreLoss to 0, and the engine is
     * given the four values. Otherwise it returns k·f^alpha·B^beta. For example, k = 1, alpha =
     * 1.5, beta = 2.5, f = 1e5 and B = 0.1 give 3.162e7 · 3.162e-3 ≈ 1e5 W/m^3.
     */
    public double calculateSimpleSteinmetzLoss(double freq, double B_ampl, double temperature, double Hdc) {
        if(_isCoreLossScriptEnabled) {
            JavascriptEngine jse = new JavascriptEngine();
            double lossPerCubicMeter = jse.evaluate(
                    "var sinusLossFunction = function(freq, B_amplitude, temp, hDC) {\n" +
                            "var coreLoss = 0.0; // unit: W/m^3\n" +
                            "//please modify the following code according to your needs:\n"
                            + _coreLossScriptString, freq, B_ampl, temperature, Hdc);

            // Anything the script wrote is echoed to standard output before the engine's bindings
            // are cleared.
            String scriptMessages = jse.outputStringWriter.toString();
            if (!scriptMessages.isEmpty()) {
                System.out.println("Script output " + scriptMessages);
            }

            jse.clearJavascriptBindings();
            return lossPerCubicMeter;
        } else {
            // Throws MaterialException if any coefficient is zero, which includes the database
            // case where no Steinmetz record was found.
            steinmetzUndef();
            return this.k * Math.pow(freq, this.alpha) * Math.pow(B_ampl, this.beta);
        }
    }

    /**
     * Only an exact zero in k, alpha or beta counts as undefined; the database constructor sets
     * all three to zero when it finds no Steinmetz record.
     */
    private void steinmetzUndef() throws MaterialException{
        if ((k == 0 | alpha == 0 | beta == 0)) {
            throw new MaterialException("SteinmetzParamters are note Defined!");
        }
    }

    /**
     * Loss density for one linear segment of a piecewise-linear flux waveform:
     * ki·(2f)^alpha·ΔB^beta. The script path has no direct ki, so it fits local coefficients from
     * three script evaluations and uses the fitted first coefficient in place of ki.
     */
    public double calculateImprovedSteinmetzLinearSegment(double frequency, double deltaBPerSection, double hdc, double temperature) {
        if(_isCoreLossScriptEnabled) {
            // Samples lie ±10% around the operating point. For f = 100 kHz and ΔB = 0.2 T, the
            // frequencies are 90 and 110 kHz and the peak amplitudes are 0.09 and 0.11 T, half of
            // each ΔB.
            double deltaB1 = deltaBPerSection * 0.9;
            double deltaB2 = deltaBPerSection * 1.1;
            double freq1 = frequency * 0.9;
            double freq2 = frequency * 1.1;
            // Pv1 and Pv2 differ only in frequency, and Pv2 and Pv3 differ only in amplitude,
            // matching the argument order passed to calculateSteinmetzParameters.
            double Pv1 = this.calculateSimpleSteinmetzLoss(freq1, 0.5 * deltaB1, temperature, hdc);
            double Pv2 = this.calculateSimpleSteinmetzLoss(freq2, 0.5 * deltaB1, temperature, hdc);
            double Pv3 = this.calculateSimpleSteinmetzLoss(freq2, 0.5 * deltaB2, temperature, hdc);
            double[] newPar = LossMap.calculateSteinmetzParameters(true, deltaB1, deltaB2, freq1, freq2, Pv1, Pv2, Pv3);
            return newPar[0] * Math.pow(2.0*frequency, newPar[1]) * Math.pow(deltaBPerSection, newPar[2]);
        } else {
            // getKi() runs the zero-coefficient check, so undefined Steinmetz values throw here.
            return getKi() * Math.pow(2.0 * frequency, this.alpha) * Math.pow(deltaBPerSection, this.beta);
        }
    }

    /**
     * The high-frequency form uses ki·(2f)^alpha·ΔB^beta, and the low-frequency form uses
     * k·f^alpha·(ΔB/2)^beta with the peak amplitude. The coefficients returned already match the
     * requested form, even when they came from the other map.
     */
    public double calculateISGELossMap(boolean isHighFrequency, double deltaB, double frequency, double hdc, double temperature) {
        double[] steinmetzCoeff = getSteinmetzCoefficientsFromLossMap(isHighFrequency, deltaB, frequency, hdc, temperature);
        double lossdensity;

        if(isHighFrequency){
            lossdensity = steinmetzCoeff[0] * Math.pow(2 * frequency, steinmetzCoeff[1]) * Math.pow(deltaB, steinmetzCoeff[2]);
        } else {
            lossdensity = steinmetzCoeff[0] * Math.pow(frequency, steinmetzCoeff[1]) * Math.pow(deltaB / 2, steinmetzCoeff[2]);
        }

        return lossdensity;
    }

    /**
     * Prints frequency, peak flux, Hdc and loss density through the unit formatters, followed by
     * the three coefficients.
     */
    private static void printSteinmetzParams(double frequency, double BpeakPerSection, double lossPerSection, double[] steinmetzCoeff, Double hdc) {
        System.out.println("Frequency = " + UnitFormattersHardcoded.formatF(frequency) +
                " B^ = " + UnitFormattersHardcoded.formatB(BpeakPerSection) +
                " Hdc = " + UnitFormattersHardcoded.formatGeneral(hdc, "A/m") +
                " LossDensity = " + UnitFormattersHardcoded.formatGeneral(lossPerSection, "W/m^3") +
                "\nk = " + steinmetzCoeff[0] + " alpha = " + steinmetzCoeff[1] + " beta = " + steinmetzCoeff[2]);
    }

    /**
     * Reads ID, NAME, INITIAL_MU and LAMINATIONFACTOR from the record. alpha, beta and k come from
     * a separate Steinmetz record, or all become zero when that record is null.
     */
    public CoreMaterial(GeneralDBRecord materialDBRecord, GeckoDB database) {
        id = (Integer) materialDBRecord.getFieldData("ID");
        name = (String) materialDBRecord.getFieldData("NAME");
        lossMapHF = LossMapCached.create(id, name, database, true);
        lossMapLF = LossMapCached.create(id, name, database, false);
        relPerm = (double) materialDBRecord.getFieldData("INITIAL_MU");
        dbRecord = materialDBRecord;

        GeneralDBRecord steinmetzRecord = database.getSteinmetzParameters(id);
        if (steinmetzRecord != null) {
            alpha = (double)steinmetzRecord.getFieldData("ALPHA");
            beta = (double)steinmetzRecord.getFieldData("BETA");
            k = (double)steinmetzRecord.getFieldData("K");
        } else {
            alpha = 0.0;
            beta = 0.0;
            k = 0.0;
        }

        laminationFactor = (double) materialDBRecord.getFieldData("LAMINATIONFACTOR");
        curveProvider = MeasCurveProvider.factory(id, database);

        database.getMagneticMaterialOtherParemeters(id);

        String tmpScriptString = "";
        // getLossScriptCode fills this list as an out-parameter. The script counts as enabled
        // whenever the list is non-empty, whatever Boolean values it holds.
        List<Boolean> isEnabled = new ArrayList<>();
        tmpScriptString = database.getLossScriptCode(id, isEnabled);
        _isCoreLossScriptEnabled = !isEnabled.isEmpty();

        _coreLossScriptString = tmpScriptString;
    }

    /**
     * For example, a relative permeability of 2000 gives about 2.513e-3 H/m.
     */
    public double getPermeability() {
        return relPerm * MAGNETIC_CONSTANT;
    }

    public double getRelativePermeability() {
        return relPerm;
    }

    /**
     * Secant permeability B/H at the operating flux, read from the temperature's B-H curve, with
     * the small-signal value used when no curve exists. An interpolated H of zero makes the
     * quotient infinite or NaN.
     */
    public double getLargeSignalPermeability(double B, double temperature) {
        double[][] BHCurve = getBHCurve(temperature);
        if (BHCurve == null) return getPermeability();

        double H = this.findHPointInBHCurve(B, BHCurve);
        return B / H;
    }

    /**
     * Only the database constructor sets dbRecord, so value-based materials report 1.0.
     */
    public double getBmax() {
        if (dbRecord != null) return (Double)dbRecord.getFieldData("BMAX");
        else return 1.0;
    }

    /**
     * True when at least one map exists and is not EMPTY. Each map is checked with its own
     * completeness query.
     */
    public boolean isLossMapUsable() {
        boolean hf = null != lossMapHF && lossMapHF.getHFLossMapState() != LossMap.Completeness.EMPTY;
        boolean lf = null != lossMapLF && lossMapLF.getLFLossMapState() != LossMap.Completeness.EMPTY;
        return hf || lf;
    }

    /**
     * Unlike isLossMapUsable, this reads the high-frequency map without testing it for null.
     */
    public boolean isLossMapUsableForHF() {
        return getLossMap(true).getHFLossMapState() != LossMap.Completeness.EMPTY;
    }

    /**
     * Integrand for the k-to-ki conversion: |cos θ|^alpha · 2^(beta - alpha).
     */
    private double kiFormulaDenominatorFunction(double theta, double alpha, double beta) {
        return Math.pow(Math.abs(Math.cos(theta)), alpha) * Math.pow(2, beta - alpha);
    }

    // converts k to ki by numerically integrating the denominator over one period
    public double getKi(double k, double alpha, double beta) {
        // Trapezoid rule: the endpoints get half weight, the 99 interior points full weight, and
        // sum·h approximates the integral over 0 to 2π.
        double h = 2 * Math.PI / LINEAR_INTERP_SEGMENTS_COUNT;
        double sum = 0.5 * (kiFormulaDenominatorFunction(0, alpha, beta) + kiFormulaDenominatorFunction(2 * Math.PI, alpha, beta));
        for (int i = 1; i < LINEAR_INTERP_SEGMENTS_COUNT; i++) {
            double theta = h * i;
            sum += kiFormulaDenominatorFunction(theta, alpha, beta);
        }
        // ki = k / ((2π)^(alpha-1) · integral). For example, alpha = 1 and beta = 2 give an
        // integrand of 2|cos θ| with integral 8, so ki ≈ k/8.
        double ki = k / (Math.pow(2 * Math.PI, alpha - 1) * (sum * h));
        return ki;
    }

    /**
     * Checks that the stored coefficients are non-zero before converting them.
     */
    public double getKi() {
        this.steinmetzUndef();
        return getKi(this.k, this.alpha, this.beta);
    }

    /**
     * Inverse of getKi using the same integral, so getK(getKi(k, a, b), a, b) returns k up to
     * rounding.
     */
    public double getK(double ki, double alpha, double beta) {
        double h = 2 * Math.PI / LINEAR_INTERP_SEGMENTS_COUNT;
        double sum = 0.5 * (kiFormulaDenominatorFunction(0, alpha, beta) + kiFormulaDenominatorFunction(2 * Math.PI, alpha, beta));
        for (int i = 1; i < LINEAR_INTERP_SEGMENTS_COUNT; i++) {
            double theta = h * i;
            sum += kiFormulaDenominatorFunction(theta, alpha, beta);
        }
        double coeff_k = ki * (Math.pow(2 * Math.PI, alpha - 1) * (sum * h));
        return coeff_k;
    }

    /**
     * Tries the requested map first. If it is absent, returns null parameters or throws
     * SparseLossMapException, the other map is used instead. Its coefficient is then converted,
     * because the high- and low-frequency formulas in calculateISGELossMap expect ki and k
     * respectively. Returns null when neither map can supply parameters, and throws
     * RuntimeException when the fallback map returns null.
     */
    private double[] getSteinmetzCoefficientsFromLossMap(boolean isHighFrequency, double deltaB, double frequency, double hdc, double temperature) {
        LossMapCached lossMap = getLossMap(isHighFrequency);
        LossMapCached lossMapOther = getLossMap(!isHighFrequency);
        if(lossMap == null && lossMapOther == null) return null;

        try {
            double[] params = null;
            if(lossMap != null) params = lossMap.extractSteinmetzParameters(deltaB, frequency, hdc, temperature);
            if (params != null) return params;
            if (lossMapOther == null) return null;

            lossMap = lossMapOther;
            params = lossMap.extractSteinmetzParameters(deltaB, frequency, hdc, temperature);
            if (params == null) throw new RuntimeException("loss map returns null");
            // A high-frequency request taking low-frequency data turns k into ki; the reverse
            // turns ki into k. The exponents are kept as they are.
            if(isHighFrequency) {
                params[0] = getKi(params[0], params[1], params[2]);
            } else {
                params[0] = getK(params[0], params[1], params[2]);
            }
            return params;
        } catch (SparseLossMapException ex) {
            // Sparse data in the requested map triggers the same fallback, with the same
            // coefficient conversion.
            try {
                lossMap = getLossMap(!isHighFrequency);
                if (lossMap == null) return null;
                double[] params = lossMap.extractSteinmetzParameters(deltaB, frequency, hdc, temperature);
                if (params == null) throw new RuntimeException("loss map returns null");
                if(isHighFrequency) {
                    params[0] = getKi(params[0], params[1], params[2]);
                } else {
                    params[0] = getK(params[0], params[1], params[2]);
                }
                return params;
            } catch (SparseLossMapException ex2) {
                return null;
            }
        }
    }

    private LossMapCached getLossMap(boolean isHighFrequency) {
        LossMapCached lossMap;
        if(isHighFrequency) {
            lossMap = lossMapHF;
        } else {
            lossMap = lossMapLF;
        }
        return lossMap;
    }

    /**
     * Order of entries as used by calculateRelaxationEnergyDensity: kr, alphar, betar, tau, qr.
     */
    private double[] getRelaxationParameters() {
        return curveProvider.relaxParams;
    }

    /**
     * Lookup order: cached curve within 5 degrees, then the provider's initial B-H curve, then the
     * closest extracted hysteresis loop. That loop is folded into one curve by averaging the H of
     * its two branches and shifting B so the curve passes through H = 0 at B = 0. The result, null
     * included, is cached under the requested temperature.
     */
    public double[][] getBHCurve(double temperature) {
        double[][] resultingBHCurve = (double[][]) null;

        // The stored temperature is updated even on a hit, so the 5-degree window is measured from
        // the latest request, not from the temperature the curve came from.
        if ((bhCurve != null) && (Math.abs(temperature - bhCurveTemperature) <= 5.0)) {
            resultingBHCurve = this.bhCurve;
        }

        if (resultingBHCurve == null) {
            resultingBHCurve = curveProvider.getInitialBHCurve((Integer) getDbRecord().getFieldData("ID"), temperature);
        }

        if (resultingBHCurve == null) {
            resultingBHCurve = curveProvider.getClosestExtractedBHCurve((Integer) getDbRecord().getFieldData("ID"), temperature);
            if(resultingBHCurve != null) {
                ArrayList<double[][]> extractedBHCurveSplitInTwo = splitBHLoopIntoTwoCurves(Arrays.asList(resultingBHCurve));
                double[][] firstHalf = extractedBHCurveSplitInTwo.get(0);
                double[][] secondHalf = extractedBHCurveSplitInTwo.get(1);

                if (secondHalf == null) {
                    resultingBHCurve = firstHalf;
                } else {

                    resultingBHCurve = new double[firstHalf.length][2];
                    for (int i = 0; i < firstHalf.length; i++) {
                        resultingBHCurve[i][0] = firstHalf[i][0];

                        // For each B on the first branch, H is interpolated on the second branch.
                        // For example, points at B = 0.1 T with H = 20 and -10 A/m average to H =
                        // 5 A/m.
                        double H = findHPointInBHCurve(firstHalf[i][0], secondHalf);

                        resultingBHCurve[i][1] = 0.5 * (firstHalf[i][1] + H);
                    }

                    // findNeededBOffset returns minus the B at which the averaged curve crosses H
                    // = 0. If that B is 0.02 T, every B moves down by 0.02 T.
                    double offsetComp = findNeededBOffset(resultingBHCurve);
                    if (offsetComp != 0.0) {
                        for (int i = 0; i < resultingBHCurve.length; i++) {
                            resultingBHCurve[i][0] = resultingBHCurve[i][0] + offsetComp;
                        }
                    }
                }
            }
        }

        bhCurve = resultingBHCurve;
        bhCurveTemperature = temperature;

        return resultingBHCurve;
    }

    /**
     * Exponential moving average of one column: value += (x - value)/smoothingFactor, starting
     * from the first row, with the other columns copied. A factor of 1 leaves the data unchanged;
     * a factor of 4 turns a step from 0 to 1 into 0.25.
     */
    private double[][] smoothCurve(double[][] curve, double smoothingFactor, int dataIndexToSmooth) {
        double value = curve[0][dataIndexToSmooth];
        double[][] smoothedCurve = new double[curve.length][curve[0].length];

        for(int i = 0; i < curve.length;i++) {
            if(i >= 1) {
                double currentValue = curve[i][dataIndexToSmooth];
                value += (currentValue - value) / smoothingFactor;
            }

            for (int j = 0; j < curve[0].length; j++) {
                if (j == dataIndexToSmooth) {
                    smoothedCurve[i][j] = value;
                } else {
                    smoothedCurve[i][j] = curve[i][j];
                }
            }
        }

        return smoothedCurve;
    }

    /**
     * Returns the cached array itself, so a caller that modifies it also alters the cache.
     */
    public double[][] getLastUsedBHCurve() {
        return this.bhCurve;
    }

    /**
     * Unlike getBHCurve, the stored temperature changes only on a miss, so the window stays
     * anchored at the temperature the curve was fetched for. Null results are cached as well.
     */
    public double[][] getMurHCurve(double temperature) {
        double[][] murHCurve;

        if ((this.muhCurve != null) && (Math.abs(temperature - this.muhCurveTemperature) <= 5.0)) {
            murHCurve = this.muhCurve;
        } else {
            murHCurve = curveProvider.getMurHCurve(id, temperature);
            this.muhCurve = murHCurve;
            this.muhCurveTemperature = temperature;
        }

        return murHCurve;
    }

    public double[][] getLastUsedMurHCurve() {
        return this.muhCurve;
    }

    /**
     * Rows are copied into a list and sorted by B, leaving the caller's array order unchanged. B
     * outside the range clamps to the H at the nearest end. Inside, H is interpolated linearly.
     * For example, points (0, 0) and (1, 100) with B = 0.25 give H = 25. An empty curve throws on
     * get(0).
     */
    public double findHPointInBHCurve(double B, double[][] curve) {
        List<double[]> BHList = new ArrayList<double[]>();
        for (int i = 0; i < curve.length; i++) BHList.add(curve[i]);

        Collections.sort(BHList, new Comparator<double[]>() {
            @Override
            public int compare(double[] o1, double[] o2) {
                if (o1[0] < o2[0]) return -1;
                else if (o1[0] == o2[0]) return 0;
                return 1;
            }
        });

        double lowestBValue = BHList.get(0)[0];
        double lowestHValue = BHList.get(0)[1];
        if (B <= lowestBValue) return lowestHValue;
        double largestBValue = BHList.get(BHList.size() - 1)[0];
        double largestHValue = BHList.get(BHList.size() - 1)[1];
        if (B >= largestBValue) return largestHValue;
        int searchIndex = 1;
        // The negative start values make the loop body run at least once. When it stops, B1 < B ≤
        // B2, so the interval is positive even with repeated B values.
        double B1 = -10000000.0;
        double B2 = -12000000.0;
        while ((searchIndex < BHList.size()) && (B2 < B)) {
            B1 = BHList.get(searchIndex - 1)[0];
            B2 = BHList.get(searchIndex)[0];
            searchIndex++;
        }
        // The loop advances one index past B2, so this steps back to B2's index; index - 1 is B1.
        searchIndex--;
        double x = B - B1;
        double y = B2 - B;
        double interval = B2 - B1;
        double H1 = BHList.get(searchIndex - 1)[1];
        double H2 = BHList.get(searchIndex)[1];
        return H1 * y / interval + H2 * x / interval;
    }

    /**
     * Mirror of findHPointInBHCurve: sorts by H, clamps to the end B values, and interpolates B.
     * For example, points (0 T, 0) and (1 T, 200 A/m) with H = 50 give B = 0.25 T.
     */
    public double findBPointInBHCurve(double H, double[][] curve) {
        List<double[]> BHList = new ArrayList<double[]>();
        for (int i = 0; i < curve.length; i++) BHList.add(curve[i]);

        Collections.sort(BHList, (o1, o2) -> Double.compare(o1[1], o2[1]));

        double lowestBValue = BHList.get(0)[0];
        double lowestHValue = BHList.get(0)[1];
        if (H <= lowestHValue) return lowestBValue;
        double largestBValue = BHList.get(BHList.size() - 1)[0];
        double largestHValue = BHList.get(BHList.size() - 1)[1];
        if (H >= largestHValue) return largestBValue;
        int searchIndex = 0;
        double H1 = -10000000.0;
        double H2 = -12000000.0;
        // The index is advanced before reading, so on exit it already points at H2 and H1 < H ≤
        // H2.
        while ((searchIndex < BHList.size() - 1) && (H2 < H)) {
            searchIndex++;
            H1 = BHList.get(searchIndex-1)[1];
            H2 = BHList.get(searchIndex)[1];
        }
        double x = H - H1;
        double y = H2 - H;
        double interval = H2 - H1;
        double B1 = BHList.get(searchIndex - 1)[0];
        double B2 = BHList.get(searchIndex)[0];

        return B1 * y / interval + B2 * x / interval;
    }

    /**
     * Returns the first largest value in column 0; an empty curve throws
     * ArrayIndexOutOfBoundsException.
     */
    public double findMaxBinBHCurve(double[][] curve) {
        int maxIndex = 0;
        for (int i = 0; i < curve.length; i++)
            if (curve[i][0] > curve[maxIndex][0]) maxIndex = i;
        return curve[maxIndex][0];
    }

    /**
     * Column 0 holds mur in mur-H curves, as findMurPointInMurHCurve reads it, so this is the
     * smallest permeability.
     */
    public double findMinMurInMurHCurve(double[][] curve) {
        int minIndex = 0;
        for (int i = 0; i < curve.length; i++)
            if (curve[i][0] < curve[minIndex][0]) minIndex = i;
        return curve[minIndex][0];
    }

    /**
     * Uses the highest-temperature extracted curve, else the initial curve, else the record's
     * BMAX. Scanning a present but empty curve returns 0.0. Needs dbRecord, so only database-built
     * materials can call it.
     */
    public double findHighestTemperatureBMax() {
        double Bmax = 0.0D;
        double[][] bhCurveTemp = curveProvider.getHighestTemperatureExtractedBHCurve((Integer) getDbRecord().getFieldData("ID"));
        if (bhCurveTemp == null)
            bhCurveTemp = curveProvider.getHighestTemperatureInitialBHCurve((Integer) getDbRecord().getFieldData("ID"));
        if (bhCurveTemp == null) {
            Bmax = (Double) getDbRecord().getFieldData("BMAX");
            return Bmax;
        }
        boolean firstPoint = true;
        for (int i = 0; i < bhCurveTemp.length; i++) {
            double B = bhCurveTemp[i][0];
            if (firstPoint) {
                Bmax = B;
                firstPoint = false;
            } else if (B > Bmax) {
                Bmax = B;
            }
        }
        return Bmax;
    }

    /**
     * Copies only the first two values of each point into a new n×2 array, so each point needs at
     * least two entries.
     */
    static double[][] convertBHListToArray(List<double[]> bhList) {
        double[][] curve = new double[bhList.size()][2];
        for (int i = 0; i < curve.length; i++) {
            double[] point = bhList.get(i);
            curve[i][0] = point[0];
            curve[i][1] = point[1];
        }
        return curve;
    }

    /**
     * Treats the points as a closed loop. It starts at the first minimum of B and walks forward
     * cyclically to the first point whose B exceeds its successor's. It returns the two branches
     * between minimum and maximum, or the whole loop plus null when no such point appears within
     * n+1 steps. For example, B = [0, 1, 2, 1] gives a minimum at 0 and a maximum at 2, so the
     * branches are indices 0..2 and index 3.
     */
    private ArrayList<double[][]> splitBHLoopIntoTwoCurves(List<double[]> bhLoop) {
        ArrayList<double[]> firstHalf = new ArrayList<double[]>();
        ArrayList<double[]> secondHalf = new ArrayList<double[]>();
        ArrayList<double[][]> twoHalves = new ArrayList<double[][]>();

        int next = 0;
        int minIndex = 0;
        int noOfPoints = bhLoop.size();
        double minB = bhLoop.get(minIndex)[0];
        for (int i = 1; i < noOfPoints; i++) {
            if (bhLoop.get(i)[0] < minB) {
                minB = bhLoop.get(i)[0];
                minIndex = i;
            }
        }

        if (minIndex == noOfPoints - 1) {
            next = 0;
        } else {
            next = minIndex + 1;
        }
        boolean maxFound = false;
        int pointsExamined = 0;

        int maxIndex = next;
        int nextNext;
        // A successor equal to the minimum does not count as a maximum, because that drop is the
        // loop wrapping back to its start.
        while ((!maxFound) && (pointsExamined <= noOfPoints)) {
            if (next == noOfPoints - 1) {
                nextNext = 0;
            } else {
                nextNext = next + 1;
            }
            if ((bhLoop.get(next)[0] > bhLoop.get(nextNext)[0]) &&
                    (nextNext != minIndex)) {
                maxIndex = next;
                maxFound = true;
            }
            pointsExamined++;
            if (next == noOfPoints - 1) {
                next = 0;
            } else {
                next++;
            }
        }
        int k;
        if (!maxFound) {
            twoHalves.add(convertBHListToArray(bhLoop));
            twoHalves.add(null);
        } else {
            // If the maximum lies after the minimum, the first branch runs from the minimum to the
            // maximum inclusive, and the second runs cyclically from after the maximum to just
            // before the minimum.
            if (maxIndex > minIndex) {
                for (int j = minIndex; j <= maxIndex; j++) {
                    firstHalf.add(bhLoop.get(j));
                }
                if (maxIndex == noOfPoints - 1) {
                    k = 0;
                } else {
                    k = maxIndex + 1;
                }
                while (k != minIndex) {
                    secondHalf.add(bhLoop.get(k));
                    if (k == noOfPoints - 1) {
                        k = 0;
                    } else {
                        k++;
                    }
                }
            } else {
                // If the maximum lies before the minimum, the first branch collects the points
                // after the minimum up to, but not including, the maximum, and the second runs
                // from the maximum through the minimum inclusive.
                if (minIndex == noOfPoints - 1) {
                    k = 0;
                } else {
                    k = minIndex + 1;
                }
                while (k != maxIndex) {
                    firstHalf.add(bhLoop.get(k));
                    if (k == noOfPoints - 1) {
                        k = 0;
                    } else {
                        k++;
                    }
                }
                for (k = maxIndex; k <= minIndex; k++) {
                    secondHalf.add(bhLoop.get(k));
                }
            }
            twoHalves.add(convertBHListToArray(firstHalf));
            twoHalves.add(convertBHListToArray(secondHalf));
        }
        return twoHalves;
    }

    /**
     * Columns are B then H. Starting at the smallest-H point, it walks cyclically until it can fix
     * the B where H = 0. It takes an exact zero, extrapolates from the minimum or the maximum when
     * all H lie on one side, or interpolates on a segment that crosses zero. The result is negated
     * so that adding it shifts the crossing to B = 0.
     */
    private double findNeededBOffset(double[][] curve) {
        double H = 0.0;
        double B = 0.0;
        int minIndex = 0;
        int maxIndex = curve.length - 1;
        for (int i = 1; i < curve.length; i++) {
            if (curve[i][1] < curve[minIndex][1]) {
                minIndex = i;
            }
        }
        for (int i = 0; i < curve.length - 1; i++) {
            if (curve[i][1] > curve[maxIndex][1]) {
                maxIndex = i;
            }
        }
        boolean found = false;
        int i = minIndex;
        while (!found) {
            int nextI;
            if (i == curve.length - 1) {
                nextI = 0;
            } else {
                nextI = i + 1;
            }
            if (curve[i][1] == 0.0) {
                B = curve[i][0];

                found = true;
            } else if ((i == minIndex) && (curve[i][1] > 0.0)) {
                // All H are positive here, so the line through the minimum point and its successor
                // is extended back to H = 0.
                double slope = (curve[nextI][0] - curve[i][0]) / (curve[nextI][1] - curve[i][1]);

                double yint = curve[i][0] - slope * curve[i][1];
                B = slope * 0.0 + yint;

                found = true;
            } else if ((i == maxIndex) && (curve[i][1] < 0.0)) {
                int prevI;
                if (maxIndex == 0) {
                    prevI = curve.length - 1;
                } else {
                    prevI = maxIndex - 1;
                }
                // All H are negative here, so the line through the maximum point and its
                // predecessor is extended forward to H = 0.
                double slope = (curve[i][0] - curve[prevI][0]) / (curve[i][1] - curve[prevI][1]);

                double yint = curve[i][0] - slope * curve[i][1];
                B = slope * 0.0 + yint;

                found = true;
            } else if ((((curve[i][1] < curve[nextI][1]) && (0.0 >= curve[i][1]) &&
                    (0.0 <= curve[nextI][1])) || ((curve[i][1] > curve[nextI][1]) &&
                    (0.0 <= curve[i][1]) &&
                    (0.0 >= curve[nextI][1]))) &&
                    ((curve.length == 2) || ((curve.length > 2) && (i != maxIndex) && (nextI != minIndex)))) {

                // For example, (0.1 T, -5) and (0.3 T, 15) give a slope of 0.01 and an intercept
                // of 0.15, so the method returns -0.15. The segment from the maximum back to the
                // minimum is skipped when there are more than two points.
                double slope = (curve[nextI][0] - curve[i][0]) / (curve[nextI][1] - curve[i][1]);

                double yint = curve[i][0] - slope * curve[i][1];
                B = slope * 0.0 + yint;
                found = true;
            }
            i = nextI;
            // A NaN comes from two points with equal H. Since i has already advanced, the B of the
            // point after the matching one is used.
            if ((found) && (Double.isNaN(B))) {
                B = curve[i][0];
            }
        }
        return -1.0*B;
    }

    /**
     * Same cyclic walk as findNeededBOffset, with mur in column 0 and H in column 1. H outside the
     * data returns the end mur without extrapolation. For example, (2000, 0) and (1800, 100) with
     * H = 50 give 1900.
     */
    public double findMurPointInMurHCurve(double H, double[][] curve) {
        double mur = 0.0;
        int minIndex = 0;
        int maxIndex = curve.length - 1;
        for (int i = 1; i < curve.length; i++) {
            if (curve[i][1] < curve[minIndex][1]) {
                minIndex = i;
            }
        }
        for (int i = 0; i < curve.length - 1; i++) {
            if (curve[i][1] > curve[maxIndex][1]) {
                maxIndex = i;
            }
        }
        boolean found = false;
        int i = minIndex;
        while (!found) {
            int nextI;
            if (i == curve.length - 1) {
                nextI = 0;
            } else {
                nextI = i + 1;
            }
            if (curve[i][1] == H) {
                mur = curve[i][0];

                found = true;
            } else if ((i == minIndex) && (curve[i][1] > H)) {
                mur = curve[i][0];

                found = true;
            } else if ((i == maxIndex) && (curve[i][1] < H)) {
                mur = curve[i][0];

                found = true;
            } else if ((((curve[i][1] < curve[nextI][1]) && (H >= curve[i][1]) &&
                    (H <= curve[nextI][1])) || ((curve[i][1] > curve[nextI][1]) &&
                    (H <= curve[i][1]) &&
                    (H >= curve[nextI][1]))) &&
                    ((curve.length == 2) || ((curve.length > 2) && (i != maxIndex) && (nextI != minIndex)))) {

                double slope = (curve[nextI][0] - curve[i][0]) / (curve[nextI][1] - curve[i][1]);

                double yint = curve[i][0] - slope * curve[i][1];
                mur = slope * H + yint;
                found = true;
            }
            i = nextI;
            // After a match, a NaN result or an H of exactly zero is replaced by the mur of the
            // point after the one matched, because i has already advanced.
            if (found) {
                if (Double.isNaN(mur)) {
                    mur = curve[i][0];
                } else if (H == 0.0D) {
                    mur = curve[i][0];
                }
            }
        }
        return mur;
    }

    @Override
    public String toString() {
        return getName();
    }

    public String getName() {
        return this.name;
    }

    public double getLaminationFactor() {
        return laminationFactor;
    }

    public GeneralDBRecord getDbRecord() {
        return dbRecord;
    }

    /**
     * Whatever the flag, this uses the low-frequency form k·f^alpha·(ΔB/2)^beta. The flag only
     * picks which map is tried first. The assert runs only when assertions are enabled.
     */
    public double getSteinmetzFactorFromLossMap(boolean b, double deltaBPerSection, double freq, double hdc, double temperature) {
        double[] steinmetzCoeff = getSteinmetzCoefficientsFromLossMap(b, deltaBPerSection, freq, hdc, temperature);
        assert steinmetzCoeff != null;
        double lossPerVolume = steinmetzCoeff[0] * Math.pow(freq, steinmetzCoeff[1]) * Math.pow(deltaBPerSection / 2.0d, steinmetzCoeff[2]);
        return lossPerVolume;
    }

    /**
     * Plain Steinmetz law with no script and no zero check, so a material with k = 0 simply
     * reports zero loss.
     */
    public double getSteinMetzFactor(double waveformLFFreq, double BpeakPerSection) {
        return this.k * Math.pow(waveformLFFreq, this.alpha) * Math.pow(BpeakPerSection, this.beta);
    }

    /**
     * T = 1 removes the 1/T factor, so the result is energy density per segment rather than
     * average power. Needs curve-provider relaxation parameters with at least five entries; check
     * isRelaxation first.
     */
    public double calculateRelaxationEnergyDensity(double segmentDuration, double deltaBPerSection, double dBdtBefore, double dBdtAfter) {
        double[] relaxation = this.getRelaxationParameters();
        double relaxationEnergyDensity = calculateRelaxationLosses(1.0d, relaxation[0], relaxation[1], relaxation[2],
                segmentDuration, relaxation[3], relaxation[4], deltaBPerSection, dBdtBefore, dBdtAfter);
        return relaxationEnergyDensity;
    }

    public boolean isRelaxation() {
        return (this.curveProvider.relaxParams != null);
    }

    /**
     * Unchecked, so the throws clause on steinmetzUndef does not force callers to catch it.
     */
    static class MaterialException extends RuntimeException {
        public MaterialException(String message) {
            super(message);
        }
    }
}

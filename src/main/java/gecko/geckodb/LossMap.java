package gecko.geckodb;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loss map of a magnetic material: measured loss densities P_VOL over flux swing DELTA_B,
 * frequency FREQ, DC bias HDC and temperature TEMP, kept separately for low- and high-frequency
 * data (HFDATA).
 */
public class LossMap {

    /**
     * How much of the grid FREQ x DELTA_B x HDC x TEMP a loss map covers.
     * FULL: every grid point is measured, with at least two frequencies and two flux swings.
     * PARTIAL: every (FREQ, DELTA_B) pair of at least two of each is measured at some HDC and TEMP.
     * NONE: measurements are scattered. EMPTY: there are none.
     */
    public enum Completeness {
        FULL, PARTIAL, NONE, EMPTY
    }

    private LossMap() {
    }

    static Completeness checkCompleteness(List<GeneralDBRecord> lossMapRecords) {
        if (lossMapRecords.isEmpty()) {
            return Completeness.EMPTY;
        }
        Set<Double> freqs = new HashSet<>();
        Set<Double> deltaBs = new HashSet<>();
        Set<Double> hdcs = new HashSet<>();
        Set<Double> temps = new HashSet<>();
        Set<List<Double>> freqDeltaB = new HashSet<>();
        Set<List<Double>> points = new HashSet<>();
        for (GeneralDBRecord r : lossMapRecords) {
            Double f = (Double) r.getFieldData("FREQ");
            Double b = (Double) r.getFieldData("DELTA_B");
            Double h = (Double) r.getFieldData("HDC");
            Double t = (Double) r.getFieldData("TEMP");
            freqs.add(f);
            deltaBs.add(b);
            hdcs.add(h);
            temps.add(t);
            freqDeltaB.add(List.of(f, b));
            points.add(List.of(f, b, h, t));
        }
        if (freqs.size() < 2 || deltaBs.size() < 2) {
            return Completeness.NONE;
        }
        if (points.size() == freqs.size() * deltaBs.size() * hdcs.size() * temps.size()) {
            return Completeness.FULL;
        }
        if (freqDeltaB.size() == freqs.size() * deltaBs.size()) {
            return Completeness.PARTIAL;
        }
        return Completeness.NONE;
    }

    /**
     * Fits Pv = k * f^alpha * B^beta through three loss densities: Pv1 at (deltaB1, freq1), Pv2 at
     * (deltaB1, freq2) and Pv3 at (deltaB2, freq2). The high-frequency form uses 2f and the full
     * swing deltaB (improved Steinmetz, k = ki), the low-frequency form f and the peak value
     * deltaB/2.
     *
     * @return {k, alpha, beta}
     */
    public static double[] calculateSteinmetzParameters(boolean isHighFreq, double deltaB1, double deltaB2,
            double freq1, double freq2, double Pv1, double Pv2, double Pv3) {
        double alpha = Math.log(Pv1 / Pv2) / Math.log(freq1 / freq2);
        double beta = Math.log(Pv2 / Pv3) / Math.log(deltaB1 / deltaB2);
        double k;
        if (isHighFreq) {
            k = Pv1 / (Math.pow(2.0 * freq1, alpha) * Math.pow(deltaB1, beta));
        } else {
            k = Pv1 / (Math.pow(freq1, alpha) * Math.pow(deltaB1 / 2.0, beta));
        }
        return new double[]{k, alpha, beta};
    }
}

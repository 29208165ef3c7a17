package gecko.geckomagnetics;

import gecko.geckodb.GeckoDB;
import gecko.geckodb.SparseLossMapException;

import java.util.Iterator;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * Used for loss maps without a full grid; it fits the parameters from the three nearest usable
 * measurements in the (flux density, frequency) plane.
 */
class SteinmetzExtractorIncomplete extends LossMapCached {

    SteinmetzExtractorIncomplete(int ID, String materialName, GeckoDB database, boolean isHF) {
        super(ID, materialName, database, isHF);
    }

    private double[] calculateSteinmetzParametersIncompleteMapAlternativeAlgorithm(double deltaB, double freq, double hdc, double temp) throws SparseLossMapException {

        // get measurements ordered by distance in Euclidean space
        NavigableMap<Double, LossEntry> threeClosestPoints = getEuclidian(deltaB, freq);

        double deltaB1, deltaB2, deltaB3, freq1, freq2, freq3; // values 1,2,3 correspond to ordered call reference

        // this map must contain at least three values. Entries with same deltaB and same freq are invalid.
        if (threeClosestPoints.size() < 3) {
            throw new SparseLossMapException("Loss map does not contain enough measurements! Must be at least three!");
        }


        // some value of B and f must always be different. Otherwise Ke, Ki cannot be calculated in all three points.
        // discover if deltaB1 == deltaB2  && freq1 == freq2   || deltaB1 == deltaB3  && freq1 == freq3   ||   deltaB2 == deltaB3  && freq2 == freq3

        // get first point
        Iterator<Map.Entry<Double, LossEntry>> it = threeClosestPoints.entrySet().iterator();
        Map.Entry<Double, LossEntry> e = it.next();
        deltaB1 = e.getValue().delta_b;
        freq1 = e.getValue().freq;
        // get second point. get until different point.
        do {
            // The search stops when entries run out; if the last entry read still matches
            // point 1, an exception is thrown below.
            e = it.next();
            deltaB2 = e.getValue().delta_b;
            freq2 = e.getValue().freq;
        } while (deltaB2 == deltaB1 && freq1 == freq2 && it.hasNext()); // repeat while same as first point
        if ((deltaB2 == deltaB1 && freq2 == freq1) || !it.hasNext()) {
            throw new SparseLossMapException("Loss map does not contain enough different measurements! Must be at least three!");
        }


        // get third point. if all points in set were same, we are in trouble and shouldn't be in this function
        // get third point as well. get until different point.
        boolean unusable;
        do {
            e = it.next();
            deltaB3 = e.getValue().delta_b;
            freq3 = e.getValue().freq;
            // the third point is unusable when it equals one of the others or lies on a line with both in B or in freq
            unusable = (deltaB3 == deltaB1 && freq3 == freq1) ||
                    (deltaB3 == deltaB2 && freq3 == freq2) ||
                    (deltaB3 == deltaB1 && deltaB3 == deltaB2) ||
                    (freq3 == freq2 && freq3 == freq1);
        }
        // repeat while the third point is unusable
        while (unusable && it.hasNext());
        if (unusable) {
            throw new SparseLossMapException("Loss map does not contain three usable measurements!");
        }

        // calculate losses in three points
        // consider temperature and DC bias field in order to correct for the extrapolated ki and ke
        double Pv1 = accountForHDCandTemperature(map, deltaB1, freq1, hdc, temp);
        double Pv2 = accountForHDCandTemperature(map, deltaB2, freq2, hdc, temp);
        double Pv3 = accountForHDCandTemperature(map, deltaB3, freq3, hdc, temp);

        // calculate this equation with WolphramAlpha:
        // Pv1 == k * pow(deltaB1, beta) * pow(freq1, alpha);  Pv2 == k * pow(deltaB2, beta) * pow(freq2, alpha); Pv3 == k * pow(deltaB3, beta) * pow(freq3, alpha);
        double alpha, beta;
        // the following cases treat if some of the values of B and freq are same:
        if ((freq1 != freq2) && (freq1 != freq3) && (freq2 != freq3) && (deltaB1 != deltaB2) && (deltaB2 != deltaB3) && (deltaB1 != deltaB3)) {
            // there are no frequency or flux density overlaps -> standard case
            // alpha and beta are calculated from complicated algebraic equation (from Wolphram)
            beta = (Math.log(Pv1 / Pv3) - Math.log(Pv1 / Pv2) * (Math.log(freq1 / freq3) / Math.log(freq1 / freq2))) /
                    (Math.log(freq1 / freq3) * (Math.log(deltaB2 / deltaB1) / Math.log(freq1 / freq2)) - Math.log(deltaB3 / deltaB1));
            alpha = (Math.log(Pv1 / Pv2) + beta * Math.log(deltaB2 / deltaB1)) / Math.log(freq1 / freq2);
        } else if (freq1 == freq2) {
            // points 1 and 2 are touching in frequency, so beta follows from them directly
            beta = Math.log(Pv1 / Pv2) / Math.log(deltaB1 / deltaB2);
            // depending which one is touching choose either
            if (deltaB3 == deltaB2) {
                alpha = (Math.log(Pv1 / Pv3) + beta * Math.log(deltaB3 / deltaB1)) / Math.log(freq1 / freq3);
            } else {
                alpha = (Math.log(Pv2 / Pv3) + beta * Math.log(deltaB3 / deltaB2)) / Math.log(freq2 / freq3);
            }
        } else if (deltaB1 == deltaB2) {
            // points 1 and 2 are touching in B, so alpha follows from them directly
            alpha = Math.log(Pv1 / Pv2) / Math.log(freq1 / freq2);
            // depending which one is touching choose either
            if (freq3 == freq2) { // use points 1 and 3
                beta = (Math.log(Pv1 / Pv3) - alpha * Math.log(freq1 / freq3)) / Math.log(deltaB1 / deltaB3);
            } else { // use points 2 and 3
                beta = (Math.log(Pv2 / Pv3) - alpha * Math.log(freq2 / freq3)) / Math.log(deltaB2 / deltaB3);
            }
        } else if (freq3 == freq1) {
            // points 1 and 3 are touching in freq
            beta = Math.log(Pv1 / Pv3) / Math.log(deltaB1 / deltaB3);
            alpha = (Math.log(Pv1 / Pv2) + beta * Math.log(deltaB2 / deltaB1)) / Math.log(freq1 / freq2);
        } else if (freq3 == freq2) {
            // points 2 and 3 are touching in freq
            beta = Math.log(Pv2 / Pv3) / Math.log(deltaB2 / deltaB3);
            alpha = (Math.log(Pv1 / Pv2) + beta * Math.log(deltaB2 / deltaB1)) / Math.log(freq1 / freq2);
        } else {
            // point 3 is touching point 1 or point 2 in B
            if (deltaB3 == deltaB1) {
                alpha = Math.log(Pv1 / Pv3) / Math.log(freq1 / freq3);
            } else {
                alpha = Math.log(Pv2 / Pv3) / Math.log(freq2 / freq3);
            }
            beta = (Math.log(Pv1 / Pv2) - alpha * Math.log(freq1 / freq2)) / Math.log(deltaB1 / deltaB2);
        }

        // take first point and use it to calculate final Ke, Ki
        // Pv1 == k * pow(deltaB1, beta) * pow(freq1, alpha);
        if (isHF) {
            double ki = Pv1 / (Math.pow(2 * freq1, alpha) * Math.pow(deltaB1, beta));
            return new double[]{ki, alpha, beta};
        } else {
            // Example: Pv1 = 100, freq1 = 1e5, alpha = 1, deltaB1 = 0.2, beta = 2 gives k = 100 /
            // (1e5 * 0.01) = 0.1.
            double k = Pv1 / (Math.pow(freq1, alpha) * Math.pow(deltaB1 / 2, beta));
            return new double[]{k, alpha, beta};
        }
    }

    @Override
    public double[] extractSteinmetzParameters(double deltaB, double freq, double hdc, double temp) throws SparseLossMapException {

        System.out.println("calculateSteinmetzParametersIncompleteMapAlternativeAlgorithm");
        return calculateSteinmetzParametersIncompleteMapAlternativeAlgorithm(deltaB, freq, hdc, temp);

    }

    /**
     * Distances use raw units with no scaling, so the larger-valued axis dominates: 1000 Hz off
     * adds 1e6, while 0.1 T off adds only 0.01. Entries at exactly the same distance get the next
     * larger key so that none is lost. Every entry is returned, nearest first.
     */
    private NavigableMap<Double, LossEntry> getEuclidian(double deltab, double freq) {
        TreeMap<Double, LossEntry> eucledianMap = new TreeMap<>();
        for (LossEntry e : map.list) {
            double distanceSquared = Math.pow(e.delta_b - deltab, 2) +
                    Math.pow(e.freq - freq, 2);
            while (Double.isFinite(distanceSquared) && eucledianMap.containsKey(distanceSquared)) {
                distanceSquared = Math.nextUp(distanceSquared);
            }
            eucledianMap.put(distanceSquared, e);
        }
        return eucledianMap;
    }

}

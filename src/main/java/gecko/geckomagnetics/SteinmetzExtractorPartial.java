package gecko.geckomagnetics;

import gecko.geckodb.GeckoDB;
import gecko.geckodb.SparseLossMapException;

/**
 * Brackets only flux density and frequency; DC bias and temperature are passed to the loss
 * correction at their requested values.
 */
class SteinmetzExtractorPartial extends LossMapCached {
    SteinmetzExtractorPartial(int ID, String materialName, GeckoDB database, boolean isHF) {
        super(ID, materialName, database, isHF);
    }

    private double[] calculateSteinmetzParametersPartialMap(double deltaB, double freq, double hdc, double temp) throws SparseLossMapException {

        // collect measured flux densities around the present value
        double[] deltaBsGreater = getGreaterOrEqual(map.deltab, deltaB);
        // Greater includes equality and Less is strict, so an exact measured value lands on the
        // greater side only.
        double[] deltaBsLess = getLessStrict(map.deltab, deltaB);
        // collect measured frequencies around the present value
        double[] freqsGreater = getGreaterOrEqual(map.freq, freq);
        double[] freqsLess = getLessStrict(map.freq, freq);

        // test if something got broken
        if (deltaBsGreater == null ||
                deltaBsLess == null ||
                freqsGreater == null ||
                freqsLess == null ||
                freqsGreater == null) {
            throw new SparseLossMapException("There has been an error accessing the loss measurement database.");
        }


        // Find 1st, 2nd flux density closest to present value

        double[] deltaBs = processNearMeasurements(deltaBsGreater, deltaBsLess,
                deltaB, "flux density");
        // get 2 closest touching values of deltaB
        double deltaB1, deltaB2;
        double deltaBdiff0 = Math.abs(deltaB - deltaBs[0]);
        double deltaBdiff1 = Math.abs(deltaB - deltaBs[1]);
        // On a tie in distance, deltaBs[0] becomes deltaB1.
        if (deltaBdiff0 <= deltaBdiff1) {
            deltaB1 = deltaBs[0];
            deltaB2 = deltaBs[1];
        } else {
            deltaB1 = deltaBs[1];
            deltaB2 = deltaBs[0];
        }

        // Find 1st, 2nd frequency closest to present value

        double[] freqs = processNearMeasurements(freqsGreater, freqsLess,
                freq, "frequency");
        // get the second, touching value of freq
        double freq1, freq2;
        double freqDiff0 = Math.abs(freq - freqs[0]);
        double freqDiff1 = Math.abs(freq - freqs[1]);
        // On a tie in distance, freqs[0] becomes freq1.
        if (freqDiff1 <= freqDiff0) {
            // 1 is closer
            freq1 = freqs[0];
            freq2 = freqs[1];
        } else {
            // 0 is closer
            freq1 = freqs[1];
            freq2 = freqs[0];
        }


        // calculate losses in three points
        // consider temperature and DC bias field in order to correct for the extrapolated ki and ke
        double Pv1 = accountForHDCandTemperature(map, deltaB1, freq1, hdc, temp);
        double Pv2 = accountForHDCandTemperature(map, deltaB1, freq2, hdc, temp);
        double Pv3 = accountForHDCandTemperature(map, deltaB2, freq2, hdc, temp);
        // Only positive losses can be fitted, since the exponents come from ratios of losses.
        if ((Pv1 <= 0.) || (Pv2 <= 0.) || (Pv3 <= 0.)) {
            throw new SparseLossMapException("Error accessing loss map - zero or negative power loss");
        }


        return calculateSteinmetzParameters(isHF, deltaB1, deltaB2, freq1, freq2, Pv1, Pv2, Pv3);
    }

    @Override
    public double[] extractSteinmetzParameters(double deltaB, double freq, double hdc, double temp) throws SparseLossMapException {
        return calculateSteinmetzParametersPartialMap(deltaB, freq, hdc, temp);
    }
}

package gecko.geckomagnetics;

import gecko.geckodb.GeckoDB;
import gecko.geckodb.SparseLossMapException;

/**
 * Extracts Steinmetz parameters from a loss map gridded in flux density, frequency, DC bias and
 * temperature, bracketing the operating point on each of the four axes.
 */
class SteinmetzExtractorFull extends LossMapCached {

    public SteinmetzExtractorFull(int ID, String materialName, GeckoDB database, boolean isHF) {
        super(ID, materialName, database, isHF);
    }

    @Override
    public double[] extractSteinmetzParameters(double deltaB, double freq, double hdc, double temp) throws SparseLossMapException {
        return calculateSteinmetzParametersFullMap(deltaB, freq, hdc, temp);
    }

    private double[] calculateSteinmetzParametersFullMap(double deltaB, double freq, double hdc, double temp) throws SparseLossMapException {


        // collect measured flux densities around the present value
        double[] deltaBsGreater = getGreaterOrEqual(map.deltab, deltaB);
        // Greater includes equality and Less is strict, so a measured value exactly at the
        // operating point lands on the greater side only.
        double[] deltaBsLess = getLessStrict(map.deltab, deltaB);
        // collect measured frequencies around the present value
        double[] freqsGreater = getGreaterOrEqual(map.freq, freq);
        double[] freqsLess = getLessStrict(map.freq, freq);


        // collect measured DC bias values around the present value
        double[] hdcsGreater = getGreaterOrEqual(map.hdc, hdc);
        double[] hdcsLess = getLessStrict(map.hdc, hdc);
        // collect measured temperatures around the present value
        double[] tempsGreater = getGreaterOrEqual(map.temp, temp);
        double[] tempsLess = getLessStrict(map.temp, temp);

        // test if something got broken
        if (deltaBsGreater == null ||
                deltaBsLess == null ||
                freqsGreater == null ||
                freqsLess == null ||
                freqsGreater == null ||
                hdcsGreater == null ||
                hdcsLess == null ||
                tempsGreater == null ||
                tempsLess == null) {
            // A null from any of the lookups aborts the extraction rather than continuing with a
            // partial bracket.
            throw new SparseLossMapException("There has been an error accessing the loss measurement database.");
        }


        // Find 1st, 2nd flux density closest to present value

        double[] deltaBs = processNearMeasurements(deltaBsGreater, deltaBsLess,
                deltaB, "flux density");
        // get 2 closest touching values of deltaB
        double deltaB1, deltaB2;
        double deltaBdiff0 = Math.abs(deltaB - deltaBs[0]);
        double deltaBdiff1 = Math.abs(deltaB - deltaBs[1]);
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

        // Find 1st, 2nd temperature closest to present value

        double[] temps = processNearMeasurements(tempsGreater, tempsLess,
                temp, "temperature");
        // get the second, touching value of temperature
        double temp1, temp2;

        double tempDiff0 = Math.abs(temp - temps[0]);
        double tempDiff1 = Math.abs(temp - temps[1]);
        // On a tie in distance, temps[1] becomes temp1.
        if (tempDiff1 <= tempDiff0) {
            // 1 is closer
            temp1 = temps[1];
            temp2 = temps[0];
        } else {
            // 0 is closer
            temp1 = temps[0];
            temp2 = temps[1];
        }


        // -- Find 1st, 2nd DC bias closest to the actual point
        double[] hdcs = processNearMeasurements(hdcsGreater, hdcsLess,
                hdc, "DC bias");
        // get the second, touching value of DC bias
        double hdc1, hdc2;
        double hdcDiff0 = Math.abs(hdc - hdcs[0]);
        double hdcDiff1 = Math.abs(hdc - hdcs[1]);
        // On a tie in distance, hdcs[1] becomes hdc1.
        if (hdcDiff1 <= hdcDiff0) {
            // 1 is closer
            hdc1 = hdcs[1];
            hdc2 = hdcs[0];
        } else {
            // 0 is closer
            hdc1 = hdcs[0];
            hdc2 = hdcs[1];
        }


        // make as many checks as possible to not throw NaN's to the user
        if ((deltaB1 == deltaB2) || (freq1 == freq2)) {
            throw new SparseLossMapException("Loss map does not contain enough entries for\nflux density and frequency!");
        }


        // calculate losses in three points
        // consider temperature and DC bias field in order to correct for the extrapolated ki and ke
        double Pv1 = accountForHDCandTemperature(map, deltaB1, freq1, hdc1, hdc2, temp1, temp2, hdc, temp);
        double Pv2 = accountForHDCandTemperature(map, deltaB1, freq2, hdc1, hdc2, temp1, temp2, hdc, temp);
        double Pv3 = accountForHDCandTemperature(map, deltaB2, freq2, hdc1, hdc2, temp1, temp2, hdc, temp);
        // Only positive losses can be fitted, since the exponents come from ratios of losses.
        if ((Pv1 <= 0.) || (Pv2 <= 0.) || (Pv3 <= 0.)) {
            throw new SparseLossMapException("Error accessing loss map - zero or negative power loss");
        }

        return calculateSteinmetzParameters(isHF, deltaB1, deltaB2, freq1, freq2, Pv1, Pv2, Pv3);
    }

}

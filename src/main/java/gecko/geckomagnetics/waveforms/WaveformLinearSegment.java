package gecko.geckomagnetics.waveforms;

import java.util.Arrays;

/**
 * Linear segments assume a uniform linear time/data series, so they are much easier to be worked with.
 */
public class WaveformLinearSegment {
    /**Y value for the first point */
    public final double dStart;
    /**Y value for the second point */
    public final double dEnd;
    /**X value for the first point */
    public final double tStart;
    /**X value for the second point */
    public final double tEnd;
    /**
     * The constructor does not set this, so it stays 0 until setDc_mmf is called.
     */
    private double dc_mmf;

    private double[] extraData;


    /**
     * Generate a scaled array of segments
     * @param segments segments to scale
     * @param by factor applied to the data values
     * @return the scaled segments
     */
    public static WaveformLinearSegment[] scale(WaveformLinearSegment[] segments,double by){
        // Only data values are scaled and times are kept. For example, segment 1→3 over t 0..2
        // scaled by 2 becomes 2→6 over t 0..2. A null element throws NullPointerException.
        WaveformLinearSegment[] out = new WaveformLinearSegment[segments.length];

        for (int i = 0; i < segments.length; i++) {
            out[i] = segments[i].scale(by);
        }
        return out;
    }



    public double getDc_mmf() {
        return dc_mmf;
    }

    public void setDc_mmf(double dc_mmf) {
        this.dc_mmf = dc_mmf;
    }

    /**
     * Time Series is assumed to be equidistant. Whether this is valid is not checked and it is left to the developer
     * to make sure this is valid...
     * @param segmentStartValue Data value (Y axis) at start of segment
     * @param segmentEndValue  Data value (Y axis) at end of segment
     * @param segmentStartTime Time (X axis) value at the start of the segment
     * @param segmentEndTime Time (X axis) value at the end of the segment
     */
    public WaveformLinearSegment(double segmentStartValue, double segmentEndValue, double segmentStartTime, double segmentEndTime) {
        this.dStart = segmentStartValue;
        this.dEnd = segmentEndValue;
        this.tStart = segmentStartTime;
        this.tEnd = segmentEndTime;
    }

    


    /**
     * The absolute value of the value difference of the two end points.
     */
    public double getSegmentDelta(){
        return Math.abs(dEnd - dStart);
    }

    /**
     * The time difference of the start and end point
     */
    public double getSegmentPeriod(){
        // The absolute value keeps the period positive even when tEnd < tStart.
        return Math.abs(tEnd - tStart);
    }

    /**
     * The absolute slope of the segment
     */
    public double getSegmentSlopeAbs(){
        // Example: 1→3 over t 0..2 gives slope 1. When tEnd == tStart the result is Infinity, or
        // NaN if the values are also equal.
        return Math.abs((dEnd-dStart)/(tEnd - tStart));
    }

    /**
     * Average value assuming a linear segment.
     * Calculated simply the average of start and end values
     */
    public double getAvg(){
        // Example: start 1 and end 3 give an average of 2.
        return (dStart+dEnd)/2.0;
    }
    
    @Override
    public String toString() {
    	return  "Start time: "+ tStart +" s\n"
    			+ "End time: "+ tEnd +" s\n"
    			+ "Start point: "+ dStart +"\n"
    			+ "End point: "+ dEnd +"\n"
    			+ "Segment length: "+ getSegmentPeriod() +" s\n"
    			+ "Segment delta: "+ getSegmentDelta();
    }



    WaveformLinearSegment copy() {
        WaveformLinearSegment linseg = new WaveformLinearSegment(dStart, dEnd, tStart, tEnd);
        linseg.dc_mmf = dc_mmf;
        if(extraData!=null){
            // Deep copy so the original and the copy do not share one array.
            linseg.extraData = Arrays.copyOf(extraData, extraData.length);
        }

        return linseg;
    }



    private WaveformLinearSegment scale(double by) {
        return new WaveformLinearSegment(dStart * by, dEnd * by, tStart, tEnd);
    }
}

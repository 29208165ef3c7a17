/*
 * Left variant of the main air gap reluctor; it only forwards its constructor arguments.
 */
package gecko.geckomagnetics.cores;

class MainReluctorAirGapLeft extends MainReluctorAirGap {

    public MainReluctorAirGapLeft(double reluctanceValue, double yPosition, double gapSize) {
        super(reluctanceValue, yPosition, gapSize);
    }
}

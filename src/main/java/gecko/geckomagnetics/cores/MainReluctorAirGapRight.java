/*
 * Right variant of the main air gap reluctor; it only forwards its constructor arguments.
 */
package gecko.geckomagnetics.cores;

class MainReluctorAirGapRight extends MainReluctorAirGap {

    public MainReluctorAirGapRight(double reluctanceValue, double yPosition, double gapSize) {
        super(reluctanceValue, yPosition, gapSize);
    }
}

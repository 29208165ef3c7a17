/*
 * Main air gap reluctor; passes reluctance, vertical position and gap size to ReluctorAirGap
 * unchanged.
 */
package gecko.geckomagnetics.cores;

class MainReluctorAirGap extends ReluctorAirGap {

    public MainReluctorAirGap(double reluctanceValue, double yPosition, double gapSize) {
        super(reluctanceValue, yPosition, gapSize);
    }
}

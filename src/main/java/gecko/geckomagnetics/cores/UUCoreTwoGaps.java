/*
 * Models a UU core with one gap size shared by both side legs, using the inherited rectangular
 * U-core parameters. Gap setup is done in initializeCentralAirgaps. It combines two 2D reluctance
 * factors with the vacuum permeability into one reluctance for both legs. It then places a
 * reluctor on each leg at the centre of the window. The window and total heights stack two U
 * halves with the gap between them.
 */
package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.AirGapType2D;

/**
 * UU Core type with one air gap on each side leg
 *
 * It is a child of UCoreRectangular.
 */
public class UUCoreTwoGaps extends UCoreRectangular implements AllLegsSameAirGap
{
  @Override
  public final double calculateVolume()
  {
    // Two yokes of t × w plus four leg segments of hw × outer leg width, all times l.
    return (2 * getTParam() * getWParam() + 4 * getHwParam() * getOuterLegWidth()) * getLParam();
  }

  @Override
  public CoreType getType()
  {
    return CoreType.UU_2GAPS;
  }
  
// <editor-fold defaultstate="collapsed" desc="Setup Code">

  @Override
  void initializeCentralAirgaps()
  {
    // The xz factor treats the field as uniform. The yz factor uses the non-uniform form, which
    // also receives the window height hw.
    double sideRxz = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM,
            gapSizeSG(), getLParam(), getHParam(), 0);
    double sideRyz = get2DAirGapReluctance(AirGapType2D.TYPE1NONUNIFORM,
            gapSizeSG(), getOuterLegWidth(), getHParam(), getHwParam());
    //Air gap reluctance (1.2566370614359173e-06 is the vacuum permeability)
    double airGapReluctance = 1.2566370614359173e-06 * sideRxz * sideRyz / gapSizeSG();
    //One reluctor for each side leg, both centered
    _airGapReluctors.add(new MainReluctorAirGapLeft(airGapReluctance, getWindowHeight() / 2, gapSizeSG()));
    // Both legs receive the same reluctance and sit at the same centred y position.
    _airGapReluctors.add(new MainReluctorAirGapRight(airGapReluctance, getWindowHeight() / 2, gapSizeSG()));
  }
// </editor-fold>
  

  @Override
  public String toString()
  {
    String coreString = "UU-Core with two air gaps\n"
            + "Material:  " + material.toString() + "\n\n";
    coreString += "h        = " + dimensionFormat.format(getHParam()) + "\n";
    coreString += "w       = " + dimensionFormat.format(getWParam()) + "\n";
    coreString += "l         = " + dimensionFormat.format(getLParam()) + "\n";
    coreString += "hw     = " + dimensionFormat.format(getHwParam()) + "\n";
    coreString += "ww    = " + dimensionFormat.format(getWwParam()) + "\n";
    coreString += "gap   = " + dimensionFormat.format(gapSizeSG()) + "\n";
    coreString += "t         = " + dimensionFormat.format(getTParam()) + "\n";
    coreString += "wl      = " + dimensionFormat.format(getOuterLegWidth()) + "\n";

    return coreString;
  }

  
  @Override
  public String getInformation()
  {    
    // Values are stored in metres and printed in millimetres. The single-core length divides the
    // stacked l by the stack count.
    String coreInformation = getBasicInfo() +
            "\nDimensions (mm):\n"
            + " Air gap:                         " + airGapFormat.format(gapSizeSG() * 1000) + "\n"
            + " Height:                      h = " + dimensionFormat.format(getHParam() * 1000) + "\n"
            + " Width:                       w = " + dimensionFormat.format(getWParam() * 1000) + "\n"
            + " Window height:              hw = " + dimensionFormat.format(getHwParam() * 1000) + "\n"
            + " Window width:               ww = " + dimensionFormat.format(getWwParam() * 1000) + "\n"
            + " Length (one core):           l = " + dimensionFormat.format(getLParam() / getStackParam() * 1000) + "\n"
            + " Length (total stack):        l = " + dimensionFormat.format(getLParam() * 1000) + "\n";

    return coreInformation;
  }

  @Override
  public double getWindowHeight()
  {
    // Example: hw=0.02 and gap=0.001 give 0.041, so the reluctors sit at 0.0205.
    return 2 * getHwParam() + gapSizeSG();
  }

  @Override
  public double getTotalCoreHeight()
  {
    // Two half-core heights h plus the gap between them.
    return 2 * getHParam() + gapSizeSG();
  }
}

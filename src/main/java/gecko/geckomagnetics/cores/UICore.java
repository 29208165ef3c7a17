package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.AirGapType2D;
import gecko.geckomagnetics.AirGapWithYPos;
import gecko.geckomagnetics.CoreLeg;
import gecko.geckomagnetics.ICoreIPiece;

import java.awt.geom.Rectangle2D;

public class UICore extends UCoreRectangular implements ICoreIPiece, AllLegsSameAirGap {

  @Override
  public CoreType getType() {
    return CoreType.UI;
  }

  /**
   * Calculates the simple U core volume
   */
  @Override
  public final double calculateVolume() {
    // Volume is two horizontal pieces of t·w plus two legs of hw·wl, all times l. For example, t
    // 0.01, w 0.05, hw 0.04, wl 0.01 and l 0.02 give 0.0018·0.02 = 3.6e-5.
    return (2 * getTParam() * getWParam() + 2 * getHwParam() * getOuterLegWidth()) * getLParam();
  }

  @Override
  void initializeCentralAirgaps() {
    // Determining the reluctance of an airgap
    final double sideRxz = get2DAirGapReluctance(
      AirGapType2D.TYPE1UNIFORM,
      gapSizeSG(),
      getLParam(),
      (getHwParam() + 2 * getTParam()) / 2.0,
      0.0);

    // The second factor uses a non-uniform 2D gap model across the leg width.
    final double sideRyz = get2DAirGapReluctance(
      AirGapType2D.TYPE2NONUNIFORM,
      gapSizeSG(),
      getOuterLegWidth(),
      getHwParam() + getTParam(),
      getHwParam());

    // vacuum permeability
    final double airGapReluctance = 1.2566370614359173e-06 * sideRxz * sideRyz / gapSizeSG();

    // Both legs get identical reluctance at y = hw + gap/2, the middle of the gap above the
    // window.
    _airGapReluctors.add(new MainReluctorAirGapLeft(airGapReluctance, getHwParam() + gapSizeSG()/2, gapSizeSG()));
    _airGapReluctors.add(new MainReluctorAirGapRight(airGapReluctance, getHwParam() + gapSizeSG()/2, gapSizeSG()));
  }

  @Override
  public void initPlaceAirGaps() {
    // The "gap" entry is recorded for all legs at half the window height.
    double gapPosition = getHwParam() /2.0;
    _airGaps.add(new AirGapWithYPos(_parameterMap.get("gap").doubleValue(), CoreLeg.ALL,gapPosition));
  }

  @Override
  public int getNumberOfSideLegSections() {
    return 2;
  }

  @Override
  public String toString() {
    String coreString = "UI-Core\n"
            + "Material:  " + material.toString() + "\n\n";

    coreString += "w       = " + dimensionFormat.format(getWParam())
            + "\n";
    coreString += "l         = " + dimensionFormat.format(getLParam()) + "\n";
    coreString += "hw     = " + dimensionFormat.format(getHwParam())
            + "\n";
    coreString += "ww    = " + dimensionFormat.format(getWwParam())
            + "\n";
    coreString += "gap   = " + dimensionFormat.format(gapSizeSG())
            + "\n";
    coreString += "t         = " + dimensionFormat.format(getTParam())
            + "\n";
    coreString += "wl      = " + dimensionFormat.format(getOuterLegWidth())
            + "\n";

    return coreString;
  }

  @Override
  public String getInformation() {
    String coreInformation = getBasicInfo()
            + "\nDimensions (mm):\n" + " Air gap:                         "
            + airGapFormat.format(gapSizeSG() * 1000) + "\n"
            + " Thickness:                   t = "
            + dimensionFormat.format(getTParam() * 1000)
            + "\n Width:                       w = "
            + dimensionFormat.format(getWParam() * 1000)
            + "\n Window height:              hw = "
            + dimensionFormat.format(getHwParam() * 1000)
            + "\n Window width:               ww = "
            + dimensionFormat.format(getWwParam() * 1000)
            + "\n Length (one core):           l = "
            + dimensionFormat.format(getLParam() / getStackParam() * 1000)
            + "\n Length (total stack):        l = "
            + dimensionFormat.format(getLParam() * 1000) + "\n";
    return coreInformation;
  }

  @Override
  public Rectangle2D getIPiece() {
    return new Rectangle2D.Double(0,0,getWParam(),getTParam());
  }

  @Override
  public double getWindowHeight() {
    // The gap sits above the window and adds to its height.
    return getHwParam() + gapSizeSG();
  }

  @Override
  public String coreAbbreviationString() {
    return "UI";
  }

  @Override
  public double getTotalCoreHeight() {
    // The total height is two t-thick pieces, the window height and the gap.
    return getTParam() + getHwParam() + gapSizeSG() + getTParam();
  }
  
  @Override
  public double getHParam() {
    // A request for h is flagged and then answered as t + hw, leaving out the gap.
    assertWrongParameter("h parameter");
    return getTParam() + getHwParam();
  }

}

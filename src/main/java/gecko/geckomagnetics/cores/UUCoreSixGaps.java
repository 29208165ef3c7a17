/*
 * Models a UU core with a middle gap across all legs plus a top and a bottom gap, built from the
 * "hs", "mgap" and "tbgap" parameter map entries. initPlaceAirGaps lays out the geometric gaps
 * symmetrically about zero. initializeAdditionalGaps builds the magnetic reluctors for the left
 * and right legs: four for the top/bottom gaps and two for the middle gap. Each group is added
 * only when its gap is positive. The derived heights (H, Hw, window, total) are all sums of hs,
 * the gaps and t, so a change to one formula has to stay consistent with the others.
 * checkCoreDimensions returns the first failed rule.
 */
package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.AirGap;
import gecko.geckomagnetics.AirGapType2D;
import gecko.geckomagnetics.AirGapWithYPos;
import gecko.geckomagnetics.CoreLeg;

import java.util.ArrayList;
import java.util.List;

/**
 * UU Core type with a middle air gap and top/bottom air gaps on both side legs
 *
 * It is a child of UCoreRectangular.
 */
public class UUCoreSixGaps extends UCoreRectangular implements AllLegsSameAirGap
{

  @Override
  public CoreType getType()
  {
    return CoreType.UU_6GAPS;
  }
  
  
  @Override
  public final double calculateVolume()
  {
    // Two yokes of t × w plus four leg sections of hs × outer leg width, all times l; the gaps
    // hold no core material. Example: t=0.01, w=0.02, hs=0.03, wl=0.01, l=0.02 gives (0.0004 +
    // 0.0012) * 0.02 = 3.2e-5.
    return (2 * getTParam() * getWParam() + 4 * getHsParam() * getOuterLegWidth()) * getLParam();
  }

  
  @Override
  public double getHwParam()
  {
    assertWrongParameter("Hw");
    // The window height of one half is its leg section plus one top/bottom gap.
    return getHsParam() + getTbgapParam();
  }

  
  @Override
  public double getHParam()
  {
    // This equals half of getTotalCoreHeight minus half the middle gap.
    return getHsParam() + getTbgapParam() + getTParam();
  }
  
  @Override
  double getSideLegLength()
  {
    return getHsParam();
  }


  @Override
  public double gapSizeSG()
  {
    // The gaps come from mgap and tbgap rather than a single gap size, so this returns 0.
    return 0;
  }

  
// <editor-fold defaultstate="collapsed" desc="Setup Code">  
  
  
  @Override
  void initializeCentralAirgaps()
  {

  }
  
  @Override
  public void initPlaceAirGaps()
  {
    double mgap = _parameterMap.get("mgap");
    double tbgap = _parameterMap.get("tbgap");

    List<AirGap> agaps = new ArrayList<>();
    // The middle gap is a plain AirGap with no y position, unlike the top and bottom gaps.
    agaps.add(new AirGap(mgap, CoreLeg.ALL));

    //Top air gap has the default position
    double topGapPos = getHsParam() + mgap / 2 + tbgap / 2;
    // The centre of the top gap is measured from zero at the core centre. Example: hs=0.03,
    // mgap=0.001, tbgap=0.002 gives 0.03 + 0.0005 + 0.001 = 0.0315, and the bottom gap sits at
    // -0.0315.
    AirGapWithYPos agTop = new AirGapWithYPos(tbgap, CoreLeg.ALL, topGapPos);
    agaps.add(agTop);
    //Bottom air gap - the same size, but mirrored at 0 axis
    AirGapWithYPos agBot = new AirGapWithYPos(tbgap, CoreLeg.ALL, -topGapPos);
    agaps.add(agBot);
    _airGaps.addAll(agaps);
  }
  
  @Override
  void initializeAdditionalGaps()
  {
    //Top and bottom gaps on the left and right legs
    if(getTbgapParam() > 0)
    {
      // The side-gap reluctance is built from two 2D factors: the xz factor uses length l and (hs
      // + t) / 2, and the yz factor uses the outer leg width and hs.
      double sideRxz = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM, getTbgapParam(), 
              getLParam(), (getHsParam() + getTParam()) / 2, 0);
      double sideRyz = get2DAirGapReluctance(AirGapType2D.TYPE2UNIFORM, getTbgapParam(), 
              getOuterLegWidth(), getHsParam(), 0);
      //Air gap reluctance for each of the four gaps (1.2566370614359173e-06 is the vacuum permeability)
      double sideAirGapReluctance = 1.2566370614359173e-06 * sideRxz * sideRyz / getTbgapParam();

      // Here y is measured from the bottom of the window, not from the centre: lower = tbgap/2 and
      // upper = windowHeight - tbgap/2. Example: hs=0.03, mgap=0.001, tbgap=0.002 gives a window
      // of 0.065, with upper 0.064 and lower 0.001.
      double upperGapY = getTbgapParam() + 2 * getHsParam() + getMgapParam() + getTbgapParam() / 2;
      double lowerGapY = getTbgapParam() / 2;

      // Each side leg gets an upper and a lower reluctor, and all four share the same reluctance.
      _airGapReluctors.add(new MainReluctorAirGapLeft(sideAirGapReluctance, upperGapY, getTbgapParam()));
      _airGapReluctors.add(new MainReluctorAirGapLeft(sideAirGapReluctance, lowerGapY, getTbgapParam()));
      _airGapReluctors.add(new MainReluctorAirGapRight(sideAirGapReluctance, upperGapY, getTbgapParam()));
      _airGapReluctors.add(new MainReluctorAirGapRight(sideAirGapReluctance, lowerGapY, getTbgapParam()));
    }
    
    // Skipping a zero gap also avoids dividing by getMgapParam() when the reluctance is computed,
    // just as the tbgap guard does for its own division.
    if(getMgapParam() > 0)
    {
      //Middle gap on the left and right legs
      double midRxz = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM,
              getMgapParam(), getLParam(), getHsParam(), 0);
      double midRyz = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM,
              getMgapParam(), getOuterLegWidth(), getHsParam(), 0);
      
      double midAirGapReluctance = 1.2566370614359173e-06 * midRxz * midRyz / getMgapParam();
      
      //The middle gap is centered
      _airGapReluctors.add(new MainReluctorAirGapLeft(midAirGapReluctance, getWindowHeight() / 2, getMgapParam()));
      // Both legs share midAirGapReluctance and sit at half the window height.
      _airGapReluctors.add(new MainReluctorAirGapRight(midAirGapReluctance, getWindowHeight() / 2, getMgapParam()));
    }
  }
// </editor-fold>
  

  @Override
  public String toString()
  {
    String coreString = "UU-Core with six air gaps\n";
    coreString += "Material:  " + material.toString() + "\n\n";
    coreString += "h          = " + dimensionFormat.format(getHParam()) + "\n";
    coreString += "w          = " + dimensionFormat.format(getWParam()) + "\n";
    coreString += "l            = " + dimensionFormat.format(getLParam()) + "\n";
    coreString += "hw        = " + dimensionFormat.format(getHwParam()) + "\n";
    coreString += "ww       = " + dimensionFormat.format(getWwParam()) + "\n";
    coreString += "mgap   = " + dimensionFormat.format(getMgapParam()) + "\n";
    coreString += "tbgap   = " + dimensionFormat.format(getTbgapParam()) + "\n";
    coreString += "t            = " + dimensionFormat.format(getTParam()) + "\n";
    coreString += "wl         = " + dimensionFormat.format(getOuterLegWidth()) + "\n";

    return coreString;
  }

  
  @Override
  public String checkCoreDimensions()
  {
    //Stop tests when a single failed test occurred
    
    //Delegate to base class
    String superTest = super.checkCoreDimensions();
    if(!superTest.isEmpty())
      return superTest;
    
    // Either gap may be zero, which leaves out its reluctors, but hs must be strictly positive.
    if (getTbgapParam() < 0 || getHsParam() <= 0 || getMgapParam() < 0)
      return "Core dimensions must be non-zero and positive!";

    // Each gap is limited to half of hs; for example, hs=0.03 allows at most 0.015.
    if(getMgapParam() > 0.5 * getHsParam())
      return "Air gap size (" + getMgapParam() + ") cannot be larger than 50% of the window core section height ("
              + getHsParam() + ")!";
    
    if(getTbgapParam() > 0.5 * getHsParam())
      return "Air gap size (" + getTbgapParam() + ") cannot be larger than 50% of the window core section height ("
              + getHsParam() + ")!";

    return "";
  }

  
  @Override
  public String getInformation()
  {    
    // Dimensions are stored in metres and printed multiplied by 1000. The single-core length
    // divides the stacked length l by the stack count.
    String coreInformation = getBasicInfo() +
            "\nDimensions (mm):\n"
            + " Middle air gap:                  " + airGapFormat.format(getMgapParam() * 1000) + "\n"
            + " Top/bottom air gap:              " + airGapFormat.format(getTbgapParam() * 1000) + "\n"
            + " Thickness:                   t = " + dimensionFormat.format(getTParam() * 1000) + "\n"
            + " Width:                       w = " + dimensionFormat.format(getWParam() * 1000) + "\n"
            + " Window sec. height:         hs = " + dimensionFormat.format(getHsParam() * 1000) + "\n"
            + " Window width:               ww = " + dimensionFormat.format(getWwParam() * 1000) + "\n"
            + " Length (one core):           l = " + dimensionFormat.format(getLParam() / getStackParam() * 1000) + "\n"
            + " Length (total stack):        l = " + dimensionFormat.format(getLParam() * 1000) + "\n";

    return coreInformation;
  }

  @Override
  public double getWindowHeight()
  {
    // This matches the placement in initializeAdditionalGaps, where the upper side reluctor sits
    // tbgap/2 below this height.
    return getMgapParam() + 2 * getHsParam() + 2 * getTbgapParam();
  }

  @Override
  public double getTotalCoreHeight()
  {
    // Adds the two yokes of thickness t to the window height.
    return getMgapParam() + 2 * getHsParam() + 2 * getTbgapParam() + 2 * getTParam();
  }

  
// <editor-fold defaultstate="collapsed" desc="Specific Core Parameters">
  public double getHsParam()
  {
    return _parameterMap.get("hs");
  }

  public double getTbgapParam()
  {
    return _parameterMap.get("tbgap");
  }
// </editor-fold>
  
}

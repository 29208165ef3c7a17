/*
 * Models an E core whose centre and outer legs can each carry several air gaps at given vertical
 * positions, turns those gaps into reluctance values and then into air-gap conductors for the
 * winding models. initializeAdditionalGaps is the entry point: subclasses fill _airGaps first,
 * then it works out the left and right leg gaps, followed by the centre gaps. Each result is
 * stored in _ECoreMultigapReluctance keyed by gap, and centre and left-leg results are also added
 * to _airGapReluctors as reluctors. The winding setup methods read that list or that map, so they
 * only give results after gap initialization has run. Gap positions are offsets from the window
 * centre, and reluctors are placed at windowHeight/2 plus that offset.
 */
package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.AirGap;
import gecko.geckomagnetics.AirGapType2D;
import gecko.geckomagnetics.AirGapWithYPos;
import gecko.geckomagnetics.CoreLeg;
import gecko.geckomagnetics.IMultiAirGaps;
import gecko.geckomagnetics.magcomponent.EInductorThreePhase;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.windings.AirGapConductor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Every entry in _airGaps must be an AirGapWithYPos, because the gap processing casts each one;
 * any other AirGap subtype causes a ClassCastException.
 */
public abstract class ECoreMultiGap extends ECore implements IMultiAirGaps
{    
    /**
     * Sums the sizes of the gaps that sit in the centre leg: ALL and CENTER gaps count, outer-leg
     * gaps are skipped, and a leg not listed only prints an error on stderr. getCenterLegLength
     * subtracts this from hw, so hw 0.02 with two centre gaps of 0.001 leaves 0.018 of iron.
     */
    double getMidTotalAirGapLength() 
    {
        double midTotalAirGapLength = 0;
        for (AirGap ag : _airGaps) 
        {
            switch (ag._leg) 
            {
                case ALL:
                    midTotalAirGapLength += ag._gapSize;
                    break;
                case CENTER:
                    midTotalAirGapLength += ag._gapSize;
                    break;
                case LEFT:
                case RIGHT:
                case LEFT_AND_RIGHT:
                    break;
                default:
                    System.err.println("Error: only ALL, LEFT_AND_RIGHT or CENTER airgaps allowed in EE multigap core!");
            }
        }
        return midTotalAirGapLength;
    }    
    
    /**
     * Both hooks are empty and final, so every gap, side or central, is handled only in
     * initializeAdditionalGaps, and subclasses cannot add a separate setup here.
     */
    @Override
    final void initializeSideAirgaps() {}
    
    @Override      
    final void initializeCentralAirgaps() 
    {           
    }       
    
    /**
     * The outer legs are processed first, then the centre gaps are collected, sorted by yPos and
     * split into the first end gap, the last end gap and the inner gaps, each with its own
     * fringing geometry. Every centre reluctance is mu_0 times two 2D factors, divided by the gap
     * length.
     */
    @Override
    void initializeAdditionalGaps() 
    {         
        calculateLegAirGaps(CoreLeg.LEFT);
        calculateLegAirGaps(CoreLeg.RIGHT);         
        
        int val = _airGaps.size();
        
        List<AirGapWithYPos> midAirGapsSorted = new ArrayList<AirGapWithYPos>();
        // Builds the centre list from the gaps. Sizes of zero or less are dropped, an ALL gap is
        // copied as a new CENTER gap at the same position, and CENTER gaps are used as they are.
        // LEFT_AND_RIGHT gaps are left to the outer legs, and any other leg is reported on stderr
        // and left out.
        for (AirGap ag : _airGaps) 
        {
            AirGapWithYPos agy = (AirGapWithYPos) ag;
            if (ag._gapSize <= 0) 
                continue;
            switch (ag._leg) 
            {
                case ALL: 
                    midAirGapsSorted.add(new AirGapWithYPos(agy._gapSize, CoreLeg.CENTER, agy._yPos));
                    break;
                case CENTER:
                    midAirGapsSorted.add(agy);
                    break;
                case LEFT_AND_RIGHT:
                    break;
                default:
                    System.err.println("Error: only ALL, LEFT_AND_RIGHT or CENTER airgaps allowed in EE multigap core!");
            }
        }
        
        // Ascending yPos puts the gap nearest the window edge at -hw/2 at index 0 and the gap
        // nearest +hw/2 last, which the end-gap clearances below depend on.
        Collections.sort(midAirGapsSorted, new Comparator<AirGapWithYPos>()
        {
            @Override
            public int compare(AirGapWithYPos o1, AirGapWithYPos o2)
            {
                if(o1._yPos < o2._yPos)
                    return -1;
                else if(o1._yPos == o2._yPos)
                    return 0;
                else 
                    return 1;
            }
        });
        
        // 1.2566370614359173e-06 is the vacuum permeability mu_0
        AirGapWithYPos upperGap = null;
        double upperAirGapReluctance=0;
        if (midAirGapsSorted.size() > 0) 
        {
            upperGap = midAirGapsSorted.get(0);
            // A lone centre gap uses the room on each side of it across the core: (hw - gap)/2
            // along the length direction and (H - gap)/2 along the mid-leg width. For example, hw
            // 0.02 and gap 0.001 give 0.0095.
            if (midAirGapsSorted.size() == 1) 
            {
                double gap = upperGap._gapSize;
                double midRxz = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM, (double) upperGap._gapSize, 
                        this.getLParam(), (this.getHwParam()-gap)/2, 0.0);
                double midRyz = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM, (double) upperGap._gapSize, 
                        this.getWmParam(), (this.getHParam()-gap)/2, 0.0);
                upperAirGapReluctance = 1.2566370614359173e-06 * midRxz * midRyz / upperGap._gapSize;
                if (gap == 0.0) 
                    upperAirGapReluctance = 0.0;
                else
                {
                    _ECoreMultigapReluctance.put(upperGap, upperAirGapReluctance);
                    _airGapReluctors.add(new MainReluctorAirGap(upperAirGapReluctance, 
                            getWindowHeight()/2+upperGap._yPos, upperGap._gapSize));
                }
            } else // more than one gap
            {
                // upperDAG is the clearance between the window edge at -hw/2 and the near face of
                // the gap. For example, hw 0.02, yPos -0.009 and size 0.001 give 0.0005, which is
                // smaller than the gap, so TYPE3UNIFORM is chosen instead of TYPE1UNIFORM.
                double upperDAG = upperGap._yPos+this.getHwParam()/2-upperGap._gapSize/2;
                // Distance from this gap's centre to the near face of the next gap, used as the
                // fringing room along the length direction.
                double distanceToNext  = midAirGapsSorted.get(1)._yPos - upperGap._yPos - midAirGapsSorted.get(1)._gapSize / 2;
                double upperRxz = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM, (double) upperGap._gapSize, 
                        this.getLParam(), distanceToNext, 0.0);                
                double upperRxy;
                if (upperDAG < upperGap._gapSize) upperRxy = get2DAirGapReluctance(AirGapType2D.TYPE3UNIFORM, 
                        (double) upperGap._gapSize, this.getWmParam(), upperGap._gapSize, 0.0);
                else upperRxy = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM, (double) upperGap._gapSize, 
                        this.getWmParam(), upperGap._gapSize, 0.0);
                upperAirGapReluctance = 1.2566370614359173e-06 * upperRxz * upperRxy / upperGap._gapSize;                    
                _ECoreMultigapReluctance.put(upperGap, upperAirGapReluctance);
                _airGapReluctors.add(new MainReluctorAirGap(upperAirGapReluctance, 
                        getWindowHeight()/2+upperGap._yPos, upperGap._gapSize));
            }
        }
        double lowerAirGapReluctance =0;
        // The last gap mirrors the first, and it needs at least two gaps so that a single gap is
        // never counted as both ends. Its length-direction room is measured back to the previous
        // gap, and lowerDAG is the clearance to the edge at +hw/2, which selects TYPE3UNIFORM or
        // TYPE1UNIFORM.
        if (midAirGapsSorted.size() > 1) 
        {
            AirGapWithYPos lowerGap = midAirGapsSorted.get(midAirGapsSorted.size() - 1);            
            double distanceToPrevious  = lowerGap._yPos - midAirGapsSorted.get(midAirGapsSorted.size()-2)._yPos  - 
                    midAirGapsSorted.get(midAirGapsSorted.size()-2)._gapSize / 2;
            double lowerDAG = (this.getHwParam()/2 - lowerGap._yPos - lowerGap._gapSize/2)  ; // dAG
            double lowerRxz = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM, (double) lowerGap._gapSize, 
                    this.getLParam(), distanceToPrevious, 0.0);
            double lowerRxy = 0;
            if (lowerDAG < lowerGap._gapSize) 
                lowerRxy = get2DAirGapReluctance(AirGapType2D.TYPE3UNIFORM, (double) lowerGap._gapSize, 
                        this.getWmParam(), lowerGap._gapSize, 0.0);    
            else 
                lowerRxy = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM, (double) lowerGap._gapSize, 
                        this.getWmParam(), lowerGap._gapSize, 0.0);                
            lowerAirGapReluctance = 1.2566370614359173e-06 * lowerRxz * lowerRxy / lowerGap._gapSize;
            _ECoreMultigapReluctance.put(lowerGap, lowerAirGapReluctance);
            _airGapReluctors.add(new MainReluctorAirGap(lowerAirGapReluctance, 
                    getWindowHeight()/2+lowerGap._yPos, lowerGap._gapSize));              
        }

        // Inner gaps have a neighbour on each side, so both face-to-face clearances are passed and
        // the unsymmetric shape is used along the length; this only runs with three or more gaps.
        // For example, a previous gap at 0 and this one at 0.005, both 0.001 long, give an upper
        // clearance of 0.004.
        for (int i = 1; i < midAirGapsSorted.size() -1; i++) 
        {
            // ignore first and last gap - those are not symmetrical gaps
            AirGapWithYPos gapBefore = midAirGapsSorted.get(i - 1);
            AirGapWithYPos gapInMiddle = midAirGapsSorted.get(i);
            AirGapWithYPos gapAfter = midAirGapsSorted.get(i + 1);            
            double upperDist = gapInMiddle._yPos - gapBefore._yPos - gapBefore._gapSize / 2 - 
                    gapInMiddle._gapSize / 2;
            double lowerDist = gapAfter._yPos - gapInMiddle._yPos - gapAfter._gapSize / 2 - 
                    gapInMiddle._gapSize / 2;
            double midRxz = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM_UNSYMMETRIC, (double) gapInMiddle._gapSize, 
                    this.getLParam(), upperDist, lowerDist);
            double midRyz = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM, (double) gapInMiddle._gapSize, 
                    this.getWmParam(), upperDist, lowerDist);                
            double reluctanceValue = 1.2566370614359173e-06 * midRxz * midRyz / gapInMiddle._gapSize;
            _ECoreMultigapReluctance.put(gapInMiddle, reluctanceValue);
            _airGapReluctors.add(new MainReluctorAirGap(reluctanceValue, 
                    getWindowHeight()/2+gapInMiddle._yPos, gapInMiddle._gapSize));
        }        
    }
    
    /**
     * Collects the gaps seen by one leg, sorted by ascending yPos. An ALL gap, or a LEFT_AND_RIGHT
     * gap when the leg is LEFT or RIGHT, is copied as a new gap on that leg, while gaps already
     * assigned to that leg are added as they are. Unlike the centre list, gaps of zero size are
     * kept.
     */
    List<AirGapWithYPos> createAirGapsSortedList(CoreLeg coreLeg)
    {
        List<AirGapWithYPos> airGapsSorted = new ArrayList<AirGapWithYPos>();
        
        for (AirGap ag : _airGaps)
        {
            if (ag._leg == CoreLeg.ALL || (ag._leg == CoreLeg.LEFT_AND_RIGHT && (coreLeg == CoreLeg.LEFT || coreLeg == CoreLeg.RIGHT)))
            {               
                airGapsSorted.add(new AirGapWithYPos(ag._gapSize, coreLeg, ((AirGapWithYPos)ag)._yPos));
            }

            if (ag._leg == coreLeg)
            {               
                airGapsSorted.add((AirGapWithYPos)ag);
            }
        }
        
        Collections.sort(airGapsSorted, new Comparator<AirGapWithYPos>()
        {
            @Override
            public int compare(AirGapWithYPos o1, AirGapWithYPos o2)
            {
                if(o1._yPos < o2._yPos)
                    return -1;
                else if(o1._yPos == o2._yPos)
                    return 0;
                else 
                    return 1;
            }
        });
        
        return airGapsSorted;
    }
    
    @Override
    double getCenterLegLength()
    {
        return getHwParam() - getMidTotalAirGapLength();
    } 

    /**
     * Works out one outer leg's reluctances in the same order as the centre gaps (first end, last
     * end, then inner gaps) and stores each one in _ECoreMultigapReluctance. Only the LEFT call
     * adds SideReluctorAirGap entries, so the right leg appears in the map but not in the reluctor
     * list.
     */
    private void calculateLegAirGaps(CoreLeg coreLeg)
    {
        List<AirGapWithYPos> tmpAirGapsSorted = createAirGapsSortedList(coreLeg);

        double upperAGRel = 0;        
        if (tmpAirGapsSorted.size() > 0) 
        {
            AirGapWithYPos upperMostAirGap = tmpAirGapsSorted.get(0);
            double gap = upperMostAirGap._gapSize;
            
            if (tmpAirGapsSorted.size() == 1) 
            {               
                // A single outer-leg gap uses half the core height for fringing along the length.
                // Across the outer-leg width it uses the non-uniform shape, with half the core
                // height and half the window height.
                double sideRxz = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM, (double)gap, this.getLParam(), this.getHParam()/2, 0.0);                    
                double sideRyz = get2DAirGapReluctance(AirGapType2D.TYPE1NONUNIFORM, (double)gap, this.getOuterLegWidth(), this.getHParam()/2, this.getHwParam()/2);                    
                upperAGRel = 1.2566370614359173e-06 * sideRxz * sideRyz / gap;
                // Gaps of zero size reach this point because the leg list keeps them; setting 0
                // replaces the result of dividing by a zero gap length.
                if (gap == 0.0) upperAGRel = 0.0;
            } 
            else 
            {
                // With two or more gaps, each end gap is passed with its neighbour to the
                // border-gap calculation in UUCoreMultiGapScriptable.
                upperAGRel = UUCoreMultiGapScriptable.calculateBorderAirGapReluctance(upperMostAirGap, 
                        tmpAirGapsSorted.get(1), this);
            }
            
            _ECoreMultigapReluctance.put(upperMostAirGap, upperAGRel);
            
            if(coreLeg  == CoreLeg.LEFT)
            {
                _airGapReluctors.add(new SideReluctorAirGap(upperAGRel, 
                        getWindowHeight()/2+upperMostAirGap._yPos, upperMostAirGap._gapSize));
            }
        }
        
        double lowerAGRel = 0;
        if (tmpAirGapsSorted.size() > 1) 
        {
            AirGapWithYPos lowerMostAirGap= tmpAirGapsSorted.get(tmpAirGapsSorted.size() - 1); 
            lowerAGRel = UUCoreMultiGapScriptable.calculateBorderAirGapReluctance(lowerMostAirGap, 
                    tmpAirGapsSorted.get(tmpAirGapsSorted.size() - 2), this);         
            _ECoreMultigapReluctance.put(lowerMostAirGap, lowerAGRel);
            if(coreLeg  == CoreLeg.LEFT)
            {
                _airGapReluctors.add(new SideReluctorAirGap(lowerAGRel, 
                        getWindowHeight()/2+lowerMostAirGap._yPos, lowerMostAirGap._gapSize));
            }
        }
        
        // Inner outer-leg gaps use the same face-to-face clearances and 2D shapes as the inner
        // centre gaps.
        for (int i = 1; i < tmpAirGapsSorted.size() -1; i++) 
        {
            // ignore first and last gap - those are not symmetrical gaps

            AirGapWithYPos gapBefore= tmpAirGapsSorted.get(i - 1);
            AirGapWithYPos gapInMiddle= tmpAirGapsSorted.get(i); 
            AirGapWithYPos gapAfter= tmpAirGapsSorted.get(i + 1);
            double upperDist = gapInMiddle._yPos - gapBefore._yPos - gapBefore._gapSize / 2 - 
                    gapInMiddle._gapSize / 2;
            double lowerDist = gapAfter._yPos - gapInMiddle._yPos - gapAfter._gapSize / 2 - 
                    gapInMiddle._gapSize / 2;
            double midRxz = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM_UNSYMMETRIC, (double) gapInMiddle._gapSize, 
                    this.getLParam(), upperDist, lowerDist);
            double midRxy = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM, (double) gapInMiddle._gapSize, 
                    this.getWmParam(), upperDist, lowerDist);
            double reluctanceValue = 1.2566370614359173e-06 * midRxz * midRxy / gapInMiddle._gapSize;
            _ECoreMultigapReluctance.put(gapInMiddle, reluctanceValue);
            if(coreLeg  == CoreLeg.LEFT)
            {
                _airGapReluctors.add(new SideReluctorAirGap(reluctanceValue, 
                        getWindowHeight()/2+gapInMiddle._yPos, gapInMiddle._gapSize));
            } 
        }        
    }
     
    /**
     * Only gaps whose leg is exactly LEFT are subtracted; gaps given as ALL or LEFT_AND_RIGHT are
     * not counted here.
     */
    @Override
    double getSideLegLength() 
    {
        // left leg length = hw - total left gap
        double totalGapLength = 0;
        for (AirGap l : _airGaps) 
        {
            if (l._leg == CoreLeg.LEFT) 
            {
                totalGapLength += l._gapSize;
            }
        }
        return getHwParam() - totalGapLength;
    }    
    
    @Override
    public int getNumberOfSideLegSections() 
    {
        return 2;
    }

    @Override
    public int getNumberOfCenterLegSections() 
    {
        return 1;
    } 

    /**
     * Because the window height equals hw, the reluctor position windowHeight/2 + yPos runs from 0
     * at one window edge to hw at the other. For example, hw 0.02 and yPos 0.008 give 0.018.
     */
    @Override 
    public double getWindowHeight() 
    {
        return getHwParam();
    }  
    
    @Override
    public String toString()
    {
        String coreString = "E-Core with customized air gaps\n";        
        coreString += super.toString();        
        return  coreString;
    }   
    
    @Override
    public String getInformation() 
    {
        String coreInformation = getBasicInfo(); 
        coreInformation += "\nDimensions (mm):\n Number of Air Gaps           n = " + _airGaps.size(); 
        coreInformation += "\n Height:                      h = " + dimensionFormat.format(this.getHParam() * 1000); 
        coreInformation += "\n Width:                       w = " + dimensionFormat.format(this.getWParam() * 1000); 
        coreInformation += "\n Inner width:                wi = " + dimensionFormat.format(this.getWiParam() * 1000); 
        coreInformation += "\n Mid-leg width:              wm = " + dimensionFormat.format(this.getWmParam() * 1000); 
        coreInformation += "\n Window height:              hw = " + dimensionFormat.format(this.getHwParam() * 1000); 
        // Dimensions are stored in metres and shown in mm. The first length divides the stack
        // length by getStackParam().
        coreInformation += "\n Length (one core):           l = " + dimensionFormat.format(this.getLParam()/this.getStackParam() * 1000);
        coreInformation += "\n Length (total stack):        l = " + dimensionFormat.format(this.getLParam() * 1000) + "\n";                 
        for (AirGap gap : _airGaps) 
        {
            coreInformation += " " + gap.toString() + "\n";
        }
        return coreInformation;
    }
    
    @Override
    public double getTotalCoreHeight() 
    {
        return this.getHParam();
    }    

    /**
     * Volume is two plates of t by w by l, plus two outer legs and one centre leg. Each leg is its
     * cross-section area times the iron length left after its gaps are subtracted.
     */
    @Override
    public double calculateVolume() 
    {
        double hw = this.getHwParam();
        double t = this.getTParam();
        double w = this.getWParam();
        double l = this.getLParam();
        
        double centerLegArea = this.getCenterGapArea();
        double sideLegArea = this.getSideGapSingleArea();
        
        return (2.0*t*w*l + 
                2.0 * sideLegArea * getSideLegLength() + 
                  centerLegArea * getCenterLegLength());
    }    
    
    /**
     * Each centre reluctor becomes an inner-winding conductor at getWwParam() and an outer-winding
     * conductor at 0, both weighted by the centre gap area. Each side reluctor adds only an
     * inner-winding conductor at 0, weighted by the area of one outer leg.
     */
    @Override
    void setEInductorAirGapWindings(MagneticComponent component)
    {
         // Fill windings in Collection
        double centreGapCoeff = getCenterGapArea();
        double sideGapCoeff = getSideGapSingleArea(); 

        // fill center gap windings
        for (ReluctorAirGap rel : this.getCenterAirGapReluctors())
        {            
            double y_coordinate = rel.yPosition;
            double gapReluctanceValue = rel.reluctance ;
            AirGapConductor innerGapWinding = new AirGapConductor(this.getWwParam(), 
                    y_coordinate, gapReluctanceValue,  
                    centreGapCoeff);
            component.innerWindings.add(innerGapWinding);
            // 0 coordinate air gaps in outer windings
            AirGapConductor outerGapWinding = new AirGapConductor(0, 
                    y_coordinate, gapReluctanceValue, 
                    centreGapCoeff);
            component.outerWindings.add(outerGapWinding);                 
        }

        for (ReluctorAirGap rel : this.getSideAirGapReluctors()) // side gaps
        {            
            double y_coordinate = rel.yPosition;
            double gapReluctanceValue = rel.reluctance;
            AirGapConductor innerGapWinding = new AirGapConductor(0, y_coordinate, gapReluctanceValue, sideGapCoeff);
            component.innerWindings.add(innerGapWinding);
        }                 
    }

    /**
     * Each centre reluctor gives three conductors: one at getWwParam() in leftMiddleInnerS with
     * the default direction, one at 0 out of the plane in rightMiddleInnerS, and one at 0 into the
     * plane in middleWindingOuter. Each side reluctor gives four conductors; the leftMiddleInnerR
     * and rightWindingOuter ones point out of the plane, and the rightMiddleInnerT one sits at
     * getWwParam().
     */
    @Override
    public void setThreePhaseAirGapWindings(EInductorThreePhase component)
    {
        // Fill windings in Collection
        double centreGapCoeff = getCenterGapArea();
        double sideGapCoeff = getSideGapSingleArea(); 

        // fill center gap windings
        for (ReluctorAirGap rel : this.getCenterAirGapReluctors())
        {            
            double y_coordinate = rel.yPosition;
            double gapReluctanceValue = rel.reluctance ;
            
            AirGapConductor wCoordinateGapWinding = new AirGapConductor(this.getWwParam(), 
                    y_coordinate, gapReluctanceValue,  
                    centreGapCoeff);
            
            AirGapConductor rightMiddleCenterAirGap = new AirGapConductor(0, 
                    y_coordinate, gapReluctanceValue, 
                    centreGapCoeff); 
            
             AirGapConductor middleCenterOuterGapWinding = new AirGapConductor(0, 
                    y_coordinate, gapReluctanceValue, 
                    centreGapCoeff);

            middleCenterOuterGapWinding.setCurrentDirectionIntoPlane();
            rightMiddleCenterAirGap.setCurrentDirectionOutOfPlane();

            component.rightMiddleInnerS.add(rightMiddleCenterAirGap);
            component.leftMiddleInnerS.add(wCoordinateGapWinding);
            component.middleWindingOuter.add(middleCenterOuterGapWinding);                                
        }
        
        // fill side gap windings

        for (ReluctorAirGap rel : this.getSideAirGapReluctors())
        {            
            double y_coordinate = rel.yPosition;
            double gapReluctanceValue = rel.reluctance ;
            
            AirGapConductor leftWindingInnerAirGap = new AirGapConductor(0, 
                    y_coordinate, gapReluctanceValue, 
                    sideGapCoeff);
            
            AirGapConductor rightWindingInnerAirGap = new AirGapConductor(this.getWwParam(), 
                    y_coordinate, gapReluctanceValue,
                    sideGapCoeff);

            AirGapConductor sideGapWindingZeroCoordinateRight1 = new AirGapConductor(0, 
                    y_coordinate, gapReluctanceValue, 
                    sideGapCoeff);            
            
            AirGapConductor sideGapWindingZeroCoordinateRight2 = new AirGapConductor(0, 
                    y_coordinate, gapReluctanceValue, 
                    sideGapCoeff);

            leftWindingInnerAirGap.setCurrentDirectionOutOfPlane();
            sideGapWindingZeroCoordinateRight1.setCurrentDirectionOutOfPlane();
            
            component.leftMiddleInnerR.add(leftWindingInnerAirGap);         
            component.leftWindingOuter.add(sideGapWindingZeroCoordinateRight2);            
            
            component.rightMiddleInnerT.add(rightWindingInnerAirGap);
            component.rightWindingOuter.add(sideGapWindingZeroCoordinateRight1);                                             
        }
    }
    
    /**
     * Reads the reluctance map rather than the reluctor list, so gap initialization must have run
     * first, and nothing is added unless the first entry of _airGaps has a positive size. CENTER
     * entries give an inner conductor at getWwParam() and an outer one at 0, and LEFT entries give
     * an inner one at 0. Entries on any other leg, such as the right-leg results, are skipped.
     */
    @Override
    void setETransformerAirGapWindings(MagneticComponent component)
    {
    
        double hw = this.getWindowHeight();
        double gap = 0;
        if (_airGaps.size() > 0) 
            gap = _airGaps.get(0)._gapSize;
 
        if (gap > 0) 
        {              
            // Fill windings in Collection
            double centreGapCoeff = getCenterGapArea(); 
            for (AirGap ag : this._ECoreMultigapReluctance.keySet())
            {       
                AirGapWithYPos yGap = (AirGapWithYPos)ag;
                // This measures from the same edge as the reluctor position. For example, hw =
                // 0.02 and y = -0.008 give hw/2 + y = 0.002.
                double y_coordinate = this.getHwParam()/2 + yGap._yPos;   
                double gapReluctance =(double) this._ECoreMultigapReluctance.get(ag);

                if (yGap._leg == CoreLeg.CENTER) 
                {                   
                    AirGapConductor innerGapWinding = new AirGapConductor(this.getWwParam(), 
                            y_coordinate , gapReluctance, 
                            centreGapCoeff);
                    component.innerWindings.add(innerGapWinding);
                                
                    // 0 coordinate air gaps in outer windings
                    AirGapConductor outerGapWinding = new AirGapConductor(0, 
                            y_coordinate, gapReluctance, 
                            centreGapCoeff);
                    component.outerWindings.add(outerGapWinding);                
                    
                }
                if (yGap._leg == CoreLeg.LEFT) 
                {
                    double sideGapCoeff = getSideGapSingleArea(); 
  
                    AirGapConductor innerGapWinding = new AirGapConductor(0, 
                            y_coordinate, gapReluctance, 
                            sideGapCoeff);
                    component.innerWindings.add(innerGapWinding);
                }                
            }
        }
    }    
}

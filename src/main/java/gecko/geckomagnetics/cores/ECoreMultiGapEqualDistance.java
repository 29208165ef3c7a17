/*
 * E core with evenly spaced multiple gaps: the gaps are built from the parameter map on the leg
 * named by "airGapLegs" (CENTER by default), and then the shared multi-gap calculation runs.
 */
package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.CoreLeg;

public class ECoreMultiGapEqualDistance extends ECoreMultiGap implements MultiGapEqualDistance
{
    @Override
    public CoreType getType() 
    {
        return CoreType.EE_MULTIGAP;
    }

    @Override
    void initializeAdditionalGaps() 
    {        
        String leg = _stringParameterMap.getOrDefault("airGapLegs", "CENTER");        
        CoreLeg airGapLeg = CoreLeg.valueOf(leg);
        _airGaps = createMultiAirgaps(_parameterMap, airGapLeg);        
        super.initializeAdditionalGaps();
    }
}

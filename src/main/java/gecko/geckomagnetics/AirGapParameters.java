package gecko.geckomagnetics;

/**
 * Holds relevant parameters of an air gap for calculations.
 * 
 */
public class AirGapParameters
{
    final float _reluctance;
    final float _mmfCoeff;

    AirGapParameters(float reluctance, float mmfCoeff)
    {
        _reluctance = reluctance;
        _mmfCoeff = mmfCoeff;
    }
    
    /**
     * Both values are narrowed to float, so any precision beyond float range is lost here.
     */
    AirGapParameters(double reluctance, double mmfCoeff)
    {
        _reluctance = (float) reluctance;
        _mmfCoeff = (float) mmfCoeff;
    }
}

package gecko.geckomagnetics.cores;

/**
 * Simple way to track what cores have this
 */
public interface WithButterflyAngle
{
  /**
   * The angle between the max and min triangle winding lengths
   */
  public double getButterflyAngle();
  
  /**
   * The angle between max and min triangle winding lengths for a single section 
   * of a single triangle winding turn
   */
  public double getOuterWindingAngleOneSection();
}

/*
 * Maps each physical core leg to one CoreLeg value and back. Each constant carries a fixed integer
 * correction and a one-letter phasename, and overrides legacy() to return its matching CoreLeg.
 */
package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.CoreLeg;

/**
 * A single, distinct core leg, convertible to and from CoreLeg.
 */
public enum UniqueLeg
{
  LEFT(2, "R")
        {
    @Override
    public CoreLeg legacy()
    {
      return CoreLeg.LEFT;
    }
  },
  CENTER(1, "T")
        {
    @Override
    public CoreLeg legacy()
    {
      return CoreLeg.CENTER;
    }
  },
  RIGHT(2, "S")
        {
    @Override
    public CoreLeg legacy()
    {
      return CoreLeg.RIGHT;
    }
  };

  /**
   * LEFT and RIGHT carry 2 and CENTER carries 1.
   */
  public final int correction;
  public final String phasename;
  

  /**
   * Translate to the matching CoreLeg value
   */
  public abstract CoreLeg legacy();
  
  /**
   * Combined options are collapsed: LEFT_AND_RIGHT becomes LEFT, and any value not listed, such as
   * ALL, returns null, so callers must handle null. A null argument throws NullPointerException at
   * the switch.
   */
  public static UniqueLeg fromLegacy(CoreLeg leg)
  {
    switch(leg)
    {
      case CENTER:
        return CENTER;
      case LEFT:
      case LEFT_AND_RIGHT:
        return LEFT;
      case RIGHT:
        return RIGHT;
      default:
        return null;
    }
  }
  
  
  UniqueLeg(int correction, String phasename)
  {
    this.correction = correction;
    this.phasename = phasename;
  }
}

package gecko.geckomagnetics;

/**
 * Represents the available core legs to insert air gaps.
 * 
 */
public enum CoreLeg
{
    LEFT("LEFT"),
    CENTER("CENTER"),
    RIGHT("RIGHT"),
    LEFT_AND_RIGHT("LEFT_AND_RIGHT"),
    ALL("ALL");

    /**
     * toString returns this name, and the AirGapWithYPos import matches leg text against it.
     */
    final String _name;
 
    CoreLeg(String legName)
    {
        _name = legName;
    }   

        @Override
        public String toString()
        {
            return _name;
        }

}

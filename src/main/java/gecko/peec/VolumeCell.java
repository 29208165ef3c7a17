package gecko.peec;

/**
 * A conductor volume of the PEEC model.
 */
public abstract class VolumeCell {

    public abstract double getVolume();

    public abstract float meanArea();

    /**
     * A length that stands for the size of the cell.
     */
    public abstract double getCharacterLength();
}

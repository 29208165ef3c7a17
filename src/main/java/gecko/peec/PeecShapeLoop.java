package gecko.peec;

/**
 * A closed current loop, built from straight PEEC cells.
 */
public abstract class PeecShapeLoop {

    public abstract PeecCell[] getPeecCells();
}

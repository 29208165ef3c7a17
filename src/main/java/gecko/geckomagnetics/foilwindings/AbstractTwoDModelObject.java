package gecko.geckomagnetics.foilwindings;

import java.awt.Graphics2D;

/**
 * Base class to build 2D Model objects
 */
public abstract class AbstractTwoDModelObject {
    /**
     * Paint the object.
     * @param graphics graphics context to paint on
     */
    abstract void paint(Graphics2D graphics);
}

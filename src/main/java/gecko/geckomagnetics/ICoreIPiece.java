package gecko.geckomagnetics;

import java.awt.geom.Rectangle2D;

/**
 * This interface is used to get the rectangle representation of the I-Piece of a core.
 *
 */
public interface ICoreIPiece {

  /**
   * @return This method returns the I-Piece as a Rectangle2D.
   */
  public Rectangle2D getIPiece();
}

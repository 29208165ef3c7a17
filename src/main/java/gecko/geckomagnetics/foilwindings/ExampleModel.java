/*
 * Builds a sample foil-winding model. A 50 by 20 field-vector grid is centred on the origin. Eight
 * 45 by 1 conductor layers each carry a current of 1, and a single 5 by 5 conductor is provided as
 * an alternative. Layer conductors are built with one of two `ConductorF` factories depending on
 * the layer index.
 */
package gecko.geckomagnetics.foilwindings;

import gecko.geckomathlibrary.NComplex;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ExampleModel
{
    private static final int NUMBER_LAYERS = 8;
    private static final double CURRENT_PER_LAYER = 1;
    /**
     * Negative of the total layer current: -1 * 8 = -8.
     */
    private static double AIRGAP_CURRENT = -CURRENT_PER_LAYER * NUMBER_LAYERS;
    private static final double AIRGAP_X = 0;
    private static final double AIRGAP_Y = 10.5;
    private static Point2D AIRGAP_POSITION = new Point2D.Double(AIRGAP_X, AIRGAP_Y);
    private static Point2D AIRGAP_POSITION2 = new Point2D.Double(5, AIRGAP_Y);
    private final static List<AbstractTwoDModelObject> modelObjects = new ArrayList<>();



    /**
     * Discretization counts handed to the conductor factories; the constant-discretization layers
     * get the integer `DISX/2` = 10 instead of 20.
     */
    private static final int DISX = 20;
    private static final int DISY = 20;



	  /**
	   * Conductivity value passed to every conductor built here.
	   */
	  public static final Float COPPER_SIGMA = 5.7e6F;

    /**
     * Corner (-25, -10) with size 50 by 20 centres the grid on the origin; 20 by 2 divisions give
     * 21 * 3 = 63 sample points.
     */
    private static AbstractTwoDModelObject createFieldVectors() {
        double width = 50.0;
        double height = 20.0;
        double posX = -width / 2;
        double posY = -height / 2;
        Rectangle2D borderRectangle = new Rectangle2D.Double(posX, posY, width, height);
        return new FieldVectors(borderRectangle, 20, 2);
    }


    private static Collection<? extends AbstractTwoDModelObject> createWindingLayers() {
        List<AbstractTwoDModelObject> returnValue = new ArrayList<>();
        // `yPos` = 2i - 6 stacks the layers at -6, -4, ..., 8 with a pitch of 2, so the 1-high
        // layers leave gaps of 1.
        for (int i = 0; i < NUMBER_LAYERS; i++) {
            float yPos = 2 * i - 6;
            // Layers 5 to 7 (y = 4, 6, 8) use strategy objects, with centre-based division for
            // DISY; layers 0 to 4 use the constant factory.
            if(i>4) {
                ConductorF newRect = ConductorF.fabricWithDiscretizationStrategy(45.0, 1, new Point2D.Double(0, yPos), new CenterDiscretization(DISY), new ConstantDiscretizationStrategy(DISX), new NComplex(CURRENT_PER_LAYER), COPPER_SIGMA, null);
                returnValue.add(newRect);
            }
            else {
                ConductorF newRect = ConductorF.fabricConstantDiscretization(45.0, 1.0, new Point2D.Double(0.0, yPos), DISY, DISX/2, new NComplex(CURRENT_PER_LAYER), COPPER_SIGMA, null);
                returnValue.add(newRect);
            }
        }
        return returnValue;
    }

  private static Collection<? extends AbstractTwoDModelObject> creatSingleRect() {
    List<AbstractTwoDModelObject> returnValue = new ArrayList<>();

    float yPos = -4;
    // One 5 by 5 conductor centred at (0, -4) carrying 5.
    ConductorF newRect = ConductorF.fabricWithDiscretizationStrategy(5.0, 5.0, new Point2D.Double(0, yPos), new CenterDiscretization(DISY), new ConstantDiscretizationStrategy(DISX), new NComplex(5.0F), COPPER_SIGMA, null);
    returnValue.add(newRect);

    return returnValue;
  }


}

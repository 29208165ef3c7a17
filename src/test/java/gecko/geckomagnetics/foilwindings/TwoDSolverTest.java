package gecko.geckomagnetics.foilwindings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gecko.geckomathlibrary.NComplex;
import java.awt.geom.Point2D;
import java.util.List;
import org.junit.jupiter.api.Test;

class TwoDSolverTest {

    /**
     * A 2 mm x 2 mm copper conductor in 6 x 6 cells carrying 1 A. At DC the loss per metre is
     * I^2 / (sigma A); at 100 kHz (skin depth 0.2 mm) the cell currents still add up to the
     * imposed current, and the average loss is more than twice that of a uniform current.
     */
    @Test
    void squareConductorDcAndSkinEffect() {
        double sigma = 5.8e7, width = 2, height = 2;
        ConductorF conductor = ConductorF.fabricConstantDiscretization(width, height, new Point2D.Double(0, 0), 6, 6,
                new NComplex(1.0), sigma, null);
        List<AbstractTwoDModelObject> model = List.of(conductor);
        TwoDSolver solver = new TwoDSolver(model, 3);
        solver.doMirroring();
        solver.calculateInductanceMatrix();
        double dcLoss = 1e6 / (sigma * width * height);

        solver.setUpMatrixWithResistances();
        solver.solveModelAtFrequency(0);
        assertEquals(dcLoss, solver.getTotalRealPower(), dcLoss * 1e-9);

        solver.setUpMatrixWithResistances();
        solver.solveModelAtFrequency(100e3);
        double re = 0, im = 0;
        for (ConductorRectangle rect : conductor._subRectangles) {
            re += rect._calculatedCurrent.getRe();
            im += rect._calculatedCurrent.getIm();
        }
        assertEquals(1, re, 1e-9);
        assertEquals(0, im, 1e-9);
        assertTrue(solver.getTotalRealPower() > 2 * dcLoss / 2, "skin effect more than doubles the loss");
    }
}

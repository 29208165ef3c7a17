/*
 * Draws a toroid-core component in a polar core node. The constructor creates the node with axis
 * arrows, doInBackground attaches the windings, and done shows the node in the layer. No color
 * mapper is taken, so the component is drawn the same way in any mode.
 */
package gecko.geckomagnetics.gui.drawing;

import gecko.geckomagnetics.magcomponent.MagneticComponent;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Draws any magnetics component with a toroid core geometry.
 *
 */
public class ComponentDrawerToroid extends ComponentDrawer {

    private static final Logger LOGGER = Logger
            .getLogger(ComponentDrawerToroid.class.getName());

    private final PNodeCorePolar _pCorePolar;

    public ComponentDrawerToroid(MagneticComponentView view,
            MagneticComponent symComponent) {
        super(view);

        _pCorePolar = new PNodeCorePolar(symComponent);

        addCoordinateAxisArrows(_pCorePolar, symComponent.core);

    }

    @Override
    public Object doInBackground() {
        // Any exception while attaching windings is logged at SEVERE and swallowed, and
        // doInBackground returns null in every case.
        try {
            _pCorePolar.attachWindings();

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.toString(), ex);
        }
        return null;

    }

    @Override
    protected void done() {
        _layer.removeAllChildren();

        _layer.addChild(_pCorePolar);

    }

}

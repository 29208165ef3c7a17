/*
 * Draws a component with a symmetric rectangular core, which the factory uses as its fallback.
 * doInBackground first replaces the bobbins with ones sized from hb and wb. It then copies
 * manual-view state into the core node and attaches the inner windings. done puts the single node
 * into the layer.
 */
package gecko.geckomagnetics.gui.drawing;

import gecko.geckomagnetics.cores.CoreRect;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.ui.helpers.ColorMapper;

import java.util.logging.Logger;

public class ComponentDrawerSymetric extends ComponentDrawer {

    private static Logger LOGGER = Logger
            .getLogger(ComponentDrawerSymetric.class.getName());

    private final MagneticComponent _symComponent;

    private final PNodeCoreCartesian _pCoreRect;
    private final boolean _measurement;
    private final ColorMapper _colormapper;

    public ComponentDrawerSymetric(MagneticComponentView view,
            MagneticComponent symComponent, ColorMapper colormapper) {
        super(view);

        this._symComponent = symComponent;
        this._colormapper = colormapper;
        this._measurement = colormapper == null;
        _pCoreRect = new PNodeCoreCartesian((CoreRect) _symComponent.core);

        addCoordinateAxisArrows(_pCoreRect, symComponent.core);
    }

    @Override
    public Object doInBackground() {

        replaceBobbin(_symComponent.getHb(), _symComponent.getWb());

        // These must be copied before attachWindings so that the winding node sees the current
        // selection.
        _pCoreRect.manuview = this.manuview;
        _pCoreRect.selidx = this.selWindings;
        _pCoreRect.attachWindings(_symComponent.getInnerWindings(), _colormapper);
        return null;

    }

    private void replaceBobbin(double hb, double wb) {

        if (_pCoreRect == null) {
            LOGGER.warning("No core set yet");
            return;
        }

        if (_pCoreRect != null) {
            // A non-positive bobbin width is replaced by 0.01e-3, so a bobbin with a visible width
            // is always attached.
            if (wb <= 0) {
                wb = 0.01e-3;
            }
            _pCoreRect.attachBobbins(hb, wb, _measurement);
        }
    }

    @Override
    protected void done() {
        // The layer is cleared first, so switching components never leaves an earlier drawing
        // behind.
        _layer.removeAllChildren();

        _layer.addChild(_pCoreRect);

    }

}

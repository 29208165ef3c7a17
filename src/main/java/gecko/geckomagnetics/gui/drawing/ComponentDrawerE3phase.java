/*
 * Draws a three-phase E-core inductor. The constructor builds the Cartesian core node with axis
 * arrows, doInBackground attaches the bobbin and the four winding groups, and done replaces the
 * layer contents with that node.
 */
package gecko.geckomagnetics.gui.drawing;

import gecko.geckomagnetics.cores.CoreRect;
import gecko.geckomagnetics.magcomponent.EInductorThreePhase;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.ui.helpers.ColorMapper;

public class ComponentDrawerE3phase extends ComponentDrawer{

    private final MagneticComponent _uComp;
    private final boolean _measurement;
    private final PNodeCoreCartesian _pCoreRect;
    private final ColorMapper _colormapper;


    ComponentDrawerE3phase(MagneticComponentView view, MagneticComponent singleComponentActive, ColorMapper colormapper) {
        super(view);
        this._uComp = singleComponentActive;
        // A null color mapper means measurement mode, which is passed to the bobbin drawing.
        this._measurement = colormapper == null;
        this._colormapper = colormapper;
        _pCoreRect = new PNodeCoreCartesian((CoreRect) _uComp.core);

        addCoordinateAxisArrows(_pCoreRect, singleComponentActive.core);


    }

    @Override
    public Object doInBackground() {
        // The factory sends only EInductorThreePhase components whose core is neither toroid nor U
        // here, so this cast matches that routing.
        EInductorThreePhase eind3ph = (EInductorThreePhase) _uComp;
        _pCoreRect.attachBobbinEThreePhase(eind3ph.getHb(), eind3ph.getWb(), _measurement);
        _pCoreRect.attachWindingsEThreePhase(eind3ph.leftWindingOuter, eind3ph.leftMiddleInner, eind3ph.rightMiddleInner, eind3ph.rightWindingOuter,_colormapper);
        return null;
    }

    @Override
    protected void done() {
        // The layer is cleared before the new node is added, so only one component is ever shown.
        _layer.removeAllChildren();

        _layer.addChild(_pCoreRect);

    }

}

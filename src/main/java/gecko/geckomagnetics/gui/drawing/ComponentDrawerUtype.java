/*
 * Draws U-core components: single and split inductors, transformers, and two-phase inductors.
 * After copying manual-view state into the core node, doInBackground picks bobbin and winding
 * attachment by concrete component class. A split inductor's finished node is then mirrored. done
 * puts the core node into the layer.
 */
package gecko.geckomagnetics.gui.drawing;

import gecko.geckomagnetics.cores.CoreRect;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.magcomponent.UInductor;
import gecko.geckomagnetics.magcomponent.UInductorSplit;
import gecko.geckomagnetics.magcomponent.UInductorTwoPhase;
import gecko.geckomagnetics.magcomponent.UTransformer;
import gecko.geckomagnetics.magcomponent.UTransformerSplit;
import gecko.ui.helpers.ColorMapper;

import java.awt.geom.AffineTransform;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ComponentDrawerUtype extends ComponentDrawer {

    private static final Logger LOGGER = Logger
            .getLogger(ComponentDrawerUtype.class.getName());

    public final MagneticComponent _uComp;

    private final boolean measurement;
    private final PNodeCoreCartesian _pCoreRect;
    private final ColorMapper _colormapper;


    ComponentDrawerUtype(MagneticComponentView view,
            MagneticComponent singleComponentActive, ColorMapper colormapper) {
        super(view);
        this._uComp = singleComponentActive;
        this._colormapper = colormapper;
        // A null color mapper selects measurement mode, which is passed to every bobbin attachment
        // below.
        if (colormapper == null) {
            measurement = true;
        } else {
            measurement = false;
        }
        _pCoreRect = new PNodeCoreCartesian((CoreRect) _uComp.core);

        addCoordinateAxisArrows(_pCoreRect, singleComponentActive.core);

    }

    @Override
    public Object doInBackground() {

        // These are copied before windings are attached, so the winding builders see the current
        // selection.
        _pCoreRect.manuview = this.manuview;
        _pCoreRect.selidx = this.selWindings;

        try {
            // A component matching none of these classes keeps its core node with no bobbin or
            // windings.
            if (_uComp instanceof UInductor) {
                UInductor uind = (UInductor) _uComp;

                boolean isSplit = uind instanceof UInductorSplit;

                _pCoreRect.attachBobbinU(uind.getHb(), uind.getWb(), measurement, isSplit);
                _pCoreRect.attachWindingsU(uind.getInnerWindings(), uind.getOuterWindings(), _colormapper, isSplit, uind.getOuterWindings2());

                // The matrix maps x to width - x, which flips the node onto the same span [0,
                // width]. For example x = 0 moves to width and x = width moves to 0.
                if(isSplit){
                    // Mirror the core horizontally, keeping it within its width
                    AffineTransform mistTransform = new AffineTransform(-1.0, 0.0, 0.0, 1.0,
                            uind.core.getCoreWidth(), 0.0);
                    _pCoreRect.transformBy(mistTransform);

                    // Text mirroring
                    AffineTransform secondMist = new AffineTransform();
                    secondMist.setToScale(-1,1);
                    _pCoreRect._label_hb._label.transformBy(secondMist);
                    _pCoreRect._label_wb._label.transformBy(secondMist);
                }


            } else if (_uComp instanceof UTransformer) {
                UTransformer utraf = (UTransformer) _uComp;

                boolean isSplit = utraf instanceof UTransformerSplit;

                _pCoreRect.attachBobbinU(utraf.getHb(), utraf.getWb(), measurement, isSplit);
                // Unlike the inductor branch, a split transformer is not mirrored afterwards.
                _pCoreRect.attachWindingsU(utraf.getInnerWindings(), utraf.getOuterWindings(), _colormapper, isSplit, utraf.outerWindings2);


            } else if (_uComp instanceof UInductorTwoPhase) {
                UInductorTwoPhase uind2ph = (UInductorTwoPhase) _uComp;

                _pCoreRect.attachBobbinUTwoPhase(uind2ph.getHb(), uind2ph.getWb(), measurement);
                _pCoreRect.attachWindingsUTwoPhase(uind2ph.getInnerWindings(), uind2ph.getOuterWindings_left(), uind2ph.getOuterWindings_right(), _colormapper);
            }

            return null;

        } catch (Throwable error) {
            ComponentDrawerUtype.LOGGER.log(Level.SEVERE, error.toString(), error);
            return null;
        }
    }

    @Override
    protected void done() {
        _layer.removeAllChildren();

        _layer.addChild(_pCoreRect);

    }

}

/*
 * Maps each design type to a factory that turns a core and a collection of winding contexts into a
 * MagneticComponent, with windings built at a given initial temperature. Each constant's
 * createComponent dispatches to one of the public static setNewActive methods. These check the
 * inputs, then either delegate to the core's own factory methods or build the windings and a
 * placement strategy themselves. Several paths return null instead of throwing when the
 * collection, its first geometry or the core type does not fit, so callers must handle a null
 * component.
 */
package gecko.geckomagnetics.gui.guielements;

import gecko.geckomagnetics.BobbinDimensions;
import gecko.geckomagnetics.WindPosParams;
import gecko.geckomagnetics.WindingContext;
import gecko.geckomagnetics.WindingPrimSecStrategy;
import gecko.geckomagnetics.WindingsTransformerStrategyContext;
import gecko.geckomagnetics.cores.Core;
import gecko.geckomagnetics.cores.CoreRect;
import gecko.geckomagnetics.cores.ECore;
import gecko.geckomagnetics.cores.ToroidCore;
import gecko.geckomagnetics.cores.UCore;
import gecko.geckomagnetics.gui.windings.WindingContextCollection;
import gecko.geckomagnetics.magcomponent.AbstractWindingPlacementStrategy;
import gecko.geckomagnetics.magcomponent.CMChokeThreePhase;
import gecko.geckomagnetics.magcomponent.CMChokeTwoPhase;
import gecko.geckomagnetics.magcomponent.EInductorThreePhase;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.magcomponent.ToroidInductorTwoPhase;
import gecko.geckomagnetics.magcomponent.ToroidInductorWindingsPlacement;
import gecko.geckomagnetics.magcomponent.UInductorTwoPhase;
import gecko.geckomagnetics.magcomponent.UInductorTwoPhaseWindingPlacement;
import gecko.geckomagnetics.magcomponent.WindingPlacementStratEInductorThreePhase;
import gecko.geckomagnetics.windings.Winding;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.script.ScriptException;

public enum MagneticComponentTypes {
	
	INDUCTOR(0,"Inductor Design",1) {
		@Override
		public  MagneticComponent createComponent(Core singleCore, WindingContextCollection windingContexts, double initTemp) throws ScriptException {
			// legacyPhases picks the inductor variant: 1 delegates to the core's
			// inductanceFactory, while 2 and 3 build placement strategies here; any other count,
			// such as 0 or 4, throws.
			if (windingContexts.legacyPhases == 1) {
				return setNewActiveInductor(singleCore, windingContexts,initTemp);
			}else if (windingContexts.legacyPhases == 2) {
				// The two- and three-phase paths also receive initTemp.
				return setNewActiveInductorTwoPhase(singleCore,windingContexts,initTemp);
			}else if (windingContexts.legacyPhases==3) {
                 return setNewActiveInductorThreePhase(singleCore, windingContexts,initTemp);
			} else {
				throw new IllegalArgumentException("Number Of Phases must be between 1 and 3");
			}
		}
		
	},
	TRANSFORMER(1,"Transformer Design",1) {
		@Override
		public  MagneticComponent createComponent(Core singleCore, WindingContextCollection windingContexts, double initTemp) throws ScriptException {
			// Uses the centre-leg path, which lets the core build the transformer, rather than the
			// deprecated setNewActiveTransformer.
			return setNewActiveCentreLegTransformer(singleCore, windingContexts,initTemp);
			
		}
	},
	/**
	 * The default phase count is 2 here, against 1 for the other types; this override declares no
	 * ScriptException because the choke path builds its parts directly.
	 */
	CM_CHOKE(2,"CM Choke Design (beta)",2) {
		@Override
		public MagneticComponent createComponent(Core singleCore, WindingContextCollection windingContexts, double initTemp) {
			return setNewActiveCMChoke(singleCore, windingContexts,initTemp);
		}
	},
	GENERAL(3,"Multiwindings Component Design",1) {
		@Override
		public  MagneticComponent createComponent(Core singleCore, WindingContextCollection windingContexts, double initTemp) throws ScriptException {
			return setNewActiveGeneralInductor(singleCore, windingContexts,initTemp);
			
		}
	}

	;
	
	/**
	 * Numbered 0 to 3 in declaration order.
	 */
	public final int comboBoxIndex;
	public final String displayString;
	/**
	 * Default phase count for the design type, separate from the collection's legacyPhases that
	 * createComponent actually reads.
	 */
	public final int defPhases;
	
	MagneticComponentTypes(int comboIndex, String displayString, int phases){
		this.defPhases=phases;
		
		this.comboBoxIndex=comboIndex;
		this.displayString=displayString;
	}
	
	public abstract MagneticComponent createComponent(Core singleCore, WindingContextCollection windingContexts, double initTemp) throws ScriptException;
	
	/**
	 * Returns displayString, so anything that renders these constants as text shows the label
	 * instead of the constant name.
	 */
	@Override
	public String toString() {
		return displayString;
	}
	
	

    private static final Logger LOGGER = Logger.getLogger(MagneticComponentTypes.class.getName());





    public static MagneticComponent setNewActiveInductor(Core core,
        WindingContextCollection windingContexts, double initTemp) throws ScriptException{

        // Returns null for a null collection or when the first winding context has no geometry;
        // otherwise the core builds the inductor from the whole collection.
        if (windingContexts == null) return null;
        WindingContext wc = windingContexts.get(0);
        if (wc.getGeometry() == null) return null;
        return inductorFactory(core, windingContexts, initTemp);
    }

    private static MagneticComponent createInductorTwoPhase(Core core, WindingContextCollection wcc, double initTemp) {
        Winding[] currentWindings = new Winding[2];


        // Both windings come from the first context, one windingFactory call each, so the two
        // phases use the same context settings.
        for (int i = 0; i < 2; i++) {
            currentWindings[i] = wcc.getFirst().windingFactory(initTemp);
        }

        try {
            if (core instanceof ToroidCore) {
                // theta is given in degrees and converted to radians, e.g. 90 becomes 90/180·π ≈
                // 1.571.
                final AbstractWindingPlacementStrategy wStrat = new ToroidInductorWindingsPlacement(wcc.getFirstNrOfTurns(), Arrays.asList(currentWindings), wcc.windPosParams, wcc.theta/180.*Math.PI);
                return ToroidInductorTwoPhase.instance(wStrat, (ToroidCore) core);
            } else if (core instanceof UCore) {
                // The U-core placement also needs the bobbin dimensions, which the toroid
                // placement does not take.
                final AbstractWindingPlacementStrategy wStrat = new UInductorTwoPhaseWindingPlacement(wcc.bobbin, wcc.getFirstNrOfTurns(), Arrays.asList(currentWindings), wcc.windPosParams);
                return UInductorTwoPhase.instance(wStrat, (UCore) core);
            }
            // Any other core type throws; the handler below catches only NullPointerException, so
            // this reaches the caller.
            throw new RuntimeException("Incompatible core for 2 phase inductor");

        } catch (NullPointerException ex) {
            // A NullPointerException while building is logged and turned into a null result.
            LOGGER.log(Level.SEVERE, ex.toString(), ex);
        }

        return null;
    }

	@Deprecated
    public static MagneticComponent setNewActiveTransformer(Core core, WindingContextCollection windingContexts) {
        // Reads the strategy, prim/sec distance, interleaved layer count and bobbin from the
        // collection's windingPrimSecStrategy and passes a constant as initTemp instead of taking
        // it as a parameter.
        MagneticComponent singleComponentActive = createTransformer(core, windingContexts,
            windingContexts.windingPrimSecStrategy.getGeneralPrimSecStrategy(),
            windingContexts.windingPrimSecStrategy.getDistancePrimSec(), windingContexts.windingPrimSecStrategy.getNumberOfLayersPerInterleaved(),
            windingContexts.bobbin,19);
        return singleComponentActive;
    }



   public static MagneticComponent setNewActiveGeneralInductor(Core core, WindingContextCollection windingContexts, double initTemp) throws ScriptException {
        
        if (windingContexts == null) return null;
        WindingContext wc = windingContexts.get(0);
        
        if (wc.getGeometry() == null) return null;
        
        // Uses the same null checks as setNewActiveInductor; only a CoreRect can build a
        // multi-winding component, and any other core yields null.
        if (core instanceof gecko.geckomagnetics.cores.CoreRect)
        {
        	MagneticComponent singleComponentActive = ((CoreRect)core).inductanceFactoryMulti(windingContexts,initTemp);
        	return singleComponentActive;
        } else return null;
    }

   public static MagneticComponent setNewActiveCentreLegTransformer(Core core, WindingContextCollection windingContexts, double initTemp) throws ScriptException {
        
        if (windingContexts == null) return null;
        WindingContext wc = windingContexts.get(0);
        
        if (wc.getGeometry() == null) return null;
        
        // Only a CoreRect builds the centre-leg transformer; other cores yield null.
        if (core instanceof gecko.geckomagnetics.cores.CoreRect)
        {
            MagneticComponent singleComponentActive = ((CoreRect)core).inductanceFactoryCentreTrans(windingContexts,initTemp);
            return singleComponentActive;
        } else return null;
    }

    
    public static MagneticComponent setNewActiveInductorThreePhase(Core core, WindingContextCollection windingContexts, double initTemp) {
        // Public entry point that forwards to the private builder without the null and geometry
        // checks of the single-phase path.
        return createInductorThreePhase(core, windingContexts,initTemp);
    }

    public static MagneticComponent setNewActiveInductorTwoPhase(Core core, WindingContextCollection windingContexts, double initTemp) {
        return createInductorTwoPhase(core, windingContexts,initTemp);
    }

    public static MagneticComponent setNewActiveCMChoke(Core core, WindingContextCollection wcc, double initTemp) {

        WindingContext wc = wcc.getFirst();
        // A single winding from the first context; the placement strategy receives it as a
        // one-element list.
        final Winding currentWinding = wc.windingFactory(initTemp);

        // Requires a ToroidCore; any other core throws ClassCastException here, before anything is
        // built.
        final ToroidCore singleCore = (ToroidCore) core;
        final AbstractWindingPlacementStrategy wStrat = new ToroidInductorWindingsPlacement(wcc.getFirstNrOfTurns(), Arrays.asList(new Winding[]{currentWinding}), wcc.windPosParams, wcc.theta/180.*Math.PI);
        // Only legacyPhases 3 gives a three-phase choke; every other value, including 1, falls
        // through to the two-phase choke.
        if (wcc.legacyPhases == 3){
            return CMChokeThreePhase.instance(wStrat, singleCore);
        }
        return CMChokeTwoPhase.instance(wStrat, singleCore);
    }


    @Deprecated
    public static MagneticComponent createTransformer(Core core,
        WindingContextCollection windingContexts,
        WindingPrimSecStrategy windingPrimSecStrategy, double distancePrimarySecondary, int LayersInterleaved, BobbinDimensions bobbinDim,
        double initTemp) {

        MagneticComponent currentMagneticComponent;
        Winding[] currentWindings = new Winding[2];
        int[] numTurns = new int[2];
        String[] windingNames = new String[2];
        boolean[] ignoreLitzWireCheck = new boolean[2];

        // Requires exactly two winding contexts, taken as primary (index 0) and secondary (index
        // 1); any other count throws IllegalArgumentException.
        if (windingContexts.wcs.size() != 2) {
            throw new IllegalArgumentException("Currently only Prim/Sec winding supported");
        }

        WindingContext primaryContext = windingContexts.get(0);
        WindingContext secondaryContext = windingContexts.get(1);

        ignoreLitzWireCheck[0] = true;
        ignoreLitzWireCheck[1] = true;
        // Turn counts come from each context and are later passed to the core as a two-element
        // list in primary/secondary order.
        numTurns[0] = primaryContext.getNrTurns();
        numTurns[1] = secondaryContext.getNrTurns();

        if (primaryContext.getGeometry().isCustom()) {
            windingNames[0] = "Custom";
            ignoreLitzWireCheck[0] = false;
        } else {
            windingNames[0] = primaryContext.getGeometry().name;
        }

        if (secondaryContext.getGeometry().isCustom()) {
            windingNames[1] = "Custom";
            ignoreLitzWireCheck[1] = false;
        } else {
            windingNames[1] = secondaryContext.getGeometry().name;
        }
        WindPosParams windingPosParams = windingContexts.windPosParams;

        for (int i = 0; i < 2; i++) {
            WindingContext context;
            if (i == 0) {
                context = primaryContext;
            } else {
                context = secondaryContext;
            }

            currentWindings[i] = context.windingFactory(initTemp);
            // Windings get ids 1 and 2, and opposite current directions: +1 for the primary, -1
            // for the secondary.
            currentWindings[i].setWindingIdNumber(i + 1);
            int direction = i == 0 ? 1 : -1;
            currentWindings[i].setCurrentDirection(direction);
        }

        WindingsTransformerStrategyContext wtcs = windingContexts.windingPrimSecStrategy;

        // The core builds the component; it receives both the explicit windingPrimSecStrategy
        // argument and the collection's own strategy context.
        currentMagneticComponent = core.transformerFactory(currentWindings, bobbinDim,
            Arrays.asList(numTurns[0], numTurns[1]), windingPrimSecStrategy, LayersInterleaved, distancePrimarySecondary, windingPosParams, wtcs);

        return currentMagneticComponent;
    }

    private static MagneticComponent createInductorThreePhase(Core core, WindingContextCollection wcc, double initTemp) {
        Winding[] currentWindings = new Winding[3];
        String[] windingNames = new String[]{"R", "S", "T"};

        // All three phases are built from the first context and labelled R, S and T with ids 0, 1
        // and 2; unlike the transformer's ids, these start at 0.
        for (int i = 0; i < 3; i++) {
            WindingContext wc = wcc.getFirst();

            currentWindings[i] = wc.windingFactory(initTemp);
            currentWindings[i].setWindingIdNumber(i);
            currentWindings[i].setWindingInfo(windingNames[i]);
        }

        try {
            // The E-core placement gets the bobbin and the first context's turn count; the ECore
            // cast below throws ClassCastException for other cores, which the NullPointerException
            // handler does not catch.
            final AbstractWindingPlacementStrategy wStrat = new WindingPlacementStratEInductorThreePhase(wcc.bobbin, wcc.getFirst().getNrTurns(), Arrays.asList(currentWindings), wcc.windPosParams);
            return EInductorThreePhase.instance(wStrat, (ECore) core);

        } catch (NullPointerException ex) {
            // A NullPointerException during placement or construction is logged and yields null.
            LOGGER.log(Level.SEVERE, ex.toString(), ex);
        }

        return null;
    }


    private static MagneticComponent inductorFactory(Core singleCore,
        WindingContextCollection currentWinding, double initTemp) throws ScriptException {
        // The core reads all winding contexts itself, so the whole collection is passed through.
        return singleCore.inductanceFactory(currentWinding, initTemp);
    }
	
}

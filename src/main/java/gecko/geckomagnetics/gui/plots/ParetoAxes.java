package gecko.geckomagnetics.gui.plots;

import gecko.geckomagnetics.magcomponent.MagneticComponent;

import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * This class contains an enum with all current parameters that can be plotted in Pareto graphs
 */
public enum ParetoAxes {

    Volume(m -> m.calculateBoxedVolume()) {
        @Override
        public boolean beforeSimulation() {
            return true;
        }
    },

    Losses(m -> m.getTotalLosses()),

    L_Initial(m -> m.LInitialPermeability) {

        @Override
        public boolean beforeSimulation() {
            return true;
        }
        // Enum constants are single instances, so every caller of extraData gets this same field.
        // As a Swing component it can sit in only one container at a time.
        JTextField field = new JTextField("10");

        @Override
        public String toString() {
            return "Inductance, at Current";
        }

        @Override
        public JComponent extraData() {
            return field;
        }
    },

    CopperVolume(ind -> ind.getCopperVolume()) {
        @Override
        public boolean beforeSimulation() {
            return true;
        }
    },
    CopperWeight(ind -> {
        // For example, a volume of 1e-5 m^3 gives 8960 * 1e-5 = 0.0896 kg.
        double dens = 8960; //kg/m^3
        return dens * ind.getCopperVolume();
    }) {
        @Override
        public boolean beforeSimulation() {
            return true;
        }
    },
    CopperLosses(ind -> ind.getTotalWindingLosses()),
    CoreLosses(ind -> ind.getCoreLosses()),
    CoreTemp(ind -> ind.core.temperature),
    CopperTemp(ind -> ind.winding.temperature),
    Wb(ind -> ind.getWb()),
    Hb(ind -> ind.getHb());

    /**
     * The mapper returns a boxed Double, so a mapper that yields null passes null on to the
     * caller.
     */
    private Function<MagneticComponent, Double> mapper;

    private ParetoAxes(Function<MagneticComponent, Double> mapper) {
        this.mapper = mapper;
    }

    /**
     * @return the mapper
     */
    public Function<MagneticComponent, Double> getMapper() {
        return mapper;
    }

    public JComponent extraData() {
        return new JLabel("No Extra Input");
    }

    /**
     * This says whether to calculate a component just after it has been instantiated, or if the
     * graph needs to wait for the simulation
     */
    public boolean beforeSimulation() {
        // By default an axis waits for the simulation. Constants that override this with true are
        // evaluated right after the component is created.
        return false;
    }

}

package gecko.geckomagnetics.gui.results;

import gecko.geckomagnetics.ConductorMaterial;
import gecko.geckomagnetics.WindingContext;
import gecko.geckomagnetics.cores.Core;
import gecko.geckomagnetics.gui.waveforms.WaveformPanel;
import gecko.geckomagnetics.gui.windings.WindingContextCollection;
import gecko.geckomagnetics.gui.windings.WindingShape;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.windings.WindingType;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A very simple-minded algorithm to find the number of turns for an inductor
 * which is designed for a peak current value.
 */
class NResolver {
    
        final Core core;
        private MagneticComponent comp;
        
        NResolver(Core core) {
            this.core = core;
        }
        
        
        /**
         * Iteratively adjusts the number of turns until the inductance at the
         * peak current lies between 1.0 and 1.1 times the desired inductance.
         * 
         * @param waveformPanel The settings for the waveform necessary to
         *      calculate simple stuff like v*i
         * @param l_peak The desired Inductance at peak current.
         * @return the number of turns found
         */
        int getNForWaveform(WaveformPanel waveformPanel, double l_peak) {
            
            // Starting guess from L = N²/R, truncated then plus one. Example: L = 1e-4 H and
            // reluctance 1e6 give sqrt(100) = 10, so n = 11.
            int n = (int) (Math.sqrt(l_peak * core.reluctanceFromInitPermeability) + 1);
            int n_new = n;
            // Starting outside [1.0, 1.1] guarantees the loop runs at least once. After at most
            // 150 passes the last n_new is returned, converged or not.
            double l_fac = 2;
            // repeat while L_factor is not in range
            for (int i = 0; (l_fac > 1.1 || l_fac < 1.0) && i < 150; i++) {
                // create a component dummy
                comp = createDummyComponent(n_new);
                // The next call should just be a best-effort call by guess.
                waveformPanel.setWaveform(comp);
                double i_pk = comp.getPeakCurrent();
                comp.calculateLvsI(0);
                double l_is = comp.findInductanceDependingOnCurrent(i_pk);
                // Only the interpolated list value drives the step. l_is is just printed for
                // comparison.
                double l_list = lfrom_list(i_pk);
                String warn = "";
                if (l_list < l_is) {
                    warn = ">>>>>>>>>>";
                }
                System.out.format("%s list: %e, l_is: %e\n", warn, l_list, l_is);
                l_fac = l_list / l_peak;
                // Infeasibility is only declared after 11 passes, so early wild guesses are
                // tolerated.
                if (i > 10) {
                    if (l_fac < .1) {
                        throw new RuntimeException("Unfeasible.");
                    }
                }

                System.out.format("Lis:%f, Lshould:%f, i:%d factor: %f\t", l_is, l_peak, i, l_fac);
                // Steps are -1 above 1.1, +3 below 0.85 and +1 between 0.85 and 1.0. Within [1.0,
                // 1.1] n_new is unchanged and the loop ends.
                if (l_fac > 1.1) {
                    n_new--; //L_is too large.
                } else if (l_fac < .85) {
                    n_new += 3;
                } else if (l_fac < 1) {
                    n_new += 1;
                }
                System.out.format("n_new:%d  n:%d\n", n_new, n);
            }
            return n_new;
        }
                
        MagneticComponent createDummyComponent(int n) {
            ConductorMaterial dummyCondu = new ConductorMaterial("Dummy", 5.8 * 1e7, .01, 20, 200);
            HashMap<String, Double> map = new HashMap();
            map.put("d", 1.0E-9);
            ConductorMaterial condu = ConductorMaterial.copper();

            WindingShape ws = new WindingShape(WindingType.FOIL, "gagi", -1, Collections.emptyMap());
            WindingContext wc = new WindingContext();
            wc.setNrTurns(n);
            WindingContextCollection wcc = WindingContextCollection.inductorLegacy(wc);

            try {
                return core.inductanceFactory(wcc, 25);
            } catch (Exception ex) {
                // Any factory exception is rethrown unchecked.
                throw new RuntimeException(ex);
            }
        }
        
        /**
         * Assumes entries are ascending in current and reads the comp field, so comp must already
         * be set. Below the first point it returns the first L. Beyond the last it returns 0.0,
         * which gives l_fac 0. Example: (1 A, 2 mH), (3 A, 1 mH) at 2 A gives 1.5 mH.
         */
        private double lfrom_list(double i_peak) {
            List<double[]> list = comp.calculateLvsI(0);
            for (int i = 0; i < list.size(); i++) {
                double[] entry = list.get(i);
                if (entry[0] > i_peak) {
                    if (i != 0) {
                        double[] beforeEntry = list.get(i - 1);
                        double fac = (i_peak - beforeEntry[0]) / (entry[0] - beforeEntry[0]);
                        // linear interpolation between the neighbouring entries
                        return (1 - fac) * beforeEntry[1] + fac * entry[1];
                    } else {
                        return entry[1];
                    }
                }
            }
            return 0.0;
        }
    }

/*
 * Getters for workspace-wide settings such as phase count, inductance, maximum fill factor,
 * maximum temperature and magnetic component type.
 */
package gecko.geckomagnetics;

import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;

public interface WorkspaceGlobalStuff {
  boolean isModelComponent();
  int getNumber_phase();
  double getInductance();
  double getTurn_up_ratio();
  double getRel_min_ind();
  double getMaxFillfactor();
  double getMaxTemp();
  MagneticComponentTypes getMagType();
}

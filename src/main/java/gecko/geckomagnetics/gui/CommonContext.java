/*
 * Bundles the thermal data and the workspace-wide settings into one immutable holder that every
 * design context shares.
 */
package gecko.geckomagnetics.gui;

import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.WorkspaceGlobalStuff;

public class CommonContext {
  public final ThermalData th;
  public final WorkspaceGlobalStuff global;

  CommonContext(ThermalData th, WorkspaceGlobalStuff waveformCollection) {
    this.th = th;
    this.global = waveformCollection;
  }
}

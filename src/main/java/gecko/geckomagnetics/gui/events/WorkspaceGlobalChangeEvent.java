/*
 * Holds the global workspace settings after and before a change; the constructor takes the new
 * settings first, then the old.
 */
package gecko.geckomagnetics.gui.events;

import gecko.geckomagnetics.WorkspaceGlobalStuffImpl;

public class WorkspaceGlobalChangeEvent {
    public final WorkspaceGlobalStuffImpl params;
    public final WorkspaceGlobalStuffImpl paramsOld;
    public WorkspaceGlobalChangeEvent(WorkspaceGlobalStuffImpl params, WorkspaceGlobalStuffImpl paramsOld) {
        this.params = params;
        this.paramsOld = paramsOld;
    }

}

/*
 * Declares what a workspace exposes about cores: the active core geometry, material and shape with
 * their parameter maps, core and core type ids, selection lists of geometries and materials, and
 * the active magnetic component. Most getters have a matching setter.
 */
package gecko.geckomagnetics;

import gecko.geckomagnetics.gui.cores.CoreGeometry;
import gecko.geckomagnetics.gui.cores.CoreShape;
import gecko.geckomagnetics.gui.guielements.DoubleRange;
import gecko.geckomagnetics.magcomponent.MagneticComponent;

import java.util.LinkedHashMap;
import java.util.List;

public interface WorkspaceCoreStuff {
  CoreGeometry getCoreGeometryActive();
  LinkedHashMap<String, DoubleRange> getCoreGeometryParametersActive();
  LinkedHashMap<String, String> getStringParametersActive();
  CoreMaterial getCoreMaterialActive();
  CoreShape getCoreShapeActive();
  void setCoreGeometryActive(CoreGeometry coreGeometry);
  void setCoreMaterialActive(CoreMaterial coreMaterial);
  void setCoreShapeActive(CoreShape coreShape);
  int getCoreId();
  void setCoreId(int coreId);
  int getCoreTypeId();
  void setCoreTypeId(int coreTypeId);
  /**
   * Also declared in WorkspaceGlobalStuff; a class implementing both interfaces needs only one
   * such method.
   */
  boolean isModelComponent();
  List<CoreGeometry> getSelectedCoreList();
  void setSelectedCoreList(List<CoreGeometry> coreGeometries);
  List<CoreMaterial> getSelectedCoreMaterialList();
  void setSelectedCoreMaterialList(List<CoreMaterial> coreMaterials);
  String getCoreMaterialName();
  void setNewActiveComponent(Object component);
  MagneticComponent getSingleComponentActive();
}

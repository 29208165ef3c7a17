/*
 * Callback through which a caller turns the model inductor option on or off.
 */
package gecko.geckomagnetics.gui;

public interface DesignSwitch {
  void setModelInductorOption(boolean on);
}

/*
 * Lets a caller report an error message and fetch the single active magnetic component.
 */
package gecko.geckomagnetics.gui;

import gecko.geckomagnetics.magcomponent.MagneticComponent;

public interface IErrormessageSetter {
  public void setErrorMessage(String string);


  /**
   * @return the single active component
   */
  public MagneticComponent getSingleComponentActive();
}

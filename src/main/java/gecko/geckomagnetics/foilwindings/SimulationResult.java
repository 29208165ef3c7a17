/*
 * Holds one computed result in public final fields: current, current density, voltage, frequency,
 * power, power density and conduction losses. The shorter constructors delegate to the full one,
 * defaulting voltage to `new NComplex()` and frequency and losses to 0.
 */
package gecko.geckomagnetics.foilwindings;

import gecko.geckomathlibrary.NComplex;

/**
 * A simple convenience class that comprises a result
 */
public class SimulationResult {

  public final NComplex _current;
  public final NComplex _current_density;
  public final NComplex _voltage;
  public final double _frequency;
  public final NComplex _power;
  public final NComplex _power_density;
  public final double _conductionLosses;


  /**
   * Voltage is the last parameter although its field is declared third.
   */
  public SimulationResult(NComplex current, NComplex current_density, NComplex power, NComplex power_density,
                          double frequency, double conduction_losses, NComplex voltage) {
    _current = current;
    _current_density = current_density;
    _power = power;
    _power_density = power_density;
    _voltage = voltage;
    _frequency = frequency;
    _conductionLosses = conduction_losses;
  }

  public SimulationResult(NComplex current, NComplex current_density, NComplex power, NComplex power_density,
                          double frequency, double conduction_losses) {
    this(current, current_density, power, power_density, frequency, conduction_losses, new NComplex());
  }

  /**
   * Frequency and conduction losses become 0 and voltage a default `NComplex`.
   */
  public SimulationResult(NComplex current, NComplex current_density, NComplex power, NComplex power_density) {
    this(current, current_density, power, power_density, 0, 0, new NComplex());
  }
}

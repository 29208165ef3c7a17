package gecko.geckomagnetics.foilwindings;

/**
 * Basically an interface for the calculated results displayed in each individual rectangle - i.e. current density
 * layer heat
 */
public interface ResultsRectangle {
}

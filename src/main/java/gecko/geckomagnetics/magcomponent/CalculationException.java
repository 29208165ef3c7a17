/*
 * Unchecked exception that carries a calculation failure message.
 */
package gecko.geckomagnetics.magcomponent;

class CalculationException extends RuntimeException {

    public CalculationException(String exceptions) {
        super(exceptions);
    }
}

package gecko.geckomagnetics.mdm;

import java.io.Serializable;

/**
 * One message through the memory-mapped file: a method call (name and arguments) from the host's
 * side, or MDM's reply to it (a return value, a void return or an error message).
 *
 * It travels by Java serialization, so the arguments keep their exact classes (Double, Integer,
 * Boolean, String, double[], float[], int[], String[]) and MDMControl finds the method by them.
 */
public class MDMPipeObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private enum Kind {
        METHOD_CALL, RETURN_VALUE, VOID_RETURN, ERROR_MESSAGE
    }

    private final Kind _kind;
    private final String _methodName;
    private final Object[] _methodArguments;
    private final Object _returnValue;
    private final String _errorMessage;

    /**
     * A call of the named method with the given arguments (an empty array for none).
     */
    public MDMPipeObject(String methodName, Object[] methodArguments) {
        this(Kind.METHOD_CALL, methodName, methodArguments, null, null);
    }

    /**
     * The reply of a method that returned nothing (or null).
     */
    public MDMPipeObject(String methodName) {
        this(Kind.VOID_RETURN, methodName, null, null, null);
    }

    /**
     * The reply of a method that returned the given value.
     */
    public MDMPipeObject(String methodName, Object returnValue) {
        this(Kind.RETURN_VALUE, methodName, null, returnValue, null);
    }

    /**
     * The reply of a method that failed with the given message.
     */
    public MDMPipeObject(String methodName, String errorMessage) {
        this(Kind.ERROR_MESSAGE, methodName, null, null, errorMessage);
    }

    private MDMPipeObject(Kind kind, String methodName, Object[] methodArguments, Object returnValue, String errorMessage) {
        _kind = kind;
        _methodName = methodName;
        _methodArguments = methodArguments;
        _returnValue = returnValue;
        _errorMessage = errorMessage;
    }

    public boolean isMethodCall() {
        return _kind == Kind.METHOD_CALL;
    }

    /**
     * True for every reply that carries a result, including a void one, whose value is null:
     * MDMControl answers a null result with a void reply.
     */
    public boolean isReturnValue() {
        return _kind == Kind.RETURN_VALUE || _kind == Kind.VOID_RETURN;
    }

    public boolean isVoidReturn() {
        return _kind == Kind.VOID_RETURN;
    }

    public boolean isErrorMessage() {
        return _kind == Kind.ERROR_MESSAGE;
    }

    public String getMethodName() {
        return _methodName;
    }

    public Object[] getMethodArguments() {
        return _methodArguments;
    }

    public Object getMethodReturnValue() {
        return _returnValue;
    }

    public String getErrorMessage() {
        return _errorMessage;
    }
}

package gecko.geckodb.gui;

import java.io.StringWriter;

import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * Runs the core loss script of a material. The code defines the function
 * sinusLossFunction(freq, B_amplitude, temp, hDC) that returns the loss density in W/m^3; when the
 * code leaves the function open, it is closed with "return coreLoss;".
 */
public class JavascriptEngine {

    static final String FUNCTION_NAME = "sinusLossFunction";

    /**
     * Text that the script printed.
     */
    public final StringWriter outputStringWriter = new StringWriter();
    private final ScriptEngine engine;

    public JavascriptEngine() {
        engine = new ScriptEngineManager().getEngineByName("javascript");
        engine.getContext().setWriter(outputStringWriter);
        engine.getContext().setErrorWriter(outputStringWriter);
    }

    /**
     * @return the loss density (W/m^3) of the script's sinusLossFunction at the operating point
     */
    public double evaluate(String code, double freq, double B_amplitude, double temp, double hDC) {
        try {
            try {
                engine.eval(code + "\nreturn coreLoss;\n};");
            } catch (ScriptException notOpen) {
                engine.eval(code);
            }
            Object result = ((Invocable) engine).invokeFunction(FUNCTION_NAME, freq, B_amplitude, temp, hDC);
            return ((Number) result).doubleValue();
        } catch (ScriptException | NoSuchMethodException | ClassCastException | NullPointerException ex) {
            throw new RuntimeException("Core loss script failed: " + ex.getMessage(), ex);
        }
    }

    public void clearJavascriptBindings() {
        engine.getBindings(ScriptContext.ENGINE_SCOPE).clear();
    }
}

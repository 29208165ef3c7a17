package gecko.javascript;

import gecko.geckomagnetics.cores.Core;

import java.io.StringWriter;
import java.util.logging.Logger;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * Interface, which can be used to run JavaScript code for core generation.
 *
 */
public interface CoreScriptInterface {

    public static final Logger LOGGER = Logger.getLogger(CoreScriptInterface.class.getName());

    /**
     * Defines setNewAirGap, which forwards to the Java object bound under the name "core".
     * runScript must bind that name before evaluating the script.
     */
    public static final String JAVA_SCRIPT_HEADER_TEXT
            = "// <editor-fold defaultstate=\"collapsed\" desc=\"JavaScript Header definitions\">\n"
            + "/** Insert a new airgap into the core. Currently, this feature is only\n"
            + "* supported for UU-Multigap and EE-Multigap cores.\n"
            + "* @param {string} coreLeg String which defines the leg placement of the new airgap. Possible values are:\n"
            + "* 'LEFT', 'CENTER', 'RIGHT', 'LEFT_AND_RIGHT' and 'ALL'. Depending on the current core shape, not all of the\n"
            + "* values are applicable. 'ALL' means that the given airgap will be applied to all available core legs\n"
            + "* at the given y-Position.\n"
            + "* @param {number} gapSize Airgap size given in millimeters\n"
            + "* @param {number} gapPos Y-Position of the new air gap in millimeters, where y=0 is in the middle of the winding window.\n"
            + "* @example <caption>setAirGap('CENTER',1,0);\n"
            + "*/\n"
            + "\n"
            + "setNewAirGap = function (coreLeg, gapSize, gapPos) {\n"
            + "\tcore.setAirGap(coreLeg, gapSize, gapPos);\n"
            + "}"
            + "// </editor-fold>\n";

    /**
     * The default script places CENTER gaps of size 1 at y = -10, -5, 0, 5 and 10.
     */
    public static final String INITIAL_CODE
            = "gapSize = 1;\n"
            + "for(posY = -10; posY <= 10; posY += 5) {\n"
            + "	setNewAirGap('CENTER', gapSize, posY);\n"
            + "}\n";

    public void setScriptErrorMessage(String message);

    public void setScriptOutputMessage(String message);

    public String getScriptMessage();

    /**
     * Generate the full JavaScript code with header functions and entered
     * script.
     *
     * @param coreScript Script, which was defined by the user.
     * @return String with full JS script.
     */
    public static String getFullScriptText(String coreScript) {
        // The user script follows the header directly. Line numbers reported by the engine
        // therefore count the header lines first.
        return JAVA_SCRIPT_HEADER_TEXT + coreScript;
    }

    /**
     * Function which should be called by the JavaScript code to set an airgap
     * inside the core object. Currently, this feature is only supported for
     * UU-Multigap and EE-Multigap cores.
     *
     * @param coreLeg String which defines the leg placement of the new
     * airgap. Possible values are: 'LEFT', 'CENTER', 'RIGHT', 'LEFT_AND_RIGHT'
     * and 'ALL'. Depending on the current core shape, not all of the values are
     * applicable. 'ALL' means that the given airgap will be applied to all
     * available core legs at the given y-Position.
     * @param gapSize Airgap size given in millimeters
     * @param gapPos Y-Position of the new air gap in millimeters, where y=0 is
     * in the middle of the winding window.
     */
    public void setAirGap(String coreLeg, double gapSize, double gapPos);

    /**
     * Run JavaScript to change core geometry.
     *
     * @param core Core to be modified by the entered script.
     * @param coreScript String with JavaScript text.
     */
    public static void runScript(Core core, String coreScript) {

        // Output and errors are collected here and handed to the core after the try block. They
        // are delivered even when the script fails. The core must also implement
        // CoreScriptInterface for the casts below.
        StringWriter errorStringWriter = new StringWriter();
        StringWriter standardStringWriter = new StringWriter();

        try {
            ScriptEngine js = new ScriptEngineManager().getEngineByName("javascript");
            js.getBindings(ScriptContext.ENGINE_SCOPE);
            js.getContext().setWriter(standardStringWriter);
            js.getContext().setErrorWriter(errorStringWriter);
            // Binds the core under the name the header function setNewAirGap calls.
            js.getContext().setAttribute("core", core, ScriptContext.ENGINE_SCOPE);
            // Evaluates header and script together, so setNewAirGap is defined before user code
            // runs.
            js.eval(JAVA_SCRIPT_HEADER_TEXT + coreScript);
        } catch (ScriptException ex) {
            // Script errors are appended to the error text instead of being thrown to the caller.
            errorStringWriter.append(ex.getMessage());
        }

        ((CoreScriptInterface) core).setScriptErrorMessage(errorStringWriter.toString());
        ((CoreScriptInterface) core).setScriptOutputMessage(standardStringWriter.toString());
    }

}

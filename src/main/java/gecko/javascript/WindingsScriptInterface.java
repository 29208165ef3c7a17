package gecko.javascript;

import java.io.StringWriter;
import java.util.logging.Logger;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleScriptContext;

/**
 * Interface that provides helper script functions for winding manipulation.
 */
public interface WindingsScriptInterface {
    
    public static final Logger LOGGER = Logger.getLogger(WindingsScriptInterface.class.getName());

    /**
     * Defines setConductor, width and height as thin wrappers that call the Java object bound
     * under the name "wstrat".
     */
    public static final String JAVA_SCRIPT_HEADER_TEXT
            = "// <editor-fold defaultstate=\"collapsed\" desc=\"JavaScript Header definitions\">\n"
            + "/** Insert a new Conductor\n"
            + "* @param {number} idx Index of the Winding to Place\n"
            + "* @param {number} x position in meters.\n"
            + "* @param {number} y position in meters.\n"
            + "* @example <caption>setConductor(0, 1e-3, i*1e-3);\n"
            + "*/\n"
            + "\n"
            + "function setConductor(idx, x, y) {\n"
            + "	wstrat.setConductor(idx, x, y);\n"
            + "}\n"
            + "/** get bounding width (including conductor insulation)*/\n"
            + "function width(idx){ return wstrat.width(idx); }\n"
            + "/** get bounding height (including conductor insulation)*/\n"
            + "function height(idx){ return wstrat.height(idx); }\n"
            + "// </editor-fold>\n";

    /**
     * Places conductor 0 at x = 1 mm and y from -4 mm to 4 mm in 1 mm steps, which gives nine
     * positions.
     */
    public static final String INITIAL_TEXT =
      "for(var i=-4; i<=4; i++) {\n" +
      "	setConductor(0,  1e-3, i*1e-3);\n" +
      "}\n";
    
    public void setScriptErrorMessage(String message);

    public void setScriptOutputMessage(String message);

    public String getScriptMessage();

    /**
     * Get the script with prepended explanations of the functionality.
     * @param coreScript script entered by the user
     * @return header text followed by the script
     */
    public static String getFullScriptText(final String coreScript) {
        // The user script follows the header directly, so header functions are defined before it
        // runs.
        return JAVA_SCRIPT_HEADER_TEXT + coreScript;
    }
    
    /**
     * Run the JavaScript Code managed by this interface to manipulate the
     * WindingStrategy.
     * @param wstrat The WindingStrategy to manipulate
     * @param windingScript The JavaScript Code
     */
    public static void runScript(WindingsScriptInterface wstrat, String windingScript) throws javax.script.ScriptException {
        
        StringWriter errorStringWriter = new StringWriter();
        StringWriter standardStringWriter = new StringWriter();
        
        ScriptEngine js = new ScriptEngineManager().getEngineByName("javascript");
        js.getBindings(ScriptContext.ENGINE_SCOPE);
        // The script runs in this fresh SimpleScriptContext, which receives the writers set below.
        // Only "wstrat" is bound in it.
        SimpleScriptContext context = new SimpleScriptContext();
        context.setWriter(standardStringWriter);
        context.setErrorWriter(errorStringWriter);
        context.setAttribute("wstrat", wstrat, ScriptContext.ENGINE_SCOPE);
        // A ScriptException propagates to the caller here, unlike in the core variant. In that
        // case the message setters below are not reached.
        js.eval(getFullScriptText(windingScript), context);
        // The object passed in serves both as the script's "wstrat" binding and as the receiver of
        // the messages.
        wstrat.setScriptErrorMessage(errorStringWriter.toString());
        wstrat.setScriptOutputMessage(standardStringWriter.toString());
    }
    
    /** Get the bounding width of the winding (including insulation)
     * @param idx bounding width of the inner conductor with index idx (0:innermost)
     * @return the bounding width
     */
    public double width(int idx);
    
    /** Get the bounding height of the winding (including insulation)
     * @param idx bounding height of the inner conductor with index idx (0:innermost)
     * @return the bounding height
     */
    public double height(int idx);
    
    /** Place a Conductor with additional horizontal and vertical offsets
     * @param idx the idx of the conductor
     * @param x x-offset of the conductor center in meters
     * @param y y-offset of the conductor center in meters
     */
    public void setConductor(int idx, double x, double y);
}

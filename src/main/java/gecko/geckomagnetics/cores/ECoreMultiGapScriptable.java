/*
 * E core whose gaps come from a user script. initializeAdditionalGaps runs _coreScript, which
 * calls setAirGap to add gaps, and then hands the filled list to the shared multi-gap calculation.
 * Script error and output text are kept in two strings that feed the dimension check and the
 * information text.
 */
package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.AirGapWithYPos;
import gecko.geckomagnetics.CoreLeg;
import gecko.geckomagnetics.Workspace;
import gecko.javascript.CoreScriptInterface;

public class ECoreMultiGapScriptable extends ECoreMultiGap implements CoreScriptInterface
{   
    private String _scriptErrorMessage;
    private String _scriptOutputMessage;
        
    public ECoreMultiGapScriptable()
    {        
        _scriptErrorMessage = "";        
        _scriptOutputMessage = "";
    }
    
    @Override
    public void setScriptErrorMessage(String errorText)
    {
        _scriptErrorMessage = errorText;
    }

    @Override
    public void setScriptOutputMessage(String scriptOutputMessage)
    {
        _scriptOutputMessage = scriptOutputMessage;
    }
    
    @Override
    public String getScriptMessage()
    {
        return _scriptOutputMessage;
    }   
        
    @Override
    public CoreType getType() 
    {
        return CoreType.EE_SCRIPTABLE_MULTIGAP;
    }

    @Override
    void initializeAdditionalGaps() 
    {
        // The script has to run before the parent call, because the parent reads _airGaps to work
        // out every reluctance.
        CoreScriptInterface.runScript(this, _coreScript);        
        super.initializeAdditionalGaps();
    } 
    
    @Override
    public void setAirGap(String coreLeg, double size, double yPosition)
    {
        CoreLeg cLeg = null;
        switch (coreLeg)
        {
            case "ALL":
                cLeg = CoreLeg.ALL;
                break;
            case "CENTER":
                cLeg = CoreLeg.CENTER;
                break;
            case "LEFT_AND_RIGHT":
                cLeg = CoreLeg.LEFT_AND_RIGHT;
                break;
            // An unsupported leg name, including LEFT or RIGHT, only prints a message, and no gap
            // is added.
            default:
                System.err.println("Error: Currently, only the following air gap legs options can be used for the EE Core:"
                        + "\n\"CENTER\", \"LEFT_AND_RIGHT\", \"ALL\"");
                return;
        }
        // Script values are in mm: they are converted to metres, shifted by the workspace
        // translation and scaled, so with translation 0 and scale 1, 5 mm becomes 0.005. The size
        // is scaled but not shifted.
        yPosition = (yPosition / 1000 - Workspace.userTranslationY) * Workspace.userScale;
        AirGapWithYPos ag = new AirGapWithYPos(size / 1000 * Workspace.userScale, cLeg, yPosition);
        ag.isImported = true;
        this._airGaps.add(ag);                
    }

    @Override
    public String checkCoreDimensions()
    {
        String superTest = super.checkCoreDimensions();
        if(!superTest.isEmpty())
            return superTest;
        // An empty string means no script error, so it is returned as it is.
        if(_scriptErrorMessage.isEmpty())
            return _scriptErrorMessage;
        return "Core Script: " + _scriptErrorMessage;
    }
    
    @Override
    public String getInformation()
    {
        String scriptOutput = "";        
        if(!this._scriptOutputMessage.isEmpty())
            scriptOutput = "\nCore script output:\n\n" + _scriptOutputMessage + "\n";        
        return super.getInformation() + scriptOutput;                
    }   
}

/*
 * Extends the multi-gap UU core so that a user script can add air gaps and report messages. When
 * the inherited setup asks for additional gaps, the stored core script runs first and can call
 * back into setAirGap and the message setters; only then does the superclass add its own gaps. A
 * script error is reported by checkCoreDimensions, but only after every inherited check has
 * passed. Script output is appended to the text from getInformation.
 */
package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.AirGapWithYPos;
import gecko.geckomagnetics.CoreLeg;
import gecko.geckomagnetics.Workspace;
import gecko.javascript.CoreScriptInterface;

/**
 * Scriptable core with multiple gaps
 */
public class UUCoreMultiGapScriptable extends UUCoreMultiGap implements CoreScriptInterface
{
  /**
   * An empty string means the script reported no error, and checkCoreDimensions returns it
   * unchanged in that case.
   */
  private String _scriptErrorMessage = "";
  private String _scriptOutputMessage = "";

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
    return CoreType.UU_MULTIGAP_SCRIPTABLE;
  }
  
  
  @Override
  void initializeAdditionalGaps()
  {
    //Run script code first, then initialize other gaps
    CoreScriptInterface.runScript(this, _coreScript);
    
    // The script runs before the inherited step, so any gaps it appended through setAirGap are
    // already in _airGaps when that step executes.
    super.initializeAdditionalGaps();
  }
 
  
  @Override
  public void setAirGap(String coreLeg, double size, double yPosition)
  {
    CoreLeg cLeg = null;
    // The leg name is trimmed but matched case-sensitively, so "left" falls to the default branch,
    // prints the error and adds no gap.
    switch (coreLeg.trim())
    {
      case "ALL":
        cLeg = CoreLeg.ALL;
        break;
      case "LEFT_AND_RIGHT":
        cLeg = CoreLeg.LEFT_AND_RIGHT;
        break;
      case "LEFT":
        cLeg = CoreLeg.LEFT;
        break;
      case "RIGHT":
        cLeg = CoreLeg.RIGHT;
        break;
      default:
        System.err.println("Error: Only the following air gap legs options can be used for the UU Core:\n"
                + "\"ALL\", \"LEFT_AND_RIGHT\", \"LEFT\", \"RIGHT\"");
        return;
    }
    
    // The script gives values in millimetres, so they are divided by 1000; the workspace offset is
    // then removed and the scale applied. Example: yPosition 5, userTranslationY 0.001 and
    // userScale 2 give (0.005 - 0.001) * 2 = 0.008.
    double yPos = yPosition / 1000 - Workspace.userTranslationY;
    yPos = yPos * Workspace.userScale;
    
    AirGapWithYPos ag = new AirGapWithYPos(size / 1000 * Workspace.userScale, cLeg, yPos);
    ag.isImported = true;
    _airGaps.add(ag);
  }


  @Override
  public String checkCoreDimensions()
  {
    //Check everything from super class - throw script test as last
    String superTest = super.checkCoreDimensions();

    if(!superTest.isEmpty())
      return superTest;
    else
    {
      // With no script error the empty string is returned, which signals that all checks passed.
      if(_scriptErrorMessage.isEmpty())
        return _scriptErrorMessage;
      else 
        return "Core Script: " + _scriptErrorMessage;
    }
  }

  
  @Override
  public String getInformation()
  {
    String scriptOutput = "";
    if(!_scriptOutputMessage.isEmpty())
    {
      scriptOutput = "\nCore script output:\n\n" + _scriptOutputMessage + "\n";
    }
    
    return super.getInformation() + scriptOutput;
  }
}

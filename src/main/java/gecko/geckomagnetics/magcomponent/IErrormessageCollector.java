package gecko.geckomagnetics.magcomponent;

/**
 * Receives short error message summaries, and implementations collect them.
 */
public interface IErrormessageCollector{
  
  /**
   * adds an error message to the collected messages
   * 
   * @param errorMessage a short message summary of the problem
   */
  public void addErrorMessage(String errorMessage);
  
}

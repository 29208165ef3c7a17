package gecko.geckomagnetics.events;

/**
 * Ereignis zu einer Simulation
 */
public class SimulationEvent {
    
    /**
     * Erzeuge ein neues SimulationEvent
     */
    public SimulationEvent() {
    }
}

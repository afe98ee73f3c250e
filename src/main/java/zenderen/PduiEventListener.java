package zenderen;

/**
 * Callback interface for events fired by a PduiControl. Events are identified
 * by a textual token which is passed to this listener.
 * 
 */
public interface PduiEventListener {
    
    /**
     * Called when a control triggers an event.
     * 
     * @param c control triggering the event
     * @param token event token
     * @param location location of the event
     * @param busy busy flag
     */
    public void controlTriggersEvent(PduiControl c, String token, 
            String location, boolean busy);

}

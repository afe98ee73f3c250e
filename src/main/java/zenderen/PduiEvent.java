package zenderen;

/**
 * Event definition. The event definition is used to describe when an event
 * with the given token should be fired.
 * 
 */
public class PduiEvent {

    /**
     * Token identifying this event.
     */
    private String myToken;

    /**
     * Code identifying this event.
     */
    private int myCode;

    /**
     * Creates a new event with the given token and code.
     */
    public PduiEvent(String token, int code) {
        // Copies the token. A null token throws NullPointerException.
        myToken = new String(token);
        myCode = code;
    }

    /**
     * Gets token identifier.
     */
    public String getToken() {
        return myToken;
    }

    /**
     * Gets event code.
     */
    public int getCode() {
        return myCode;
    }
    
    /**
     * Tests whether this event is an update event, i.e. an after-field event
     * with a code within the range <code>[1000..1999]</code>.
     */
    public boolean isUpdateEvent() {
        // Both conditions are needed: the event must be a PduiAfterFieldEvent and its code must be
        // within 1000 to 1999 inclusive.
        return (this instanceof PduiAfterFieldEvent) 
                && (getCode() >= 1000) && (getCode() <= 1999);
    }

}

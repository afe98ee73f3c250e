/*
 * Caches, for each PduiControl, a list of row contents sent to the server, indexed by line number.
 * A control's list is created on its first access through any method, sized to the input manager's
 * row counter at that moment, with at least one element. Later changes to the row counter do not
 * resize the list; insertLine and removeLine keep it aligned. Lines past the end are ignored by
 * update, getContent and removeLine.
 */
package zenderen;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Dient dem Zwischenspeichern der Clientdaten, die zum Server gesendet werden.
 * 
 * Fuer jedes PduiControl wird eine Liste der Zeileninhalte gehalten.
 */
class SyncCache {

    private HashMap<PduiControl, ArrayList<String>> myMap = new HashMap<PduiControl, ArrayList<String>>();
    private PduiInputManager myInputManager;

    // Konstruktor ------------------------------------------------------------
    public SyncCache( PduiInputManager inputManager ) {
        myInputManager = inputManager;
    }

    // Methoden ----------------------------------------------------------------
    private ArrayList<String> getContentList( PduiControl aControl ) {
        ArrayList<String> result = myMap.get(aControl);

        if (result == null) {
            result = new ArrayList<String>();
            for (int i = 0; i < Math.max(1, myInputManager.getRowCounter()); i++) { // mind. ein Element
                result.add(null);
            }

            myMap.put(aControl, result);
        }

        return result;
    }

    public void update( PduiControl aControl, int line, String content ) {
        ArrayList<String> contentList = getContentList(aControl);

        if (line >= contentList.size()) // Index ausserhalb Range
            return;

        // Removing and then re-adding at the same index replaces the element while keeping the
        // list size.
        contentList.remove(line);
        contentList.add(line, content);
    }

    public String getContent( PduiControl aControl, int line ) {
        ArrayList<String> contentList = getContentList(aControl);

        if (contentList.size() <= line) // Index ausserhalb Range
            return null;

        return contentList.get(line);
    }

    public void insertLine( PduiControl aControl, int line,
                            int count ) {
        ArrayList<String> contentList = getContentList(aControl);

        // Inserts count nulls starting at line, moving later rows down; line must not exceed the
        // current size, or ArrayList.add throws.
        for (int i = line; i < line + count; i++) {
            contentList.add(i, null);
        }
    }

    public void removeLine( PduiControl aControl, int line ) {
        ArrayList<String> contentList = getContentList(aControl);

        if (contentList.size() <= line) // Index ausserhalb Range
            return;

        contentList.remove(line);

        // Keeps the one-element minimum set up by getContentList after the last line is removed.
        if (contentList.size() == 0)
            contentList.add(null);
    }

    public void clear() {
        myMap.clear();
    }

    public void clear( PduiControl aControl ) {
        // The control's next access builds a fresh list from the current row counter.
        myMap.remove(aControl);
    }
}

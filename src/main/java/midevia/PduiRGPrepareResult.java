package midevia;

import java.util.Vector;

/**
 * Collects address/content data to be added to the prepare data of a page.
 */
public class PduiRGPrepareResult {

    private class dataTupel {

        public String myAddress;
        public String myContent;

        public dataTupel(String address, String content) {
            myAddress = address;
            myContent = content;
        }
    }
    /**
     * Defaults: data goes to every page, needs no new page and is ready.
     */
    private Vector myPrepareData;           // <dataTupel>, stores the data to prepare
    private boolean myIsEveryPageObject;    // TRUE, if this object needs to be insert to every page
    private boolean myNeedsNewPage;         // TRUE, if there is a new page for this object
    private boolean myIsReadyData;          // TRUE, if this object data doesn't need more preparing

    /**
     * Standard constructor.
     */
    public PduiRGPrepareResult() {
        super();
        
        myPrepareData = new Vector();
        myIsEveryPageObject = true;
        myNeedsNewPage = false;
        myIsReadyData = true;
    }

    public PduiRGPrepareResult(String address, String content) {
        this();

        addDataTupel(address, content);
    }

    /**
     * Same as the pair constructor, but also sets whether the data is ready.
     */
    public PduiRGPrepareResult(String address, String content, boolean isReady) {
        this(address, content);

        myIsReadyData = isReady;
    }

    public void addDataTupel(String address, String content) {
        if (myPrepareData != null) {
            myPrepareData.addElement(new dataTupel(address, content));
        }
    }

    /**
     * Pairs marked for every page go to the shared page 0 list, the others to pageNumber. Nothing
     * is added for a page the data object has no vector for.
     */
    public void addToPrepareData(PduiRGPrepareData prepareData, int pageNumber) {
        if (myPrepareData != null) {
            for (int i = 0; i < myPrepareData.size(); i++) {
                dataTupel dt = (dataTupel) myPrepareData.elementAt(i);
                if (isEveryPageObject()) {
                    prepareData.addAddress(0, dt.myAddress, dt.myContent);
                } else {
                    prepareData.addAddress(pageNumber, dt.myAddress, dt.myContent);
                }
            }
        }
    }

    public void setIsEveryPageObject(boolean everyPageObject) {
        myIsEveryPageObject = everyPageObject;
    }

    public void setNewPageNeeded(boolean needsNewPage) {
        myNeedsNewPage = needsNewPage;
    }

    public void setReadyData(boolean isReady) {
        myIsReadyData = isReady;
    }

    public boolean isEveryPageObject() {
        return myIsEveryPageObject;
    }

    public boolean needsNewPage() {
        return myNeedsNewPage;
    }

    public boolean isReadyData() {
        return myIsReadyData;
    }
}

/*
 * Stores address/content pairs by page number: number 0 is one shared list, and each addPage call
 * appends another list to myPages. Callers either read an entry by one-based index with getAddress
 * or getContent, or step through a page with initDataGetter, getNextAddress/getNextContent and
 * incrementDataIndex, which share the cursor fields myActualPage and myAddressIndex.
 */
package midevia;

import java.util.Vector;

public class PduiRGPrepareData {

    private class dataTupel {

        public String myAddress;
        public String myContent;

        public dataTupel(String address, String content) {
            myAddress = address;
            myContent = content;
        }
    }          // <address, content>
    private Vector myAllPageData;    // <dataTupel>
    private Vector myPages;          // <pageVector>
    private int myAddressIndex;
    private Vector myActualPage;

    public PduiRGPrepareData() {
        super();

        myAllPageData = new Vector();
        myPages = new Vector();

        myAddressIndex = 0;
    }

    public void addPage() {
        myPages.addElement(new Vector());
    }

    /**
     * Page numbers above zero index myPages directly, so page n needs at least n+1 addPage calls;
     * a number at or past the end gives null.
     */
    private Vector getPageVector(int pageNumber) {
        if (pageNumber == 0)
            return myAllPageData;

        if (myPages.size() <= pageNumber)
            return null;

        return (Vector) myPages.elementAt(pageNumber);
    }

    public void addAddress(int pageNumber, String address, String content) {
        Vector pageVector = getPageVector(pageNumber);

        if (pageVector != null) {
            pageVector.addElement(new dataTupel(address, content));
        }
    }

    public void addPrepareResult(int pageNumber, PduiRGPrepareResult result) {
        getPageVector(pageNumber);
    }

    public String getAddress(int pageNumber, int index) {
        Vector pageVector = getPageVector(pageNumber);
        String address = null;

        if (pageVector != null) {
            // The index is one-based: index 1 reads element 0, and an index of size reads the last
            // entry; a larger index leaves the result null.
            if (pageVector.size() >= index) {
                address = ((dataTupel) pageVector.elementAt(index - 1)).myAddress;
            }
        }

        return address;
    }

    public String getContent(int pageNumber, int index) {
        Vector pageVector = getPageVector(pageNumber);
        String content = null;

        if (pageVector != null) {
            if (pageVector.size() >= index) {
                content = ((dataTupel) pageVector.elementAt(index - 1)).myContent;
            }
        }

        return content;
    }
    
    /**
    * Initializes the data getter for the given page and resets the index.
    * @param pageNumber Page number to step through
    **/
    public void initDataGetter(int pageNumber) {
        // The page is fixed here, so getNextAddress and getNextContent read this page and ignore
        // their pageNumber argument.
        myActualPage = getPageVector(pageNumber);

        myAddressIndex = 0;
    }

    public String getNextAddress(int pageNumber) {
        String address = null;

        if ((myActualPage != null) && (myAddressIndex < myActualPage.size()))
            address = ((dataTupel) myActualPage.elementAt(myAddressIndex)).myAddress;

        return address;
    }

    public String getNextContent(int pageNumber) {
        String content = null;

        if ((myActualPage != null) && (myAddressIndex < myActualPage.size()))
            content = ((dataTupel) myActualPage.elementAt(myAddressIndex)).myContent;

        return content;
    }

    /**
     * Returns whether the cursor still points at an entry; with two entries, the first call moves
     * from 0 to 1 and returns true, and the second moves to 2 and returns false.
     */
    public boolean incrementDataIndex() {
        myAddressIndex++;

        return ((myActualPage != null) && (myAddressIndex < myActualPage.size()));
    }
    
    public int size(int pageNumber) {
        Vector pageVector = getPageVector(pageNumber);
        String content = null;

        // An unknown page counts as empty rather than failing.
        if (pageVector == null)
        	return 0;

        return pageVector.size();
    }
    
}

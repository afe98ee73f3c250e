/*
 * Holds a report layout as a list of design pages and, while data is merged, a separate list of
 * filled print pages kept as this area's children; a flag chooses which list navigation, drawing
 * and printing use. Data arrives through setData: values go to cleared clones of the design pages,
 * a "dataset" value turns them into print pages through createPrintPages and getPageForNumber, and
 * page numbers are then written into each page. Pages added since the last commit are grouped per
 * mail address in a map, which sendAutoMails later renders to PDF or TIFF and hands to a mailer or
 * fax service. The document also reads and writes its own text format, exports PDF and TIFF, and
 * serves as Printable and Pageable for a PrinterJob.
 */
package midevia;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.FontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import fax.PelmezaFaxService;
import fax.FaxService;
import fax.FaxServiceFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.ProgressMonitor;

import garvinia.GarviNia;
import garvinia.JGSwingCmd;
import garvinia.TimestampPrintStream;

import mail.PelmezaMailer;
import mail.Mailer;
import mail.MailerFactory;
import mail.SMTPMailer;

import zenderen.Gui;
import zenderen.Messages;

/**
 * Because it is both Printable and Pageable, the same object is handed to a PrinterJob;
 * getNumberOfPages and print follow the design or print mode, while every page shares one
 * PageFormat.
 */
public class PduiRGDocument extends PduiRGArea implements Printable, Pageable {

	/**
	 * Command string sent to listeners whenever the mail map may have changed; the event's
	 * modifiers carry 1 when the map holds entries and 0 otherwise.
	 */
	public final static String ACTION_AUTO_MAIL_STATUS_CHANGED = "Automail Status changed";

    /**
     * Builder given at construction; it receives repaints, page counts and progress updates,
     * supplies PDF writers and decides preview mode, and isInPreviewMode falls back to false when
     * it is null.
     */
    private	PduiRGBuilder	myRGBuilder;
    /**
     * Layout pages edited in design mode; they are written to .rgd files and cloned into
     * myDataPages for each dataset.
     */
    private Vector<PduiRGPage> myDesignPages;
    /**
     * Zero-based index into myDesignPages of the page shown and edited while myIsDesign is true.
     */
    private int				myActualDesignPage;
    /**
     * Zero-based index into this area's children, the filled print pages, used while not in design
     * mode.
     */
    private int				myActualPrintPage;
    /**
     * Working copies of the design pages for the current dataset, recreated by createDataPages
     * with their data cleared; setData writes into them and getPageForNumber hands out clones of
     * them.
     */
    private	Vector<PduiRGPage>	myDataPages;
    /**
     * Parallel to myDataPages: element i turns true once data page i has been placed as a print
     * page during the current createPrintPages run.
     */
    private	Vector<Boolean> myPagesUsed;
    /**
     * Graphics used for formatting and drawing; the draw methods replace it, including with PDF
     * graphics during export.
     */
    private Graphics2D		myGraphics;
    private String			myDocumentName;
    private String			myWorkingDirectory;
    /**
     * Child count at the start of the current dataset; backward page numbering counts from this
     * index.
     */
    private int				myPageNumber;
    /**
     * Number of pages getPageForNumber has taken for the current dataset; each "dataset" value
     * resets it to 0, so the next request asks for page number 1.
     */
    private int				myDatasetPageNumber;
    /**
     * When true, numbers come from applyForwardPageNumbering and respect restart marks; otherwise
     * only the pages from myPageNumber onward are renumbered.
     */
    private boolean			myUseForwardPagenumbering;
    /**
     * Index of the child page that createPrintPages steps to after each formatting pass.
     */
    private int				myPageIndex;
    // the document must handle the page format
    private PageFormat		myPageFormat;
    /**
     * Raw page geometry, read from a file by readMyValue or mirrored from the format by
     * setPageFormat; loadDocument rebuilds myPageFormat from these fields of the loaded document.
     */
    private int				myPageOrientation;
    private double			myPageWidth;
    private double			myPageHeight;
    private double			myImageableX;
    private double			myImageableY;
    private double			myImageableWidth;
    private double			myImageableHeight;
    /**
     * Selects the design pages (true) or the print children (false) for navigation, drawing,
     * printing and page counts.
     */
    private boolean			myIsDesign;
    /**
     * Set by setMergeStatus and reported by isInMergingStatus.
     */
    private boolean			myIsMerging = false;

    /**
     * Email settings filled from the EX, EH, EU, EW, EF, ET, ES, EC and EP addresses in setData or
     * setEmailData; inside this class only myEmailFrom is used, as the sender of automatic mails.
     */
    private boolean			myEmailIsExecute;
    private String			myEmailHost;
    private String			myEmailUser;
    private String			myEmailPassword = "";
    private String			myEmailFrom;
    private String			myEmailTo;
    private String			myEmailSubject;
    private String			myEmailContent;
    private String			myEmailPdfFilename;
    private boolean			myIsShowAddresses;
	private double			myZoomFactor;
	/**
	 * Report ID whose data pages receive values and become print pages; taken from the "dataset"
	 * value, kept between 1 and getMaxReportID, and set back to 1 after each createPrintPages.
	 */
	private int				myFirstReportToBeCreated;
	/**
	 * True once a value has reached a data page since the last "dataset"; only then does the next
	 * "dataset" run createPrintPages.
	 */
	private boolean			myIsDataSet;
	/**
	 * Index of the previous page passed to print; initPrint sets it to -1, and print clears the
	 * builder's status and progress once the last page is asked for twice in a row or a missing
	 * page is asked for.
	 */
	private int				myLastPrintIndex;
	private	boolean			myIsInPrintingStatus;
	/**
	 * Optional image drawn, scaled to the full page, under each print page in the PDF export that
	 * takes a file name.
	 */
	private	PduiImage		myPDFBackgroundImage;
	private static final String DEFAULT_DOCUMENT_NAME = "report1.rgd";
    private int				myActualPreparePageNumber; // be sure the page numbers begin with 1 (one)
    /**
     * State of the prepare mode: prepareBegin starts on a cloned design page, and prepareDataValue
     * moves to clones of later design pages as the results ask for it.
     */
    private PduiRGPage		myActualPreparePage;
    private PduiRGPrepareResult		myPrepareResult;
    private String			myProprtFile;
    private	PduiRGPrepareData	myPrepareData;
    /**
     * Placeholder addresses: $S receives the page number, $V receives "page/total", and a longer
     * address starting with $V uses its rest as the separator; $D is not used in this class.
     */
    public	static final String	ADDRESS_PAGE_OF_TOTAL = "$V";
    public	static final String	ADDRESS_PAGE = "$S";
    public	static final String	ADDRESS_CURRENT_DATE = "$D";
	/**
	 * Number of copies, set from the "copiestoprint" value and read through getCopiesToPrint.
	 */
	private int				myCopiesToPrint;
	/**
	 * Last page passed to addPage; createNewPage compares it with the caller's page to decide
	 * whether to search existing later pages or fetch a new one.
	 */
	private PduiRGArea		myLastPage;
    /**
     * Table row tuples shared with the pages through getTableRowTupels; tableRowTupelOffset stores
     * the list size minus one at each "dataset", so it is -1 while the list is empty.
     */
    private	ArrayList<PduiRGTableRowTupels>	myTableRowTupels;
    private	int				tableRowTupelOffset;
	/**
	 * Transform applied in print to every print page whose type is not 200; null means no scaling.
	 */
	private AffineTransform myPrintScaling;
	private ArrayList<ActionListener> myActionListeners = new ArrayList<ActionListener>();
	// klassenvariablen für das automatische verschicken von e-mails
	private	HashMap<String,MailData> myMailMap = new HashMap<String, MailData>();
	/**
	 * Collects the pages and mail settings of the dataset being filled; each "dataset" value and
	 * setMergeStatus commit it into myMailMap or myNonMailPages and then replace it.
	 */
	private	MailData		myCurrentMailData = new MailData();
	/**
	 * Pages whose MailData had no address; printNonMailPages prints them.
	 */
	private ArrayList<PduiRGPage>	myNonMailPages = new ArrayList<PduiRGPage>();
	/**
	 * Set by a "pagenumberreset" value; the next createPrintPages marks the first page it creates
	 * to restart numbering and clears the flag again.
	 */
	private boolean			myPageNumberReset = false;
    /**
     * Result of the last compare call.
     */
    private boolean dirty;
    /**
     * Set from the "PD" value: any nonzero integer enables duplex, zero disables it.
     */
    private boolean myIsDuplexEnabled;
    /**
     * Encoding used for writing and reading files; loadDocument takes it from the header line and
     * the properties dialog can change it.
     */
    private Charset myCharset = Charset.defaultCharset();

	// Konstruktor
    public PduiRGDocument(int id, double xpos, double ypos) {
        super(id, xpos, ypos, null);

        // Starts in design mode with no pages and no page format; newDocument, loadDocument or
        // setPageFormat must provide a format before write or any other user of myPageFormat runs.
        myDesignPages = new Vector<PduiRGPage>();
        myDataPages = new Vector<PduiRGPage>();
        myTableRowTupels = new ArrayList<PduiRGTableRowTupels>();
        myGraphics = null;
        myPageNumber = 0;
        myDatasetPageNumber = 0;
        myUseForwardPagenumbering = true;
        myCopiesToPrint = 1;
        // the document must handle the page format
        myPageFormat = null;
        myIsDesign = true;
        myActualDesignPage = 0;
        myActualPrintPage = 0;
        myFirstReportToBeCreated = 1;
        myIsDataSet = false;
        // the default fields for the email
        myEmailIsExecute = false;
        // Non-null defaults, with a subject placeholder, so the getters return strings before
        // setData supplies values.
        myEmailHost = new String("");
        myEmailUser = new String("");
        myEmailFrom = new String("");
        myEmailTo   = new String("");
        myEmailSubject = new String("no subject");
        myEmailContent = new String("");
        myProprtFile = new String("");
        myIsShowAddresses = false;
		myZoomFactor = 1.0d;
		myIsInPrintingStatus = false;
    }

    // Konstruktor
    public PduiRGDocument() {
    	this(0, 0, 0);
    }

     // Konstruktor
    public PduiRGDocument(Graphics2D g, PduiRGBuilder builder) {
    	// Keeps the graphics used for formatting and the builder that receives page counts,
    	// repaints and progress updates.
    	this(0, 0, 0);
    	myGraphics = g;
    	myRGBuilder = builder;
    }

    // Konstruktor
    public PduiRGDocument(PageFormat pageFormat) {
    	// Takes the PageFormat as given, without validating the paper and without mirroring its
    	// geometry into the raw fields as setPageFormat does.
    	this(0, 0, 0);
    	// the document must handle the page format
    	myPageFormat = pageFormat;
   }

    // write the document
    public void write(PrintWriter writer) {
        // Emits the base area data, then the page geometry from myPageFormat and the numbering
        // flag, then each page's own block before "<end>". In preview mode the filled print
        // children are written, otherwise the design pages. Any exception only prints a stack
        // trace, so the caller sees no error and the output may stop before "<end>".
        try {
        	writer.println("<areadocument>");
            super.writeData(writer);
            // the document must handle the page format
        	writeValue(writer, "pageorientation", myPageFormat.getOrientation());
        	writeValue(writer, "pagewidth", myPageFormat.getPaper().getWidth());
        	writeValue(writer, "pageheight", myPageFormat.getPaper().getHeight());
        	writeValue(writer, "pageimageablex", myPageFormat.getPaper().getImageableX());
        	writeValue(writer, "pageimageabley", myPageFormat.getPaper().getImageableY());
        	writeValue(writer, "pageimageablewidth", myPageFormat.getPaper().getImageableWidth());
        	writeValue(writer, "pageimageableheight", myPageFormat.getPaper().getImageableHeight());
        	writeValue(writer, "forwardpagenumbering", myUseForwardPagenumbering);
        	// The background entry is written only when an image is set; readMyValue likewise
        	// ignores blank values.
        	if (myPDFBackgroundImage != null) {
        		writeValue(writer, "pdfbackgroundfile", myPDFBackgroundImage.getImageFilename());
        	}
        	if (isInPreviewMode())
        	{
                for (int i = 0; i < super.getNumberOfChildren(); i++) {
                    super.getChildByID(i).write(writer);
                }
        	}
        	else
        	{
                for (int i = 0; i < myDesignPages.size(); i++) {
                    ((PduiRGArea) myDesignPages.elementAt(i)).write(writer);
                }
        	}
            writer.println("<end>");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * iterates through the document and compares it with the former
     */
    public boolean compare(String filename) {
        // Writes the current state in the saved format to a sibling temporary file and compares it
        // line by line with the given file; the result is also kept in dirty. Example: for
        // "report1.rgd" the copy is "report1tmp.rgd", which is deleted afterwards. Any exception
        // leaves dirty as set so far.
        dirty = false;
        if(filename != null){
        	RandomAccessFile orig = null;
        	RandomAccessFile actual = null;
        	// create a second tempoary file to compare this document with the current document
        	String nameTemp = new String();
        	nameTemp = filename.replaceAll("\\.rgd", "tmp.rgd"); //$NON-NLS-1$ //$NON-NLS-2$

        	String actLine = new String();
        	String tmpLine = new String();

        	try {
        		// 1st: open the original document if it exists
                File orgdoc = new File(filename);
        	    if(orgdoc.exists()) {
                	orig = new RandomAccessFile(filename,"r"); //$NON-NLS-1$
        	    }

                // 2nd: create the actual version of the document into a temporary one
                PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(nameTemp),myCharset));
                // Same header line as saveDocument writes, e.g. "RGDF0100UTF-8", so both files
                // start alike.
                pw.println("RGDF0100"+myCharset); //$NON-NLS-1$
                write(pw);
                pw.close();

                // 3rd: check if the temporary file from the just created one is different from the original one
                actual = new RandomAccessFile(nameTemp,"r"); //$NON-NLS-1$
        	    if(orgdoc.exists()) {
            	    // Each line of the original is compared with the next line of the copy; when
            	    // the copy runs out first, readLine gives null and the line counts as
            	    // different.
            	    while ((actLine = orig.readLine()) != null) {
                        tmpLine = actual.readLine();
                          if(!actLine.equals(tmpLine)) {
                            	dirty = true;  // schmutzig
                          }
                    }
        	    }else{
        	        // Without an original, only a write larger than 2000 bytes counts as a change,
        	        // so a nearly empty new document is not reported dirty.
        	        if(actual.length() > 2000){
        	            dirty = true;
        	        }
        	    }
                actual.close();
                if (orig != null) orig.close();

                // delete all the temorary data
                File tmpdoc = new File(nameTemp);
                tmpdoc.delete();
            } catch (Exception e) {
            }
        }
        return dirty;
    }

    // read values
    public void readMyValue(String address, String value) {
		// Called for each tag while a document is read; it only fills the raw geometry fields and
		// flags, which loadDocument then copies into myPageFormat. Tags are matched including
		// their angle brackets, and a malformed number throws NumberFormatException to the reader.
		if (address.equals("<pageorientation>")) {
		   	myPageOrientation = Integer.parseInt(value);
		}
		if (address.equals("<pagewidth>")) {
		   	myPageWidth = Double.parseDouble(value);
		}
		if (address.equals("<pageheight>")) {
		   	myPageHeight = Double.parseDouble(value);
		}
		if (address.equals("<pageimageablex>")) {
		   	myImageableX = Double.parseDouble(value);
		}
		if (address.equals("<pageimageabley>")) {
		   	myImageableY = Double.parseDouble(value);
		}
		if (address.equals("<pageimageablewidth>")) {
		   	myImageableWidth = Double.parseDouble(value);
		}
		if (address.equals("<pageimageableheight>")) {
		   	myImageableHeight = Double.parseDouble(value);
		}
		if (address.equals("<forwardpagenumbering>")) {
		   	myUseForwardPagenumbering = Boolean.valueOf(value).booleanValue();
		}
		if (address.equals("<pdfbackgroundfile>")) {
			if (value != null && value.trim().length() > 0) {
			   	myPDFBackgroundImage = new PduiImage(value,true);
			}
		}
    }

    public PduiRGBuilder getRGBuilder() {
   		return myRGBuilder;
    }

    public Charset getCharset() {
    	return myCharset;
    }

    public void enableShowAddresses(boolean showAddr)
    {
    	myIsShowAddresses = showAddr;
    }

    public boolean isShowAddresses()
    {
    	return myIsShowAddresses;
    }

    public void setZoom(double zoom)
    {
    	myZoomFactor = zoom;
    }

    public double getZoom()
    {
    	return myZoomFactor;
    }

    // changes the graphics context for the document
    public	Graphics2D	getGraphics() {
    	return myGraphics;
    }

    public	void	setGraphics(Graphics2D g) {
    	myGraphics = g;
    }

    // switch to the next page from the document, return true if you switched to the next page
    public	boolean	nextPage() {
    	// Moves forward only within bounds: in design mode up to the last design page, otherwise
    	// up to the last print child; at the end the index stays and false is returned.
    	boolean isPageChanged = false;
    	if (myIsDesign) {
	    	if (myActualDesignPage < myDesignPages.size()-1) {
	    		myActualDesignPage++;
	    		isPageChanged = true;
	    	}
    	}
    	else {
	    	if (myActualPrintPage < super.getNumberOfChildren()-1) {
	    		myActualPrintPage++;
	    		isPageChanged = true;
	    	}
    	}
    	return isPageChanged;
    }

    // switch to the previous page from the document, return true if you switched to the previous page
    public	boolean	previousPage() {
    	boolean isPageChanged = false;
    	if (myIsDesign) {
	    	if (myActualDesignPage > 0) {
	    		myActualDesignPage--;
	    		isPageChanged = true;
	    	}
    	}
    	else {
	    	if (myActualPrintPage > 0) {
	    		myActualPrintPage--;
	    		isPageChanged = true;
	    	}
    	}
    	return isPageChanged;
    }

    // set the user pagenumber (the first user page is 1)
    public	boolean	setPageNumber(int pageNumber) {
    	// Takes a one-based number: on a five-page document 3 sets index 2, while 0 or 6 changes
    	// nothing and returns false.
    	boolean isPageChanged = false;
    	if (myIsDesign) {
			if (pageNumber > 0 && pageNumber <= myDesignPages.size()) {
				myActualDesignPage = pageNumber - 1;
				isPageChanged = true;
			}
    	}
    	else {
			if (pageNumber > 0 && pageNumber <= super.getNumberOfChildren()) {
				myActualPrintPage = pageNumber - 1;
				isPageChanged = true;
			}
    	}
    	return isPageChanged;
    }

    // return the user actual pagenumber (the first user page is 1)
    public	int	getPageNumber() {
    	if(myIsDesign){
    		return myActualDesignPage + 1;
    	}else{
    		return myActualPrintPage + 1;
    	}
    }

    /**
     * Counts design pages in design mode and print children otherwise, the same count
     * getNumberOfPages gives.
     */
    public	int	getPageCount() {
    	if(myIsDesign){
    		return myDesignPages.size();
    	}else{
    		return super.getNumberOfChildren();
    	}
    }

    public	boolean	isForwardPagenumbering() {
    	return myUseForwardPagenumbering;
    }

    public boolean isDuplexEnabled() {
        return this.myIsDuplexEnabled;
    }

    public	void	enableForwardPagenumbering(boolean isEnabled) {
    	myUseForwardPagenumbering = isEnabled;
    }

    // you can set a new pageformat, if you want
    public void setPageFormat(PageFormat pageFormat, boolean isValidationNeeded) {
        // Keeps the given object itself, optionally replaces its paper with a validated one,
        // mirrors the resulting geometry into the raw fields and resizes every design page to
        // match.
        myPageFormat = pageFormat;
        // you have to validate the paper, if you have to regard a needed zero border in the printer
        Paper paper = myPageFormat.getPaper();
        if(isValidationNeeded)
        	myPageFormat.setPaper(PduiRGFunctions.createValidatedPaper(paper.getWidth(), paper.getHeight()));
        // createProprtObject reads the imageable size from these fields, so they must follow every
        // format change.
        myPageOrientation = myPageFormat.getOrientation();
        myPageWidth = myPageFormat.getPaper().getWidth();
        myPageHeight = myPageFormat.getPaper().getHeight();
        myImageableX = myPageFormat.getPaper().getImageableX();
        myImageableY = myPageFormat.getPaper().getImageableY();
        myImageableWidth = myPageFormat.getPaper().getImageableWidth();
        myImageableHeight = myPageFormat.getPaper().getImageableHeight();
        this.setDesignPagesSize();
    }

    private void setDesignPagesSize(){
        PduiRGPage	tempPage;
    	for(int i=0; i<myDesignPages.size(); i++)  // Seiten im Design
    	{									   // aktualisieren
    		tempPage =  myDesignPages.elementAt(i);
        	// Uses the PageFormat getters, which take the orientation into account, unlike the raw
        	// paper values stored in the fields.
        	tempPage.setSize(myPageFormat.getWidth(), myPageFormat.getHeight());
        	tempPage.setPrintableArea(myPageFormat.getImageableX(), myPageFormat.getImageableY(), myPageFormat.getImageableWidth(), myPageFormat.getImageableHeight());
    	}
   }

    /**
     * Makes this document the parent of every design page; needed after the properties dialog
     * replaces the page list.
     */
    private void setDesignPagesParent(){
        PduiRGPage	tempPage;
    	for(int i=0; i<myDesignPages.size(); i++)  // Seiten aktualisieren
    	{
    		tempPage =  myDesignPages.elementAt(i);
        	// das doc muss das parent sein
    		tempPage.setParent(this);
    	}
    }

    // change from design to printing
    public void setDesign(boolean isDesign) {
    	// Entering design mode discards all print children, data pages, collected mail data and
    	// non-mail pages and resets the numbering counters; leaving it only moves to the first
    	// print page and keeps everything built so far.
    	myIsDesign = isDesign;
    	if (myIsDesign) {
    		super.removeAllChildren();
    		myDataPages.removeAllElements();
    		myIsDataSet = false;
    		myMailMap = new HashMap<String, MailData>();
    		myCurrentMailData = new MailData();
    		myNonMailPages = new ArrayList<PduiRGPage>();
        	myPageNumber = 0;
        	myDatasetPageNumber = 0;
        	// the document must handle the page format
        	myActualDesignPage = 0;
    	}
    	else {
        	myActualPrintPage = 0;
    	}
    }

    // add an design page to the document
    public	void	addDesignPage(PduiRGArea child) {
    	// The cast selects the typed overload, which only appends; any other area type throws
    	// ClassCastException.
    	this.addDesignPage((PduiRGPage)child);
    	// Leaves myActualDesignPage on the new page, the last index: after the third page it is 2.
    	myActualDesignPage = myDesignPages.size() - 1;
    }

    // add a new dataset page to the document
    public	void	addPage(PduiRGPage page) {
		// Appends a filled page as a print child and also to the current mail group, so every page
		// added between two commits is mailed together.
		super.add(page);
		myCurrentMailData.pages.add(page);
    	int pages = super.getNumberOfChildren();
    	// The builder repaints only when the first page arrives; later pages only update its page
    	// maximum.
    	if (pages == 1) {
        	myRGBuilder.repaint();
    	}
    	myRGBuilder.setMaxPages(pages);
    	myLastPage = page;
    }

    // remove an dataset page from the document
    public	boolean	removePage(PduiRGPage page) {
		// Undoes addPage for both the children and the current mail group; createPrintPages uses
		// it when it swaps a page for a type 4 page.
		boolean	result = super.removeChild(page);
		myCurrentMailData.pages.remove(page);
    	int pages = super.getNumberOfChildren();
    	if (pages == 1) {
        	myRGBuilder.repaint();
    	}
    	myRGBuilder.setMaxPages(pages);
		return result;
    }

    @Override
	public	void	printStrings() {
    	// Visits design pages only; print children are not included.
    	for (int pageno=0; pageno<getNumberOfDesignPages(); pageno++)
    	{
    	    this.getDesignPage(pageno).printStrings();
    	}
    }


    // get the desired working directory
    public String getWorkingDirectory() {
    	return myWorkingDirectory;
    }

    // get the desired document name as a filename
    public String getDocumentName() {
    	return myDocumentName;
    }

    // get the desired document name without the file extension
    public String getDocumentTitle() {
    	// Drops the last four characters, which removes a dot and a three-letter extension:
    	// "report1.rgd" gives "report1".
    	return myDocumentName.substring(0, myDocumentName.length() - 4);
    }

    // create a new document
    public void newDocument(boolean isToBeVerified) {
    	// The working directory is the absolute path of the default name resolved against the
    	// process's current directory, so it holds the full file path, not only the folder.
    	myDocumentName = new String(DEFAULT_DOCUMENT_NAME);
        File			file;
        file = new File(myDocumentName);
        myWorkingDirectory = file.getAbsolutePath();
        // the document must handle the page format
        if (isToBeVerified) {
        	// With verification the printer's default page is used, on the builder's default
        	// printer when one is set, and its paper is replaced by a validated one; otherwise a
        	// plain default PageFormat is used.
        	PrinterJob pjob = PrinterJob.getPrinterJob();
   	        if (getBuilder().getDefaultPrinter() != null) {
	    	        try { pjob.setPrintService(getBuilder().getDefaultPrinter()); }
	    	        catch(Exception ex) { ex.printStackTrace(); }
	    	}
        	pjob.setPrintable(this);
            pjob.setPageable(this);
            myPageFormat = pjob.defaultPage();
            // you have to validate the paper, if you have to regard a needed zero border
            Paper paper = myPageFormat.getPaper();
        	myPageFormat.setPaper(PduiRGFunctions.createValidatedPaper(paper.getWidth(), paper.getHeight()));
        }
        else {
        	myPageFormat = new PageFormat();
        }
        myDesignPages = new Vector<PduiRGPage>();
        myDataPages = new Vector<PduiRGPage>();
        myMailMap = new HashMap<String, MailData>();
        myCurrentMailData = new MailData();
        myNonMailPages = new ArrayList<PduiRGPage>();
        // Tells listeners that the mail map is empty now.
        fireActionPerformed(ACTION_AUTO_MAIL_STATUS_CHANGED, 0);
        PduiRGPage		page = new PduiRGPage(0,0,0);
        if (myGraphics == null) {
        	page.setSize(myPageFormat.getWidth(), myPageFormat.getHeight());
        }
        else {
        	page.setSize(myPageFormat.getWidth(), myPageFormat.getHeight());
        }
        page.setPrintableArea(myPageFormat.getImageableX(), myPageFormat.getImageableY(), myPageFormat.getImageableWidth(), myPageFormat.getImageableHeight());
        // The single blank design page, sized to the new format, becomes the current page.
        addDesignPage(page);
        myIsDesign = true;
        myActualDesignPage = 0;
        myActualPrintPage = 0;
        // A configured print file is attached again as a proprt area on the new first page.
        if (myProprtFile.equals("") == false) {
        	this.createProprtObject(myProprtFile);
        }
    }

    // load a new document
    public void loadDocument(String filename) {
        // Reads the header line to learn version and encoding, then reads the file again with that
        // charset and lets a temporary area parse all tags into child objects. Errors are printed,
        // not thrown; a file without the "RGDF" header is ignored.
        if (filename == null) return;
        try {
            RandomAccessFile raf = new RandomAccessFile(filename, "r"); //$NON-NLS-1$
            // Reports the raw file length to the builder before parsing.
            myRGBuilder.myFileSize = raf.length();
            String magicVersion = raf.readLine();
            raf.close();
            // Header layout is "RGDF", four version characters, then the charset name:
            // "RGDF0100UTF-8" gives version "0100" and charset UTF-8; with nothing after the
            // version the current charset stays.
            if (magicVersion.substring(0, 4).equals("RGDF")) { //$NON-NLS-1$
                String encoding = magicVersion.substring(8);
                if (encoding.length() > 0) {
                    myCharset  = Charset.forName(encoding);
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filename),myCharset));
                try {
                reader.readLine(); // read the version once again
                // Once the header is accepted, all pages and mail state of the previous document
                // are cleared before parsing.
                myDesignPages.removeAllElements();
                myDataPages.removeAllElements();
                myMailMap = new HashMap<String, MailData>();
                myCurrentMailData = new MailData();
                myNonMailPages = new ArrayList<PduiRGPage>();
                removeAllChildren();
                PduiRGArea		loadedFile = new PduiRGArea(0, 0, 0, this);
                loadedFile.read(reader);
                // Version 0001 stores pages directly; the first page's shape sets the paper size,
                // with an imageable area covering the whole page.
                if (magicVersion.substring(4, 8).equals("0001")) { //$NON-NLS-1$
                    for (int i = 0; i < loadedFile.getNumberOfChildren(); i++) {
                        PduiRGPage createdPage = (PduiRGPage)loadedFile.getChildByID(i);
                    	// the document must handle the page format
                    	if (i == 0) {
                    		Paper paper = myPageFormat.getPaper();
                       		paper.setSize(createdPage.getShape().width,
                       				   	 createdPage.getShape().height);
                        	paper.setImageableArea(0,
                        			   		  	  0,
                        			   		  	  createdPage.getShape().width,
                        			   		  	  createdPage.getShape().height);
                        	myPageFormat.setPaper(paper);
                    	}
                    	createdPage.setPrintableArea(myPageFormat.getImageableX(), myPageFormat.getImageableY(), myPageFormat.getImageableWidth(), myPageFormat.getImageableHeight());
                        addDesignPage(createdPage);
                    }
                }
                else {
                	// Version 0100 stores one nested document whose readMyValue filled its raw
                	// geometry fields; those are copied into this document's format, and then its
                	// pages are taken over.
                	if (magicVersion.substring(4, 8).equals("0100")) { //$NON-NLS-1$
                    	PduiRGDocument createdPage = (PduiRGDocument)loadedFile.getChildByID(0);
                    	// the document must handle the page format
                   		Paper paper = myPageFormat.getPaper();;
                   		paper.setSize(createdPage.myPageWidth, createdPage.myPageHeight);
                    	paper.setImageableArea(createdPage.myImageableX,
                    			   		  	   createdPage.myImageableY,
                    			   		  	   createdPage.myImageableWidth,
                    			   		  	   createdPage.myImageableHeight);
                    	myPageFormat.setPaper(paper);
                        myPageFormat.setOrientation(createdPage.myPageOrientation);
                        // Passing false keeps the stored imageable area instead of validating the
                        // paper again.
                        this.setPageFormat(myPageFormat, false);
                    	myUseForwardPagenumbering = createdPage.myUseForwardPagenumbering;
                    	myPDFBackgroundImage = createdPage.myPDFBackgroundImage;
                    	for (int i = 0; i < createdPage.getNumberOfChildren(); i++) {
                    	    PduiRGPage page = (PduiRGPage)createdPage.getChildByID(i);
                    	    page.setPrintableArea(myPageFormat.getImageableX(), myPageFormat.getImageableY(), myPageFormat.getImageableWidth(), myPageFormat.getImageableHeight());
                    	    // .rgx files hold filled pages, so their pages become print children;
                    	    // pages from any other file become design pages.
                    	    if (filename.endsWith("rgx")) { //$NON-NLS-1$
                    	        this.addPage(page);
                    	    }
                    	    else {
                    	        this.addDesignPage(page);
                    	    }
                    	}
                	}
                }
                File file = new File(filename);
                // As in newDocument, the working directory holds the full path of the file.
                myWorkingDirectory = file.getAbsolutePath();
                myDocumentName = file.getName();
                // The mode follows the extension: .rgx opens in print mode, anything else in
                // design mode, which also clears any print children.
                if (filename.endsWith("rgx")) { //$NON-NLS-1$
                	setDesign(false);
                }
                else {
                	setDesign(true);
                }
                } finally {
                    reader.close();
                }
            }
        }
        catch(Exception ex) {
            System.err.println("Fehler beim Laden: " + ex.getMessage()); //$NON-NLS-1$
            ex.printStackTrace();
        }
    }

    // save document to a new filename
	public void saveDocument(String filename) {
        // Adds the extension of the current mode when the name lacks it: in preview mode "out"
        // becomes "out.rgx", otherwise "out.rgd"; another extension is kept, so "a.txt" becomes
        // "a.txt.rgd".
        String	correctedFilename = new String(filename);
        if (this.isInPreviewMode()) {
            if (!correctedFilename.endsWith(".rgx")) { //$NON-NLS-1$
                correctedFilename = correctedFilename.concat(".rgx"); //$NON-NLS-1$
            }
        }
        else {
            if (!correctedFilename.endsWith(".rgd")) { //$NON-NLS-1$
                correctedFilename = correctedFilename.concat(".rgd"); //$NON-NLS-1$
            }
        }
        try {
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(correctedFilename),myCharset));
            // The header and a fixed timestamp line come before the document tags; loadDocument
            // itself interprets only the header line.
            writer.println("RGDF0100"+myCharset); //$NON-NLS-1$
            writer.println("<TiMeStAmP>0</TiMeStAmP>"); //$NON-NLS-1$
            this.write(writer);
            writer.close();
            File file = new File(correctedFilename);
            myWorkingDirectory = file.getAbsolutePath();
            myDocumentName = file.getName();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
		
	}

    // create a new area page, let the parent add the page
    @Override
	public PduiRGArea createNewPage(int reportID, String address,
			PduiRGPage actualPage) {
		// Returns the area with the given address on the page after actualPage, so a table can
		// continue there, and clears that area's data first. When actualPage is not the last added
		// page, only existing later print pages are searched; otherwise a fresh page is fetched
		// from the data pages. Returns null without data pages, when no page holds the address, or
		// when actualPage is not a print child.
		PduiRGArea	nextArea = null;
		if (myDataPages.size() > 0) {
			PduiRGPage pageFound = null;
        	if (myLastPage != actualPage) {
	        	int actualPageNumber = -1;
	        	PduiRGArea	checkPage;
	        	for (int i = 0; i < super.getNumberOfChildren(); i++) {
	        		checkPage = super.getChildByID(i);
	        		if (checkPage == actualPage) {
	        			actualPageNumber = i;
	        			break;
	        		}
	        	}
	        	if (actualPageNumber >= 0) {
		        	for (int i = actualPageNumber + 1; i < super.getNumberOfChildren(); i++) {
		        		checkPage = super.getChildByID(i);
		        		nextArea = checkPage.getChildAreaByAddress(address);
		        		if (nextArea != null) {
		        			break;
		        		}
		        	}
		        	if (nextArea != null) {
		        		nextArea.deleteAllDataTupels();
		        	}
	        	}
    	    	return nextArea;
        	}
    		// actualPage is the newest page, so the next page for this report is requested as
    		// dataset page count plus one; it is added only when it holds the address.
    		pageFound = this.getPageForNumber(reportID, myDatasetPageNumber+1, false);
    		if (pageFound != null) {
				nextArea = pageFound.getChildAreaByAddress(address);
				if (nextArea != null) {
					nextArea.deleteAllDataTupels();
    				this.addPage(pageFound);
				}
   			}
		}
		return nextArea;
	}

    // create a new page, let the parent add the page
    public void createNewPage(PduiRGPage area) {
   		// Adds the page only while data pages exist.
   		if (myDataPages.size() > 0) {
			this.addPage(area);
   		}
    }

    public	PduiRGPage getDesignPage(int pageNumber) {
        // Returns null rather than throwing for an index outside the list.
        if (myDesignPages != null
            && pageNumber >= 0
        	&& pageNumber < myDesignPages.size()) {
            return myDesignPages.elementAt(pageNumber);
        }
        else {
        	return null;
        }
    }

    // add an design page to the document
    public	void	addDesignPage(PduiRGPage page) {
   		page.setParent(this);
    	myDesignPages.addElement(page);
    }

    /**
     * Numbers out of range are ignored, and the current design page index is left as it is.
     */
    public void removeDesignPage(int pageNumber) {
       	if (myDesignPages != null
       		&& pageNumber >= 0
       		&& pageNumber < myDesignPages.size()) {
           	myDesignPages.removeElementAt(pageNumber);
       	}
    }

    public int getNumberOfDesignPages() {
    	if (myDesignPages != null) {
    		return myDesignPages.size();
    	}
    	else {
    		return 0;
    	}
    }

    public	void	createDataPages() {
        // Each design page is cloned and emptied, so values of the previous dataset never reach
        // the next; myDataPages keeps the order of myDesignPages.
        myDataPages = new Vector<PduiRGPage>();
    	for (int i = 0; i < myDesignPages.size(); i++) {
			PduiRGPage page = (PduiRGPage)((PduiRGArea)myDesignPages.get(i)).clone();
			page.deleteAllDataTupels();
			myDataPages.addElement(page);
    	}
    }

    /**
     * Any later use of myDataPages needs createDataPages to run first.
     */
    public void destroyDataPages() {
    	myDataPages = null;
    	Runtime.getRuntime().gc();
    	
    }

    /**
     * Picks a data page of reportID in a fixed order of page types, marks it used and returns a
     * clone: type 200 is tried first; with lastPage set only type 4 follows; pageNumber 1 then
     * tries type 3; then type 0. Example: for the first page of a dataset with no type 200 page, a
     * type 3 page is returned if one exists, else a type 0 page. Every branch except type 200
     * increments myDatasetPageNumber; myPagesUsed must already have been sized by
     * createPrintPages.
     */
    private	PduiRGPage	getPageForNumber(int reportID, int pageNumber, boolean lastPage) {
        PduiRGPage p;
        // exact this page type
		for (int i = 0; i < myDataPages.size(); i++) {
			p = myDataPages.elementAt(i);
			if (p.getReportID() == reportID
				&& p.getPageType() == 200) {
				myPagesUsed.setElementAt(new Boolean(true), i);
	   			return (PduiRGPage)p.clone();
			}
		}
		// recheck for the last page
		if (lastPage) {
			for (int i = 0; i < myDataPages.size(); i++) {
				p = myDataPages.get(i);
				if (p.getReportID() == reportID
					&& p.getPageType() == 4) {
					myPagesUsed.setElementAt(Boolean.valueOf(true), i);
					myDatasetPageNumber++;
					return (PduiRGPage)p.clone();
				}
			}
			return null;
		}
		// then the first page
		if (pageNumber == 1) {
			for (int i = 0; i < myDataPages.size(); i++) {
				p = myDataPages.elementAt(i);
				if (p.getReportID() == reportID
	   	        	&& p.getPageType() == 3) {
					myPagesUsed.setElementAt(new Boolean(true), i);
					myDatasetPageNumber++;
					return (PduiRGPage)p.clone();
				}
			}
		}
		// then a normal page
		for (int i = 0; i < myDataPages.size(); i++) {
			p = myDataPages.elementAt(i);
			if (p.getReportID() == reportID
	   	        && p.getPageType() == 0) {
				myPagesUsed.setElementAt(new Boolean(true), i);
				myDatasetPageNumber++;
	            return (PduiRGPage)p.clone();
			}
		}
		return null;
    }

    public ArrayList<PduiRGTableRowTupels> getTableRowTupels() {
    	return myTableRowTupels;
    }

    private	int	getMaxReportID() {
		// Starts at 1, so the result is 1 even with no data pages or only lower IDs.
		int maxID = 1;
		for (int i = 0; i < myDataPages.size(); i++) {
			if (maxID < myDataPages.elementAt(i).getReportID()) {
				maxID = myDataPages.elementAt(i).getReportID();
			}
		}
		return maxID;
    }

    public	void	createPrintPages()
    {
    	// Turns the filled data pages of one report into print children: it adds a starting page,
    	// repeatedly calls formatData on the current page and follows the page it returns, swaps
    	// in a type 4 page where a table ends, and appends still-unused pages that isPrintNeeded
    	// accepts. Afterwards page numbers are written into all pages.
    	int oldNumberOfChildren = super.getNumberOfChildren();
    	// create the array for all used pages
		myPagesUsed = new Vector<Boolean>();
    	for (int i = 0; i < myDataPages.size(); i++) {
    		myPagesUsed.addElement(false);
    	}

		// look for the right page for each page number
    	for (int reportID = myFirstReportToBeCreated; reportID <= myFirstReportToBeCreated; reportID++) {
    		// Remembers where this report's pages begin among the children.
    		myPageIndex = super.getNumberOfChildren();
    		PduiRGPage page = this.getPageForNumber(reportID, myDatasetPageNumber+1, false);
			if (page != null) {
    			this.addPage(page);
			}
    		while (page != null) {
    			PduiRGPage oldPage = page;
	    		page = (PduiRGPage)page.formatData(myGraphics);
				// check for the special case of a last page
				if (oldPage.isLastTablePage() && oldPage.getPageType() != 4) {
					// A page whose table ends but which is not type 4 is replaced by a type 4 page
					// that takes over its table rows, and formatting continues on that page;
					// without a type 4 page the old page stays.
					PduiRGPage newPage = this.getPageForNumber(reportID, myDatasetPageNumber+1, true);
					if (newPage != null) {
						this.removePage(oldPage);
						oldPage.transferTableRowTupels(newPage);
						this.addPage(newPage);
						page = newPage;
						continue;
					}
					page = oldPage;
				}
	    		// Steps to the next existing child, so pages added during formatting, for example
	    		// through createNewPage, get formatted as well.
	    		if (myPageIndex < super.getNumberOfChildren()) {
	    			myPageIndex++;
	    			page = (PduiRGPage)super.getChildByID(myPageIndex);
	    		}
	    		// create the page (reportID) if necessary
	    		if (page == null) {
	    			// With nothing left to format, the first unused data page of this report that
	    			// isPrintNeeded accepts against the pages used so far is added as it is,
	    			// without cloning; the outer loop ends when none qualifies.
	    			for (int i = 0; i < myDataPages.size(); i++) {
	    				if (myDataPages.elementAt(i).getReportID() == reportID) {
			    			if (!myPagesUsed.elementAt(i).booleanValue()) {
			    				PduiRGPage candidate = myDataPages.elementAt(i);
			    				Vector<PduiRGPage> comparePages = new Vector<PduiRGPage>();
					    		for (int j = 0; j < myDataPages.size(); j++) {
					    			if (myPagesUsed.elementAt(j).booleanValue()) {
					    				comparePages.addElement(myDataPages.elementAt(j));
					    			}
					    		}
				    			if (candidate.isPrintNeeded(comparePages)) {
				    				myPagesUsed.setElementAt(new Boolean(true), i);
							    	// the document must handle the page format
				    				this.addPage(candidate);
				    				page = candidate;
				    				break;
				    			}
			    			}
	    				}
	    			}
	    		}
    		}
    	}

		if (myUseForwardPagenumbering) {
			this.applyForwardPageNumbering();
		}
		else {
			// Backward numbering covers only this dataset's pages: with myPageNumber 4 and 7
			// children, child 5 gets "2" and "2/3".
			for (int i = myPageNumber; i < this.getNumberOfChildren(); i++) {
	            this.getChildByID(i).setData(ADDRESS_PAGE, Integer.toString(i - myPageNumber + 1));
	            this.getChildByID(i).setData(ADDRESS_PAGE_OF_TOTAL, Integer.toString(i - myPageNumber + 1) + "/" + Integer.toString(this.getNumberOfChildren() - myPageNumber )); //$NON-NLS-1$
	            ((PduiRGPage)this.getChildByID(i)).setPageNumber(i - myPageNumber + 1, this.getNumberOfChildren() - myPageNumber);
			}
		}
        // Later datasets use report 1 unless a new "dataset" value names another.
        myFirstReportToBeCreated = 1;
		// if a pagenumber reset was requested, the first page of this dataset restarts the page numbering
		if (this.myPageNumberReset) {
			this.myPageNumberReset = false;
			// oldNumberOfChildren is the index of the first page created in this run; marking it
			// makes forward numbering restart there.
			if (super.getNumberOfChildren() >= oldNumberOfChildren && this.getChildByID(oldNumberOfChildren) != null) {
				((PduiRGPage)this.getChildByID(oldNumberOfChildren)).setRestartPageNumbering(true);
			}
		}
    }

      //  set the correct page number
    private void applyForwardPageNumbering() {
    	 // Writes each child's number into its $S and $V data and into the page itself, counting
    	 // within blocks that start at restart-marked pages.
    	 for (int i = 0; i < this.getNumberOfChildren(); i++) {
    		 PduiRGPage page = (PduiRGPage)this.getChildByID(i);
            int pageNumber = getPageNumber(i);
            int total = getTotalPageCount(i);
            page.setData(ADDRESS_PAGE, "" + pageNumber);
            page.setData(ADDRESS_PAGE_OF_TOTAL, pageNumber + "/" + total);
            page.setPageNumber(pageNumber, total);
    	 }
     }

     /**
      * Walks back to the nearest restart mark at or before forPage: with a mark on child 3, child
      * 5 is page 3; with no mark, child 5 is page 6.
      */
     private int getPageNumber(int forPage) {
    	 for (int i = forPage; i >= 0; i--) {
    		 PduiRGPage page = (PduiRGPage)this.getChildByID(i);
    		 if (page.isRestartPageNumbering()) {
    			 return forPage - i + 1;
    		 }
    	 }
    	 return forPage + 1;
     }

     private int getTotalPageCount(int forPage) {
    	 // startPage is the first child of forPage's block, and the block ends before the next
    	 // restart mark or at the last child. Example: 10 children with marks on 3 and 7 give
    	 // child 5 a block from 3 to 6 and a total of 4.
    	 int startPage = forPage - this.getPageNumber(forPage) + 1;
    	 for (int i = startPage+1; i < this.getNumberOfChildren(); i++) {
    		 PduiRGPage page = (PduiRGPage)this.getChildByID(i);
    		 if (page.isRestartPageNumbering()) {
    			 return i - startPage;
    		 }
    	 }
    	 return this.getNumberOfChildren() - startPage;
     }

     //  set the correct page number
     public String getPagenumberText(String address, PduiRGPage page) {
    	// Uses the numbers stored on the page, not its position. For page 3 of 7, "$S" gives "3",
    	// "$V" gives "3/7", "$V of " gives "3 of 7", and any other address gives an empty string.
    	int pageno = page.getPageNumber();
    	int total = page.getTotalPages();
    	if (address.equals(ADDRESS_PAGE)) {
    		return Integer.toString(pageno);
    	}
    	if (address.equals(ADDRESS_PAGE_OF_TOTAL)) {
    		return Integer.toString(pageno) + "/" + Integer.toString(total);
    	}
    	else if (address.length() > 2 && address.substring(0,2).equals(ADDRESS_PAGE_OF_TOTAL)) {
    		return Integer.toString(pageno) + address.substring(2) + Integer.toString(total);
    	}
    	else {
    		return "";
    	}
    }

    public static boolean isPagenumberAddress(String address) {
    	// Accepts the same three forms getPagenumberText handles: exactly $S, exactly $V, or $V
    	// followed by a separator.
    	return address.equals(ADDRESS_PAGE) || address.equals(ADDRESS_PAGE_OF_TOTAL)
    		   || address.length() > 2 && address.substring(0,2).equals(ADDRESS_PAGE_OF_TOTAL);
    }

    // own version of setData
	// intercept all E-mail data
	public	boolean setEmailData(String address, String value) {
	 	// Stores the value and returns true when the address is one of the E keys; EX ignores its
	 	// value and only switches sending on, and nothing in this class switches it off again.
	 	boolean isEmailData = false;
		if (address.equals("EX")) { myEmailIsExecute = true; isEmailData = true; } //$NON-NLS-1$
		else if (address.equals("EH")) { myEmailHost = new String(value); isEmailData = true; } //$NON-NLS-1$
		else if (address.equals("EU")) { myEmailUser = new String(value); isEmailData = true; } //$NON-NLS-1$
		else if (address.equals("EW")) { myEmailPassword = value; isEmailData = true; } //$NON-NLS-1$
		else if (address.equals("EF")) { myEmailFrom = new String(value); isEmailData = true; } //$NON-NLS-1$
		else if (address.equals("ET")) { myEmailTo = new String(value); isEmailData = true; } //$NON-NLS-1$
		else if (address.equals("ES")) { myEmailSubject = new String(value); isEmailData = true; } //$NON-NLS-1$
		else if (address.equals("EC")) { myEmailContent = new String(value); isEmailData = true; } //$NON-NLS-1$
		else if (address.equals("EP")) { myEmailPdfFilename = value; isEmailData = true; } //$NON-NLS-1$
		return isEmailData;
	}

    /*
     * implementation for the prepare/commit mode
     */
	public void prepareDataValue(String address, String value) {
    	// Passes the value to the current prepare page; once the returned result holds complete
    	// data, it is recorded under the current page number, and a result that needs a new page
    	// first moves to a clone of the next design page. prepareBegin must have run first.
    	this.myPrepareResult = this.myActualPreparePage.prepareData(address, value, this.myPrepareResult);
	    	if (this.myPrepareResult.isReadyData()) {
	    		if (this.myPrepareResult.needsNewPage()) {
	    			this.myActualPreparePageNumber++;
	    			this.myActualPreparePage = (PduiRGPage)this.getDesignPage(this.myActualPreparePageNumber).clone();
	        	}
	    		this.myPrepareResult.addToPrepareData(this.myPrepareData, this.myActualPreparePageNumber);
	    	}
 	}

    /*
     * implementation for the prepare/commit mode
     */
	public void prepareBegin() {
		// Resets the collected prepare data and the last result and clones the starting design
		// page; call it before the first prepareDataValue.
		this.myPrepareData = new PduiRGPrepareData();
    	this.myPrepareResult = null;
    	this.myActualPreparePageNumber = 1;
    	this.myActualPreparePage = (PduiRGPage)this.getDesignPage(this.myActualPreparePageNumber).clone();
	}

   /*
    * implementation for the merging mode
    */
   public void commitPagesIntoMailMap(MailData mailData) {
	   // Groups pages by mail key: the first MailData for a key is stored itself, later ones add
	   // their pages and overwrite subject, body and file name only with non-blank values. Data
	   // without an address puts its pages into myNonMailPages instead and fires no event.
	   if (mailData.address != null && mailData.address.length() > 0) {
		   MailData mapData = this.myMailMap.get(mailData.getMapKey());
		   if (mapData == null) {
			   this.myMailMap.put(mailData.getMapKey(), mailData);
		   }
		   else {
			   mapData.addPages(mailData);
			   if (mailData.subject != null && mailData.subject.trim().length() != 0)
				   mapData.subject = mailData.subject;
			   if (mailData.body != null && mailData.body.trim().length() != 0)
				   mapData.body = mailData.body;
			   if (mailData.filename != null && mailData.filename.trim().length() != 0)
				   mapData.filename = mailData.filename;
		   }
		   // Modifier 1 tells listeners that mail is waiting.
		   this.fireActionPerformed(ACTION_AUTO_MAIL_STATUS_CHANGED, this.myMailMap.size() > 0 ? 1 : 0);
	   }
	   else {
		   this.myNonMailPages.addAll(mailData.pages);
	   }
   }

   // set Data for all pages
	public	void	setData(int reportID, String address, String value) {
    	// A "dataset" value closes the previous dataset: if any value reached a data page its
    	// print pages are built first, then counters reset, the report ID is chosen, fresh data
    	// pages are created and the collected pages are committed for mailing. Example: "2" with
    	// reports 1 to 3 selects report 2, while "" or "5" selects 1. The copiestoprint and PD
    	// values are parsed as integers and throw NumberFormatException when malformed.
    	if (address.equals("dataset")) //$NON-NLS-1$
	    {
    		if(myIsDataSet) {
				createPrintPages();
			}
    		myPageNumber = this.getNumberOfChildren();
    		myDatasetPageNumber = 0;
            myIsDataSet = false;
            if (value.equals("") == false) {
                myFirstReportToBeCreated = Integer.parseInt(value);
            }
            else {
                myFirstReportToBeCreated = 1;
            }
    	    if (myFirstReportToBeCreated < 1 || myFirstReportToBeCreated > this.getMaxReportID()) {
                myFirstReportToBeCreated = 1;
    	    }
    	    // Stored before this dataset adds rows, so pages can tell its rows from earlier ones.
    	    tableRowTupelOffset = myTableRowTupels.size() - 1;
    		createDataPages();
    		// abschliessen der email
    		this.commitPagesIntoMailMap(this.myCurrentMailData);
    		this.myCurrentMailData = new MailData();
	    }
    	else if(address.equals("automailaddress")) { //$NON-NLS-1$
			// The automail values decide how the pages of the current dataset are mailed; the
			// additional attachments are split at commas without trimming.
			this.myCurrentMailData.address = value;
    	}
    	else if(address.equals("automailsubject")) { //$NON-NLS-1$
			this.myCurrentMailData.subject = value;
    	}
    	else if(address.equals("automailbody")) { //$NON-NLS-1$
			this.myCurrentMailData.body = value;
    	}
    	else if(address.equals("automailattachmentname")) { //$NON-NLS-1$
			this.myCurrentMailData.filename = value;
    	}
        else if(address.equals("automailadditionalattachments")) { //$NON-NLS-1$
            this.myCurrentMailData.additionalAttachments = value.split(",");
        }
    	else if(address.equals("automailgroup")) { //$NON-NLS-1$
			this.myCurrentMailData.group = value;
    	}
    	else if(address.equals("automailuser")) { //$NON-NLS-1$
			this.myCurrentMailData.user = value;
    	}
    	else if(address.equals("automailpassword")) { //$NON-NLS-1$
			this.myCurrentMailData.password = value;
    	}
    	else if(address.equals("automailserver")) { //$NON-NLS-1$
			this.myCurrentMailData.server = value;
    	}
    	else if (address.equals("newlabel")) { //$NON-NLS-1$
            // Acts on the last data page only.
            PduiRGArea pageArea = (PduiRGArea)myDataPages.elementAt(myDataPages.size() - 1);
            ((PduiRGPage)pageArea).addLabelToPage();
    	}
    	else if (address.equals("EX")) { myEmailIsExecute = true; } //$NON-NLS-1$
    	else if (address.equals("EH")) { myEmailHost = new String(value); } //$NON-NLS-1$
    	else if (address.equals("EW")) { myEmailPassword = value; } //$NON-NLS-1$
    	else if (address.equals("EU")) { myEmailUser = new String(value); } //$NON-NLS-1$
    	else if (address.equals("EF")) { myEmailFrom = new String(value); } //$NON-NLS-1$
    	else if (address.equals("ET")) { myEmailTo = new String(value); } //$NON-NLS-1$
    	else if (address.equals("ES")) { myEmailSubject = new String(value); } //$NON-NLS-1$
    	else if (address.equals("EC")) { myEmailContent = new String(value); } //$NON-NLS-1$
    	else if (address.equals("EP")) { myEmailPdfFilename = value; } //$NON-NLS-1$
    	else if (address.equals("copiestoprint")) { myCopiesToPrint = Integer.parseInt(value); } //$NON-NLS-1$
    	else if (address.equals("pagenumberreset")) { myPageNumberReset = true; } //$NON-NLS-1$
        else if(address.equals("PD")) { myIsDuplexEnabled = (Integer.parseInt(value) != 0); }
    	else
    	{
            // Any other address is a field value for every data page of the current report;
            // myIsDataSet turns true only when at least one such page exists.
            for(int i=0; i< myDataPages.size(); i++)
            {
                if(myDataPages.elementAt(i).getReportID() == myFirstReportToBeCreated) {
                    myDataPages.elementAt(i).setData(address, value);
                    myIsDataSet = true;
                }
            }
        }
    }

    /**
     * method to get the tupel offset
     */
	public int getTableRowTupelOffset() {
    	return this.tableRowTupelOffset;
    }

    // Austausch der Parameter für den Prüfdruck
    public	boolean	isSendAsEmail() {
    	return myEmailIsExecute;
    }

    public	String	getEmailHost() {
		return myEmailHost;
    }

    public	String	getEmailUser() {
		return myEmailUser;
    }

    public	String	getEmailPassword() {
		return myEmailPassword;
    }

    public	String	getEmailFrom() {
		return myEmailFrom;
    }

    public	String	getEmailTo() {
		return myEmailTo;
    }

    public	String	getEmailSubject() {
		return myEmailSubject;
    }

    public	String	getEmailContent() {
		return myEmailContent;
    }

    public	String	getEmailPdfFilename() {
		// Falls back to "attach.pdf" while no EP value was given.
		return myEmailPdfFilename == null ? "attach.pdf" : myEmailPdfFilename; //$NON-NLS-1$
    }

    // return count of doc. pages
    public int size() {
        // Counts print children in either mode, unlike getPageCount.
        return super.getNumberOfChildren();
    }

    // edit the document propertys
    @Override
	public	void	editProperties(Graphics2D g) {
    	// Opens a modal dialog on a clone of this document; only on OK are the design pages, PDF
    	// background, numbering mode and charset copied back, after which the pages are resized to
    	// the current format and made children of this document again.
    	JDialog d = new JDialog(getRGBuilder(), "Dokument Eigenschaften"); //$NON-NLS-1$
		Container contentPane = d.getContentPane();
        contentPane.setLayout(new BorderLayout());
        PduiRGLabelProperties labelProps = new PduiRGLabelProperties();
        PduiRGDocumentProperties docProps = new PduiRGDocumentProperties((PduiRGDocument)this.clone(), labelProps);

        PduiRGButtonPanel buttonPanel = new PduiRGButtonPanel(null, d);
        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab("Dokument", docProps); //$NON-NLS-1$
        tabbedPane.addTab("Labels", labelProps); //$NON-NLS-1$
        tabbedPane.setSelectedIndex(0);

        contentPane.add(tabbedPane, BorderLayout.CENTER);
        contentPane.add(buttonPanel.getPanel(), BorderLayout.SOUTH);
        d.pack();
        d.setResizable(false);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    // Centers the dialog on the screen.
	    d.setLocation((int)((screenSize.getWidth()-d.getWidth()) / 2), (int)((screenSize.getHeight()-d.getHeight()) / 2));
	    d.setModal(true);
	    d.setVisible(true);
	    boolean isOK = buttonPanel.isButtonOK();
	    if (isOK) {
	    	myDesignPages = docProps.getDesignPages();
	    	// im falle des entfernens des PDF-Hintergrunds muss dieser auch wieder
	    	// aus dem Dokument entfernt werden
            String filename = docProps.getPDFFilename();
	    	// A blank file name in the dialog removes the background image.
	    	if (filename != null && filename.trim().length() > 0) {
			   	myPDFBackgroundImage = new PduiImage(docProps.getPDFFilename(), true);
	    	}
	    	else {
	    		myPDFBackgroundImage = null;
	    	}
    		this.setDesignPagesSize();
    		this.setDesignPagesParent();
	    	this.enableForwardPagenumbering(docProps.isForwardPagenumbering());
            this.myCharset = docProps.getCharset();
	    }
    }

    // draw the page from the print document
    public synchronized	void	drawPage(Graphics2D g, int pageNumber) {
		// pageNumber is a zero-based child index; a missing page draws nothing.
		PduiRGArea area = super.getChildByID(pageNumber);
		if (area != null) {
			area.draw(g, true);
		}
    }

    @Override
	public PduiRGArea addChild(int id, double xpos, double ypos, boolean selected, int objectType, double offset) {
		// Design edits always go to the current design page, whatever the mode.
		return ((PduiRGArea)myDesignPages.elementAt(myActualDesignPage)).addChild(id, xpos, ypos, selected, objectType, offset);
    }

    // add area to the document, but only for the actual page
    @Override
	public void	addChildArea(PduiRGArea area) {
		// Ignored when the current index does not point to a design page.
		if (myActualDesignPage >= 0 && myDesignPages.size() > myActualDesignPage) {
			((PduiRGArea)myDesignPages.elementAt(myActualDesignPage)).addChildArea(area);
		}
    }

    // add area to the document, but only for the actual page
    public void	addChildAreaRelative(PduiRGArea area, double deltaX, double deltaY) {
		if (myActualDesignPage >= 0 && myDesignPages.size() > myActualDesignPage) {
			((PduiRGArea)myDesignPages.elementAt(myActualDesignPage)).addChildAreaRelative(area, deltaX, deltaY);
		}
    }

    @Override
	public PduiRGArea markArea(double xpos, double ypos, Graphics2D g) {
    	PduiRGArea area = null;

    	if (myIsDesign) {
    		area = ((PduiRGArea)myDesignPages.get(myActualDesignPage)).markArea(xpos, ypos, g);
    	}
    	else {
    		area = myAreaList.get(myActualPrintPage).markArea(xpos, ypos, g);
    	}
    	return area;
    }

    @Override
	public PduiRGArea getAreaByPosition(double xpos, double ypos) {
    	PduiRGArea area = null;

    	if (myIsDesign) {
    		area = ((PduiRGArea)myDesignPages.get(myActualDesignPage)).getAreaByPosition(xpos, ypos);
    	}
    	else {
    		area = myAreaList.get(myActualPrintPage).getAreaByPosition(xpos, ypos);
    	}
    	return area;
    }

    @Override
	public PduiRGArea markCell(double xpos, double ypos, Graphics2D g) {
		// Marks the whole table, like the boolean overload called with true.
		return ((PduiRGArea)myDesignPages.elementAt(myActualDesignPage)).markCell(xpos, ypos, g, true);
    }

    // mark area (table cell) on the actual design page
    @Override
	public PduiRGArea markCell(double xpos, double ypos, Graphics2D g, boolean isWholeTableMarking) {
		return ((PduiRGArea)myDesignPages.elementAt(myActualDesignPage)).markCell(xpos, ypos, g, isWholeTableMarking);
    }

    // the current paper of the document
    public Paper getPaper() {
    	// Returns a clone, so callers cannot change the document's paper through it.
    	return (Paper)myPageFormat.getPaper().clone();
    }

    // getDesignPageByID
    private PduiRGPage getDesignPageByID (int pageNumber) {
    	PduiRGPage		page = null;

		if (pageNumber >= 0 && pageNumber < myDesignPages.size())
		{
			page = myDesignPages.elementAt(pageNumber);
		}
		return page;
    }

    // set snap values
    public	void	setSnapValues(double horizontalsnap, double verticalsnap) {
    	PduiRGPage page;
        // Applies to design pages only.
        for(Iterator<PduiRGPage> i = myDesignPages.iterator(); i.hasNext();) {
            page = i.next();
            page.setSnapValues(horizontalsnap, verticalsnap);
        }
    }

    /**
     * creates the instances of the DiPro proproties prt-file class
     * @param printFilename the name of the prt-file
     */
    public void createProprtObject(String printFilename) {
    	// set the document printfile just once
    	this.myProprtFile = printFilename;

    	// get the first page of the document
    	PduiRGArea designPage = getDesignPage(0);

    	// check if we have a first document page, otherwise create one
    	if (designPage == null) {
    	    // A verified new document supplies the missing first page, and the given name is put
    	    // back after that call.
    	    System.out.println("midevia.PduiRGDocument.createProprtObject:");
    	    System.out.println("no design page exists, try to create a new document");
    		this.myProprtFile = ""; // else newDocument adds a proprt object too
    		this.newDocument(true);
    		this.myProprtFile = printFilename;
    		designPage = myDesignPages.elementAt(0);
    	}

    	// check if the first page creation was successfull, otherwise report an error
    	// and return without creation the DiPro proprt object
    	if (designPage == null) {
    	    System.out.println("midevia.PduiRGDocument.createProprtObject:");
    	    System.out.println("was not able to create a new design page");
    	    PduiRGFunctions.showMessage("Es sind Fehler aufgetreten!");
    		return;
    	}

        // create a new area designated to hold the proprt-file
    	PduiRGProprt proprt = (PduiRGProprt)designPage.addChild(0, 1, 1, false, 9999, 0);
    	// The cast requires addChild to return a PduiRGProprt; a null result is reported and ends
    	// the method.
    	if (proprt == null) {
    	    System.out.println("midevia.PduiRGDocument.createProprtObject:");
    	    System.out.println("was not able to create a PduiRGProprt object");
    	    PduiRGFunctions.showMessage("Es sind Fehler aufgetreten!");
    		return;
    	}

    	// init all values of the DiPro Proprt-File
    	proprt.setWidth(myImageableWidth);
    	// Sized to the imageable area mirrored by setPageFormat.
    	proprt.setHeight(myImageableHeight);
    	// Since the field was just set from the argument, the null and empty branches can only
    	// follow a null or empty argument.
    	if (myProprtFile != null && !myProprtFile.equals("")) {
    		proprt.setPrtfile(myProprtFile);
    	}
    	else if(myProprtFile == null) {
		    System.out.println("midevia.PduiRGDocument.createProprtObject:");
		    System.out.println("was not able to create a filename string");
		    PduiRGFunctions.showMessage("Es sind Fehler aufgetreten!");
			return;
    	}
    	else {
		    System.out.println("midevia.PduiRGDocument.createProprtObject:");
		    System.out.println("the filename of the proprt file is empty");
		    PduiRGFunctions.showMessage(Messages.getString("PduiRGDocument.DruckdateiIstLeer"));
			return;
    	}
    }

    /**
     * implementation for the merging mode
     * @param status if the document is executing a merging action
     */
       public void setMergeStatus(boolean status) {
        	// Besides the flag, commits the pages collected so far, so pages from before the
        	// change are not mixed with later ones.
        	myIsMerging = status;
    		this.commitPagesIntoMailMap(this.myCurrentMailData);
    		this.myCurrentMailData = new MailData();
      }

    /*
     * send all collected pages as e-mail or fax
     */
    public void sendAutoMails(boolean showDialog) {
    	// Sends every collected mail group through the default mailer or fax service; with
    	// showDialog the user may narrow the keys and choose signing, and failures ask whether to
    	// retry, skip or cancel. Sent and skipped groups leave the map, and skipped ones are also
    	// saved as PDF in the user's home directory.
    	Mailer mailer = MailerFactory.getMailer(false);
    	FaxService faxService = FaxServiceFactory.getFaxService(false);
    	Object[] keys = this.myMailMap.keySet().toArray(new String[0]);
    	// Sorted, so groups are sent in alphabetical key order.
    	Arrays.sort(keys);
    	if (showDialog) {
			MailDialogResult result = MailDialog.showMailDialog(
					getBuilder(),
					keys,
					mailer instanceof PelmezaMailer || faxService instanceof PelmezaFaxService);
			keys = result.data;
			if (mailer instanceof PelmezaMailer) ((PelmezaMailer) mailer).setSigningEnabled(result.sign);
			if (faxService instanceof PelmezaFaxService) ((PelmezaFaxService) faxService).setSigningEnabled(result.sign);
    	}
    	// Nothing to do when the map is empty or the dialog returned no keys.
    	if(keys.length == 0) {
    	  return;
    	}
		StringBuffer errorMessage = new StringBuffer();
		this.getBuilder().showStatus(Messages.getString("PduiRGDocument.VersendeNachrichten")); //$NON-NLS-1$
		getBuilder().setProgressMaximum(keys.length);
		LinkedList<Integer> ignoreList = new LinkedList<Integer>();
		LinkedList<MailData> failedList = new LinkedList<MailData>();
		for (int k = 0; k < keys.length; k++) {
			this.getBuilder().setProgressBar(k, "PduiRGDocument#sendAutoMails"); //$NON-NLS-1$
			MailData mailData = this.myMailMap.get((String) keys[k]);
			this.getBuilder().showStatus(Messages.getString("PduiRGDocument.VersendeAn") + mailData.address); //$NON-NLS-1$
    		MailResult result = this.sendAutoMail(mailData, mailer, faxService);
    		// A null result or result code 0 counts as success.
    		if (result != null && result.getResultCode() != 0) {
    	        // Each failure code is asked about once: after it is skipped, later failures with
    	        // the same code are skipped without asking. Without a dialog every first failure
    	        // is skipped too.
    	        if (!ignoreList.contains(result.getResultCode())) {
	    	    	MailResult.Choice choice;
    	        	if (showDialog) choice = result.showDialog(getBuilder());
    	        	else choice = MailResult.Choice.Überspringen;
        			switch(choice) {
        			case Wiederholen:
        				// Decrementing k makes the loop send the same group again.
        				k--;
        				break;
        			case Überspringen:
        				failedList.add(mailData);
        				ignoreList.add(result.getResultCode());
						this.myMailMap.remove(mailData.getMapKey());
						errorMessage.append(result.getMessage() + "\n"); //$NON-NLS-1$
        				break;
        			// Any other choice cancels the run; groups not yet sent stay in the map for a
        			// later call.
        			default:
        				// we must clear the status here
        				getBuilder().showStatus(Messages.getString("PduiRGDocument.NachrichtenversandAbgebrochen")); //$NON-NLS-1$
        				getBuilder().setProgressBar(0, "PduiRGDocument#sendAutoMails"); //$NON-NLS-1$
        				return;
        			}
    	        } else {
        			failedList.add(mailData);
            		this.myMailMap.remove(mailData.getMapKey());
            		errorMessage.append(result.getMessage() + "\n"); //$NON-NLS-1$
    	        }
    		} else {
        		this.myMailMap.remove(mailData.getMapKey());
    		}
		}
    	for(MailData mailData: failedList) {
	    	// Saved as address plus ".pdf"; the check rejects addresses that would resolve outside
	    	// the home directory, for example one containing "../".
	    	File saveFile = new File(Gui.getOptions().userHome, mailData.address + ".pdf"); //$NON-NLS-1$
			try {
				requireInsideDirectory(saveFile, new File(Gui.getOptions().userHome, ".")); //$NON-NLS-1$
		    	this.createPdfFile(mailData.pages, saveFile);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
    	}
		// we must clear the status here
		getBuilder().showStatus(Messages.getString("PduiRGDocument.NachrichtenversandAbgeschlossen")); //$NON-NLS-1$
		getBuilder().setProgressBar(0, "PduiRGDocument#sendAutoMails"); //$NON-NLS-1$
		if (errorMessage.length() > 0) {
    		String message = Messages.getString("PduiRGDocument.FehlerhafteAdressen") + errorMessage.toString() + Messages.getString("PduiRGDocument.DiePDFDateiWurdeIn") + Gui.getOptions().userHome + Messages.getString("PduiRGDocument.gespeichert"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (showDialog) JOptionPane.showMessageDialog(getBuilder(), message, Messages.getString("PduiRGDocument.NachrichtenversandUnvollstaendig"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
	    	else System.err.println(message);
		}
		// Pages without an address are offered for printing only when a dialog may ask; otherwise
		// they are just counted in the log.
		if (myNonMailPages.size() > 0) {
	    	int result;
			String message = Messages.getString("PduiRGDocument.EsExistieren") + myNonMailPages.size() + Messages.getString("PduiRGDocument.SeitenOhneAdresse"); //$NON-NLS-1$ //$NON-NLS-2$
			if (showDialog) result = JOptionPane.showConfirmDialog(getBuilder(), message, Messages.getString("PduiRGDocument.SeitenOhneAdresseDrucken"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE); //$NON-NLS-1$
			else {
				result = JOptionPane.NO_OPTION;
				System.out.println("Hinweis: " + myNonMailPages.size() + " Seiten waren ohne zugewiesene Adresse."); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (result == JOptionPane.YES_OPTION) printNonMailPages();
		}
		this.fireActionPerformed(ACTION_AUTO_MAIL_STATUS_CHANGED, this.myMailMap.size() > 0 ? 1 : 0);
	}

	private static File requireInsideDirectory(File file, File directory) throws IOException {
		// Compares canonical paths, so ".." and links are resolved first; the trailing separator
		// keeps "/home/ab" from accepting "/home/abc/x". Returns the file unchanged when inside,
		// otherwise throws IOException.
		String dirPath = directory.getCanonicalPath();
		if (!dirPath.endsWith(File.separator)) {
			dirPath += File.separator;
		}
		if (!file.getCanonicalPath().startsWith(dirPath)) {
			throw new IOException("Invalid file name: " + file.getPath()); //$NON-NLS-1$
		}
		return file;
	}

	/**
	 * Appends one timestamped line per send to the log file, logging a null result as success;
	 * synchronized on the class so lines from different documents do not interleave.
	 */
	private static synchronized void logAutoMail(String mailAddress, MailResult result, String filename) {
    	try {
    		FileOutputStream fos = new FileOutputStream(filename, true);
    		PrintStream printStream = new TimestampPrintStream(fos);
    		if (result != null) {
    			printStream.println(mailAddress + " / " + result.getMessage()); //$NON-NLS-1$
    		} else {
    			printStream.println(mailAddress + " / eMail erfolgreich verschickt"); //$NON-NLS-1$
    		}
    		printStream.close();
    		fos.close();
    	} catch(Exception ex) {
    		ex.printStackTrace();
    	}
	}

	private	MailResult	sendAutoMail(MailData mailData, Mailer mailer, FaxService faxService) {
	    // Renders one group's pages and sends them: an address whose first comma-separated part is
	    // a valid mail address goes to the mailer, otherwise a valid phone number goes to the fax
	    // service, and anything else yields code -200. A missing service yields -100 and any
	    // exception -300; results are returned, never thrown.
	    MailResult autoMailResult = null;
    	String tempdir = Gui.getOptions().tempdir;
    	// check if the group contains an extra mail(er) data
    	if (mailData.server != null && mailData.server.length() > 0) {
    		// A group with its own server replaces the default mailer with an SMTP mailer using
    		// the group's login.
    		mailer = new SMTPMailer(mailData.server,mailData.user);
    		((SMTPMailer)mailer).setLogin(mailData.user, mailData.password);
    	}
    	// Absender-Adresse aus Document nimmt Vorrang ein
    	if (mailer != null && myEmailFrom != null && myEmailFrom.trim().length() > 0) {
    		mailer.setSenderAddress(myEmailFrom);
    	}
    	boolean isMailAddress = GarviNia.isValidMailAddress(mailData.address.split(",")[0]);
    	boolean isFaxNumber = GarviNia.isValidPhoneNumber(mailData.address);
       	// existiert ein Filename so wird dieser hergenommen
    	try {
    		File tempFile;
        	// A named attachment is placed in the temp directory and must stay inside it;
        	// otherwise a unique temp file is created there.
        	if (mailData.filename != null && mailData.filename.trim().length() > 0) {
                tempFile = requireInsideDirectory(new File(tempdir, mailData.filename), new File(tempdir, ".")); //$NON-NLS-1$
            } else {
                tempFile = File.createTempFile("att", ".pdf", new File(tempdir)); //$NON-NLS-1$ //$NON-NLS-2$
            }
			if (isMailAddress) {
	        	if (mailer == null) {
	        		autoMailResult = new MailResult(-100, mailData.address + Messages.getString("PduiRGDocument.KeinMailService"), true); //$NON-NLS-1$
	        	} else {
		    		// The service decides the format: TIFF services get a TIFF, all others a PDF,
		    		// and isHatingBorders requests drawing without page borders. The create
		    		// methods may change the extension, so their returned file is used from here
		    		// on.
		    		switch (mailer.getAttachmentDataType()) {
		    		case TIFF:
		    			tempFile = this.createTiffFile(mailData.pages, tempFile, mailer.isHatingBorders());
		    			break;
		    		default:
		    			tempFile = this.createPdfFile(mailData.pages, tempFile, mailer.isHatingBorders());
		    			break;
		    		}
	                tempFile.deleteOnExit();
	                // The rendered pages come first, followed by the group's extra attachments as
	                // given.
	                String[] attachments = new String[] {tempFile.getAbsolutePath()};
	                if (mailData.additionalAttachments != null) {
	                    String[] newAttachments = new String[mailData.additionalAttachments.length + 1];
	                    newAttachments[0] = attachments[0];
	                    System.arraycopy(mailData.additionalAttachments, 0, newAttachments, 1, mailData.additionalAttachments.length);
	                    attachments = newAttachments;
	                }
        			autoMailResult = mailer.sendMail(mailData.address, mailData.subject, mailData.body, attachments);
	        	}
			} else if (isFaxNumber) {
	        	if (faxService == null) {
	            	autoMailResult = new MailResult(-100, mailData.address + Messages.getString("PduiRGDocument.KeinFaxService"), true); //$NON-NLS-1$
	        	} else {
		    		switch (faxService.getAttachmentDataType()) {
		    		case TIFF:
		    			tempFile = this.createTiffFile(mailData.pages, tempFile, faxService.isHatingBorders());
		    			break;
		    		default:
		    			tempFile = this.createPdfFile(mailData.pages, tempFile, faxService.isHatingBorders());
		    			break;
		    		}
					tempFile.deleteOnExit();
            		autoMailResult = faxService.sendFax(mailData.address, mailData.subject, tempFile.getAbsolutePath());
	        	}
			} else {
		    	autoMailResult = new MailResult(-200, mailData.address + Messages.getString("PduiRGDocument.AdresseIstKeinFaxOderMail"), true); //$NON-NLS-1$
		    }
        	// The attachment is deleted right after sending, and deleteOnExit retries at exit if
        	// that deletion failed.
        	tempFile.delete();
			tempFile.deleteOnExit();
    	} catch(Exception ex) {
    		ex.printStackTrace();
    		autoMailResult = new MailResult(-300, mailData.address + " / " + ex.getMessage(), true); //$NON-NLS-1$
    	}
    	// Logging happens only when a log file is configured.
    	if (Gui.getOptions().emailLogfile != null && Gui.getOptions().emailLogfile.trim().length() > 0) {
    		logAutoMail(mailData.address, autoMailResult, Gui.getOptions().emailLogfile);
    	}
    	return autoMailResult;
    }

	public String extractFaxNumberFromPages(ArrayList<PduiRGPage> pages) {
		// Returns the first non-null "f_telefax" value among the pages, or null for a null or
		// empty list.
		if(pages != null && pages.size() != 0) {
			for(PduiRGPage page: pages){
				String data = page.getData("f_telefax");
				if (data != null) return data;
			}
		}
		return null;
	}

    /*
     * implementation for the merging mode
     */
    public synchronized File createPdfFile(ArrayList<PduiRGPage> pages, File file) throws Exception {
    	return this.createPdfFile(pages, file, false);
    }

    /*
     * implementation for the merging mode
     */
    public synchronized File createPdfFile(ArrayList<PduiRGPage> pages, File file, boolean noBorder) throws Exception {
		// Pages are drawn at the document's page size in points, and the name is forced to a .pdf
		// extension: "brief.doc" becomes "brief.pdf" and "brief" becomes "brief.pdf". Returns the
		// file actually written.
		float w = (float) this.getPageFormat().getWidth();
		float h = (float) this.getPageFormat().getHeight();

		// check if the user has not entered the filename extension
		// and also handle its correctness
		if(!file.getName().toLowerCase().endsWith(".pdf")) { //$NON-NLS-1$
			// ok, find the last point in the filename string
			String filename = file.getName();
			int index = filename.lastIndexOf("."); //$NON-NLS-1$
			if(index == -1) {
				// if no point was found in the filename, just append the ".pdf"
				filename += ".pdf"; //$NON-NLS-1$
			}else {
				// if a point was found, replace the extension
				filename = filename.substring(0, index) + ".pdf"; //$NON-NLS-1$
			}
			file = new File(file.getParentFile(), filename);
		}

		com.lowagie.text.Document pdfDoc = new com.lowagie.text.Document(new com.lowagie.text.Rectangle(w, h));
		FileOutputStream out = new FileOutputStream(file);
		try {
		PdfWriter writer = getRGBuilder().createPdfWriter(pdfDoc, out);
		// we have to check if page has a fax number as data
		if (pages.size() > 0) {
			// A fax number on the first page is stored as a PDF keyword.
			PduiRGPage page = pages.get(0);
			String data = page.getData("f_telefax");
			if (data != null) {
				pdfDoc.addKeywords("<faxnummer>"+data+"</faxnummer>");
			}
		}
		// Keywords are set before open, because iText writes document metadata when the document
		// is opened.
		pdfDoc.open();

		PdfContentByte directContent = writer.getDirectContent();

		for (PduiRGPage page : pages) {
			pdfDoc.newPage();
			Graphics2D g = directContent.createGraphics(w, h, PduiRGFontMapper.getInstance());
			// a special handling with the page borders
			if (noBorder) {
				// The zero-border transform replaces the graphics transform outright here, while
				// createTiffFile appends it to the existing scaling.
				g.setTransform(page.getZeroBorderTransform());
			}
			page.draw(g, true);
			g.dispose();
		}

		pdfDoc.close();
		} finally {
			// The stream is closed even when drawing fails; the exception still reaches the
			// caller.
			out.close();
		}
		return file;
	}

    /*
     * implementation for the merging mode
     */
    public synchronized File createTiffFile(List<PduiRGPage> pages, File file) throws Exception {
    	return this.createTiffFile(pages, file, false);
    }

    /*
     * implementation for the merging mode
     */
    public synchronized File createTiffFile(List<PduiRGPage> pages, File file, boolean noBorder) throws Exception {
		// Renders each page into a 200 dpi black-and-white image and, when JAI is available,
		// writes them as one multi-page TIFF; without JAI nothing is written and null is returned.
		// The name gets a .tif extension the same way createPdfFile adds .pdf.
		float w = (float) this.getPageFormat().getWidth();
		float h = (float) this.getPageFormat().getHeight();

		// check if the user has not entered the filename extension
		// and also handle its correctness
		if(!file.getName().toLowerCase().endsWith(".tif")) { //$NON-NLS-1$
			// ok, find the last point in the filename string
			String filename = file.getName();
			int index = filename.lastIndexOf("."); //$NON-NLS-1$
			if(index == -1) {
				// if no point was found in the filename, just append the ".tif"
				filename += ".tif"; //$NON-NLS-1$
			}else {
				// if a point was found, replace the extension
				filename = filename.substring(0, index) + ".tif"; //$NON-NLS-1$
			}
			file = new File(file.getParentFile(), filename);
		}

		List<RenderedImage> renderedPages = new LinkedList<RenderedImage>();

		for (PduiRGPage page : pages) {
			BufferedImage image = getBlankImage((int)w, (int)h, 200, 200);
			Graphics2D g = (Graphics2D) image.getGraphics();
			// a special handling with the page borders
			if (noBorder) {
				AffineTransform at = g.getTransform();
				// Concatenated, so the point-to-pixel scaling set by getBlankImage's graphics
				// stays in effect.
				at.concatenate(page.getZeroBorderTransform());
				g.setTransform(at);
			}
			page.draw(g, true);
			renderedPages.add(image);
		}

		if (GarviNia.isJAIAvailable()) {
		    System.out.println("JAI verfügbar");
		    PduiRGDocumentJAI.createTiff(file, renderedPages);
		}
		else {
		    System.out.println("JAI nicht verfügbar");
		    file = null;
		}
		return file;
	}

    // print all pages without email address or fax number
    public void printNonMailPages() {
        // Prints only the pages without an address: page i of the job is the i-th such page, drawn
        // through this document's print using its index among the children.
        getBuilder().print(false, new Pageable() {
				public int getNumberOfPages() {
					return PduiRGDocument.this.getNonMailPageCount();
				}
				public PageFormat getPageFormat(int pageNumber) throws IndexOutOfBoundsException {
					return myPageFormat;
				}
				public Printable getPrintable(int pageNumber) throws IndexOutOfBoundsException {
					return new Printable() {
						public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
							PduiRGPage page = PduiRGDocument.this.myNonMailPages.get(pageIndex);
							return PduiRGDocument.this.print(g, pageFormat, PduiRGDocument.this.getIDByChild(page));
						}
					};
				}
        	});
    }

    public int getNonMailPageCount() {
    	return this.myNonMailPages.size();
    }

    //  draw the document
	public synchronized	void	draw(Graphics2D g2d) {
		// Stores the graphics for later formatting, then draws on a copy so transform changes do
		// not leak: the current design page in design mode outside preview, otherwise the current
		// print child.
		myGraphics = g2d;
		if (myIsDesign && this.isInPreviewMode() == false) {
	    	Graphics2D g = (Graphics2D)(myGraphics.create());
            if (myActualDesignPage < myDesignPages.size()) {
                ((PduiRGArea)myDesignPages.elementAt(myActualDesignPage)).draw(g, false);
            }
            g.dispose();
    	}
		// in print mode also the preview mode prints all pages
    	else {
    		PduiRGArea actualPage = super.getChildByID(myActualPrintPage);
    		if(actualPage != null){
    			Graphics2D g = (Graphics2D)(myGraphics.create());
    			actualPage.draw(g, true);
    			g.dispose();
    		}
    	}
    }

    // create the pdf document
    public synchronized	void	draw(Document document,
                                 float			pageWidth,
                                 float			pageHeight,
                                 String			filename) {
		// Writes all pages of the current mode into a PDF file, one PDF page each, stopping early
		// when the builder's progress dialog is cancelled. Each page's graphics replaces
		// myGraphics, and document or I/O errors are shown in a message dialog.
		try {
			PdfWriter writer = getRGBuilder().createPdfWriter(document, new FileOutputStream(filename));
	        document.open();
	    	PdfContentByte directContent = writer.getDirectContent();
    		PduiRGFontMapper mapper = PduiRGFontMapper.getInstance();
    		myGraphics = directContent.createGraphics(pageWidth, pageHeight, mapper);
			ProgressMonitor progressMonitor =  myRGBuilder.getPrintProgressDialog();
			if (myIsDesign) {
				for (int i = 0; i < myDesignPages.size()
						 && (progressMonitor == null || ! progressMonitor.isCanceled()); i++)
				{
		    		if (progressMonitor != null) {
		    			final int progress = i;
		    			// The index is copied into a final local because the loop variable cannot
		    			// be captured by the inner class.
		    			new JGSwingCmd() {
		    				public void run() {
		    					progressMonitor.setProgress(progress);
		    					progressMonitor.setNote(Messages.getString("PduiRGDocument.Page")+(progress+1)+"/"+PduiRGDocument.this.getNumberOfPages()); //$NON-NLS-1$ //$NON-NLS-2$
		    				}
		    			}.goLater();
		    		}
		    		// Each later page disposes the previous graphics before starting a new PDF
		    		// page with fresh graphics.
		    		if (i > 0) {
	  					myGraphics.dispose();
	  					document.newPage();
				        myGraphics = directContent.createGraphics(pageWidth, pageHeight, mapper);
		    		}
					((PduiRGArea)myDesignPages.elementAt(i)).draw(myGraphics, true);
				}
			}
			else {
				for (int i = 0; i < super.getNumberOfChildren()
						 && (progressMonitor == null || ! progressMonitor.isCanceled()); i++)
				{
		    		if (progressMonitor != null) {
		    			final int progress = i;
		    			new JGSwingCmd() {

		    				@Override
						public void run() {
		    					progressMonitor.setProgress(progress);
		    					progressMonitor.setNote(Messages.getString("PduiRGDocument.Page")+(progress+1)+"/"+PduiRGDocument.this.getNumberOfPages()); //$NON-NLS-1$ //$NON-NLS-2$
		    				}
		    			}.goLater();
		    		}
		    		if (i > 0) {
	  					myGraphics.dispose();
	  					document.newPage();
				        myGraphics = directContent.createGraphics(pageWidth, pageHeight, mapper);
		    		}
					// The background is scaled to fill the page: a 1190-wide image on a 595-point
					// page gives sx 0.5.
					if (myPDFBackgroundImage != null) {
						double sx = pageWidth / myPDFBackgroundImage.getWidth();
						double sy = pageHeight / myPDFBackgroundImage.getHeight();
						myPDFBackgroundImage.drawImage(myGraphics, AffineTransform.getScaleInstance(sx, sy));
					}
					super.getChildByID(i).draw(myGraphics, true);
				}
			}
			// Disposes the graphics of the last page drawn.
			myGraphics.dispose();
        }
	    catch(DocumentException de) {
	        System.err.println(de.getMessage());
	        JOptionPane.showMessageDialog(myRGBuilder, de.getMessage(), "DocumentException", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
	    }
	    catch(IOException ioe) {
	        System.err.println(ioe.getMessage());
	        JOptionPane.showMessageDialog(myRGBuilder, ioe.getMessage(), "IOException", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
	    }
    }

    /**
     * Returns true when there is no dialog or it was not cancelled, so the result can serve as a
     * continue flag.
     */
    private boolean setProgress(final int value) {
		final ProgressMonitor monitor = myRGBuilder.getPrintProgressDialog();
		if (monitor == null) return true;
		new JGSwingCmd() {
			public void run() {
				monitor.setProgress(value);
				monitor.setNote(Messages.getString("PduiRGDocument.Page")+value+"/"+PduiRGDocument.this.getNumberOfPages()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}.goLater();
		return !monitor.isCanceled();
    }

    public static BufferedImage getBlankImage(int width, int height, int hDpi, int vDpi) {
        // Converts a size in points (72 per inch) to pixels: 595 by 842 points at 200 dpi give
        // 1652 by 2338 pixels.
        final double hScaleFactor = hDpi / 72d;
        final double vScaleFactor = vDpi / 72d;

        BufferedImage image = new BufferedImage(
        		(int)(width * hScaleFactor), (int)(height * vScaleFactor),
        		BufferedImage.TYPE_BYTE_BINARY) {
        	// Every graphics from this image scales points to pixels, so pages can draw in point
        	// coordinates.
        	public Graphics getGraphics() {
        		Graphics2D g = (Graphics2D)super.getGraphics();
        		g.setTransform(AffineTransform.getScaleInstance(hScaleFactor, vScaleFactor));
        		return g;
        	}
        };

        Graphics2D g = (Graphics2D) image.getGraphics();
        g.setColor(Color.WHITE);
        // The scaling is removed for the fill, so every pixel of the image is painted white.
        g.setTransform(new AffineTransform());
        g.fillRect(0, 0, image.getWidth(), image.getHeight());

        return image;
    }

    // create the pdf document
    public synchronized	void	draw(Document document,
             						 PdfContentByte	cb,
             						 FontMapper		mapper,
             						 float			pageWidth,
             						 float			pageHeight)
    	 	throws Exception {
    	// Builds the print pages first, then draws each page of the current mode into the caller's
    	// open PDF document, starting a new page before each but the first.
    	this.createPrintPages();
		Graphics2D g2d;
		if (myIsDesign) {
			for (int i = 0; i < myDesignPages.size(); i++) {
				if (i > 0) {
					document.newPage();
				}
		        g2d = cb.createGraphics(pageWidth, pageHeight, mapper);
				((PduiRGArea)myDesignPages.elementAt(i)).draw(g2d, true);
				g2d.dispose();
			}
		}
		else
		{
			for (int i = 0; i < super.getNumberOfChildren(); i++) {
				if (i > 0) {
					document.newPage();
				}
		        g2d = cb.createGraphics(pageWidth, pageHeight, mapper);
				super.getChildByID(i).draw(g2d, true);
				g2d.dispose();
			}
		}
   }

    // create a multipage tiff file
    public synchronized	void	draw(float width, float height, String filename) {
		try {
			List<PduiRGPage> pages;
			// Chooses the pages of the current mode and writes them as a TIFF to the given file
			// name; errors are only printed.
			if (myIsDesign) {
				pages = myDesignPages;
			}
			else {
				pages = (List<PduiRGPage>) (List<?>) this.myAreaList;
			}
			this.createTiffFile(pages, new File(filename));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
	public Cursor getCursorForPoint(double xpos, double ypos) {
    	// here we try to forward the querry to the containing area
    	// but take only areas that lieing on the actual page
    	if (isInPreviewMode() && super.getNumberOfAllChildren() > myActualPrintPage) {
		   	return super.getChildByID(myActualPrintPage).getCursorForPoint(xpos, ypos);
    	}
    	// otherwise we return a null for no special cursor
    	else {
    		return null;
    	}
    }

//  draw the printable pages to PDF file
    public synchronized	void	draw(Document document, int width, int height) {
    	// Writes to the fixed file name test.pdf in the current directory.
    	this.draw(document, width, height, "test.pdf"); //$NON-NLS-1$
		}

    public void initPrint() {
    	// Call before a print job: resetting the last index lets print detect the end of the job,
    	// and the printing status becomes visible through isInPrintingStatus.
    	myLastPrintIndex = -1;
    	myIsInPrintingStatus = true;
    }

    public void exitPrint() {
    	myIsInPrintingStatus = false;
    }

   // draw the document to printer
    @Override
	public synchronized	int	print(Graphics g, PageFormat pageFormat, final int pageIndex) {
    	// PrinterJob callback: reports progress, then draws the page at pageIndex from the current
    	// mode. A missing page returns NO_SUCH_PAGE, which ends the job, and in print mode also
    	// resets the builder's status and progress.
    	PduiRGPage printArea = null;
		final ProgressMonitor progressMonitor =  myRGBuilder.getPrintProgressDialog();
		if (progressMonitor != null) {
			new JGSwingCmd() {
				public void run() {
					progressMonitor.setProgress(pageIndex);
					progressMonitor.setNote(Messages.getString("PduiRGDocument.DruckeSeite")+(pageIndex+1)+"/"+progressMonitor.getMaximum()); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}.goLater();
		}

    	if (myIsDesign) {
    		printArea = getDesignPageByID(pageIndex);
    	}
    	else {
			printArea = (PduiRGPage)super.getChildByID(pageIndex);
    	}
    	if (printArea == null) {
    		if (!myIsDesign) {
        		myRGBuilder.showStatus(""); //$NON-NLS-1$
				myRGBuilder.setProgressBar(0, "document"); //$NON-NLS-1$
	    		myRGBuilder.setProgressMaximum(100);
    			myLastPrintIndex = pageIndex;
    		}
    		return Printable.NO_SUCH_PAGE;
    	}

    	if(myIsDesign) {
    		// Design pages print through their own print with index 0, without the optional
    		// scaling.
    		int retval = printArea.print(g, pageFormat, 0);
        	return retval;
    	}

    	Graphics2D g2d = (Graphics2D)g;
    	// apply the optional print scaling
		AffineTransform	oldTransform = g2d.getTransform();
    	// The optional scaling is skipped for pages of type 200, and the old transform is restored
    	// afterwards so the next page starts unscaled.
    	if (this.myPrintScaling != null && printArea.getPageType() != 200) {
			g2d.transform(this.myPrintScaling);
    	}
    	printArea.draw(g2d, true);
		g2d.setTransform(oldTransform);

		// PrinterJob may call print more than once per page; the cleanup runs only on the repeated
		// call for the last page.
		if (pageIndex == getNumberOfPages()-1 && myLastPrintIndex == getNumberOfPages()-1) {
    		myRGBuilder.showStatus(""); //$NON-NLS-1$
			myRGBuilder.setProgressBar(0, "document"); //$NON-NLS-1$
    		myRGBuilder.setProgressMaximum(100);
    	}
    	myLastPrintIndex = pageIndex;
    	return Printable.PAGE_EXISTS;
    }
    
    public void setPDFBackgroundFilename(String filename) {
    	myPDFBackgroundImage = new PduiImage(filename, true);
    }

    public String getPDFBackgroundFilename() {
    	String filename = null;
    	if (myPDFBackgroundImage != null) {
    		filename = myPDFBackgroundImage.getImageFilename();
    	}
        return filename;
    }
    
    public void setPrintScaling(AffineTransform aTransform) {
    	this.myPrintScaling = aTransform;
    }

    @Override
	public boolean isInPrintingStatus() {
    	return this.myIsInPrintingStatus;
    }

	public boolean isLastPage(PduiRGArea area) {
    	// Delegates to the top-level page that contains the area.
    	return area.getToplevelPage().isLastPage();
    }

    public boolean isInMergingStatus() {
    	return myIsMerging;
    }

    @Override
	public boolean isInPreviewMode() {
    	if (myRGBuilder != null) {
    		return myRGBuilder.isInPreviewMode();
    	}
    	else {
    		return false;
    	}
    }

    public int getNumberOfPages() {
       int		numPages = 0;
       if (myIsDesign) {
    	   numPages = myDesignPages.size();
       }
       else {
    	   numPages = this.getNumberOfChildren();
       }
       return numPages;
    }

    public PageFormat getPageFormat()
    {
    	return myPageFormat;
    }

    // page format for the pageable interface
    @Override
	public PageFormat getPageFormat(int page){
        return myPageFormat;
    }

    public int	getCopiesToPrint()
    {
    	return myCopiesToPrint;
    }

    // printable for the pageable interface
    @Override
	public Printable getPrintable(int page) throws IndexOutOfBoundsException {
        // Every valid index returns this document itself; print then selects the page by its
        // index.
        if(page >= this.getNumberOfPages() || page < 0)
            throw new IndexOutOfBoundsException();
        return this;
    }

    public Vector getDataPages() {
    	return myDataPages;
    }

	public PduiRGPage getActualDesignPage(){
		return this.getDesignPage(myActualDesignPage);
	}

	public void addActionListener(ActionListener listener) {
		this.myActionListeners.add(listener);
	}

	public void removeActionListener(ActionListener listener) {
		this.myActionListeners.remove(listener);
	}

	/**
	 * Notifies the listeners synchronously on the calling thread, in the order they were added.
	 */
	public void fireActionPerformed(String command, int modifiers) {
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command, modifiers);
		for (ActionListener listener: this.myActionListeners) {
			listener.actionPerformed(event);
		}
	}
}

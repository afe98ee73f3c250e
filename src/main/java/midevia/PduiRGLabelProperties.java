package midevia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/** <p/><p/> Die Dialogelemente, um die Etiketteneigenschaften einer
 *  Seite einzustellen.
 *  Die <tt>PduiRGLabelProperties</tt> nehmen alle relevanten Daten
 *  für ein <tt>PduiRGPage</tt> class-Objekt auf, wenn dieses vom
 *  Seitentyp Etikett (200) ist.
 *
 *  <p/>
 *
 *  @see PduiRGPage
 */
public class PduiRGLabelProperties extends JPanel
    implements AncestorListener {

    /** Anzahl der Etiketten in horizonaler Richtung */
    private int 		myHorizontalCount;

    /** Anzahl der Etiketten in vertikaler Richtung */
    private int			myVerticalCount;

    /** Rand Oben auf Seite */
    private double		myTopMargin;

    /** Rand Unten auf Seite */
    private double		myBottomMargin;

    /** Rand Links auf Seite */
    private double		myLeftMargin;

    /** Rand Rechts auf Seite */
    private double		myRightMargin;

    /** Rand zwischen den Blöcken horizontal */
    private double		myHorizontalDistance;

    /** Rand zwischen den Blöcken vertikal */
    private double		myVerticalDistance;

    /** Die Seite, deren Eigenschaften geshowed werden */
    private PduiRGPage          myLabelPage;

    /** Das PreviewPanel */
    private JPanel		myPreviewPanel;

    /** Zur Eingabe der Anzahl der Etiketten in horizontaler Richtung */
    private PduiIntegerTextField    myHorizontalCountField;

    /** Zur Eingabe der Anzahl der Etiketten in vertikaler Richtung */
    private PduiIntegerTextField    myVerticalCountField;

    /** Das Textfeld für den Rand von oben */
    private JTextField          myTopMarginField;

    /** Das Textfeld für den Rand von unten */
    private JTextField          myBottomMarginField;

    /** Das Textfeld für den Rand von links */
    private JTextField          myLeftMarginField;

    /** Das Textfeld für den Rand von rechts */
    private JTextField          myRightMarginField;

    /** Das Textfeld für den Abstand der Etiketten in horizontaler Richtung */
    private JTextField          myHorizontalDistanceField;

    /** Das Textfeld für den Abstand der Etiketten in vertikaler Richtung */
    private JTextField          myVerticalDistanceField;

    /** Veranlaßt mich, auf CaretUpdates zu reagieren oder nicht */
    private boolean		myIsReactOnCaretUpdate;

    

    //**************************************************************************
    //
    // Konstruktoren
    //
    //**************************************************************************

    /** Konstruktor.
     *
     */
    public PduiRGLabelProperties() {
	// Values are held in points and shown in centimetres; they are edited only for page type 200.
	super.setLayout(new XYLayout(404,245));

	// Die Textfelder definieren
	myHorizontalCountField = new PduiIntegerTextField();
	myVerticalCountField = new PduiIntegerTextField();
	myTopMarginField = new JTextField();
	myBottomMarginField = new JTextField();
	myLeftMarginField = new JTextField();
	myRightMarginField = new JTextField();
	myHorizontalDistanceField = new JTextField();
	myVerticalDistanceField = new JTextField();

	// Das Preview-Panel
	myPreviewPanel = new JPanel();
	myPreviewPanel.setBorder(BorderFactory.createLoweredBevelBorder());
	// The preview is first drawn when the panel joins a hierarchy, because before that it has no
	// size to draw into.
	myPreviewPanel.addAncestorListener(this);

	// Die Listeners bauen...
	ActionListener al = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// Enter in a field only redraws the preview; the caret listener below also writes the
		// values to the page.
		PduiRGLabelProperties.this.showPreview();
	    }
	};
	CaretListener cl = new CaretListener() {
	    public void caretUpdate(CaretEvent e) {
		PduiRGLabelProperties.this.labelValuesChanged();
	    }
	};

	// Das Listeners setzen...
	myHorizontalCountField.setActionListener(al);
	myVerticalCountField.setActionListener(al);
	myTopMarginField.addActionListener(al);
	myBottomMarginField.addActionListener(al);
	myLeftMarginField.addActionListener(al);
	myRightMarginField.addActionListener(al);
	myHorizontalDistanceField.addActionListener(al);
	myVerticalDistanceField.addActionListener(al);

	myHorizontalCountField.setCaretListener(cl);
	myVerticalCountField.setCaretListener(cl);
	myTopMarginField.addCaretListener(cl);
	myBottomMarginField.addCaretListener(cl);
	myLeftMarginField.addCaretListener(cl);
	myRightMarginField.addCaretListener(cl);
	myHorizontalDistanceField.addCaretListener(cl);
	// Caret updates also fire when setText is called, which is why setLabelValues switches
	// myIsReactOnCaretUpdate off.
	myVerticalDistanceField.addCaretListener(cl);

	// Eigenschaften vorgeben...
	myIsReactOnCaretUpdate = true;

	// Die Größenattribute anpassen
	myHorizontalCountField.setPreferredSize(new Dimension(40, (int)myHorizontalCountField.getPreferredSize().getHeight()));
	myVerticalCountField.setPreferredSize(new Dimension(40, (int)myVerticalCountField.getPreferredSize().getHeight()));
	myTopMarginField.setPreferredSize(new Dimension(50, (int)myTopMarginField.getPreferredSize().getHeight()));
	myBottomMarginField.setPreferredSize(new Dimension(50, (int)myBottomMarginField.getPreferredSize().getHeight()));
	myLeftMarginField.setPreferredSize(new Dimension(50, (int)myLeftMarginField.getPreferredSize().getHeight()));
	myRightMarginField.setPreferredSize(new Dimension(50, (int)myRightMarginField.getPreferredSize().getHeight()));
	myHorizontalDistanceField.setPreferredSize(new Dimension(50, (int)myHorizontalDistanceField.getPreferredSize().getHeight()));
	myVerticalDistanceField.setPreferredSize(new Dimension(50, (int)myVerticalDistanceField.getPreferredSize().getHeight()));

	// The preview is 196 pixels high plus one text field height.
	myPreviewPanel.setPreferredSize(new Dimension(150, 196+(int)myVerticalDistanceField.getPreferredSize().getHeight()));


	// Die Labels...
	JLabel [] l = {	new JLabel("Anzahl nebeneinander"),
			new JLabel("Anzahl übereinander"),
			new JLabel("Rand oben"), new JLabel("cm"),
			new JLabel("Rand unten"), new JLabel("cm"),
			new JLabel("Rand links"), new JLabel("cm"),
			new JLabel("Rand rechts"), new JLabel("cm"),
			new JLabel("Zwischenraum hor."), new JLabel("cm"),
			new JLabel("Zwischenraum vert."), new JLabel("cm"),
		      };

	// Das Panel zusammenbauen
	super.add("20,10", l[0]);   super.add("150,10", myHorizontalCountField);
	super.add("20,38", l[1]);   super.add("150,38", myVerticalCountField);
	super.add("20,66", l[2]);   super.add("140,66", myTopMarginField); super.add("200,66", l[3]);
	super.add("20,94", l[4]);   super.add("140,94", myBottomMarginField); super.add("200,94", l[5]);
	super.add("20,122", l[6]);  super.add("140,122", myLeftMarginField); super.add("200,122", l[7]);
	super.add("20,150", l[8]);  super.add("140,150", myRightMarginField); super.add("200,150", l[9]);
	super.add("20,178", l[10]);  super.add("140,178", myHorizontalDistanceField); super.add("200,178", l[11]);
	super.add("20,206", l[12]);  super.add("140,206", myVerticalDistanceField); super.add("200,206", l[13]);

	super.add("230,10", myPreviewPanel);
    } // Konstruktor



    //**************************************************************************
    //
    // AncestorListener
    //
    //**************************************************************************

    /** AncestorListener: Das Element wurde hinzugefügt.
     *
     *  @param e Das AncestorEvent.
     */
    public void ancestorAdded(AncestorEvent e) {
	// This is the first point at which the preview panel has a real size.
	showPreview();
    } // ancestorAdded


    /** AncestorListener: Das Element wurde bewegt.
     *
     *  @param e Das AncestorEvent.
     */
    public void ancestorMoved(AncestorEvent e) {
    } // ancestorMoved


    /** AncestorListener: Das Element wurde entfernt.
     *
     *  @param e Das AncestorEvent.
     */
   public void ancestorRemoved(AncestorEvent e) {
    } // ancestorRemoved



    //**************************************************************************
    //
    // Methoden
    //
    //**************************************************************************

    /** Show Preview of Page.
     *
     */
    public void showPreview() {
	// Without a page, nothing is drawn.
	if (myLabelPage!=null) {
	    // The label arithmetic below subtracts margins from this rectangle, so both must use the
	    // same unit.
	    Rectangle2D.Double r = myLabelPage.getBorderRect();

	    Insets panelInsets = myPreviewPanel.getInsets();
	    // The border insets are excluded so the page is not drawn over the bevel.
	    int paneW = myPreviewPanel.getWidth()-panelInsets.right-panelInsets.left;
	    int paneH = myPreviewPanel.getHeight()-panelInsets.top-panelInsets.bottom;

	    // The smaller ratio fits the whole page. Example: a 146x200 area and a 595x842 page give
	    // min(0.245, 0.2375) = 0.2375, so the page is drawn at 141x200.
	    double scaleFactor = Math.min(paneW/r.getWidth(), paneH/r.getHeight());
	    // This paints outside the panel's own painting, so the preview appears only when this
	    // method runs.
	    Graphics g = myPreviewPanel.getGraphics();
	    int w = (int)(r.getWidth()*scaleFactor);
	    int h = (int)(r.getHeight()*scaleFactor);
	    // The page is centred in the whole panel, insets included.
	    int x = (myPreviewPanel.getWidth()-w)/2;
	    int y = (myPreviewPanel.getHeight()-h)/2;

	    g.setClip(myPreviewPanel.getVisibleRect());
	    g.setColor(Color.white);
	    g.fillRect(x, y, w, h);

	    // Seitentyp 200: Etikettenseite
	    if (myLabelPage.getPageType()==200) {
		// Width = (page width - left - right - distance*(n-1)) / n. Example: 595 wide, margins 20,
		// distance 15, n=2 gives (595-40-15)/2 = 270. With a count of 0, double division gives no
		// exception and the loops below do not run.
		double labelWidth = (r.getWidth()-myLabelPage.getLeftMargin()-myLabelPage.getRightMargin()-myLabelPage.getHorizontalDistance()*(myLabelPage.getHorizontalCount()-1))/myLabelPage.getHorizontalCount();
		double labelHeight = (r.getHeight()-myLabelPage.getTopMargin()-myLabelPage.getBottomMargin()-myLabelPage.getVerticalDistance()*(myLabelPage.getVerticalCount()-1))/myLabelPage.getVerticalCount();

		g.setColor(Color.black);
		for (int i=0; i<myLabelPage.getHorizontalCount(); i++) {
		    for (int j=0; j<myLabelPage.getVerticalCount(); j++) {
			// Column i starts at the left margin plus i*(label width + distance); in the example,
			// i=1 gives 20+285 = 305 before scaling.
			int labelX = x+(int)((myLabelPage.getLeftMargin()+i*(labelWidth+myLabelPage.getHorizontalDistance()))*scaleFactor);
			int labelY = y+(int)((myLabelPage.getTopMargin()+j*(labelHeight+myLabelPage.getVerticalDistance()))*scaleFactor);

			g.drawRect(labelX, labelY, (int)(labelWidth*scaleFactor), (int)(labelHeight*scaleFactor));
		    }
		}
	    }
	    g.dispose();
	}
    } // showPreview



    /** Wird aufgerufen, wenn eine textliche Veränderung an den Feldern
     *  durchgeführt worden ist.
     *
     */
     public void labelValuesChanged() {
	// This is off while setLabelValues fills the fields, so programmatic text changes are not
	// echoed back.
	if (myIsReactOnCaretUpdate) {
	    // All eight fields are read together, so the page always receives a complete set.
	    myHorizontalCount = getHorizontalCount();
	    myVerticalCount = getVerticalCount();
	    myTopMargin = getTopMargin();
	    myBottomMargin = getBottomMargin();
	    myLeftMargin = getLeftMargin();
	    myRightMargin = getRightMargin();
	    myHorizontalDistance = getHorizontalDistance();
	    myVerticalDistance = getVerticalDistance();

	    // und setzen...
	    if (myLabelPage!=null) {
		// The page is updated on every caret move, not only when Enter is pressed.
		myLabelPage.setLabelValues(myHorizontalCount, myVerticalCount, myTopMargin, myBottomMargin,
					   myLeftMargin, myRightMargin, myHorizontalDistance, myVerticalDistance);
	    }

	    // und anzeigen!
	    showPreview();
	}
    } // labelValuesChanged




    /** Alle Felder aktivieren bzw. deaktivieren.
     *
     *  @param isEnabled Auf aktiv (true) oder inaktiv (false) setzen?
     */
    @Override
    public void setEnabled(boolean isEnabled) {
	// Only the input fields change; the panel and its preview stay as they are.
	myHorizontalCountField.setEnabled(isEnabled);
	myVerticalCountField.setEnabled(isEnabled);
	myTopMarginField.setEnabled(isEnabled);
	myBottomMarginField.setEnabled(isEnabled);
	myLeftMarginField.setEnabled(isEnabled);
	myRightMarginField.setEnabled(isEnabled);
	myHorizontalDistanceField.setEnabled(isEnabled);
	myVerticalDistanceField.setEnabled(isEnabled);
    } // setEnabled




    /** Setzt die Label-Eigenschaften.
     */
     public void setLabelValues(	int horizontalCount, int verticalCount, double topMargin, double bottomMargin,
			     double leftMargin, double rightMargin, double horizontalDistance, double verticalDistance) {
	// Without this, each setText would trigger a caret update that reads the other fields while
	// they still hold old text, and write those mixed values to the page.
	myIsReactOnCaretUpdate = false;

	myHorizontalCount = horizontalCount;
	myVerticalCount = verticalCount;
	myTopMargin = topMargin;
	myBottomMargin = bottomMargin;
	myLeftMargin = leftMargin;
	myRightMargin = rightMargin;
	myHorizontalDistance = horizontalDistance;
	myVerticalDistance = verticalDistance;

	myHorizontalCountField.setValue(myHorizontalCount);
	myVerticalCountField.setValue(myVerticalCount);

	// Points are shown in centimetres, rounded to 3 decimals.
	Double d = new Double (PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myTopMargin), 3));
	myTopMarginField.setText(d.toString());
	d = new Double(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myBottomMargin), 3));
	myBottomMarginField.setText(d.toString());
	d = new Double(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myLeftMargin), 3));
	myLeftMarginField.setText(d.toString());
	d = new Double(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myRightMargin), 3));
	myRightMarginField.setText(d.toString());
	d = new Double(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myHorizontalDistance), 3));
	myHorizontalDistanceField.setText(d.toString());
	d = new Double(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myVerticalDistance), 3));
	myVerticalDistanceField.setText(d.toString());

	// The fields are re-enabled because setLabelPage disables them for other page types. The
	// preview is not redrawn here.
	setEnabled(true);
	myIsReactOnCaretUpdate = true;
     } // setLabelValues



     /** Setzt die Label-Page.
      */
     public void setLabelPage(PduiRGPage page) {
	myLabelPage = page;

	// For any type other than 200, the fields are only disabled, and their old text remains.
	if ((myLabelPage!=null)&&(myLabelPage.getPageType()==200))  {
	    setLabelValues(	page.getHorizontalCount(), page.getVerticalCount(), page.getTopMargin(), page.getBottomMargin(),
				page.getLeftMargin(), page.getRightMargin(), page.getHorizontalDistance(), page.getVerticalDistance());
	} else {
	    setEnabled(false);
	}

     } // setLabelPage



     /** Returns Horizontal Count.
      */
    public int getHorizontalCount() {
	return myHorizontalCountField.getValue();
    } // getHorizontalCount



    /** Returns Vertical Count.
     */
   public int getVerticalCount() {
	return myVerticalCountField.getValue();
    } // getVerticalCount



    /** Returns Top-Margin.
     */
    public double getTopMargin() {
	// The field holds centimetres; the returned margin is in points, like the stored values.
	return PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(myTopMarginField.getText(), PduiRGFunctions.pointToCm(myTopMargin)));
    } // getTopMargin



    /** Returns Bottom-Margin.
     */
    public double getBottomMargin() {
	return PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(myBottomMarginField.getText(), PduiRGFunctions.pointToCm(myBottomMargin)));
    } // getBottomMargin



    /** Returns Left-Margin.
     */
    public double getLeftMargin() {
	return PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(myLeftMarginField.getText(), PduiRGFunctions.pointToCm(myLeftMargin)));
    } // getLeftMargin



    /** Returns Right-Margin.
     */
    public double getRightMargin() {
	return PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(myRightMarginField.getText(), PduiRGFunctions.pointToCm(myRightMargin)));
    } // getRightMargin



    /** Returns Horizontal Distance.
     */
    public double getHorizontalDistance() {
	return PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(myHorizontalDistanceField.getText(), PduiRGFunctions.pointToCm(myHorizontalDistance)));
    } // getHorizontalDistance



    /** Returns Vertical Distance.
     */
    public double getVerticalDistance() {
	return PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(myVerticalDistanceField.getText(), PduiRGFunctions.pointToCm(myVerticalDistance)));
    } // getVerticalDistance



} // Klasse PduiRGLabelProperties

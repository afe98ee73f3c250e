/*
 * Collects chart data row by row through setData and renders it either as a JFreeChart inside a
 * ChartPanel or, for the report type, as a table handed to PduiRGBuilder. Each data row is a
 * DataItem of x, y, group z, colour markup and extra x values, while column headers, types and
 * precisions are kept per report column in ColumnDef entries. recreateChart chooses the chart
 * factory from myType and builds a category or pie dataset from the rows. A chart click is mapped
 * back to a row index through getLineFromEntity and getLineFromZX and, on a double click, sent as
 * events. Printing and the report type run on a clone, build a table model, compute column widths
 * and build the report in a Swing command.
 */
package zenderen;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;

import garvinia.Checker;
import garvinia.GarviNia;
import garvinia.JGInputStream;
import garvinia.JGSwingCmd;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.PieSectionEntity;
import org.jfree.chart.plot.MultiplePiePlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.util.TableOrder;

import midevia.PduiRGBuilder;
import midevia.PduiRGMatchcodeTable;
import midevia.PduiRGTableColumn;

/** Diagramm. Can display itself (as graphical or textual data) or can do a report via PduiRG (using a local .rgd file). */
@SuppressWarnings("serial")
public class PduiChart extends PduiControl implements Cloneable {

	/** internal representation of data */	
	private class DataItem {	
		/** <code>FormName.Control:x</code> */
		public String x = ""; // die x-Achse
		/** <code>FormName.Control:y</code> */
		public Object y = new Double(0); // die y-Achse; normally a double, but may be any object to call .toString() on
		/** <code>FormName.Control:z</code> */
		public String z = ""; // die Gruppe
		/** <code>FormName.Control:colortext</code> */
		public String colortext = ""; // markup
		/** <code>FormName.Control:x&lt;field&gt;</code> eg x1/x2/x3<br>x-axis / y-axis / z="grouping for color" / x-axis-further-classification / report textual data are specified by x1/x2/x3/... or y/z/x1/... respectively */
		public ArrayList<XDataItem> xdata = new ArrayList<XDataItem>();		 

	}
	/**
	 * Per-column report metadata: header titles keyed by header row index in insertion order, one
	 * COLTYPE_* data type and a decimal precision.
	 */
	private class ColumnDef {
		private LinkedHashMap<Integer,String> myTitles = new LinkedHashMap<Integer,String>();
		public int dataType = COLTYPE_CHAR;
		public int precision = 0;

		/**
		 * A second call with the same row index replaces the title for that header row.
		 */
		public void setTitle (int rowIndex, String text) {
			myTitles.put(new Integer(rowIndex), text);
		}
		
		/**
		 * Returns "" when no titles exist; when titles exist but none for row 0, LinkedHashMap.get
		 * yields null.
		 */
		public String getTitle () {
			if (myTitles.isEmpty()) return "";
			return myTitles.get(new Integer(0));
		}
		
		/**
		 * Returns a shallow copy, so callers changing the map do not alter this definition.
		 */
		public LinkedHashMap<Integer,String> getTitles () {
			return (LinkedHashMap<Integer,String>)myTitles.clone();
		}
		
		/**
		 * Longest trimmed title over all header rows, 0 when there are none; computeColumnWidth
		 * uses it for image columns.
		 */
		public int getMaxTitleLength () {
			int result = 0;
			for (String s : myTitles.values()) {
				result = Math.max(result, s.trim().length());
			}
			return result;
		}
	}
	/**
	 * One extra x classification; value stays null for the padding slots setData adds, and
	 * getXDataAsString skips those.
	 */
	private class XDataItem {
		public XDataItem() {		
		}
		public XDataItem(String s) {
			value = s;
		}
		public String value;		 		 
	}
	/**
	 * super.clone is shallow, so the copy gets its own panel (without the listeners the
	 * constructor adds) and new lists, but the DataItem and ColumnDef elements in those lists are
	 * the same instances as in this chart.
	 */
	@Override
	public Object clone() {
		Checker.assertSwingThread();
		PduiChart result = (PduiChart)super.clone();
		result.myPanel = new ChartPanel(null);
		result.myType = ChartType.fromInt(myType.asInt());
		result.myData = (ArrayList<DataItem>)myData.clone();
		result.myColumns = (ArrayList<ColumnDef>)myColumns.clone();
		return result;
	}	

	@Override
	public void write (OutputStream out) throws IOException {
		super.write(out);
	}
	
	@Override
	protected void read (JGInputStream in) throws IOException {
		super.read(in);
		Checker.assertSwingThread();
		// Must follow super.read because it re-applies the shape that was just read.
		setShape(getShape()); // reassigns the matchcode
	}

	/**
	 * The panel feeds both the base class mouse handlers and the chart click listener below.
	 */
	public PduiChart() {
		Checker.assertSwingThread();
		addAttribute("_isChart");
		myPanel = new ChartPanel(null);
		myPanel.addMouseListener(this);
		myPanel.addMouseMotionListener(this);		
		myPanel.addChartMouseListener(new ChartMouseListener() {
			@Override
			public void chartMouseMoved(ChartMouseEvent e) {
			}
			@Override
			public void chartMouseClicked(ChartMouseEvent e) {
				final PduiInputManager inputManager = getMainFrame().getInputManager();
				// -1 when the click hit no section or bar.
				final int line = getLineFromEntity(e.getEntity());
				final boolean isDoubleClick = e.getTrigger().getClickCount() > 1;
				// Runs after the focus change and sends only when all three hold: a double click,
				// a non-zero double-click key and a hit row.
				PduiWorkPacket sendDoubleClick = new PduiWorkPacket() {
					@Override
					public void run() {
						PduiInputManager inputManager = getMainFrame().getInputManager();
						if (isDoubleClick && inputManager.getDoubleClickKey() != 0 && line >= 0) {
							// Sends "zi" as "row/0/rowcount" before "zc" with the key code; for
							// example row 2 of 5 rows gives "2/0/5".
							getMainFrame().getGui().sendEventDirect(inputManager, getMainFrame().getFormName() + "." + "zi", new Integer(line).toString() + "/" + new Integer(0).toString() + "/" + new Integer(myData.size()).toString());
							getMainFrame().getGui().sendEventDirect(inputManager, getMainFrame().getFormName() + "." + "zc", new Integer(inputManager.getDoubleClickKey()).toString());
						}
					}
				};
				// At run time focus moves to the hit row (a miss is clamped to row 0) and the
				// packet runs afterwards; at design time it runs at once.
				if (! isDesignTime()) {
					inputManager.setFocusTo(PduiChart.this, Math.max(0, line), true, true, 4001, false, sendDoubleClick);
				} else {
					sendDoubleClick.run();
				}
			}

		});
		myPanel.setMinimumSize(new Dimension(20, 20));
		// myType starts as TYPE_PIE2D, so the first chart comes from the default branch.
		recreateChart(false);
	}
	
	/** create a fresh plot based on current parameters
	 * @param needResult return value is desired? (allows method to decide in which thread / whether to dispatch "later")
	 * @return result Boolean if needed */
	public boolean recreateChart (boolean needResult) {
		// TYPE_BAR2D shares the 3D bar factory, and TYPE_PIE2D and TYPE_DEFAULT fall to the single
		// 3D pie; TYPE_REPGEN leaves the panel's chart untouched.
		switch (myType) {
		case TYPE_AREA3D:
			myPanel.setChart(ChartFactory.createAreaChart(myTitle, myXLabel, myYLabel, createCategoryDataset(), PlotOrientation.VERTICAL, true, true, false));
			// 0.0=transparent; 1.0=opaque
			myPanel.getChart().getPlot().setForegroundAlpha(0.5f);
			// Tilts category labels 45 degrees downward; the labels are x joined with its extra x
			// values and can be long.
			myPanel.getChart().getCategoryPlot().getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.DOWN_45);
			return true;
		case TYPE_BAR3D:
		case TYPE_BAR2D:
			myPanel.setChart(ChartFactory.createBarChart3D(myTitle, myXLabel, myYLabel, createCategoryDataset(), PlotOrientation.VERTICAL, true, true, false));
			myPanel.getChart().getPlot().setForegroundAlpha(0.75f);
			myPanel.getChart().getCategoryPlot().getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.DOWN_45);
			return true;
		case TYPE_BARSTACKED3D:
			myPanel.setChart(ChartFactory.createStackedBarChart3D(myTitle, myXLabel, myYLabel, createCategoryDataset(), PlotOrientation.VERTICAL, true, true, false));
			myPanel.getChart().getPlot().setForegroundAlpha(0.75f);
			myPanel.getChart().getCategoryPlot().getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.DOWN_45);
			return true;
		case TYPE_REPGEN:
			// Runs on a clone, so the myHasZData = true set by createRepgenView stays on the copy;
			// with needResult false the result is true without waiting.
			return ((PduiChart)clone()).createRepgenView(false, needResult);			
		case TYPE_PIE3D: {
			// One pie is drawn per row key, that is per group z, with section labels off and each
			// pie's subtitle set to plain 11 point text.
			myPanel.setChart(ChartFactory.createMultiplePieChart3D(myTitle, createCategoryDataset(), TableOrder.BY_ROW, true, true, false));
			myPanel.getChart().getPlot().setForegroundAlpha(0.75f);
			((PiePlot) ((MultiplePiePlot) myPanel.getChart().getPlot()).getPieChart().getPlot()).setCircular(true);
			((PiePlot) ((MultiplePiePlot) myPanel.getChart().getPlot()).getPieChart().getPlot()).setLabelGenerator(null);
			TextTitle t = ((MultiplePiePlot) myPanel.getChart().getPlot()).getPieChart().getTitle();
			t.setFont(t.getFont().deriveFont(11f).deriveFont(Font.PLAIN));
			((MultiplePiePlot) myPanel.getChart().getPlot()).getPieChart().setTitle(t);			
			return true;}
		default:
			// Single pie from createPieDataset with no legend but with tooltips and URLs.
			myPanel.setChart(ChartFactory.createPieChart3D(myTitle, createPieDataset(), false, true, true));
			myPanel.getChart().getPlot().setForegroundAlpha(0.75f);
			((PiePlot3D)myPanel.getChart().getPlot()).setCircular(true);			
			return true;
		}
	}
	
	/**
	 * Each row adds y under row key z and column key x plus its extra values; y must be a Number
	 * for the cast, and a repeated z/column pair replaces the earlier value.
	 */
	private CategoryDataset createCategoryDataset() {
		DefaultCategoryDataset result = new DefaultCategoryDataset();
		for (int i=0; i<myData.size(); i++) {
			DataItem d = myData.get(i);
			result.addValue((Number)d.y, d.z, d.x+getXDataAsString(d.xdata));
		}
		return result;
	}
	
	private PieDataset createPieDataset () {
		DefaultPieDataset result = new DefaultPieDataset();
		// Design time shows three fixed sample slices whatever myData holds.
		if (isDesignTime()) {
			result.setValue("test1", 1);
			result.setValue("test2", 2);
			result.setValue("test3", 3);			
		} else {
			for (int i=0; i<myData.size(); i++) {
				DataItem d = myData.get(i);
				// Two rows with the same key give one slice holding the later value.
				result.setValue(d.x+getXDataAsString(d.xdata), (Number)d.y);
			}
		}
		return result;
	}

	/**
	 * For extra values ["A", null, "B"] the result is ", A, B"; an empty list gives "".
	 */
	private static String getXDataAsString(ArrayList<XDataItem> xdata) {
		String result = "";
		for (XDataItem xd : xdata) {
			if (xd.value != null) {
				result += ", "+xd.value;
			}
		}
		return result;
	}
	
	@Override
	public void setDesignTime(boolean designTime) {
		super.setDesignTime(designTime);
		// Rebuilt so the design-time sample slices appear or disappear.
		recreateChart(false);
	}
	
	@Override
	public JComponent getComponent() {
		return myPanel;
	}
	
	private ChartPanel myPanel;

	public JFreeChart getChart() {
		return myPanel.getChart();
	}
	
	@Override
	public int getTypeIdentifier() {
		return 11;
	}
	
	@Override
	public String getDescription() {
		return "Diagramm";
	}

	@Override
	public boolean allowsResize(int direction) {
		return true;
	}
	
	/** array of data for the chart */
	private ArrayList<DataItem> myData = new ArrayList<DataItem>();
	/**
	 * Indexed by report column; setColumnDef fills gaps below an index with default entries.
	 */
	private ArrayList<ColumnDef> myColumns = new ArrayList<ColumnDef>();

	/**
	 * setData field codes: 1 to 3 are x, y and z, 4 to 99 set extra x value field-4, the 100, 200
	 * and 300 ranges set column label, type and precision for column field minus base, and 400
	 * upward are report settings.
	 */
	public static final int FIELD_X = 1;
	public static final int FIELD_Y = 2;
	public static final int FIELD_Z = 3;
	public static final int FIELD_XBASE = 4;
	public static final int FIELD_XTOP  = 99;
	public static final int FIELD_COLLABELBASE = 100;
	public static final int FIELD_COLLABELTOP  = 199;
	public static final int FIELD_COLTYPEBASE = 200;
	public static final int FIELD_COLTYPETOP  = 299;
	public static final int FIELD_COLPRECBASE = 300;
	public static final int FIELD_COLPRECTOP  = 399;
	public static final int FIELD_RGDFILE = 400;
	public static final int FIELD_MERGESTRING = 401;
	public static final int FIELD_EMAILTO = 402;
	public static final int FIELD_EMAILSUBJECT = 403;
	public static final int FIELD_PRINTER = 404;
	public static final int FIELD_SUMENDSPAGE = 405;
	
	/**
	 * Only COLTYPE_NUMBER changes behaviour: right alignment and number formatting.
	 */
	private static final int COLTYPE_CHAR = 1;
	private static final int COLTYPE_NUMBER = 2;
	private static final int COLTYPE_DATE = 3;
	
	private static final int MAXCOLWIDTH = 40;

	/**
	 * fromInt maps any id without a constant to TYPE_DEFAULT, for example fromInt(9).
	 */
	public enum ChartType {
		TYPE_DEFAULT(0),
		TYPE_PIE2D(1),
		TYPE_BAR3D(2),
		TYPE_AREA3D(3),
		TYPE_BARSTACKED3D(4),
		TYPE_REPGEN(5),
		TYPE_PIE3D(6),
		TYPE_BAR2D(7);
		
		private final int id;
	    ChartType(int typeId) { id = typeId; }
	    public static ChartType fromInt(int typeId) {
	    	for (ChartType t : values()) {
				if (t.id == typeId) return t;
			}
	    	return TYPE_DEFAULT;
	    }
	    public int asInt() { return id; }
	};
	/** diagramm type; see Java documentation... */
	private ChartType myType = ChartType.TYPE_PIE2D;
	/** axis label; see Java documentation... */
	private String myXLabel = null;
	/** axis label; see Java documentation... */
	private String myYLabel = null;
	/** axis label; see Java documentation... */
	private String myZLabel = null; // nicht wirklich implementiert (TODO)
	/** diagramm title; see Java documentation... */
	private String myTitle = null;

	private String myRgdFile = null;
	private String myMergeString = null;
	/**
	 * Set once any non-empty z arrives and reset by clear; decides whether the third report column
	 * shows z.
	 */
	private boolean myHasZData = false;
	/**
	 * An empty string means no email or printer output; the report code checks length() > 0.
	 */
	private String myEmailTo = "";
	private String myEmailSubject = "";
	private String myPrinter = "";
	private boolean mySumEndsPage = false;
	
	/**
	 * The first tag of the form <c>…</c> with one to six non-blank characters is split off as
	 * colortext and only the text after it is kept; for "<c>ab</c>12" colortext is "<c>ab</c>" and
	 * value is "12".
	 */
	public void setData (int field, int pos, String value) {
		String colortext = "";
		java.util.regex.Matcher m = Pattern.compile("<[cC]>\\S{1,6}</[cC]>").matcher(value);
		if (m.find()) {        
			colortext = value.substring(m.start(),m.end());
			value = value.substring(m.end());		
		}
		// Extend List / Next DataItem and set colorcode if specified
		while (myData.size() <= pos) myData.add(new DataItem());
		DataItem d = null;
		if (pos >= 0) {
			d = myData.get(pos);
			if (! colortext.equals("")) d.colortext = colortext;
		}
		
		// get types for replacement field:
		if (field == FIELD_X) {
			d.x = value;
		} else if (field == FIELD_Y) {
			// In report mode with a non-numeric first column, y is kept as raw text because the
			// list report shows y in column 0.
			if (myType.equals(ChartType.TYPE_REPGEN) && getColumnDef(0).dataType != COLTYPE_NUMBER) {
				d.y = value; //do not do double conversion if we have anything but numbers in report datastream
			} else {
				if (value.equals("")) {
					// Stored as an Integer, not a Double, so formatData prints it as "0".
					d.y = 0; // default - einheitlicher Zu-Datenfluss
				} else {
					try {
						// A comma is accepted as decimal separator, so "3,5" becomes 3.5;
						// "1.234,5" becomes "1.234.5", fails to parse and stays text.
						d.y = new Double(Double.parseDouble(value.replace(',', '.')));
					} catch (NumberFormatException e) {
						d.y = value;
					}
				}
			}				
		} else if (field == FIELD_Z) {
			d.z = value;
			if (! value.equals("")) myHasZData = true; //For a repgen diagram: If at least one value is specified for the z field, we can presume that we have both x and z data
		} else if (field == FIELD_RGDFILE) {
			myRgdFile = value;
		} else if (field == FIELD_MERGESTRING) {
			myMergeString = value;
		} else if (field >= FIELD_XBASE && field <= FIELD_XTOP) {
			int i = 0;
			// X-Werte aufheben, Lückenlos and list anhängen
			while (d.xdata.size() < (field - FIELD_XBASE) + 1) {
				d.xdata.add(new XDataItem());
				i++;
			}
			// X-Wert setzen (nachdem ggf. vorige Felder der Reihe nach angehängt wurden)
			d.xdata.set(field - FIELD_XBASE, new XDataItem(value));
		} else if (field >= FIELD_COLLABELBASE && field <= FIELD_COLLABELTOP) {
			ColumnDef cd = getColumnDef(field - FIELD_COLLABELBASE);
			int rowIndex = 0;
			// A label may carry its header row after a backspace character: "Name\b1" sets row 1
			// to "Name"; without it the row is 0.
			if (value.contains("\b")) {
				String[] parts = value.split("\b");
				value = parts[0];
				rowIndex = Integer.parseInt(parts[1]);
			} else {
				String dummy = value;
			}
			cd.setTitle(rowIndex, value);
			setColumnDef(field - FIELD_COLLABELBASE, cd);
		} else if (field >= FIELD_COLTYPEBASE && field <= FIELD_COLTYPETOP) {
			ColumnDef cd = getColumnDef(field - FIELD_COLTYPEBASE);
			// DECIMAL and INT count as numbers, DATE as date and every other text as characters.
			if (value.equals("DECIMAL") || value.equals("INT")) {
				cd.dataType = COLTYPE_NUMBER;
			} else if (value.equals("DATE")) {
				cd.dataType = COLTYPE_DATE;				
			} else {
				cd.dataType = COLTYPE_CHAR;
			}
			setColumnDef(field - FIELD_COLTYPEBASE, cd);
		} else if (field >= FIELD_COLPRECBASE && field <= FIELD_COLPRECTOP) {
			ColumnDef cd = getColumnDef(field - FIELD_COLPRECBASE);
			// Values above 4 are capped later by formatData.
			cd.precision = Integer.parseInt(value);
			setColumnDef(field - FIELD_COLPRECBASE, cd);
		} else if (field == FIELD_EMAILTO) {
			myEmailTo = value;
		} else if (field == FIELD_EMAILSUBJECT) {
			myEmailSubject = value;			
		} else if (field == FIELD_PRINTER) {
			myPrinter = value;
		} else if (field == FIELD_SUMENDSPAGE) {
			// Any positive integer turns it on.
			mySumEndsPage = Integer.parseInt(value) > 0;
		}		
	}
	
	/**
	 * An index out of range returns a new default that is not stored, so callers must call
	 * setColumnDef to keep changes.
	 */
	private ColumnDef getColumnDef (int c) {
		if (c >= myColumns.size()) return new ColumnDef();
		return myColumns.get(c);
	}

	private void setColumnDef (int c, ColumnDef cd) {
		while (myColumns.size() <= c) myColumns.add(new ColumnDef());
		myColumns.set(c, cd);
	}
	
	/**
	 * Type, labels, title, report file, merge string and the sum flag are kept, and the chart is
	 * not rebuilt here.
	 */
	public void clear() {
		myData = new ArrayList<DataItem>();
		myColumns = new ArrayList<ColumnDef>();
		myHasZData = false;
		myEmailTo = "";
		myEmailSubject = "";
		myPrinter = "";
	}
	
	@Override
	public void mousePressed(MouseEvent e) {		
		// Popup triggers and presses already consumed pass through untouched; others go to the
		// base class once and are consumed.
		if (! e.isConsumed() && ! e.isPopupTrigger()) {
			super.mousePressed(e);
			e.consume();
		}
	}

	/** fast determination whether <code>name</code> matches our name (=> true) */
	@Override
	boolean matchesName (String name) {
		// Compares only the part before the first dot, so "Chart1.x" matches a control named
		// "Chart1" and a name without a dot never matches.
		int dot = name.indexOf('.');
		if (dot < 0) return false;
		return getName().equals(name.substring(0,dot));
	}

	/** Convenience method: call {@link #getLineFromZX(int, int)} with the data supplied */
	private int getLineFromEntity (ChartEntity e) {
		// A pie section passes its section index as z and pie index as x, and a bar or area item
		// passes series as z and category index as x.
		if (e == null) return -1;
		if (e instanceof PieSectionEntity) {
			PieSectionEntity pse = (PieSectionEntity)e;
			return getLineFromZX(pse.getSectionIndex(), pse.getPieIndex());
		} else if (e instanceof CategoryItemEntity) {
			CategoryItemEntity cie = (CategoryItemEntity)e;
			return getLineFromZX(cie.getSeries(), cie.getCategoryIndex());			
		} else return -1;
	}
	
	/** (do not call with negative numbers) */
	private int getLineFromZX (int z, int x) {
		// Assumes rows are grouped by x in data order: x counts down at each change of x value,
		// and inside the reached group z counts down per row; for x values A,A,B,B,B with x=1 and
		// z=1, x reaches 0 at row 2, z at row 3, so 3 is returned.
		if (x <= 0) return z;
		for (int i=0; i<myData.size(); i++) {
			if (x <= 0) {
				z--;
			} else {
				if (i != 0 && ! myData.get(i-1).x.equals(myData.get(i).x)) x--;
			}
			if (x <= 0 && z <= 0) return i;
		}
		// -1 when the indices point past the data.
		return -1;
	}
	
	public void setType (ChartType type) {
		// TYPE_DEFAULT is ignored and the previous type stays; the chart is not rebuilt here.
		if (type != ChartType.TYPE_DEFAULT) myType = type;
	}

	public void setAxisLabels (String xLabel, String yLabel, String zLabel) {
		// An empty string becomes null, so JFreeChart draws no label; the same applies to the
		// title below.
		myXLabel = "".equals(xLabel) ? null : xLabel;
		myYLabel = "".equals(yLabel) ? null : yLabel;
		myZLabel = "".equals(zLabel) ? null : zLabel; // nicht wirklich implementiert (TODO)
	}
	
	public void setTitle (String title) {
		myTitle = "".equals(title) ? null : title;
	}
	
	/**
	 * Prints on a clone in the chart printout layout; the clone carries the report file and
	 * delivery settings.
	 */
	public boolean print (boolean needResult) {
		PduiChart c = (PduiChart)clone();
		return c.createRepgenView(true, needResult);
	}

	/** <b>EDT or threadsafe</b><br>
	 * create a table model for the report view over myData */
	private javax.swing.table.TableModel createListTableModel() {
		// Columns come from myColumns: 0 shows y, 1 x, 2 z (createRepgenView sets myHasZData) and
		// 3 upward the extra x values, with the row's colour markup prepended to every cell.
		return new AbstractTableModel() {
			@Override
			public int getRowCount() {
				 return myData.size();
			}
			@Override
			public int getColumnCount() {
				return myColumns.size();
			}
			@Override
			public Object getValueAt(int row, int column) {
				Object o;
				ColumnDef cd = getColumnDef(column);
				switch (column) {
				case 0:
					o=myData.get(row).y;
					break;
				case 1:
					o=myData.get(row).x;
					break;
				case 2: {
					if (myHasZData) {
						o=myData.get(row).z;
					} else {
						o=myData.get(row).xdata.get(column-2);
					}
					break;
					}
				default: {
					int idx = column-3;
					if (idx < myData.get(row).xdata.size()) {
						o=myData.get(row).xdata.get(idx).value;
					} else {
						o="";
					}
					break;
					}
				}
				return myData.get(row).colortext+formatData(o, cd);
			}
		};
	}
	
	/**
	 * First column whose row-0 title equals the header, or -1.
	 */
	private int findSqlIdx (String header) {
		int index = -1;
		for (int i=0;index<0&&i<myColumns.size();i++) {
			if (header.equals(myColumns.get(i).getTitle())) index = i;
		}
		return index;
	}
	
	/** <b>EDT or threadsafe</b><br>
	 * create a table model for the chart printout from myData;
	 * values whose group names a column beyond the third are merged into the preceding row */
	private javax.swing.table.TableModel createChartTableModel() {
		// A row whose z names column 3 or higher is folded into the last kept row as text at extra
		// index column-3; e.g. z naming column 4 with y 12.0 sets the previous row's extra value 1
		// to "12.0". The first row must not fold, since data is still empty then. The changed
		// DataItem objects are shared with the chart this one was cloned from.
		final ArrayList<DataItem> data = new ArrayList<DataItem>();
		for (DataItem d : myData) {
			int sqli = findSqlIdx(d.z);
			if (sqli < 3) {
				data.add(d);
			} else {
				DataItem d1 = data.get(data.size()-1);
				while (sqli-3 >= d1.xdata.size()) {
					d1.xdata.add(new XDataItem());
				}
				data.get(data.size()-1).xdata.get(sqli-3).value = d.y.toString();
			}
		}
		
		// Printout layout: 0 shows x, 1 z, 2 y and 3 upward the folded values; colour markup is
		// not added here.
		return new AbstractTableModel() {
			@Override
			public int getRowCount() {
				return data.size();
			}
			@Override
			public int getColumnCount() {
				return myColumns.size();
			}
			@Override
			public Object getValueAt(int row, int column) {
				Object o;
				ColumnDef cd = getColumnDef(column);
				switch (column) {
				case 0:
					o=data.get(row).x;
					break;
				case 1: {
					if (myHasZData) {
						o=data.get(row).z;
					} else {
						o=data.get(row).y;
					}
					break;
					}
				case 2: {
					if (myHasZData) {
						o=data.get(row).y;
					} else {
						o=data.get(row).xdata.get(0);
					}
					break;
					}
				default: {
					int idx = column-3;
					if (idx < data.get(row).xdata.size()) {
						o=data.get(row).xdata.get(idx).value;
					} else {
						o="";
					}
					break;
					}
				}
				return formatData(o, cd);
			}
		};
	}
	
	/** <b>EDT or threadsafe</b><br>
	 * compute adapted column widths
	 * @param tm input model, must already be filled with data
	 * @return array with column widths for the <code>RepgenTable</code> */
	private int[] computeWidths(javax.swing.table.TableModel tm) {
		// compute column width
		double w[] = new double[tm.getColumnCount()];
		int smallest = 0;
		for (int i=0;i<tm.getColumnCount();i++) {
			// Clamped to at least 1 so the logarithm and the division stay defined.
			w[i] = Math.max(1, computeColumnWidth(i, tm));
			if (i == 0 || w[i] < w[smallest]) {
				smallest = i;
			}
		}
		// normalize columns to similar size and prevent very large column overshadow smaller ones
		for (int i=0;i<tm.getColumnCount();i++) {
			w[i] = w[smallest]*(1.0+Math.log(w[i]/w[smallest]));
		}

		int[] r = new int[tm.getColumnCount()];
		for (int i=0;i<tm.getColumnCount();i++) {
			r[i] = (int)Math.ceil(w[i]);
		}		
		return r;
	}
	
	/** <b>EDT</b><br>
	 * create a repgen Table from myData
	 * add columns and data
	 * compute adapted column widths
	 * print the table
	 * @param needResult <code>false</code> if the result value can be ignored (this allows the method to decide whether GUI-modifying sequences are to be executed in the EDT or not) 
	 * @return <code>true</code> for success; <code>false</code> for unhandled (error) condition */
	private boolean createRepgenView (boolean isChartPrint, boolean needResult) {

		// Empty data builds nothing and counts as success.
		if (myData.isEmpty()) return true;
		
		myHasZData = true; // a single "y" value is interpreted as "x y".

		final javax.swing.table.TableModel tableModel;
		if (isChartPrint) {
			tableModel = createChartTableModel();
		} else {
			tableModel = createListTableModel();
		}
		int[] widthArray = computeWidths(tableModel); 
			
		TableColumnModel columnModel = new DefaultTableColumnModel();
		// Number columns are right aligned, and every header row title goes to the column.
		for (int columnIndex=0;columnIndex<tableModel.getColumnCount();columnIndex++) {
			ColumnDef cd = getColumnDef(columnIndex);
			PduiRGTableColumn.Alignment alignment = PduiRGTableColumn.Alignment.LEFT;
			if (cd.dataType == COLTYPE_NUMBER) alignment = PduiRGTableColumn.Alignment.RIGHT;
			PduiRGTableColumn tc = new PduiRGTableColumn(columnIndex, widthArray[columnIndex], alignment);
			tc.setHeaderValues(cd.getTitles());
			columnModel.addColumn(tc);
		}
		// Builds the report window in the Swing command; the registered event loop is removed when
		// that window closes. The builder is disposed only after an email or printer output, and
		// any exception sets the result to false.
		JGSwingCmd swingCmd = new JGSwingCmd() {
			@Override
			public void run() {
				try {
					jgresult = new Boolean(true); // default result
					PduiRGMatchcodeTable table = new PduiRGMatchcodeTable(tableModel, columnModel);
					table.setSumEndsPage(mySumEndsPage);
					PduiRGBuilder rgb = new PduiRGBuilder(myRgdFile, myMergeString, "", table, getMainFrame());
					WindowAdapter adapter = new WindowAdapter() {
						@Override
						public void windowClosed(WindowEvent e) {
							Gui.removeEventLoop(this);
						}
						@Override
						public void windowClosing(WindowEvent e) {
							Gui.removeEventLoop(this);
						}
					};
					Gui.addEventLoop(adapter);
					rgb.addWindowListener(adapter);
					if (myEmailTo.length() > 0) {
						// A unique number keeps the attachment names of separate sends apart.
						String pdfName = "chart"+GarviNia.getUniqueNumber()+".pdf";
						jgresult = new Boolean(rgb.sendEmail(myEmailTo, pdfName, myEmailSubject, "", false, needResult));
					}
					if (myPrinter.length() > 0) {
						rgb.printBatch(myPrinter);
					}
					if (myEmailTo.length() > 0 || myPrinter.length() > 0) {
						rgb.dispose();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					jgresult = new Boolean(false);
				}
			}
		};
		// With needResult the Boolean that run stores in jgresult is returned; otherwise the
		// command is queued and true is returned without knowing the outcome.
		if (needResult) {
			return ((Boolean)swingCmd.go()).booleanValue();
		} else {
			swingCmd.goLater();
			return true;
		}
	}

	/**
	 * Running average of non-empty trimmed cell lengths, where empty cells are skipped but still
	 * raise the row weight: lengths 4, empty, 10 give 4 and then (4*2+10)/3 = 6. The starting 1
	 * drops out at row 0 because it is multiplied by 0.
	 */
	private double computeColumnWidth (int col, javax.swing.table.TableModel t) {
		double result = 1;
		for (int row=0;row<t.getRowCount();row++) {
			String s = t.getValueAt(row, col).toString().trim();
			int l = s.length();
			if (s.startsWith("<img>")) {
				// images: use the longest column title instead
				result = getColumnDef(col).getMaxTitleLength();
				// One image cell ends the loop with the longest title length.
				row = t.getRowCount(); //aka break...
			} else if (l > 0) {
				// running average of the cell lengths
				result = (result * row + l) / (row + 1);
			}
		}
		return result;		
	}

	/**
	 * Non-number columns print whole Doubles without decimals (3.0 gives "3", 3.5 gives "3.5").
	 * Number columns parse text with a comma accepted, return unparseable text as is, and format
	 * with grouping and up to 4 decimals; precision 2 turns 1234.5 into "1,234.50" in an English
	 * locale.
	 */
	private static String formatData(Object data, ColumnDef cd) {
		if (data == null) return "";
		if (cd.dataType != COLTYPE_NUMBER) {
			if (data instanceof Double) {
				if ((Double)data == ((Double)data).intValue()) {
					return Integer.toString(((Double)data).intValue());
				}
			}
			return data.toString();
		}
		double f;
		if (data instanceof Double) {
			f = (Double)data;
		} else if (data.equals("")) {
			return "";
		} else {
			try {
				f = Double.parseDouble(data.toString().replace(',', '.'));
			} catch (NumberFormatException ex) {
				return data.toString();
		    }
		}
		
		String formatString = "###,###,###,###,###,##0"; // => repgen
		// The cap is written back into the column definition.
		cd.precision = Math.min(4, cd.precision);
		if (cd.precision > 0) {
			formatString += "."+"00000000000000000000000000000000".substring(0, cd.precision);
		}
		NumberFormat nf = new DecimalFormat(formatString);
		return nf.format(f);
		
	}

}

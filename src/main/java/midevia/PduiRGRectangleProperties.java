/*
 * Builds the editing panel for a rectangle's border widths, border colours and background fill,
 * and hands back the edited values through its getters. The constructor copies the initial values,
 * shows widths in centimetres in text fields, creates palette colour boxes and a border preview,
 * and wires the listeners. The side colour boxes, the fill checkbox and the background box trigger
 * attributesChanged, which copies their state into the fields and refreshes the preview. The
 * all-borders box triggers lineColorChanged, which forces every side to its colour, and typing in
 * the all-borders width field copies its text to the four side fields. The width getters parse the
 * field text and convert it back to points.
 */
package midevia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PduiRGRectangleProperties
{

	////////////////////////////////////////////////////////////////////////
	// Variables                                                          //
	////////////////////////////////////////////////////////////////////////

	private double myLineWidth;
	/**
	 * Colour of the all-borders box; lineColorChanged copies it into every side colour.
	 */
	private Color myLineColor;
	private boolean myIsFilled;
	private Color myBackground;
	/**
	 * Initial border on/off flags, used only to set up the preview; the getIsBorder getters read
	 * the preview instead.
	 */
	private boolean myIsBorderTop;
	private boolean myIsBorderBottom;
	private boolean myIsBorderLeft;
	private boolean myIsBorderRight;
	/**
	 * Widths in points; they give the starting text of the cm fields and the second argument when
	 * that text is parsed back.
	 */
	private double myBorderTopWidth;
	private double myBorderBottomWidth;
	private double myBorderLeftWidth;
	private double myBorderRightWidth;
	/**
	 * Side colours, kept current by attributesChanged and lineColorChanged and returned by the
	 * colour getters.
	 */
	private Color myBorderTopColor;
	private Color myBorderBottomColor;
	private Color myBorderLeftColor;
	private Color myBorderRightColor;

	/**
	 * Panel returned by getPanel; every control is added to it with a constraint string at the end
	 * of the constructor.
	 */
	private JPanel myPanel;

	private JTextField myLineWidthField;
	private JTextField myLineTopWidthField;
	private JTextField myLineBottomWidthField;
	private JTextField myLineLeftWidthField;
	private JTextField myLineRightWidthField;
	/**
	 * The all-borders box and the four side boxes share one palette, and the all-borders box
	 * drives the other four.
	 */
	private PduiRGColorBox myAllBorderColorBox;
	private PduiRGColorBox myLeftBorderColorBox;
	private PduiRGColorBox myRightBorderColorBox;
	private PduiRGColorBox myTopBorderColorBox;
	private PduiRGColorBox myBottomBorderColorBox;
	private JCheckBox myIsFilledField;
	private PduiRGColorBox myBackgroundColorBox;

	private javax.swing.event.DocumentListener myWidthChangeListener;
	/**
	 * One instance is shared by the fill checkbox, the four side colour boxes and the background
	 * box.
	 */
	private java.awt.event.ActionListener myAttributesChangedListener;
	private java.awt.event.ActionListener myLineColorChangedListener;

	/**
	 * Preview of the rectangle's borders; it also holds the border on/off state that the
	 * getIsBorder getters return.
	 */
	private PduiRGBorderProps myBorderProps;

	////////////////////////////////////////////////////////////////////////
	// Constructors                                                       //
	////////////////////////////////////////////////////////////////////////

	public PduiRGRectangleProperties(
	  double lineWidth,
	  Color lineColor,
	  boolean isFilled,
	  Color background,
	  boolean isBorderTop,
	  boolean isBorderBottom,
	  boolean isBorderLeft,
	  boolean isBorderRight,
	  double borderTopWidth,
	  double borderBottomWidth,
	  double borderLeftWidth,
	  double borderRightWidth,
	  Color borderTopColor,
	  Color borderBottomColor,
	  Color borderLeftColor,
	  Color borderRightColor
	)
	{
		Double value;

		myLineWidth = lineWidth;
		myLineColor = lineColor;
		myIsFilled = isFilled;
		myBackground = background;
		myIsBorderTop = isBorderTop;
		myIsBorderBottom = isBorderBottom;
		myIsBorderLeft = isBorderLeft;
		myIsBorderRight = isBorderRight;
		myBorderTopWidth = borderTopWidth;
		myBorderBottomWidth = borderBottomWidth;
		myBorderLeftWidth = borderLeftWidth;
		myBorderRightWidth = borderRightWidth;
		myBorderTopColor = borderTopColor;
		myBorderBottomColor = borderBottomColor;
		myBorderLeftColor = borderLeftColor;
		myBorderRightColor = borderRightColor;

		myPanel = new JPanel();
		myPanel.setLayout(new XYLayout(404, 245));

		// Each width is converted with pointToCm and roundToDecimals(…, 3) before display, so the
		// text is in cm, matching the labels beside the fields; each field keeps its preferred
		// height but is 50 wide.
		value = new Double(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myLineWidth), 3));
		myLineWidthField = new JTextField(value.toString());
		myLineWidthField.setPreferredSize(new Dimension(50, (int) myLineWidthField.getPreferredSize().getHeight()));

		value = new Double(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myBorderTopWidth), 3));
		myLineTopWidthField = new JTextField(value.toString());
		myLineTopWidthField.setPreferredSize(new Dimension(50, (int) myLineTopWidthField.getPreferredSize().getHeight()));

		value = new Double(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myBorderBottomWidth), 3));
		myLineBottomWidthField = new JTextField(value.toString());
		myLineBottomWidthField.setPreferredSize(new Dimension(50, (int) myLineBottomWidthField.getPreferredSize().getHeight()));

		value = new Double(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myBorderLeftWidth), 3));
		myLineLeftWidthField = new JTextField(value.toString());
		myLineLeftWidthField.setPreferredSize(new Dimension(50, (int) myLineLeftWidthField.getPreferredSize().getHeight()));

		value = new Double(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myBorderRightWidth), 3));
		myLineRightWidthField = new JTextField(value.toString());
		myLineRightWidthField.setPreferredSize(new Dimension(50, (int) myLineRightWidthField.getPreferredSize().getHeight()));

		// The five border boxes are built from this one palette, each starting at its own initial
		// colour.
		Color[] borderColors =
		  {
			  Color.decode("#000000"),
			  Color.decode("#446688"),
			  Color.decode("#448866"),
			  Color.decode("#664488"),
			  Color.decode("#668844"),
			  Color.decode("#884466"),
			  Color.decode("#886644"),
			  Color.decode("#FFFFFF"),};
		myAllBorderColorBox = new PduiRGColorBox(myLineColor, borderColors);
		myLeftBorderColorBox = new PduiRGColorBox(myBorderLeftColor, borderColors);
		myRightBorderColorBox = new PduiRGColorBox(myBorderRightColor, borderColors);
		myTopBorderColorBox = new PduiRGColorBox(myBorderTopColor, borderColors);
		myBottomBorderColorBox = new PduiRGColorBox(myBorderBottomColor, borderColors);

		myAllBorderColorBox.setPreferredSize(new Dimension(65, 21));
		myLeftBorderColorBox.setPreferredSize(new Dimension(65, 21));
		myRightBorderColorBox.setPreferredSize(new Dimension(65, 21));
		myTopBorderColorBox.setPreferredSize(new Dimension(65, 21));
		myBottomBorderColorBox.setPreferredSize(new Dimension(65, 21));

		// The checkbox starts at the initial fill state; the background box is enabled only while
		// the checkbox is ticked, both here and again in attributesChanged.
		myIsFilledField = new JCheckBox("Hintergrund:", myIsFilled);
		Color[] backgroundColors =
		  {
			  Color.decode("#FFFFFF"),
			  Color.decode("#DDDDDD"),
			  Color.decode("#C0C0C0"),
			  Color.decode("#FFDDBB"),
			  Color.decode("#FFBBDD"),
			  Color.decode("#BBDDFF"),
			  Color.decode("#DDDDFF"),
			  Color.decode("#DDFFBB"),};
		myBackgroundColorBox = new PduiRGColorBox(myBackground, backgroundColors);
		myBackgroundColorBox.setPreferredSize(new Dimension(65, 21));

		PduiRGColorBoxGroup cbg = new PduiRGColorBoxGroup();
		cbg.addColorBox(myAllBorderColorBox);
		cbg.addColorBox(myLeftBorderColorBox);
		cbg.addColorBox(myRightBorderColorBox);
		cbg.addColorBox(myTopBorderColorBox);
		cbg.addColorBox(myBottomBorderColorBox);

		myBorderProps = new PduiRGBorderProps(true, null);
		myBackgroundColorBox.setEnabled(myIsFilled);

		myAttributesChangedListener = new java.awt.event.ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				attributesChanged();
			}
		};

		// The all-borders box is not registered here; its changes go to lineColorChanged instead.
		myIsFilledField.addActionListener(myAttributesChangedListener);
		myLeftBorderColorBox.addActionListener(myAttributesChangedListener);
		myRightBorderColorBox.addActionListener(myAttributesChangedListener);
		myTopBorderColorBox.addActionListener(myAttributesChangedListener);
		myBottomBorderColorBox.addActionListener(myAttributesChangedListener);
		myBackgroundColorBox.addActionListener(myAttributesChangedListener);

		myLineColorChangedListener = new java.awt.event.ActionListener()
		{

			@Override
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				lineColorChanged();
			}
		};
		myAllBorderColorBox.addActionListener(myLineColorChangedListener);

		// Insertions and removals in the text both call widthChanged; attribute changes reported
		// through changedUpdate do nothing.
		myWidthChangeListener = new javax.swing.event.DocumentListener()
		{

			@Override
			public void changedUpdate(javax.swing.event.DocumentEvent e)
			{
			}

			@Override
			public void insertUpdate(javax.swing.event.DocumentEvent e)
			{
				widthChanged();
			}

			@Override
			public void removeUpdate(javax.swing.event.DocumentEvent e)
			{
				widthChanged();
			}
		};
		// Only the all-borders width field is watched; edits in a side field stay in that field
		// and are read by its own getter.
		myLineWidthField.getDocument().addDocumentListener(myWidthChangeListener);

		// setBorders takes the sides in the order left, right, top, bottom, which differs from the
		// constructor's parameter order.
		myBorderProps.setBorders(myIsBorderLeft, myIsBorderRight, myIsBorderTop, myIsBorderBottom);

		myPanel.add("30,20", myBorderProps);

		myPanel.add("20,170", myIsFilledField);
		myPanel.add("38,197", myBackgroundColorBox);
		myPanel.add("132,50", new JLabel("Alle Rahmen:"));
		myPanel.add("215,50", myLineWidthField);
		myPanel.add("270,50", new JLabel("cm"));
		myPanel.add("310,50", myAllBorderColorBox);
		myPanel.add("165,90", new JLabel("Oben:"));
		myPanel.add("215,90", myLineTopWidthField);
		myPanel.add("270,90", new JLabel("cm"));
		myPanel.add("310,90", myTopBorderColorBox);
		myPanel.add("165,120", new JLabel("Unten:"));
		myPanel.add("215,120", myLineBottomWidthField);
		myPanel.add("270,120", new JLabel("cm"));
		myPanel.add("310,120", myBottomBorderColorBox);
		myPanel.add("165,150", new JLabel("Links:"));
		myPanel.add("215,150", myLineLeftWidthField);
		myPanel.add("270,150", new JLabel("cm"));
		myPanel.add("310,150", myLeftBorderColorBox);
		myPanel.add("165,180", new JLabel("Rechts:"));
		myPanel.add("215,180", myLineRightWidthField);
		myPanel.add("270,180", new JLabel("cm"));
		myPanel.add("310,180", myRightBorderColorBox);

		// Pushes the starting colours, fill flag and background into the preview so that it
		// matches the initial values.
		updatePreviewArea();
	}

	/**
	 * sent when a checkbox or a color in a colorbox (except line color) is changed
	 */
	public void attributesChanged()
	{
		// Every side colour, the fill flag and the background are read back from the controls, so
		// a change to any one of them also picks up the current state of the others.
		myIsFilled = myIsFilledField.isSelected();
		myBackgroundColorBox.setEnabled(myIsFilled);
		myBorderTopColor = myTopBorderColorBox.getSelectedColor();
		myBorderBottomColor = myBottomBorderColorBox.getSelectedColor();
		myBorderLeftColor = myLeftBorderColorBox.getSelectedColor();
		myBorderRightColor = myRightBorderColorBox.getSelectedColor();
		myBackground = myBackgroundColorBox.getSelectedColor();
		updatePreviewArea();
	}

	private void updatePreviewArea()
	{
		// Copies the stored side colours, fill flag and background into the preview; the border
		// on/off state is not touched here.
		myBorderProps.setColorLeft(myBorderLeftColor);
		myBorderProps.setColorRight(myBorderRightColor);
		myBorderProps.setColorTop(myBorderTopColor);
		myBorderProps.setColorBottom(myBorderBottomColor);
		myBorderProps.setDrawingBackground(myIsFilled);
		myBorderProps.setBackground(myBackground);
	}

	public void lineColorChanged()
	{
		// Sets every side box and side colour to the all-borders colour, replacing any earlier
		// per-side choices.
		myLineColor = myAllBorderColorBox.getSelectedColor();
		myLeftBorderColorBox.setSelectedColor(myLineColor);
		myRightBorderColorBox.setSelectedColor(myLineColor);
		myTopBorderColorBox.setSelectedColor(myLineColor);
		myBottomBorderColorBox.setSelectedColor(myLineColor);
		myBorderTopColor = myLineColor;
		myBorderBottomColor = myLineColor;
		myBorderLeftColor = myLineColor;
		myBorderRightColor = myLineColor;
	}

	public void widthChanged()
	{
		// The raw text is copied unchecked, so typing 0.1 puts "0.1" into all four side fields;
		// the text is parsed only by the getters.
		String text = myLineWidthField.getText();
		myLineTopWidthField.setText(text);
		myLineBottomWidthField.setText(text);
		myLineLeftWidthField.setText(text);
		myLineRightWidthField.setText(text);
	}

	public JPanel getPanel()
	{
		return myPanel;
	}

	public double getLineWidth()
	{
		// The text is converted from cm back to points. The stored width, converted to cm, is
		// passed to stringToDouble as its second argument.
		return PduiRGFunctions.cmToPoint(
		         PduiRGFunctions.stringToDouble(
		           myLineWidthField.getText(), PduiRGFunctions.pointToCm(myLineWidth))
		       );
	}

	public Color getLineColor()
	{
		return myLineColor;
	}

	public boolean getIsFilled()
	{
		// Reads the checkbox directly, which matches myIsFilled once attributesChanged has run.
		return myIsFilledField.isSelected();
	}

	public boolean getIsBorderTop()
	{
		// The border on/off state comes from the preview component, not from the constructor
		// flags.
		return myBorderProps.isBorderTop();
	}

	public boolean getIsBorderBottom()
	{
		return myBorderProps.isBorderBottom();
	}

	public boolean getIsBorderLeft()
	{
		return myBorderProps.isBorderLeft();
	}

	public boolean getIsBorderRight()
	{
		return myBorderProps.isBorderRight();
	}

	public Color getBackground()
	{
		// Changed only in attributesChanged, so this returns the constructor value until that
		// method runs.
		return myBackground;
	}

	public double getBorderTopWidth()
	{
		// Same conversion as getLineWidth, using this side's own text field and stored width.
		return PduiRGFunctions.cmToPoint(
		         PduiRGFunctions.stringToDouble(
		           myLineTopWidthField.getText(), PduiRGFunctions.pointToCm(myBorderTopWidth)));
	}

	public double getBorderBottomWidth()
	{
		return PduiRGFunctions.cmToPoint(
		         PduiRGFunctions.stringToDouble(
		           myLineBottomWidthField.getText(), PduiRGFunctions.pointToCm(myBorderBottomWidth)));
	}

	public double getBorderLeftWidth()
	{
		return PduiRGFunctions.cmToPoint(
		         PduiRGFunctions.stringToDouble(
		           myLineLeftWidthField.getText(), PduiRGFunctions.pointToCm(myBorderLeftWidth)));
	}

	public double getBorderRightWidth()
	{
		return PduiRGFunctions.cmToPoint(
		         PduiRGFunctions.stringToDouble(
		           myLineRightWidthField.getText(), PduiRGFunctions.pointToCm(myBorderRightWidth)));
	}

	public Color getBorderTopColor()
	{
		// Reflects the last attributesChanged or lineColorChanged call, or the constructor value
		// before either has run.
		return myBorderTopColor;
	}

	public Color getBorderBottomColor()
	{
		return myBorderBottomColor;
	}

	public Color getBorderLeftColor()
	{
		return myBorderLeftColor;
	}

	public Color getBorderRightColor()
	{
		return myBorderRightColor;
	}

	public void deactivateLineWidthFields()
	{
		// Only the five width fields are disabled; the colour boxes and the fill checkbox stay
		// enabled.
		myLineWidthField.setEnabled(false);
		myLineLeftWidthField.setEnabled(false);
		myLineRightWidthField.setEnabled(false);
		myLineTopWidthField.setEnabled(false);
		myLineBottomWidthField.setEnabled(false);
	}
}

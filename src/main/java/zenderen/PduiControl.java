/*
 * Holds the state and behaviour shared by every PDUI control: name, attributes, design rectangle,
 * visibility, border style, alignment, validator, help text and i18n key. Changes are mirrored
 * onto the Swing component that getComponent supplies, which is null in this class, and the Swing
 * work is queued through JGSwingCmd. The write method emits a type identifier first. The static
 * restoreFromStream methods use that identifier to pick the concrete subclass and then call read,
 * whose field order must match write and which skips fields newer than the stream's protocol. In
 * the builder the same object acts as mouse listener, forwarding presses, drags and resize-edge
 * hits to the PduiBuilder. getProperties and changedProperty work as a pair, exposing fields as
 * editable properties keyed by their German labels.
 */
package zenderen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import garvinia.Checker;
import garvinia.GarviNia;
import garvinia.JGInputStream;
import garvinia.JGMouseListener;
import garvinia.JGOutputStream;
import garvinia.JGSwingCmd;
import garvinia.JGTextAreaCell;

/**
 * Base class for all PDUI controls; implements support for use as part a group and for inclusion into other controls like TableRow
 */
public class PduiControl implements Cloneable, Comparable, Transferable, JGMouseListener, MouseMotionListener, KeyListener
{
	/**
	 * super.clone gives a shallow copy, and the lines below then reset per-instance state. The
	 * copy is not hidden, has no parent group, no focus and an empty control id, so it must be
	 * inserted and given an id separately. Validator, help text, attribute list, listener list and
	 * design rectangle get their own copies, so edits to these objects on the copy do not reach
	 * the original. If super.clone throws, the exception is shown in a dialog and null is
	 * returned.
	 */
	@Override
	protected Object clone() 
	{
		PduiControl result = null;
		try 
		{
			result = (PduiControl) super.clone();

			result.myIsCollisionAllowed = myIsCollisionAllowed;
			result.myIsHidden = false;
			result.myParentGroup = null;
			result.myValidator = (PduiValidator) myValidator.clone();
			result.myMainFrame = myMainFrame;
			result.myBuilder = myBuilder;
			result.myDbType = myDbType;
			result.myHasFocus = false;
			result.myAlignmentX = myAlignmentX;
			result.myAlignmentY = myAlignmentY;
			result.myAssistantText = (PduiHelpText) myAssistantText.clone();
			result.myControlId = "";
			
			// cloned
			if( myHint != null ) {
				result.myHint = new String(myHint);
			}
			if( myHelpText != null ) {
				result.myHelpText = new String(myHelpText);
			}			
			// ArrayList.clone copies the list but not its elements, so both controls share the
			// same listener and attribute objects.
			result.myAttributes = (ArrayList) myAttributes.clone();
			result.myEventListeners = (ArrayList) myEventListeners.clone();
			
			// deep copy start
			if( myDesignShape != null ) {
				result.myDesignShape = (Rectangle) myDesignShape.clone();
			}
			else {
				result.myDesignShape = null;
			}

			// myName must be non-null here, because new String throws on null.
			result.myName = new String(myName);
		} 
		catch (CloneNotSupportedException e) 
		{
			JOptionPane.showMessageDialog(null, e);
		}
		return result;
	}
	
	/**
	 * Serializes in the fixed order that restoreCoreFromStream and read consume. The order is:
	 * type identifier, name, attribute count and values, a 0/1 design-shape flag followed by x, y,
	 * width and height, control id, visibility, validator, border style, both alignments,
	 * collision flag, then the extension-wrapped fields. Strings are encoded with the builder's
	 * charset, so getBuilder must be non-null. Example: a control with attributes [_all], no
	 * design shape and an empty id writes its type, its name, 1, _all, 0 and then "0".
	 */
	public void write(OutputStream out) throws IOException
	{
		// This value is consumed by restoreCoreFromStream to choose the subclass, not by read.
		GarviNia.println(out, "" + getTypeIdentifier());
		GarviNia.writeString(out, myName, getBuilder().getCharset());
		
		// write attributes
		GarviNia.println(out, "" + myAttributes.size());
		for (int i = 0; i < myAttributes.size(); i++)
		{
			GarviNia.writeString(out, (String) myAttributes.get(i), getBuilder().getCharset());
		}
		
		if (myDesignShape != null)
		{
			GarviNia.println(out, 1);
			GarviNia.println(out, myDesignShape.x);
			GarviNia.println(out, myDesignShape.y);
			GarviNia.println(out, myDesignShape.width);
			GarviNia.println(out, myDesignShape.height);
		} else
		{
			GarviNia.println(out, 0);
		}
		
		// write control id.
		if(myControlId == null || myControlId.equals(""))
		{
			GarviNia.writeString(out, "0", getBuilder().getCharset());
		}
		else {
			GarviNia.writeString(out, myControlId, getBuilder().getCharset());
		}
		

		GarviNia.writeBool(out, myIsVisible);

		myValidator.write(out, getBuilder().getCharset());

		GarviNia.println(out, myBorderStyle);
		GarviNia.println(out, getAlignmentX());
		GarviNia.println(out, getAlignmentY());
		// Stored as the string "1" or "0" to match the equals("1") test in read.
		GarviNia.writeString(out, myIsCollisionAllowed ? "1" : "0", getBuilder().getCharset());

		// Each extension field sits between useExtension(n) and useExtension(0) when the stream is
		// a JGOutputStream; on a plain OutputStream the value is written inline without that
		// wrapper.
		if (out instanceof JGOutputStream) ((JGOutputStream)out).useExtension(47);
		GarviNia.writeBool(out, myRememberContent);
		if (out instanceof JGOutputStream) ((JGOutputStream)out).useExtension(0);
		
		// Writes an empty string inside extension 48; read consumes this field only for protocols
		// 48 through 56.
		if (out instanceof JGOutputStream) ((JGOutputStream)out).useExtension(48);  GarviNia.writeString(out, "", getBuilder().getCharset()); if (out instanceof JGOutputStream) ((JGOutputStream)out).useExtension(0);
		
		if (out instanceof JGOutputStream) ((JGOutputStream)out).useExtension(66);  
		// i18n options do not allow certain chars
		GarviNia.writeString(out, myI18nKey.replaceAll("[ :=]", "_"), getBuilder().getCharset());  
		if (out instanceof JGOutputStream) ((JGOutputStream)out).useExtension(0);
	}

	/**
	 * Restores fields in the order write emitted them; restoreCoreFromStream has already consumed
	 * the type identifier. A field added later is read only when in.getProtocol() has reached its
	 * version, otherwise the constructor default stays. Example: below protocol 16 the alignment
	 * is left at 0 and 0.5, and below 31 collision is off.
	 */
	protected void read(JGInputStream in) throws IOException
	{
		myName = in.readString();

		// read attributes
		int n = in.readInt();
		// The list is replaced, so the _all attribute added by the constructor survives only if
		// the stream contains it.
		myAttributes = new ArrayList();
		for (int i = 0; i < n; i++)
		{
			myAttributes.add(in.readString());
		}

		// Any non-zero flag means that four ints follow.
		int hasDesignShape = in.readInt();
		if (hasDesignShape == 0)
		{
			myDesignShape = null;
		} else
		{
			// Java evaluates arguments left to right, so the four reads land in x, y, width and
			// height in the order write produced them.
			myDesignShape = new Rectangle(in.readInt(), in.readInt(), in.readInt(), in.readInt());
		}
		
		// read id
		if(in.getProtocol()>=35){
			String temp = in.readString();
			if(temp.equals("0")){
				myControlId = "";
			}
			else{
				myControlId = temp;
			}
		}

		myIsVisible = in.readBool();
		
		if( in.getProtocol() >= 7)
		{
			myValidator.read(in);
		}
		
		if( in.getProtocol() >= 8 ) {
			// Goes through setBorderStyle so that the Swing border is rebuilt as well.
			setBorderStyle(in.readInt());
		}

		if( in.getProtocol() >= 16 )
		{
			setAlignmentX(in.readFloat());
			setAlignmentY(in.readFloat());
		} 
		
		if( in.getProtocol() >= 31 )
		{
			myIsCollisionAllowed = in.readString().equals("1");
		} 
		else{
			// Streams older than protocol 31 default to collision not allowed.
			myIsCollisionAllowed = false;
		}

		if( in.getProtocol() >= 47 )
		{
			in.useExtension(47);
			myRememberContent = in.readBool();
			in.useExtension(0);
		}

		//Assistant Text
		if(in.getProtocol()>=48 && in.getProtocol() < 57)
		{
			// Only protocols 48 to 56 carry this single help string. It is added to
			// myAssistantText with an empty first argument and false, and newer protocols skip the
			// field entirely.
			in.useExtension(48);
			myAssistantText.add("", in.readString(), false);
			in.useExtension(0);
		}


		// Unlike the fields above, this one is gated by the boolean result of useExtension(66)
		// rather than by a protocol number.
		if( in.useExtension(66) ) {
			myI18nKey = in.readString();
			in.useExtension(0);
		}
	}

	/**
	 * With isWorkspace set, the stream is read through PduiGroup.read(in, true), so the stored
	 * type must produce a PduiGroup or the cast throws ClassCastException. The main frame is
	 * assigned before any reading starts.
	 */
	public static PduiControl restoreFromStream(JGInputStream in, PduiFrame mainFrame, boolean isWorkspace) throws IOException
	{
		PduiControl control = restoreCoreFromStream(in);
		control.setMainFrame(mainFrame);
				
		if( isWorkspace ) ((PduiGroup) control).read(in, true); else control.read(in);
	
		return control;
	}
	
	public static PduiControl restoreFromStream(JGInputStream in, PduiFrame mainFrame) throws IOException
	{
		PduiControl control = restoreCoreFromStream(in);
		control.setMainFrame(mainFrame);
				
		control.read(in);
	
		return control;
	}

	/**
	 * Reads the type identifier and creates the matching subclass with its no-argument
	 * constructor; TYPE_PDUIARRAY produces a PduiEditTable. Any other identifier throws
	 * UnsupportedOperationException carrying the number. The result is marked as not design-time,
	 * and callers must still call read on it.
	 */
	private static PduiControl restoreCoreFromStream(JGInputStream in) throws IOException
	{
		int typeIdentifier = in.readInt();
		PduiControl control = null;
		// TYPE_PDUICONTROL has no case here, so streams with it are rejected like unknown ones.
		switch (typeIdentifier)
		{
			case TYPE_PDUIARRAY:
				control = new PduiEditTable();
			break;
			case TYPE_PDUIGROUP:
				control = new PduiGroup();
			break;
			case TYPE_PDUISTATICTEXT:
				control = new PduiStaticText();
			break;
			case TYPE_PDUIEDITTEXT:
				control = new PduiEditText();
			break;
			case TYPE_PDUIBUTTON:
				control = new PduiButton();
			break;
			case TYPE_PDUIMATCHEDEDIT:
				control = new PduiMatchedEdit();
			break;
			case TYPE_PDUIIMAGE:
				control = new PduiImage();
			break;
			case TYPE_PDUITABBED:
				control = new PduiTabbedGroup();
			break;
			case TYPE_PDUICHECKBOX:
				control = new PduiCheckBox();
			break;
			case TYPE_PDUITEXTBLOCK:
				control = new PduiTextBlock();
			break;
			case TYPE_CHART:
				control = new PduiChart();
			break;
			case TYPE_PDUIPROGRESSBAR:
				control = new PduiProgressBar();
			break;
			case TYPE_PDUIHTMLEDITOR:
				control = new PduiHtmlEditor();
			break;
			default:
				throw new UnsupportedOperationException("Unsupported control type " + typeIdentifier);

		}
		control.myIsDesignTime = false;
		return control;
	}


	/**
	 * Variant without a main frame, so the restored control's main frame and builder stay null.
	 */
	public static PduiControl restoreFromStream(JGInputStream in) throws IOException
	{
		PduiControl control = restoreCoreFromStream(in);
		control.read(in);

		return control;
	}

	/**
	 * False after construction and after restore. setDesignTime switches it and thereby decides
	 * whether the design rectangle or the visibility flag drives the component.
	 */
	private boolean					myIsDesignTime;
	/**
	 * Model rectangle in unzoomed coordinates. setShape makes it relative to the parent group and
	 * multiplies it by myZoomFactor before applying it to the component. When it is null, getShape
	 * reads the component's bounds instead.
	 */
	private Rectangle				myDesignShape;
	/**
	 * Filled on first use by getScaleBase. scale always multiplies this fixed rectangle, so
	 * repeated scale calls do not compound until updateScaleBase captures a new base.
	 */
	private Rectangle				myScaleBase				= null;
	/**
	 * Starts at 1.0 and changes only through setZoomFactor, and only when a builder exists.
	 */
	private double 					myZoomFactor;
	private PduiBuilder				myBuilder;
	private PduiFrame				myMainFrame;
	/**
	 * setShape subtracts this group's location from the design rectangle so that the component is
	 * placed relative to the group.
	 */
	private PduiGroup				myParentGroup;
	private PduiValidator			myValidator;

	/**
	 * Logical visibility as configured. The component is shown only when the control is also not
	 * hidden, as handled by setHidden and setVisible.
	 */
	private boolean					myIsVisible;
	private String					myName;
	/**
	 * Nesting counter: each disable adds one and each enable subtracts one, and the control counts
	 * as enabled while the value is zero or below. Example: disable, disable, enable leaves 1, so
	 * the control stays disabled.
	 */
	private int						myDisabledCounter;
	/**
	 * Holds PduiEventListener objects. addEventListener skips duplicates and fireEvent notifies
	 * them in insertion order.
	 */
	private ArrayList				myEventListeners;
	private String					myHint;
	private String					myHelpText;
	/**
	 * One of the BORDER_ constants. setDefaultBorder turns it into a Swing border, and unknown
	 * values fall back to no border.
	 */
	private int                     myBorderStyle;
	private float					myAlignmentX;
	private float					myAlignmentY;
	/**
	 * Runtime hide flag that keeps the component invisible without touching myIsVisible. It is not
	 * persisted and is reset to false on clone.
	 */
	private boolean 				myIsHidden;
	/**
	 * Persisted as "1" or "0" and edited through the "Gruppenkollision erlaubt:" property.
	 */
	private boolean					myIsCollisionAllowed;
	/**
	 * These three flags are set when a colour or font is applied. visualizeHelpText leaves the
	 * background alone while myIsBackgroundChanged is true.
	 */
	private boolean					myIsBackgroundChanged;
	private boolean					myIsForegroundChanged;
	private boolean					myIsFontChanged;
	private boolean					myRememberContent;
	private PduiHelpText	    	myAssistantText		= new PduiHelpText();
	/**
	 * Write replaces spaces, colons and equals signs in this key with underscores.
	 */
	private String					myI18nKey	 		= "";
	/**
	 * id of the control; stored as "0" in the stream when empty
	 */
	private String					myControlId;

	/**
	 * Static re-entrancy flag shared by all controls. While canReceiveFocus is iterating over a
	 * screen record, any nested call returns false at once.
	 */
	private static boolean			myCanRecieveFocusStateCheck = false;

	protected static final Color HYPERLINK_COLOR=Color.BLUE;
	/**
	 * Ctrl and the primary button must both be held, because hyperlinkMouseAction compares the
	 * masked modifiers with this full value.
	 */
	protected static final int HYPERLINK_MODIFIERS=MouseEvent.CTRL_DOWN_MASK|MouseEvent.BUTTON1_DOWN_MASK;

	/**
	 * Allowed border styles
	 */
	protected static final int BORDER_NONE = 0;
	protected static final int BORDER_BLACK = 1;
	protected static final int BORDER_LOWERED = 2;
	protected static final int BORDER_RAISED = 3;
	protected static final int BORDER_ETCHED_OUT = 4;
	protected static final int BORDER_ETCHED_IN = 5;

	/**
	 * Stream type identifiers: write emits them first and restoreCoreFromStream switches on them,
	 * so changing a value breaks reading existing streams.
	 */
	public static final int TYPE_PDUICONTROL = 0;
	public static final int TYPE_PDUIGROUP = 1;
	public static final int TYPE_PDUISTATICTEXT = 2;
	public static final int TYPE_PDUIEDITTEXT = 3;
	public static final int TYPE_PDUIBUTTON = 4;
	public static final int TYPE_PDUIMATCHEDEDIT = 5;
	public static final int TYPE_PDUIARRAY = 6;
	public static final int TYPE_PDUIIMAGE = 7; 
	public static final int TYPE_PDUITABBED = 8; 
	public static final int TYPE_PDUICHECKBOX = 9; 
	public static final int TYPE_PDUITEXTBLOCK = 10; 
	public static final int TYPE_CHART = 11; 
	public static final int TYPE_PDUIPROGRESSBAR = 12;
	public static final int TYPE_PDUIHTMLEDITOR= 13;


	/**
	 * Attribute names as Strings. The list starts with _all and is replaced wholesale by read or
	 * by the "Attribute:" property.
	 */
	private ArrayList myAttributes;
	/**
	 * One of the DBTYPE_ constants, derived from a type token by getDBType.
	 */
	private int myDbType;
	private boolean myHasFocus;
	/**
	 * Set only through setActiveScreenRecord and consulted by isRecordWithDistinctLines.
	 */
	private PduiScreenRecord myActiveScreenRecord;

	public static final int DBTYPE_CHAR = 0;
	public static final int DBTYPE_DATE = 1;
	public static final int DBTYPE_FLOAT = 2;
	public static final int DBTYPE_INT = 3;

	public static final int MIN_SIZE_X = 20;
	public static final int MIN_SIZE_Y = 20;
	public static final Dimension MIN_SIZE = new Dimension(MIN_SIZE_X, MIN_SIZE_Y);
	
	/**
	 * Sets the defaults that read keeps for older protocols: visible, enabled, no border style,
	 * left and vertically centred alignment, empty id, and collision and remember-content off.
	 * setBorder(0) queues a Swing change only if getComponent already returns non-null during
	 * construction.
	 */
	public PduiControl(String name){
		super();
		
		myIsCollisionAllowed = false;

		myAttributes = new ArrayList();

		myHasFocus = false;

		myIsDesignTime = false;
		myName = name;

		// add _all attribute
		addAttribute("_all");

		setBorder(0);
		myZoomFactor = 1.0D;
		myIsVisible=true;

		myEventListeners=new ArrayList();
		myDisabledCounter=0;
		myValidator = new PduiValidator();

		myBorderStyle = 0;
		
		myDbType = DBTYPE_CHAR;

		myAlignmentX = 0.0F;
		myAlignmentY = 0.5F;
		myIsHidden = false;
		
		myIsBackgroundChanged = false;
		myIsForegroundChanged = false;
		myIsFontChanged = false;

		myControlId = "";
		
		myRememberContent = false;
	}
	
	
	public PduiControl()
	{
		this("");
	}
	
	/**
	 * Some graphical changes are coupled to the current control size.
	 */
	protected Rectangle getScaleBase()
	{
		// The first call captures the current shape; later calls return that same rectangle until
		// updateScaleBase runs.
		if( myScaleBase == null )
		{
			updateScaleBase();
		}

		return myScaleBase;
	}

	/**
	 * Some graphical changes are coupled to the current control size.
	 */
	public void updateScaleBase()
	{
		// getShape returns a copy, so later moves do not alter the stored base.
		myScaleBase = getShape();
	}

	/**
	 * Scales from the saved base rather than from the current shape, so scale(2, 2) followed by
	 * scale(1, 1) returns to the base. Example: base (10, 20, 100, 30) with factors 1.5 and 0.5
	 * gives (15, 10, 150, 15). Negative x and y are clamped to 0, but width and height are not.
	 */
	public void scale(double factorX, double factorY)
	{
		Rectangle base = getScaleBase();

		Rectangle newShape = new Rectangle((int) Math.round(base.x * factorX), (int) Math.round(base.y * factorY),
				(int) Math.round(base.width * factorX), (int) Math.round(base.height * factorY));

		if (newShape.x < 0) newShape.x = 0;
		if (newShape.y < 0) newShape.y = 0;

		setShape(newShape);
	}

	/**
	 * Debug helper that prints non-empty text in quotes to standard output.
	 */
	public void printStrings(){
		String s=getText();
		if( s != null && s.length() > 0 ){
			System.out.println("\""+getText()+"\"");
		}
	}

	/**
	 * This class contributes no properties and returns an empty map.
	 */
	public HashMap<String,String> createProperties()
	{
		return new HashMap<String,String>();
	}

	/**
	 * Does nothing without a component, and a null font is ignored inside the queued command.
	 */
	public void setFont(final Font f)
	{
		if (getComponent() != null)
		{
			new JGSwingCmd()
			{
				public void run()
				{
					if (f!=null) getComponent().setFont(f);
				}
			}.goLater();
		}
	}

	/**
	 * The colours and changed flags update only when the queued command runs on the Swing thread.
	 * A null colour leaves that side as it is, and two nulls reset both colours to the inherited
	 * defaults and clear both flags; reset relies on that case.
	 */
	public void setControlColor(final Color bgColor, final Color fgColor)
	{
		if (getComponent() != null)
		{
			new JGSwingCmd()
			{
				public void run()
				{
					if (bgColor != null)
					{
						getComponent().setBackground(bgColor);
						myIsBackgroundChanged = true;
					}
					if (fgColor != null)
					{
						getComponent().setForeground(fgColor);
						myIsForegroundChanged = true;
					}
					if (bgColor == null && fgColor == null)
					{
						getComponent().setBackground(null);
						getComponent().setForeground(null);
						myIsBackgroundChanged = false;
						myIsForegroundChanged = false;
					}
				}
			}.goLater();
		}
	}

	/**
	 * Applies only the foreground colour from the display attributes. If getColor returns null,
	 * both colours are reset through setControlColor.
	 */
	public void setAttributes(DisplayAttributes attributes)
	{
		setControlColor(null, attributes.getColor());
	}

	public boolean isControlBackgroundChanged()
	{
		return myIsBackgroundChanged;
	}

	public boolean isControlForegroundChanged()
	{
		return myIsForegroundChanged;
	}

	public boolean isControlFontChanged()
	{
		return myIsFontChanged;
	}

	public void setControlFontChanged(boolean val)
	{
		 myIsFontChanged = val;
	}

	public void setControlBackgroundChanged(boolean val)
	{
		myIsBackgroundChanged = val;
	}

	public void setControlForegroundChanged(boolean val){
		myIsForegroundChanged = val;
	}

	/**
	 * Returns depth in tree formed by panels/groups.
	 */
	public int getDepth()
	{
		// A control with no parent has depth 0, and a control directly inside a top-level group
		// has depth 1.
		int result = 0;
		for (PduiGroup parent = getParentGroup(); parent != null; parent = parent.getParentGroup())
		{
			result++;
		}
		return result;
	}

	/**
	 * Returns whether g is a (grand-)parent group of this control
	 */
	public boolean isDescendendOf(PduiGroup g)
	{
		// Walks up the parent chain comparing references, so a control is never its own
		// descendant.
		for (PduiGroup parent = getParentGroup(); parent != null; parent = parent.getParentGroup())
		{
			if (parent == g ) return true;
		}
		return false;
	}

	/**
	 * Converts the given coords to be relative to the upper left corner of this control, like JTable expects.
	 */
	public Rectangle convertShapeToBounds(Rectangle shape)
	{
		// Example: shape (50, 40, 10, 10) on a control at (30, 30) gives (20, 10, 10, 10).
		Rectangle bounds = (Rectangle) shape.clone();
		bounds.x -= getShape().x;
		bounds.y -= getShape().y;
		return bounds;
	}

	public PduiValidator getValidator()
	{
		return myValidator;
	}

	public void setValidator(PduiValidator validator)
	{
		myValidator = validator;
	}

	/**
	 * Returns true if the control is completely disabled for editing if not
	 * editable. Returns false if the control is enabled but just not
	 * intentionally editable.
	 */
	protected boolean ineditableLooksLikeDisabled()
	{
		// This class always answers true.
		return true;
	}

	/**
	 * Acts only on a real change. Hiding turns the component off; unhiding shows it at design time
	 * or when the control is logically visible, so a control set invisible stays invisible at
	 * runtime.
	 */
	public void setHidden(boolean flag)
	{
		if(flag != myIsHidden)
		{
			myIsHidden = flag;
			
			if( getComponent() != null )
			{
				new JGSwingCmd()
				{
					public void run()
					{
						if(flag) getComponent().setVisible(false);
						else getComponent().setVisible( isDesignTime() || isVisible() );
					}
				}.goLater();
			}
	 	}
	}
	
	public boolean isHidden()
	{
		return myIsHidden;
	}                                                     
	
	public int getLineCount(){
		return 1;
	}

	/**
	 * Must run on the Swing thread, which is asserted. The flag is always stored, but at design
	 * time a false value leaves the component as it is, so invisible controls remain shown in the
	 * builder. The queued command still honours isHidden.
	 */
	public void setVisible(boolean visible)
	{
		Checker.assertSwingThread();

		myIsVisible=visible;

		if ( ! isDesignTime() || visible == true )
		{
			if( getComponent() != null)
			{
				new JGSwingCmd()
				{
					public void run()
					{
						if(isHidden()) getComponent().setVisible(false);
						else getComponent().setVisible(myIsVisible);
					}
				}.goLater();
			}
		}
	}

	public boolean isVisible()
	{
		return myIsVisible;
	}


	/**
	 * Returns null in this class. Methods with a null check then do nothing, while others such as
	 * setRuntimeSize, repaint and click use the component directly and need a subclass to supply
	 * one.
	 */
	public JComponent getComponent()
	{
		return null;
	}

	/**
	 * A PduiBuilder is also a PduiFrame, so setMainFrame stores it as frame and assigns myBuilder
	 * a second time.
	 */
	public void setBuilder(PduiBuilder builder)
	{
		myBuilder = builder;
		setMainFrame(builder);
	}

	/**
	 * @see PduiControl setBuilder(PduiBuilder)
	 */
	protected PduiBuilder getBuilder()
	{
		return myBuilder;
	}

	/**
	 * Passing a builder also sets myBuilder, but a plain frame leaves any earlier builder in
	 * place.
	 */
	public void setMainFrame(PduiFrame frame)
	{
		myMainFrame = frame;

		if (frame instanceof PduiBuilder)
		{
			myBuilder = (PduiBuilder) frame;
		}
	}

	public PduiFrame getMainFrame()
	{
		return myMainFrame;
	}

	public void setBorder(int n)
	{
		setBorder(n, n, n, n);
	}

	/**
	 * Replaces the border with empty padding but leaves myBorderStyle unchanged, so a later
	 * setDefaultBorder restores the styled border.
	 */
	public void setBorder(final int top, final int left, final int bottom, final int right)
	{
		if (getComponent() != null)
		{
			new JGSwingCmd()
			{
				public void run()
				{
					getComponent().setBorder (BorderFactory.createEmptyBorder(top, left, bottom, right));
				}
			}.goLater();
		}
	}

	/**
	 * Unlike the other border setters, this one queues its command without checking for a
	 * component, so it needs one to exist.
	 */
	protected void setBorder(final java.awt.Color color, final int thickness)
	{
		new JGSwingCmd()
		{
			public void run()
			{
				getComponent().setBorder(BorderFactory.createLineBorder(color, thickness));
			}
		}.goLater();
	}
	
	/**
	 * Turns myBorderStyle into a Swing border inside a queued command. BORDER_BLACK calls
	 * setBorder(Color, int), which queues one more command from inside this one.
	 */
	protected void setDefaultBorder()
	{
		if (getComponent() != null)
		{
			new JGSwingCmd()
			{
				public void run(){
					switch (myBorderStyle){
						case BORDER_NONE:
							getComponent().setBorder(null);
						break;
						case BORDER_BLACK:
							setBorder(Color.BLACK, 1);
						break;
						case BORDER_LOWERED:
							getComponent().setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,SystemColor.control,Color.DARK_GRAY));
						break;
						case BORDER_RAISED:
							getComponent().setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,SystemColor.control,Color.DARK_GRAY));
						break;
						case BORDER_ETCHED_OUT:
							getComponent().setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
						break;
						case BORDER_ETCHED_IN:
							getComponent().setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
						break;
						default:
							getComponent().setBorder(null);
					}
				}
			}.goLater();
		}
	}

	/**
	 * Duplicates are not checked, and returning this allows calls to be chained.
	 */
	public PduiControl addAttribute(String attribute)
	{
		myAttributes.add(attribute);
		return this;
	}

	public boolean hasAttribute(String attribute)
	{
		// A null attribute matches any control.
		if (attribute == null) return true;

		for (int i = 0; i < myAttributes.size(); i++)
		{
			if (((String) myAttributes.get(i)).equals(attribute)) return true;
		}
		return false;
	}
	
	public boolean isDesignTime(){
		return myIsDesignTime;
	}

	/**
	 * Stores the flag immediately, then queues the component setup: double buffering, opacity, the
	 * stored alignments and help-text colouring. At design time the component is shown unless
	 * hidden, myIsVisible is kept, and the design rectangle is reapplied. At runtime setVisible
	 * reapplies the logical visibility. setDefaultBorder is called after this command has been
	 * queued.
	 */
	public void setDesignTime(boolean designTime){
		myIsDesignTime = designTime;

		new JGSwingCmd()
		{
			public void run()
			{
				if (getComponent() != null) 
				{
					getComponent().setDoubleBuffered(true);
					getComponent().setOpaque(true);

					getComponent().setAlignmentX(myAlignmentX);
					getComponent().setAlignmentY(myAlignmentY);

					visualizeHelpText();
					
				}

				if (myIsDesignTime)
				{
					boolean wasVisible = myIsVisible;
					if (getComponent() != null) getComponent().setVisible(!isHidden());
					myIsVisible = wasVisible;

					setShape(myDesignShape);
				}else
				{
					setVisible(myIsVisible);
				}
			}
		}.goLater();
		
		setDefaultBorder();
	}

	protected void visualizeHelpText()
	{
		if( myIsBackgroundChanged ) return;
		
		if(getMainFrame() == null) return;
				
		boolean isBuilderMode = getMainFrame().isInProBuilderMode() && getGui() != null && ! getGui().isConnected() && ! PduiLatexWriter.isActive() ;
		
		if(isBuilderMode && getComponent() != null) {
			Color color;

			if( myAssistantText.getTextCount() > 0 && myAssistantText.getText(0).contains("@todo") ) {
				color = new Color(255, 200, 200);
				getComponent().setBackground(color);
			}
			else if( myAssistantText.getTextCount() > 0 && myAssistantText.getText(0).length() > 0) {
				color = new Color(200, 255, 200);
				getComponent().setBackground(color);
			}
			else {
				// restore the default background of this component type
				try {
					// Creates a fresh component of the same class to read its default background.
					// If that fails, for example because there is no accessible no-argument
					// constructor, the error is swallowed and the colour stays as it is.
					getComponent().setBackground((((javax.swing.JComponent) getComponent().getClass().newInstance()).getBackground()));
				}
				catch( Exception ex ) {
				}
			}
			
			return;
		}
	}


	/**
	 * Turning highlighting on replaces the border with a line of the given colour, as thick as the
	 * old border's top inset, or 1 pixel when there was no border. Turning it off rebuilds the
	 * styled border from myBorderStyle. Example: an old border with top inset 2 becomes a 2-pixel
	 * coloured line.
	 */
	public void highlight(final boolean flag, final java.awt.Color color)
	{
		if (getComponent() == null) return;
		if (flag)
		{
			new JGSwingCmd()
			{
				public void run()
				{
					Border oldBorder = getComponent().getBorder();

					if(oldBorder != null){
						Insets insets = oldBorder.getBorderInsets(getComponent());
						setBorder(color, insets.top);
					}
					else {
						setBorder(color, 1);
					}
				}
			}.goLater();
		} else
		{
			setDefaultBorder();
		}
	}

	public void highlight(boolean flag)
	{
		highlight(flag, Color.black);
	}
	
	/**
	 * Returns a copy of the design rectangle when one is set, so callers may modify the result.
	 * Otherwise it reads the component's bounds synchronously through go(), which requires a
	 * component.
	 */
	public Rectangle getShape()
	{
		if (myDesignShape != null)
		{
			return (Rectangle) myDesignShape.clone();
		}
		
		return (Rectangle) new JGSwingCmd()
		{
			public void run()
			{
				jgresult = getComponent().getBounds().clone();
			}
		}.go();
	}
	
	public Point getLocation()
	{
		Rectangle shape = getShape();
		return new Point (shape.x, shape.y);
	}
	
	public Dimension getSize()
	{
		Rectangle shape = getShape();
		return new Dimension(shape.width, shape.height);
	}
	
	/**
	 * Returns zero insets when there is no component.
	 */
	public Insets getInsets()
	{
		return (Insets) new JGSwingCmd(){
			public void run(){
				if(getComponent() != null){
					jgresult = getComponent().getInsets();
				}
				else{
					jgresult = new Insets(0,0,0,0);
				}
			}
		}.go();
	}
	
	/**
	 * Keeps width and height, and reapplies the result through setShape.
	 */
	public void setLocation(Point pos)
	{
		Rectangle shape = getShape();
		shape.x = pos.x;
		shape.y = pos.y;
		setShape(shape);
	}

	public PduiGroup getParentGroup()
	{
		return myParentGroup;
	}

	/**
	 * The design rectangle is reapplied because the component's position is computed relative to
	 * the parent's location.
	 */
	public void setParentGroup(PduiGroup parent)
	{
		myParentGroup = parent;
		setShape(myDesignShape);
	}

	/**
	 * Some default input values like the font are stored in the options.
	 */
	public Font getFont()
	{
		// Returns the global input font from the Gui options, not the component's current font.
		return Gui.getOptions().inputFont;
	}

	/**
	 * Ignored when there is no builder. When a design rectangle is set, getShape returns it
	 * unzoomed, so repeated calls with the same factor give the same bounds.
	 */
	public void setZoomFactor(double factor)
	{
		if( myBuilder == null )
		{
			return;
		}

		myZoomFactor = factor;
		setShape(getShape());
	}

	/*
	 * * Sets the dimension of the control to the given coordinates.
	 */
	public void setShape(Rectangle newShape)
	{
		// Stores the rectangle unchanged as the design shape. The component bounds are then
		// derived from it: translated by the parent group's location and multiplied by the zoom
		// factor, with truncation to int. Example: (110, 60, 80, 20) in a group at (100, 50) with
		// zoom 1.5 gives (15, 15, 120, 30). The bounds are applied synchronously through go(). A
		// null rectangle clears the design shape and leaves the component bounds untouched.
		myDesignShape = newShape;

		if (getComponent() != null && newShape != null )
		{
			Rectangle componentShape = (Rectangle) newShape.clone();

			if( myParentGroup != null )
			{
				componentShape.translate(- myParentGroup.getLocation().x, - myParentGroup.getLocation().y);
			}

			componentShape.x = (int) (componentShape.x * myZoomFactor);
			componentShape.y = (int) (componentShape.y * myZoomFactor);
			componentShape.width = (int) (componentShape.width * myZoomFactor);
			componentShape.height = (int) (componentShape.height * myZoomFactor);
			new JGSwingCmd()
			{
				public void run(){
					getComponent().setBounds(componentShape);
				}
			}.go();
		}
	}
	
	/**
	 * Keeps the current position.
	 */
	public void setSize(Dimension dim)
	{
		Rectangle newShape = getShape();
		newShape.width = dim.width;
		newShape.height = dim.height;
		setShape( newShape );
	}

	/*
	 * * Sets the min/max/preferred size of the runtime control.
	 */
	public void setRuntimeSize(Dimension dim)
	{
		// Pins minimum, maximum and preferred size to one value, so layouts that honour these
		// sizes keep the component at that size. Runs on the calling thread and needs a component.
		getComponent().setMaximumSize(dim);
		getComponent().setMinimumSize(dim);
		getComponent().setPreferredSize(dim);
	}
	
	/**
	 * This class allows no resize direction.
	 */
	public boolean allowsResize(int direction)
	{
		return false;
	}

    /**
     * Acts only when GarviNia.isJavaNewer("1.6") holds, java.awt.Desktop is supported, and the
     * text is a valid hyperlink. A press opens the link only while Ctrl and the primary button are
     * held. Entering turns the text blue and shows a tooltip, and exiting sets it to black and
     * removes the tooltip. Other event ids are ignored.
     */
    protected void hyperlinkMouseAction(final MouseEvent e)
    {
		if(GarviNia.isJavaNewer("1.6") && Desktop.isDesktopSupported() && GarviNia.isValidHyperlink(getText()))
		{
			switch(e.getID())
			{
				case MouseEvent.MOUSE_PRESSED:
					if((e.getModifiersEx()&(HYPERLINK_MODIFIERS))==HYPERLINK_MODIFIERS)
					{
						GarviNia.openHyperlink(getText());
					}
					break;
				case MouseEvent.MOUSE_ENTERED:
					setControlColor(null, HYPERLINK_COLOR);
			    	getComponent().setToolTipText(Messages.getString("PduiControl.ctrl_klick"));
					break;
				case MouseEvent.MOUSE_EXITED:
					// Exiting sets black rather than restoring the previous colour, so a
					// foreground set before entering is lost.
					setControlColor(null, Color.BLACK);
			    	getComponent().setToolTipText(null);
		        	break;
			}
		}
    }

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
		hyperlinkMouseAction(e);
	}

	public void mouseExited(MouseEvent e)
	{
		hyperlinkMouseAction(e);
		// Whenever a builder exists, it is told that the pointer left the resize area, with the
		// argument 0.
		if (myBuilder != null) 
		{
			myBuilder.mouseLeftResizeArea(this, 0);
		}
	}

	public void mousePressed(MouseEvent e)
	{
		if (myBuilder != null)
		{
			// Adds the shape origin to turn component coordinates into design coordinates, then
			// reports both a press and a click. The hyperlink check afterwards also runs when
			// there is no builder.
			Point p = e.getPoint();
			p.translate(getShape().x, getShape().y);
			myBuilder.controlPressed(this, p, e);
			myBuilder.controlClicked(this, e);
		}
		hyperlinkMouseAction(e);
	}

	public void mouseReleased(MouseEvent e)
	{
		if (myBuilder != null)
		{
			Point p = e.getPoint();
			p.translate(getShape().x, getShape().y);
			myBuilder.controlReleased(this, p, e);
		}
	}

	public void mouseMoved(MouseEvent e)
	{
		// Tests the pointer position against bands 7 pixels wide along the design rectangle's
		// edges and sends the builder one code per region: 6 top-left, 7 top-right, 8 top, 4
		// bottom-left, 5 bottom-right, 9 bottom, 10 left and 11 right. Anywhere else it reports
		// leaving with 13. Corners are tested before edges, so the branch order matters. Example:
		// for a 100x40 shape, point (95, 3) gives 7 and point (50, 36) gives 9.
		if (myBuilder != null && myDesignShape != null) 
		{
			// width of the resize area along the control's edges
			final int w = 7;
			Point p = e.getPoint();
			
			if (p.x < w && p.y < w) 
			{
				myBuilder.mouseEnteredResizeArea(this, 6);
			}
			else if((myDesignShape.width - p.x) < w && p.y < w)
			{
				myBuilder.mouseEnteredResizeArea(this, 7);
			}
			else if(p.y < w)
			{
				myBuilder.mouseEnteredResizeArea(this, 8);
			}
			else if(p.x < w && (myDesignShape.height - p.y) < w)
			{
				myBuilder.mouseEnteredResizeArea(this, 4);
			}
			else if((myDesignShape.width - p.x) < w && (myDesignShape.height - p.y) < w)
			{
				myBuilder.mouseEnteredResizeArea(this, 5);
			}
			else if((myDesignShape.height - p.y) < w)
			{
				myBuilder.mouseEnteredResizeArea(this, 9);
			}
			else if(p.x < w)
			{
				myBuilder.mouseEnteredResizeArea(this, 10);
			}
			else if((myDesignShape.width - p.x) < w)
			{
				myBuilder.mouseEnteredResizeArea(this, 11);
			}
			else
			{
				myBuilder.mouseLeftResizeArea(this, 13);
			}
		}
		hyperlinkMouseAction(e);
	}

	public void mouseDragged(MouseEvent e)
	{
		// Updates the resize-area feedback first, then forwards the drag in design coordinates.
		// Exceptions are passed to GarviNia.handleException instead of propagating out of the
		// listener.
		mouseMoved(e);

		try{
			if(myBuilder != null)
			{
				Point p = e.getPoint();
				p.translate(getShape().x, getShape().y);
				myBuilder.mouseDragged(this, p, e);
			}
		}catch(Exception ex){
			GarviNia.handleException(ex);
		}

	}

	/**
	 * Renames the properties in place, and the list must hold only PduiProperty objects. Example:
	 * the prefix "Zeile." turns "Name:" into "Zeile.Name:".
	 */
	public static void prefixProperties(ArrayList props, String prefix)
	{
		for (int i = 0; i < props.size(); i++)
		{
			PduiProperty p = (PduiProperty) props.get(i);
			p.setName(prefix + p.getName());
		}
	}

	public static PduiProperty deprefixProperty(PduiProperty p, String prefix)
	{
		// Reverses prefixProperties for one property in place. It returns null and leaves the name
		// as it is when the prefix does not match.
		if( p.getName().startsWith(prefix) )
		{
			p.setName(p.getName().substring(prefix.length()));
			return p;
		}
		else return null;
	}

	public boolean isCollisionAllowed()
	{
		return myIsCollisionAllowed;
	}
	
	protected boolean allowsCustomBorder()
	{
		return true;
	}

	public ArrayList<PduiProperty> getProperties()
	{
		// Builds the property editors for the builder, and must run on the Swing thread. The
		// labels are the keys that changedProperty matches, so any label change must be made in
		// both places. Each yes/no or choice field is a PduiMatchedEdit that is not freely
		// editable, over a one-column table of allowed values and preset from the current field.
		Checker.assertSwingThread();

		ArrayList<PduiProperty> list = new ArrayList<>();

		// The id is shown read-only as static text, so changedProperty has no case for it.
		list.add( new PduiProperty("ID:", new PduiStaticText(myControlId == null ? "" : myControlId)) );

		list.add(new PduiProperty("Name:", new PduiEditText(myName)));

		PduiEditText edit;
		PduiMatchedEdit control;
		PduiBasicTable table;


		// Attributes are edited as CSV text and parsed back with csv2list.
		edit=new PduiEditText(GarviNia.list2csv(myAttributes));
		list.add(new PduiProperty("Attribute:",edit));

		table = new PduiBasicTable(1,new String[][]{{"Ja"},{"Nein"}});
		control = new PduiMatchedEdit(table,4);
		control.setFreeEditable(false);
		control.setText(myIsVisible ? "Ja":"Nein");
		list.add(new PduiProperty("Sichtbar:", control, true, true));

		table = new PduiBasicTable(1,new String[][]{{"Ja"},{"Nein"}});
		control = new PduiMatchedEdit(table,4);
		control.setFreeEditable(false);
		control.setText(myRememberContent ? "Ja":"Nein");
		list.add(new PduiProperty("Inhalt merken:",control));

		if(allowsCustomBorder())
		{
			// The rows follow the BORDER_ constants 0 to 5, and unknown styles are shown as
			// "Kein".
			table = new PduiBasicTable(1,new String[][]{{"Kein"},{"Schwarz"},{"Abgesenkt"},{"Erhöht"},{"Rahmen Erhöht"},{"Rahmen Abgesenkt"}});
			control = new PduiMatchedEdit(table,9);
			control.setFreeEditable(false);

			switch (myBorderStyle){
				case BORDER_NONE:
					control.setText("Kein");
				break;
				case BORDER_BLACK:
					control.setText("Schwarz");
				break;
				case BORDER_LOWERED:
					control.setText("Abgesenkt");
				break;
				case BORDER_RAISED:
					control.setText("Erhöht");
				break;
				case BORDER_ETCHED_OUT:
					control.setText("Rahmen Erhöht");
				break;
				case BORDER_ETCHED_IN:
					control.setText("Rahmen Abgesenkt");
				break;
				default:
					control.setText("Kein");
			}

			list.add(new PduiProperty("Rahmen:", control));
		}
		
		table = new PduiBasicTable(1,new String[][]{{"Links"},{"Mitte"},{"Rechts"}});
		control = new PduiMatchedEdit(table,6);
		control.setFreeEditable(false);
		// Exact float comparisons: only 1 and 0.5 are recognised, and any other alignment is shown
		// as left.
		if (getAlignmentX() == 1) control.setText("Rechts");
		else if (getAlignmentX() == 0.5f) control.setText("Mitte");
		else control.setText("Links");
		list.add(new PduiProperty("Horizontale Ausrichtung:", control));

		table = new PduiBasicTable(1,new String[][]{{"Oben"},{"Mitte"},{"Unten"}});
		control = new PduiMatchedEdit(table,6);
		control.setFreeEditable(false);
		// Any alignment other than exactly 1 or 0.5 is shown as "Oben".
		if (getAlignmentY() == 1) control.setText("Unten");
		else if (getAlignmentY() == 0.5f) control.setText("Mitte");
		else control.setText("Oben");
		list.add(new PduiProperty("Vertikale Ausrichtung:", control));

		// The editor works on myAssistantText itself, and changedProperty later stores whatever
		// getHelpText returns.
		PduiHelpTextEditor latex  = new PduiHelpTextEditor(myAssistantText);
		PduiControlSwing latexControl = new PduiControlSwing(latex);
		latex.setPreferredSize(new Dimension(400,300));
		list.add(new PduiProperty("Hilfe Text:", latexControl));
		
		table = new PduiBasicTable(1,new String[][]{{"Ja"},{"Nein"}});
		control = new PduiMatchedEdit(table,4);
		control.setFreeEditable(false);
		control.setText(myIsCollisionAllowed ? "Ja":"Nein");
		list.add(new PduiProperty("Gruppenkollision erlaubt:",control));

		list.add(new PduiProperty("i18n Schlüssel:", new PduiEditText( myI18nKey )));

		return list;
	}
	
	public void changedProperty(PduiProperty p)
	{
		Checker.assertSwingThread();

		// Dispatches on the label produced by getProperties and writes the edited value back;
		// unknown labels change nothing. Must run on the Swing thread. visualizeHelpText runs
		// after every property, so the builder colouring follows help-text and colour changes.
		if( p.getName().equals("Name:") )
		{
			// Renaming needs a main frame, because rehashMembers is then called on it.
			myName = ((PduiEditText) p.getEditControl()).getText();

			// neuen Namen in der Frame-Verwaltung aktualisieren
			getMainFrame().rehashMembers();
		}
		else if( p.getName().equals("Gruppenkollision erlaubt:")){
			myIsCollisionAllowed = ((PduiMatchedEdit) p.getEditControl()).getText().equals("Ja"); 
		}
		else if( p.getName().equals("Attribute:") ){

			myAttributes = GarviNia.csv2list(((PduiEditText) p.getEditControl()).getText());
		}
		else if( p.getName().equals("Sichtbar:") ){

			boolean newValue = ((PduiMatchedEdit) p.getEditControl()).getText().equals("Ja");

			// Only a real change is applied. When the main frame is connected, the change is
			// recorded under the control id with the new value as a string.
			if( isVisible() != newValue)
			{
				setVisible(newValue);

				if(getMainFrame().isConnected())
				{
					getMainFrame().getChangeLogger().recordChange(myControlId, Boolean.toString(newValue), 1);
				}
			}
			
		}
		else if( p.getName().equals("Inhalt merken:") ) {
			myRememberContent = ((PduiMatchedEdit) p.getEditControl()).getText().equals("Ja");
		}
		else if( p.getName().equals("Rahmen:") ){

			// Any text other than the five listed names selects BORDER_NONE.
			if( ((PduiMatchedEdit) p.getEditControl()).getText().equals("Schwarz") ) {
				this.setBorderStyle(BORDER_BLACK);
			} 
			else if( ((PduiMatchedEdit) p.getEditControl()).getText().equals("Abgesenkt")) {
				this.setBorderStyle(BORDER_LOWERED);
			}
			else if( ((PduiMatchedEdit) p.getEditControl()).getText().equals("Erhöht")) {
				this.setBorderStyle(BORDER_RAISED);
			}
			else if( ((PduiMatchedEdit) p.getEditControl()).getText().equals("Rahmen Erhöht")) {
				this.setBorderStyle(BORDER_ETCHED_OUT);
			}
			else if( ((PduiMatchedEdit) p.getEditControl()).getText().equals("Rahmen Abgesenkt")) {
				this.setBorderStyle(BORDER_ETCHED_IN);
			}
			else {
				this.setBorderStyle(BORDER_NONE);
			}
		}
		else if( p.getName().equals("Horizontale Ausrichtung:") ){
			if( ((PduiMatchedEdit) p.getEditControl()).getText().equals("Rechts") )
			{
				setAlignmentX(1.0f);
			}
			else if( ((PduiMatchedEdit) p.getEditControl()).getText().equals("Mitte") )
			{
				setAlignmentX(0.5f);
			}
			else {
				// Any text other than "Rechts" or "Mitte" maps to 0, which is left.
				setAlignmentX(0.0f);
			}
		}
		else if( p.getName().equals("Vertikale Ausrichtung:") ){
			if( ((PduiMatchedEdit) p.getEditControl()).getText().equals("Unten") )
			{
				setAlignmentY(1.0f);
			}
			else if( ((PduiMatchedEdit) p.getEditControl()).getText().equals("Mitte") )
			{
				setAlignmentY(0.5f);
			}
			else {
				setAlignmentY(0.0f);
			}
		}
		else if( p.getName().equals("Hilfe Text:") )
		{
			PduiHelpTextEditor le = (PduiHelpTextEditor)((PduiControlSwing) p.getEditControl()).getComponent();

			myAssistantText = le.getHelpText();
		}
		else if( p.getName().equals("i18n Schlüssel:") )
		{
			// The key is stored as typed, and write replaces spaces, colons and equals signs
			// later.
			myI18nKey = p.getEditControl().getText();
		}

		visualizeHelpText();
	}

	public void setBorderStyle(int newStyle){

		// Setting the style immediately queues the matching Swing border.
		myBorderStyle = newStyle;
		setDefaultBorder();
	}
	
	public int getBorderStyle(){
		return myBorderStyle;
	}
	
	protected boolean isDesignShapeSet(){
		return myDesignShape != null;
	}
	
	protected Rectangle getDesignShape(){
		return myDesignShape;
	}
	
	public void repaint()
	{
		// Reapplies the shape, then revalidates and repaints, all inside one queued command; this
		// needs a component.
		new JGSwingCmd()
		{
			public void run(){
				setShape(getShape());
				getComponent().revalidate();
				getComponent().repaint();
			}
		}.goLater();
	}

	/**
	 * Call this after all GUI properties have changed due to an external event (e.g."cell" in the control topic changed) 
	 */
	public void allPropertyChangesDone()
	{

	}

	public int getTypeIdentifier()
	{
		// restoreCoreFromStream has no case for this base value and rejects it.
		return TYPE_PDUICONTROL;
	}

	public String getDescription()
	{
		return "";
	}

	public void addEventListener(PduiEventListener l)
	{
		// Duplicate detection uses equals through contains.
		if (!myEventListeners.contains(l))
			myEventListeners.add(l);
	}

	public String getName()
	{
		return myName;
	}

	public void setName(String name)
	{
		// Requires a non-null name, because new String throws on null.
		myName = new String(name);
	}

	protected void fireEvent(String event, String param, boolean sync)
	{
		// Listeners are notified in registration order, with this control as source and the sync
		// flag passed through unchanged.
		for (int i=0; i< myEventListeners.size(); i++)
		{
			PduiEventListener l=(PduiEventListener) myEventListeners.get(i);
			l.controlTriggersEvent(this,event,param, sync);
		}
	}

	public void setHint(String hint)
	{
		// The hint is stored regardless of the component, but the tooltip is updated on the Swing
		// thread only when a component exists; a null hint throws.
		myHint = new String(hint);

		if (getComponent() != null)
		{
			new JGSwingCmd()
			{
				public void run(){
					getComponent().setToolTipText(myHint);
				}
			}.goLater();
		}
	}

	public String getHint()
	{
		return myHint;
	}

	public void setHelpText(String helpText)
	{
		myHelpText = new String(helpText);
	}

	public PduiHelpText getAssistantText()
	{
		return myAssistantText;
	}
	
	public boolean isInvisibleInManual(String helpModule)
	{				
		return myAssistantText.isHidden(helpModule);
	}

	public void setAssistantText(PduiHelpText s)
	{		
		myAssistantText = s;
	}
	
	public String getHelpText()
	{
		return myHelpText;
	}
	
	public void disable()
	{
		// Clears the input manager's focus when this call leaves the control disabled while it has
		// focus. Example: from counter 0 it becomes 1, isEnabled turns false, and focus is
		// cleared.
		myDisabledCounter++;
		if(!isEnabled() && hasFocus() && getInputManager() !=null){
			getInputManager().clearFocus();
		}
	}
	
	public void enable()
	{
		myDisabledCounter--;
	}

	public void forceEnable()
	{
		// Sets the counter to 1 and then enables, which leaves 0 whatever the earlier nesting was.
		myDisabledCounter=1;
		enable();
	}
	
	public void forceDisable()
	{
		// Resets the counter to 0 and then disables, which gives 1 and runs the focus check in
		// disable.
		myDisabledCounter=0;
		disable();
	}
	
	public boolean isEnabled()
	{
		return myDisabledCounter<=0;
	}
	
	public boolean isDesignedEditable()
	{
		return false;
	}

	public void click()
	{
		// Simulates a press through mousePressed with event id 0, position (0, 0), no modifiers
		// and click count 1. With a builder, this reports a press at the control's origin. The
		// component must be non-null, because an event source cannot be null.
		mousePressed(new MouseEvent(getComponent(), 0, 0, 0, 0, 0, 1, false));
	}

	public final boolean canReceiveFocus()
	{
		// Passes -1, which the overload below answers with false.
		return canReceiveFocus(-1);
	}

	public boolean canReceiveFocus( int line ) 
	{
		// Returns false for a negative line, for a PduiMatchedEdit, for a call nested in a running
		// check, without a main frame, or without a screen record. Otherwise it asks each control
		// of this control's record about the same line and returns allDisabled, which stays true
		// unless one of them answers true.
		if( line < 0 || this instanceof PduiMatchedEdit ) {
			return false;
		}

		// guard against endless recursion through the other controls of the record
		if ( myCanRecieveFocusStateCheck ) {
			return false;
		}

		// Must be reset on every return path below, because a leftover true would make every later
		// check answer false.
		myCanRecieveFocusStateCheck = true;

	    PduiFrame myFrame = getMainFrame();

	    if (myFrame == null)
	    {
	       System.err.println("Kein Frame: " + toString());
	       myCanRecieveFocusStateCheck = false;
	       return false;
	    }

	    PduiScreenRecordManager recordManager = myFrame.getScreenRecordManager();

	    PduiScreenRecord record = recordManager.getRecord(this);
	    if (record==null)
	    {
	    	myCanRecieveFocusStateCheck = false;
	      	return false;
	    } 
	    else 
	    {
	        boolean allDisabled=true;    
	        // check, ob überhaupt auf einem der anderen felder gefokust werden kann
	        for(int i=0; i<record.getFieldCount(); i++){
	          PduiControl c = record.getControl(i, line);
	          	if( c != null && c.canReceiveFocus(line))
	          	{
	          		allDisabled=false;
	          		break;
	          	}
	        }
	        
	        myCanRecieveFocusStateCheck = false;
	        return allDisabled; 
	    }
	}

	public void getFocus()
	{
		// outside design time, only request focus when this frame is the active window
		if(!getMainFrame().isDesignTime() && getMainFrame() != FocusManager.getCurrentManager().getActiveWindow() )
		{
			return;
		}

		// Requests focus synchronously through go(). getMainFrame must be non-null for the check
		// above.
		new JGSwingCmd()
		{
			public void run()
			{
				if (getComponent() != null)
				{
					getComponent().requestFocus();
				}
			}
		}.go();
	}

	public void reset()
	{
		// Two nulls reset both colours and clear the changed flags.
		setControlColor(null, null);
	}

	public void focusGained(boolean again)
	{
		myHasFocus = true;
	}

	public void focusLost()
	{
		myHasFocus = false;
	}
	
    public String toString(){
		return super.toString()+"::"+getName();
	}

	public boolean hasFocus()
	{
		return myHasFocus;
	}

	boolean matchesName(String name)
	{
		// Delegates to the static form with this control's name as the first argument.
		return matchesName(myName, name);
	}

	/**
	 * Compares the first name with the second name neglecting both letter case and qualifying package
	 */
	static boolean matchesName(String name1, String name2)
	{
		// Example: "Kunde.Name" matches "name" and "x.NAME". A name without a dot is compared as a
		// whole.
		int dot = name1.lastIndexOf('.');
		if ( dot >= 0)
		{
			name1 = name1.substring( dot + 1);
		}
	
		dot = name2.lastIndexOf('.');
		if ( dot >= 0 )
		{
			name2 = name2.substring( dot + 1);
		}
	
		return name1.equalsIgnoreCase(name2);
	}

    public boolean isLocked(){
        // The lock state is derived from the content string by JGTextAreaCell.
        return JGTextAreaCell.isLocked(getContent());
    }
    
	public String getContent()
	{
		return "";
	}

	public String getContent(int line)
	{
		return getContent();
	}

	public int compareTo(Object o)
    {
    	// Orders by name with String.compareTo, which is case-sensitive unlike matchesName; the
    	// argument must be a PduiControl.
    	return myName.compareTo(((PduiControl)o).getName());
    }
    
    public Point getCenter()
    {
    	// Uses integer division, so a 15x9 shape at (0, 0) has its centre at (7, 4).
    	Rectangle shape = getShape();
    	return new Point(shape.x + shape.width/2, shape.y + shape.height/2);
    }
    
	public void setSelectedLine(int n)
    {
    }
    
    public void setSelectedLine(int n, boolean fullLineHighlight, boolean allowEdit)
    {
    	setSelectedLine(n);
    }

    public void clearHighlight()
    {
     }
    
    public int getSelectedLine()
    {
    	return 0;
    }
    
    public void setEditable(boolean flag)
    {
    }
    
	/**
	 * Does nothing in this class; setText(String) routes each line through it.
	 */
	public void setText(String text, int line)
	{
	}

	public void setText(String text)
	{
		if(getLineCount() == 1){
			setText( text, 0);
			return;
		}

		int currentLine = 0;
		int start = 0;
		int newLine = 0;
		do
		{
			newLine = text.indexOf('\n', start);
			String line = newLine >= 0 ? text.substring(start, newLine) : text.substring(start); 
			start = newLine + 1;
			setText(line, currentLine++);
		}
		while(newLine >= 0);
	}
	
	public String getText()
	{
		return getContent();
	}
	
	public void setActiveScreenRecord(PduiScreenRecord r)
	{
		myActiveScreenRecord = r;
	}
	
	public boolean isRecordWithDistinctLines()
	{
		// False when there is no active screen record.
		return myActiveScreenRecord != null && myActiveScreenRecord.hasDistinctLines();
	}
	
	public PduiScreenRecord getActiveScreenRecord()
	{
		return myActiveScreenRecord;
	}

	public void removeKeyListener(KeyListener l)
	{
		// Must run on the Swing thread and needs a component.
		Checker.assertSwingThread();
		getComponent().removeKeyListener(l);
	}
	
	public void addKeyListener(KeyListener l)
	{
		Checker.assertSwingThread();
		getComponent().addKeyListener(l);
	}
	
	public Gui getGui()
	{
		if (getMainFrame()==null) return null;
		return getMainFrame().getGui();
	}
	
	public PduiInputManager getInputManager()
	{
		if (getMainFrame()==null) return null;
	    return getMainFrame().getInputManager();
	}
	
	/**
	 * Has the same effect as setDbType(typeToken, 0)
	 */
	public void setDbType(String typeToken)
	{
		// Unknown tokens throw IllegalArgumentException in getDBType before anything changes. For
		// the date type, the configured valid range option is split at '-' and its first two parts
		// are passed to addPossibleValue. Each such call adds the range to the validator again.
		myDbType = getDBType(typeToken);
			
		// Datumsfelder auf den konfigurierten gültigen Bereich beschränken
		if(myDbType == DBTYPE_DATE) 
		{
			String validDateRand = Gui.getOptions().getValidDateRand();
	
			if(validDateRand != null)
			{
				String[] dates = validDateRand.split("-");
				myValidator.addPossibleValue(dates[0], dates[1]);
			}
		}
	}
	
	/**
	 * Ignored line since this control will not have distinct lines anyways.
	 */
	public void setDbType(String typeToken, int line)
	{
		setDbType(typeToken);
	}
	
	public int getDbType()
	{
		return myDbType;
	}
	
	public static int getDBType(String typeToken)
	{
		int result;
		// tc, td, tf and ti map to char, date, float and int, and an empty token also means char.
		// Anything else, including a different letter case, throws IllegalArgumentException with
		// the token as message. A null token throws NullPointerException.
		if (typeToken.equals("tc"))
		{
			result = PduiControl.DBTYPE_CHAR;
		} else if (typeToken.equals("td"))
		{
			result = PduiControl.DBTYPE_DATE;
		} else if (typeToken.equals("tf"))
		{
			result = PduiControl.DBTYPE_FLOAT;
		} else if (typeToken.equals("ti"))
		{
			result = PduiControl.DBTYPE_INT;
		} else
		{
			if (typeToken.equals(""))
			{
				result = PduiControl.DBTYPE_CHAR;
			} else
			{
				throw new IllegalArgumentException(typeToken);
			}
		}
		return result;
	}
	
	public boolean isDataValid(boolean isConstruct) 
	{
		return true;
	}

	public static DataFlavor getDataFlavor()
	{
		// A new DataFlavor is created on each call. DataFlavor.equals compares the MIME type, so
		// separate instances still match in isDataFlavorSupported.
		return new DataFlavor(PduiControl.class, "PduiControl");
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		DataFlavor[] result = new DataFlavor[1];
		result[0] = getDataFlavor();
		return result;
	}

    public boolean isDataFlavorSupported(DataFlavor df)
    {
    	return df.equals(getTransferDataFlavors()[0]);
    }
    
    public Object getTransferData(DataFlavor flavor)
    {
    	// The control object itself is transferred, not a copy. Null is returned for any other
    	// flavour.
    	if (!isDataFlavorSupported(flavor))
    	{
    		return null;
    	}
    	return this;
    }
    
    /**
     * Return the Bounds as relative to the screen.
     * 
     * @return Shape as relative to Screen or NULL of one of the parent is not visible or in incorrect state.
     */
    public Rectangle getBoundsOnScreen()
    {
    	Component c = getComponent();
    	Rectangle result= c.getBounds();

    	try{
    		// getLocationOnScreen throws IllegalComponentStateException when the component is not
    		// showing, and that case becomes the null result. The size still comes from getBounds.
    		result.setLocation(c.getLocationOnScreen());
    	}catch(IllegalComponentStateException i)
    	{
    		return null;
    	}

    	return result;
    }

    /**
     * Return the Bounds as relative to the window.
     * 
     * @return Shape as relative to Window.
     */
    public Rectangle getBoundsOnWindow()
    {
    	Component c = getComponent();
    	Rectangle result = c.getBounds();

		int x = 0;
		int y = 0;

    	// Sums the x and y offsets of the component and each ancestor up to the first Window,
    	// whose own position is excluded. The component must lie inside a Window. Example: a
    	// component at (10, 5) in a panel at (20, 30) gives (30, 35).
    	while(!(c instanceof Window))
    	{
    		x += c.getX();
    		y += c.getY();

    		c = c.getParent();
    	}

    	result.setLocation(x, y);

    	return result;
    }

	public void setAlignmentX(final float alignment)
	{
		// The stored value changes at once. The component follows later on the Swing thread and is
		// skipped if there is none.
		myAlignmentX = alignment;
		new JGSwingCmd()
		{
			public void run()
			{
				if (getComponent() != null)
				{
					getComponent().setAlignmentX(alignment);
				}
			}
		}.goLater();
	}

	public void setAlignmentY(final float alignment)
	{
		// The stored value changes at once, and the component is updated later only if it exists.
		myAlignmentY = alignment;

		new JGSwingCmd()
		{
			public void run()
			{
				if (getComponent() != null)
				{
					getComponent().setAlignmentY(alignment);
				}
			}
		}.goLater();
	}

	public float getAlignmentX()
	{
		return myAlignmentX;
	}

	public float getAlignmentY()
	{
		return myAlignmentY;
	}
	
	public PduiOptions getOptions()
	{
		// Falls back to a fresh default PduiOptions when there is no frame or Gui, so changes made
		// to that object are not kept.
		if ((getMainFrame() == null) || (getMainFrame().getGui() ==null))
		{
			return new PduiOptions();
		}
		return getMainFrame().getGui().getOptions();
	}
	
	public String getControlID()
	{
		return myControlId;
	}
	
	public void setControlID(String id)
	{
		// The id is stored as given; write stores a null or empty id as "0".
		myControlId = id;
	}
	
	/*
	 * Specifies whether the content of the control should be remembered after loading new data.
	 */
	public boolean hasRememberContent()
	{
		return myRememberContent;
	}

	@Override
	public void keyPressed(KeyEvent e) {}

	@Override
	public void keyReleased(KeyEvent e) {}

	@Override
	public void keyTyped(KeyEvent e) {}

	/**
	 * Returns this if the given Point, relative to window is inside either the control itself
	 * or one of its child objects if it is a composite control.
	 * 
	 * @param point Point on the main window. 
	 */
	public PduiControl findControl(Point point)
	{
		// The point must be in window coordinates, matching getBoundsOnWindow.
		if(getBoundsOnWindow().contains(point)) return this;
		return null;
	}

	public boolean isInTabbedGroup() {
		// Checks each ancestor in turn and returns true as soon as one is a PduiTabbedGroup.
		if( getParentGroup() == null) {
			return false;
		}
		
		if( getParentGroup() instanceof PduiTabbedGroup ) {
			return true;
		}
		
		return getParentGroup().isInTabbedGroup();
	}
	
	/**
	 * Ersetzt "=", Leerzeichen, ":" und "#" durch "_" sowie Umlaute und ß durch ihre Umschreibung.
	 */
	static public String createI18nKeyFrom(String s) {
		// Example: "Größe: Ä" becomes "Groesse__Ae". Other characters, such as '.', pass through
		// unchanged.
		return s.replace("=", "_").replace(" ", "_").replace(":", "_").replace("#", "_").replace("ä","ae").replace("ö","oe").replace("ü","ue").replace("ß","ss").replace("Ä","Ae").replace("Ö","Oe").replace("Ü","Ue");
	}
	
	static public boolean isValidi18nKey(String s) {
		// Rejects only an empty key and keys containing German umlauts or ß. Spaces, colons and
		// equals signs pass here, although createI18nKeyFrom and write replace them.
		return ! s.isEmpty() && 
			   ! s.contains("ä") && 
			   ! s.contains("ö") && 
			   ! s.contains("ü") && 
			   ! s.contains("ß") &&
			   ! s.contains("Ä") &&
			   ! s.contains("Ö") &&
			   ! s.contains("Ü");
	}

	public String getI18nKey() {
		return myI18nKey;
	}
	
	public void setI18nKey(String key) {
		myI18nKey = key;
	}
	
	public JMenuItem getContextMenu(){
		// This class provides no context menu.
		return null;
	}
}

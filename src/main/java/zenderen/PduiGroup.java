/*
 * Builds a Swing panel that lays out a list of member controls horizontally, vertically, on a 4GL
 * character grid, at fixed 1:1 positions or with no layout, and keeps that list, the panel's child
 * components and each member's parent link in step. Changes to membership go through the private
 * add method and remove/removeAll. Box layouts are rebuilt in one pass by setSeparation, while
 * grid and XY layouts place each member as it is added. Design-time and run-time modes swap
 * layouts in setDesignTime. write and read store and restore the same field sequence, with members
 * written recursively. Several operations, such as scaling, repaint, builder and hidden state,
 * recurse through member groups.
 */
package zenderen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

import garvinia.Assertion;
import garvinia.Checker;
import garvinia.GarviNia;
import garvinia.JGInputStream;
import garvinia.JGPanel;
import garvinia.JGSwingCmd;

public class PduiGroup extends PduiControl 
                       implements Cloneable, 
					              PduiActionListener,
					              I18nControl {

   /**
    * Orientation codes kept in myOrientation; createPanel, setOrientation and setSeparation branch
    * on them, and any value other than the first four gets a null (absolute) layout.
    */
   public static final int HORIZONTAL = 1;
   public static final int VERTICAL = 2;
   public static final int NULL = 3;
   public static final int GRID4GL = 4;
   public static final int XY  = 5;

   private int myOrientation;
   /**
    * Separation flag: a value above 0 makes setSeparation insert a 10-pixel strut between visible
    * members; the value itself is not used as the gap size.
    */
   private int mySeparation;
   /**
    * When true, setSeparation puts glue before the first member and after each member so free
    * space is spread out.
    */
   private boolean myElastic;
   /**
    * Attribute names whose controls are equalised in size by applySameSizeAttribs when the group
    * switches to run time; edited as CSV in the properties.
    */
   private ArrayList mySameSizeAttribs;
   /**
    * The component returned by getComponent; its layout manager depends on myOrientation and
    * design-time state.
    */
   private JGPanel myPanel;
    
   /**
    * Member order matters: Box layouts add components in this order, and grid/XY adds use the same
    * index for the panel.
    */
   private ArrayList<PduiControl> myMembers;
   private boolean myIsRadioButtons;
   private ButtonGroup myButtonGroup;
   /**
    * Button currently highlighted as active in radio mode; setActiveRadioButton resets its
    * background before switching.
    */
   private PduiButton myActiveButton;
   private JScrollBar myScrollBar; // maybe null
   
   /**
    * The clone gets its own panel and deep copies of the members, which are re-added so their
    * parent link points to the clone; the scroll bar is shared, not copied.
    */
   public Object clone() {
      Checker.assertSwingThread();
      PduiGroup result = (PduiGroup) super.clone();
      result.myScrollBar = myScrollBar;
      // createPanel picks the layout from the clone's orientation, then the old panel's minimum
      // size or a default JPanel's is copied over.
      result.myPanel = result.createPanel();
      if (myPanel != null) {
         result.myPanel.setMinimumSize( (Dimension) myPanel.getMinimumSize().clone() );
      }
      else {
         result.myPanel.setMinimumSize( (Dimension) new JPanel().getMinimumSize().clone() );
      }
      result.myPanel.addMouseMotionListener(result);
      result.myPanel.addMouseListener(result);
      
      if (isControlBackgroundChanged()) {
         result.setControlColor(myPanel.getBackground(), null);
      }      
      
      // Button group and active button are cleared before members are re-added, and
      // useRadioButtons below builds a fresh button group over the cloned buttons.
      result.myMembers = new ArrayList<PduiControl>();
      result.myButtonGroup = null;
      result.myActiveButton = null;
      for (int i = 0; i < myMembers.size(); i++) {
    	  PduiControl tempControl = (PduiControl) myMembers.get(i).clone();
          result.add( tempControl );
      }
      result.useRadioButtons(result.myIsRadioButtons);
      // Attribute strings are copied into a new list so edits on one group's list do not reach the
      // other.
      result.mySameSizeAttribs = new ArrayList();
      for (int i = 0; i < mySameSizeAttribs.size(); i++) {
    	  result.mySameSizeAttribs.add(new String((String) mySameSizeAttribs.get(i)));
      }
      return result;
   }
   /**
    * Field order written here must match both read methods: base data, orientation, separation,
    * background RGB or 0, elastic, radio flag, member count, each member, attribute count,
    * attribute strings.
    */
   public void write(OutputStream out) throws IOException {
	   super.write(out);
	   GarviNia.println(out, ""+myOrientation);
	   GarviNia.println(out, ""+mySeparation);
	   
	   // 0 marks an unchanged background; a colour made from an int is opaque, so its getRGB has
	   // alpha bits set and is never 0.
	   if (myPanel != null && isControlBackgroundChanged()) {
		   GarviNia.writeInt(out, myPanel.getBackground().getRGB());
	   }
	   else {
		   GarviNia.writeInt(out, 0);
	   }
	   
	   GarviNia.writeBool(out, myElastic);
	   GarviNia.writeBool(out, myIsRadioButtons);
	   GarviNia.println(out, ""+myMembers.size());
	   for (int i = 0; i < myMembers.size(); i++) {
	      myMembers.get(i).write(out);
	   }
	   GarviNia.println(out, ""+mySameSizeAttribs.size());
	   for (int i = 0; i < mySameSizeAttribs.size(); i++) {
		  GarviNia.writeString(out, (String)mySameSizeAttribs.get(i), getBuilder().getCharset());
	   }
   }
   /**
    * Variant of read that builds a grid panel for a workspace; otherwise it follows the same steps
    * as read(in).
    */
   protected void read(JGInputStream in, boolean isWorkspace) throws IOException {
	   super.read(in);
	   Checker.assertSwingThread();
	   myOrientation = in.readInt();
       mySeparation = in.readInt();

       Color bgColor = null;
       // The background int exists only from protocol 34 on; older streams go straight to the
       // elastic flag.
       if (in.getProtocol() >= 34) {
          int tempVal = in.readInt();
          if (tempVal != 0) {
        	   bgColor = new Color(tempVal);
        	   setControlBackgroundChanged(true);   
          }
       }
       myElastic = in.readBool();
       myIsRadioButtons = in.readBool();
       // Streams older than protocol 18 carry one extra boolean that is read and discarded to stay
       // aligned.
       if (in.getProtocol() < 18) {
          in.readBool();
       }
       int size = in.readInt();
       if (isWorkspace) {
         myPanel = createGridPanel();
       }
       else {
         myPanel = createPanel();    	   
       }
       // The panel is created only after the orientation is read, because the layout choice
       // depends on it.
       myPanel.addMouseListener(this);
       myPanel.addMouseMotionListener(this);
	   myPanel.setMinimumSize(new Dimension(20,20));
	   if (isDesignShapeSet())
	      super.setShape(getShape()); // reapply shape to the new panel
	   myMembers = new ArrayList<PduiControl>();
	   // Members are added with reorganizing off, so Box layouts are not rebuilt once per member;
	   // useRadioButtons and setSeparation below do that once after all are loaded.
	   for (int i = 0; i < size; i++) {
	      add(-1, restoreFromStream(in, getMainFrame()), false);
	   }
	   mySameSizeAttribs = new ArrayList<String>();
	   size = in.readInt();
	   for (int i = 0; i < size; i++) {
		   mySameSizeAttribs.add(in.readString());
	   }
	   useRadioButtons(myIsRadioButtons);
	   setSeparation(mySeparation, myElastic);
	   // Colour is applied last, after the panel exists and members are attached.
	   if (in.getProtocol() >= 34 && bgColor != null) {
	      setControlColor(bgColor, null);    		   
	   }
   }
   protected void read(JGInputStream in) throws IOException {
	   super.read(in);
	   Checker.assertSwingThread();
	   myOrientation = in.readInt();
       mySeparation = in.readInt();
       
       Color bgColor = null;
       if (in.getProtocol() >= 34) {
          int tempVal = in.readInt();
          if (tempVal != 0) {
        	   bgColor = new Color(tempVal);
        	   setControlBackgroundChanged(true);   
          }
       }
       myElastic = in.readBool();
       myIsRadioButtons = in.readBool();
       if (in.getProtocol() < 18) {
          in.readBool();
       }
       int size = in.readInt();
       myPanel = createPanel();
       myPanel.addMouseListener(this);
       myPanel.addMouseMotionListener(this);
	   myPanel.setMinimumSize(new Dimension(20,20));
	   if (isDesignShapeSet())
	      super.setShape(getShape()); // reapply shape to the new panel
	   myMembers = new ArrayList<PduiControl>();
	   for (int i = 0; i < size; i++) {
	      add(-1, restoreFromStream(in, getMainFrame()), false);
	   }
	   mySameSizeAttribs = new ArrayList<String>();
	   size = in.readInt();
	   for (int i = 0; i < size; i++) {
		   mySameSizeAttribs.add(in.readString());
	   }
	   useRadioButtons(myIsRadioButtons);
	   setSeparation(mySeparation, myElastic);
	   if (in.getProtocol() >= 34 && bgColor != null) {
          setControlColor(bgColor, null);    		   
       }
   }
   /**
    * Main constructor: orientation must be set before createPanel, which reads it to choose the
    * layout; the group tags itself with the _isGroup attribute.
    */
   public PduiGroup(int orientation, int separation, boolean elastic) {
	   Checker.assertSwingThread();
	   myScrollBar = null;
	   myMembers = new ArrayList<PduiControl>();
	   mySameSizeAttribs = new ArrayList<String>();
	   mySeparation = separation;
	   myElastic = elastic;
	   myIsRadioButtons = false;
	   myOrientation = orientation;
	   myPanel = createPanel();
	   myPanel.addMouseListener(this);
	   myPanel.addMouseMotionListener(this);
	   myPanel.setMinimumSize(new Dimension( 20, 20 ));
	   addAttribute("_isGroup");
   }
   public PduiGroup(int orientation, int separation) {
      this(orientation, separation, false);
   }
   public PduiGroup(int orientation) {
      this(orientation, 0);
   }
   /**
    * creates a group; for a workspace a grid panel is used
    * 
    * @param orientation
    * @param isWorkspace
    */
   public PduiGroup(int orientation, boolean isWorkspace) {
	   // For a workspace the plain panel built by the chained constructor is replaced by a grid
	   // panel with the same listeners and minimum size.
	   this(orientation, 0);
	   if (isWorkspace) {
		   myPanel = createGridPanel();
		   myPanel.addMouseListener(this);
		   myPanel.addMouseMotionListener(this);
		   myPanel.setMinimumSize(new Dimension( 20, 20 ));
	   }
   }
   /**
    * Leaves the panel and orientation unset; read creates the panel once it knows the orientation.
    */
   PduiGroup() {
	   myMembers = new ArrayList<PduiControl>();
	   mySameSizeAttribs = new ArrayList();
   }
   /**
    * Scaling is applied to the group first, then recursively to every member.
    */
   public void scale(double factorX, double factorY) {
	   super.scale(factorX, factorY);
	   for (PduiControl c : myMembers) {
		   c.scale(factorX, factorY);
	   }
   }
   /**
    * Breadth-first search from this group: returns the nearest group, this one included, whose
    * orientation is GRID4GL, or null if no group in the tree has it.
    */
   public PduiGroup getOutermostGrid() {
	   ArrayList queue = new ArrayList();
	   queue.add(this);
	   while (queue.size() > 0) {
		   PduiGroup group = (PduiGroup) queue.get(0);
		   queue.remove(0);
		   if (group.getOrientation()==GRID4GL) {
			   return group;
		   }
		   for (int i = 0; i < group.getMemberCount(); i++) {
			   if (group.getMember(i) instanceof PduiGroup) {
				   queue.add(group.getMember(i));
			   }
		   }
	   }
	   return null;
   }
   public JScrollBar getScrollBar() {
       return myScrollBar;
   }
   /**
    * At run time a group with a scroll bar is shown only if at least one member is visible; with
    * no members it is hidden.
    */
   public void setScrollBar(JScrollBar bar) {
 	   myScrollBar = bar;
	   
	   if (myScrollBar != null && !isDesignTime()) {
		   boolean shouldVisible = false;
		   for (int i = 0; i < myMembers.size(); i++) {
			   if (myMembers.get(i).isVisible()) {
				   shouldVisible = true;
			   }
		   }
		   setVisible(shouldVisible);
	   }
   }
   /**
    * Hidden state is pushed down to every member, and nested groups push it further.
    */
   public void setHidden(boolean flag) {
	   super.setHidden(flag);
	   for (int i = 0; i < getMemberCount(); ++i) {
		   getMember(i).setHidden(flag);
	   }
   }
   /**
    * If the parent has a scroll bar, the parent is made visible when this group or any sibling is
    * visible; at design time this runs only when showing, so hiding never collapses the parent
    * there.
    */
   public void setVisible(boolean visible) {
	   super.setVisible(visible);
	   if (!isDesignTime() || visible) {
		   PduiGroup parentGroup = getParentGroup();
		   if (parentGroup != null && parentGroup.getScrollBar() != null) {
			   ArrayList brothers = parentGroup.getMembers();
			   boolean shouldVisible = visible;
			   for (int i = 0; i < brothers.size(); i++) {
				   if (((PduiControl)brothers.get(i)).isVisible()) {
					   shouldVisible = true;
				   }
			   }
			   parentGroup.setVisible(shouldVisible);
		   }
	   }
   }
   /**
    * Chooses a BoxLayout for horizontal/vertical, the grid or XY layout managers for those modes,
    * and a null layout for NULL or any other code; the panel is opaque and overlap-aware painting
    * is enabled.
    */
   private JGPanel createPanel() {
	  Checker.assertSwingThread();
      JGPanel result = new JGPanel();
      result.setOpaque( true );
      result.setOptimizedDrawingEnabled(false);
      if (myOrientation == VERTICAL) {
         result.setLayout(new BoxLayout(result, BoxLayout.Y_AXIS));
      }
      else if (myOrientation == HORIZONTAL) {
          result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));
      }
      else if (myOrientation == GRID4GL) {
    	 result.setLayout(new PduiLayout4GL(this));    	  
      }
      else if (myOrientation == XY) {
     	 result.setLayout(new PduiLayoutXY(this));    	  
      }
      else {
    	 result.setLayout(null);    	  
      }
      return result;
   }
   /**
    * Same layout choice as createPanel, but returns a GridPanel, used for workspace groups.
    */
   private GridPanel createGridPanel() {
 	  Checker.assertSwingThread();
       GridPanel result = new GridPanel();
       result.setOpaque( true );
       result.setOptimizedDrawingEnabled(false);
       if (myOrientation == VERTICAL) {
          result.setLayout(new BoxLayout(result, BoxLayout.Y_AXIS));
       }
       else if (myOrientation == HORIZONTAL) {
           result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));
       }
       else if (myOrientation == GRID4GL) {
     	 result.setLayout(new PduiLayout4GL(this));    	  
       }
       else if (myOrientation == XY) {
      	 result.setLayout(new PduiLayoutXY(this));    	  
       }
       else {
     	 result.setLayout(null);    	  
       }
       return result;
    }
   public int getOrientation() {
      return myOrientation;
   }
   /**
    * At run time the layout manager is replaced directly; at design time only switches into grid
    * or XY reposition members, since design mode otherwise uses absolute placement.
    */
   public void setOrientation(int orientation) {
	  Checker.assertSwingThread();
	  if (!isDesignTime()) {
	      if (orientation == VERTICAL) {
	         myPanel.setLayout(new BoxLayout(myPanel, BoxLayout.Y_AXIS));
	      }
	      else if (orientation == HORIZONTAL) {
	         myPanel.setLayout(new BoxLayout(myPanel, BoxLayout.X_AXIS));
	      }
	      else if (orientation == GRID4GL) {
	    	  // The grid and XY layouts can only be installed on an empty group at run time;
	    	  // members would otherwise have no placement.
	    	  Assertion.enforce(getMemberCount()==0, "Group must be empty");
	    	  myPanel.setLayout(new PduiLayout4GL(this));
	    	  
	      }
	      else if (orientation == XY) {
	    	  Assertion.enforce(getMemberCount()==0, "Group must be empty");
	    	  myPanel.setLayout(new PduiLayoutXY(this));    	  
	      }
	      else {
	    	  // A null layout gives no size of its own, so the panel's minimum, preferred and
	    	  // maximum sizes are pinned to the current shape size.
	    	  myPanel.setMinimumSize(getSize());
	    	  myPanel.setPreferredSize(getSize());
	    	  myPanel.setMaximumSize(getSize());
	    	  myPanel.setLayout(null);
	      }
	  }
	  else {
		  // Switching to grid at design time snaps each member's shape to grid cells relative to
		  // the group location, then registers its cell placement and re-adds its component.
		  if (orientation == GRID4GL && myOrientation != GRID4GL) {
			  PduiLayout4GL layout = new PduiLayout4GL(this);
			  myPanel.setLayout(layout);
			  // Panel children are cleared first so the loop adds each component exactly once
			  // under the new layout.
			  myPanel.removeAll();
			  for (int i = 0; i < myMembers.size(); i++) {
				  PduiControl c = myMembers.get(i);
				  Rectangle shape = c.getShape();
				  layout.snapToGrid(shape, getLocation());
				  c.setShape(shape);
				  placeInGridLayout(c);
				  myPanel.add(c.getComponent());
			  }
			  
		  }
		  else if (orientation == XY && myOrientation != XY) {
			  PduiLayoutXY layout = new PduiLayoutXY(this);  
			  myPanel.setLayout(layout);
			  myPanel.removeAll();
   		      for (int i = 0; i < myMembers.size(); i++) {
   			      PduiControl c = myMembers.get(i);
   			      myPanel.add(c.getComponent());
   			      layout.placeComponent(c);
   		      }
			  
		  }
		  else if (orientation != XY && orientation != GRID4GL) {
			  // Any non-grid, non-XY orientation at design time uses absolute positioning from
			  // member shapes.
			  myPanel.setLayout(null);
		  }
	  }
	  // Orientation is stored only at the end, so the branches above can compare the new value
	  // with the old one.
	  myOrientation = orientation;
   }
   /**
    * Converts a member's pixel shape to a grid cell by making it relative to the group and
    * dividing by the standard cell size; for group x 50, member x 205 and cell width 10, the
    * column is 155/10 = 15, truncated.
    */
   private void placeInGridLayout(PduiControl c) {
	  Rectangle rect = (Rectangle)c.getShape().clone();
	  rect.x -= getShape().x;
	  rect.y -= getShape().y;
	  PduiLayout4GL.VirtualCoord vx = new PduiLayout4GL.VirtualCoord();
	  PduiLayout4GL.VirtualCoord vy = new PduiLayout4GL.VirtualCoord();
	  vx.intval = rect.x / getGui().getStandardCell().width;
	  vy.intval = rect.y / getGui().getStandardCell().height;
	  PduiLayout4GL layout = (PduiLayout4GL) myPanel.getLayout();
	  PduiLayout4GL.VirtualRect vrect = new PduiLayout4GL.VirtualRect(vx, vy, c);
	  layout.placeComponent(c, vrect);   
   }
   /**
    * Grid-only add with an explicit cell placement; the member is detached from a previous parent
    * group and its component added to the panel.
    */
   public void add(PduiControl member, PduiLayout4GL.VirtualRect placement) {
	   Assertion.enforce(myOrientation == GRID4GL, "Orientation must be GRID4GL");
	   Checker.assertSwingThread();
       myMembers.add(member);
       if (member.getParentGroup() != null) {
          member.getParentGroup().remove(member);
       }

	   member.setParentGroup(this);
	   ( (PduiLayout4GL) myPanel.getLayout()).placeComponent(member, placement);
	   myPanel.add(member.getComponent());
   }
   /**
    * Walks up the parent chain recursively; true if g is a parent, grandparent and so on of this
    * group.
    */
   private boolean hasAncestor(PduiGroup g) {
	   if (getParentGroup() == null) {
		   return false;
	   }
	   if (g == getParentGroup()) {
		   return true;
	   }
	   return getParentGroup().hasAncestor(g);
   }

   /**
    * Central insert: a negative position appends, otherwise inserts at that index. Adding a group
    * to itself or into one of its own descendants is refused, since either would make a cycle.
    */
   private PduiGroup add(int position, PduiControl member, boolean reorganizeGroup) {
	  Assertion.enforce(member != this && member.getComponent() != getComponent(), "PduiGroup added into itself");
	  Assertion.enforce(!(member instanceof PduiGroup) || !hasAncestor((PduiGroup)member),
			  "PduiGroup added to its child");
	  Checker.assertSwingThread();
      if (position < 0) {
         myMembers.add(member);
      }
      else {
         myMembers.add(position, member);
      }
      
      // The member is detached from its old parent before the parent link is set here, so it
      // belongs to only one group.
      if (member.getParentGroup() != null) {
         member.getParentGroup().remove(member);
      }
      member.setParentGroup(this);
      
      // Grid and XY layouts get the component added at the same index as in myMembers; Box and
      // null layouts get it only when setSeparation rebuilds the panel.
      if ((myOrientation) == GRID4GL) {
    	  placeInGridLayout(member);
  	      if (position < 0) {
  	          myPanel.add(member.getComponent());    	  
  	      }
  	      else {
  	          myPanel.add(member.getComponent(), position);    	  
  	      }    	  
      }
      else if (myOrientation == XY) {
    	  ((PduiLayoutXY)myPanel.getLayout()).placeComponent(member);
    	  if (position < 0) {
    	      myPanel.add(member.getComponent());    	  
    	  }
    	  else {
    	     myPanel.add(member.getComponent(), position);    	  
    	  }    	  
      }
      else {
    	  // With reorganizing off the component is not yet on the panel; read relies on the single
    	  // setSeparation call after loading.
    	  if (reorganizeGroup) {
    		  useRadioButtons(myIsRadioButtons);
              setSeparation(mySeparation, myElastic);    		  
    	  }
      }    
      // Re-applies the member's own alignment values once it sits in this group.
      member.setAlignmentX(member.getAlignmentX());
      member.setAlignmentY(member.getAlignmentY());
      myPanel.revalidate();
      
      return this;
   }

   public PduiGroup add(int position, PduiControl member) {
      return add(position, member, true);
   }
   /**
    * rearranges members - removes all members and adds them again
    * according to their shapes (subgroups are rearranged as well)
    */
   public void reorganize() {
	   ArrayList<PduiControl> members = (ArrayList<PduiControl>) myMembers.clone();
	   removeAll();
	   for (int i = 0; i < members.size(); i++) {
		   PduiControl c = members.get(i);
		   if (c instanceof PduiGroup) {
			 ((PduiGroup)c).reorganize();
		   }
		   add(c, c.getShape());
	   }
   }
   /**
    * places the given component according to its shape in the group.
    * (only works for HORIZONTAL and VERTICAL orientation - otherwise
    * the component is added the standard way)
    * 
    * @param c
    * @param newshape
    * @return
    */
   public PduiGroup add(PduiControl c, Rectangle newshape) {
	   // Only Box orientations order by position; grid, XY and NULL groups simply append.
	   if (myOrientation != HORIZONTAL && myOrientation != VERTICAL) {
		   return add(c);
	   }
	   // The sort key is x for horizontal and y for vertical groups.
	   int newpos; 
	   if (myOrientation == HORIZONTAL) {
		   newpos = newshape.x;
	   }
	   else {
		   newpos = newshape.y;
	   }
	   for (int i = 0; i < myMembers.size(); i++) {
		  Rectangle shape = myMembers.get(i).getShape();
		  int pos;
		  if (myOrientation == HORIZONTAL) {
			  pos = shape.x;
		  }
		  else {
			  pos = shape.y;
		  }
		  // Inserts before the first member at or beyond the new position; with members at x 0,
		  // 40, 80 and a new x of 50 the index is 2, and an equal x goes before the existing
		  // member.
		  if (pos >= newpos) {
			  return add(i,c);
		  }
	   }
	   return add(c);
   }
   public PduiGroup add(PduiControl c) {
      return add(-1, c);
   }
   /**
    * Removes from both list and panel; the parent link is cleared only if it still points here, so
    * a member already moved elsewhere keeps its new parent.
    */
   public void remove(PduiControl c) {
      Checker.assertSwingThread();
      myMembers.remove(c);
      myPanel.remove(c.getComponent());
	  myPanel.repaint();
	  if (c.getParentGroup() == this) {
		  c.setParentGroup(null);
	  }
   }
   public void removeAll() {
	   for (int i = 0; i < myMembers.size(); i++) {
		   PduiControl c = myMembers.get(i);
		   if (c.getParentGroup() == this) {
		      c.setParentGroup(null);   
		   }
	   }
	   // A new list replaces the old one, so copies taken earlier with getMembers keep their
	   // contents.
	   myMembers = new ArrayList<PduiControl>();
	   Checker.assertSwingThread();
       myPanel.removeAll();
   }
   /**
    * A pure move translates every member by the same offset; a resize leaves members alone, except
    * that a moved grid group re-places them in grid cells.
    */
   public void setShape(Rectangle newShape) {
	  Checker.assertSwingThread();

	  // The old shape is copied before super.setShape changes it, because the location comparison
	  // below needs the previous values.
	  Rectangle oldShape = (Rectangle) getShape().clone();
	  
	  if (newShape == null) {
		  super.setShape(newShape);
		  return;
	  }
	  // Offset between new and old origin; moving from (10,10) to (30,15) gives (20,5), so a
	  // member at (12,20) ends at (32,25).
	  Point moveVector = new Point(newShape.x - getShape().x, newShape.y - getShape().y);

	  boolean wasResize = newShape.width != getShape().width
	  || newShape.height != getShape().height;

	  super.setShape(newShape);

	  for (int i = 0; i < myMembers.size(); i++) {
		   PduiControl c = myMembers.get(i);
		   if (!wasResize) {
		      Rectangle newMemberShape = (Rectangle)c.getShape().clone();
		      newMemberShape.translate(moveVector.x, moveVector.y);
		      c.setShape(newMemberShape);
		   }
		   else { 
			  // Grid cells are relative to the group, so when its origin moves each member's cell
			  // is recomputed from its shape.
			  if ((oldShape.x != newShape.x || oldShape.y != newShape.y)
					  && myOrientation == GRID4GL) { // only if location changed
				  PduiLayout4GL layout = (PduiLayout4GL) myPanel.getLayout();
				  
				  c.setShape(c.getShape());
				  placeInGridLayout(c);
			  }
		   }
	  }
   }
   /**
    * updates scale base (current size as base) of this group
    * and all its members
    */
   public void updateScaleBase() {
	   super.updateScaleBase();
	   for (PduiControl c : myMembers) {
	      c.updateScaleBase();
	   }
   }
   public JComponent getComponent() {
      return myPanel;
   }
   /**
    * Computes the largest preferred size among matching controls and applies it to all of them.
    */
   public PduiGroup makeSameSize(String attribute) {
	   Dimension newSize = getBoundingBoxForAttribute(attribute);
	   makeSameSize(attribute, newSize);
	   return this;
   }
   public void printStrings() {
	   super.printStrings();
	   for (int i = 0; i < myMembers.size(); i++) {
		   myMembers.get(i).printStrings();
	   }
   }
   /**
    * Merges member properties into the group's own; for a duplicate key the later member's value
    * replaces the earlier one.
    */
   public HashMap<String, String> createProperties() {
	   HashMap<String, String> result = super.createProperties();
	   for (int i = 0; i < myMembers.size(); i++) {
		   result.putAll(myMembers.get(i).createProperties());
	   }
	   return result;
   }
   /**
    * Depth-first: each member group's matches come before the member itself is tested; non-group
    * members make the cast fail and skip recursion.
    */
   public ArrayList<PduiControl> getAllWithAttribute(String attribute, boolean includingInvisible) {
	   ArrayList<PduiControl> result = new ArrayList<PduiControl>();
	   for (int i = 0; i < myMembers.size(); i++) {
		   PduiControl control = myMembers.get(i);
		   try {
			   result.addAll(((PduiGroup)control).getAllWithAttribute(attribute, includingInvisible));
		   }
		   catch (ClassCastException e) {
			   
		   }
		   if (control.hasAttribute(attribute)) {
			   result.add(control);
		   }
	   }
	   return result;
   }
   public ArrayList<PduiControl> getAll(boolean includingThis) {
	   return getAll(includingThis, false);
   }
   /**
    * collect all children and grandchildren etc.
    * 
    * @param includingThis
    * @param includingInvisible
    * @return
    */
   public ArrayList<PduiControl> getAll(boolean includingThis, boolean includingInvisible) {
	   // Reuses the attribute search with a null attribute; this group, if requested, is added
	   // last.
	   ArrayList<PduiControl> result = getAllWithAttribute(null, includingInvisible);
	   if (includingThis) {
		   result.add(this);
	   }
	   return result;
   }
   /**
    * Width and height are maximised independently over matching controls and nested groups, so
    * preferred sizes 80x20 and 60x30 give 80x30; an empty group gives 0x0.
    */
   public Dimension getBoundingBoxForAttribute(String attribute) {
	   Checker.assertSwingThread();

	   Dimension result = new Dimension(0, 0);
	   for (int i = 0; i < myMembers.size(); i++) {
		   Dimension box = new Dimension(0,0);
		   PduiControl control = myMembers.get(i);
		   if (control.hasAttribute(attribute)) {
			   box = control.getComponent().getPreferredSize();
		   }
		   // Empty subgroups are skipped, since they cannot contribute a size.
		   if (control instanceof PduiGroup && ((PduiGroup)control).getMemberCount() > 0) {
			   Dimension box2 = ((PduiGroup)control).getBoundingBoxForAttribute(attribute);
			   box.width = Math.max(box.width, box2.width);
			   box.height = Math.max(box.height, box2.height);
		   }
		   result.height = Math.max(result.height, box.height);
		   result.width = Math.max(result.width, box.width);
	   }
	   return result;
   }
   /**
    * sets all subcontrols with attribute "attribute" to the given size
    * 
    * @param attribute
    * @param size
    * @return
    */
   public PduiGroup makeSameSize(String attribute, Dimension size) {
	   Checker.assertSwingThread();
	   // Subgroups are handled first, then the member itself if it carries the attribute, so
	   // nested and direct matches all get the same size.
	   for (int i = 0; i < myMembers.size(); i++) {
		   PduiControl control = myMembers.get(i);
		   if (control instanceof PduiGroup && ((PduiGroup)control).getMemberCount() > 0) {
			   ((PduiGroup)control).makeSameSize(attribute, size);
		   }
		   if (control.hasAttribute(attribute)) {
			   control.setRuntimeSize(size);
		   }
	   }
	   return this;
   }
   public int getComponentIndex(PduiControl c) {
	   for (int i = 0; i < myMembers.size(); i++) {
		   if (myMembers.get(i) == c) {
			   return i;
		   }
	   }
	   return -1;
   }
   public PduiControl getMember(int n) {
      return myMembers.get(n);
   }
   /**
    * Returns a copy, so callers can iterate while membership changes without touching the group's
    * list.
    */
   public ArrayList<PduiControl> getMembers() {
      return (ArrayList<PduiControl>) myMembers.clone();
   }
   public int getMemberCount() {
	 return myMembers.size();
   }
   public void repaint() {
	   Checker.assertSwingThread();
	   super.repaint();
	   for (int i = 0; i < myMembers.size(); i++) {
		   myMembers.get(i).repaint();
	   }
   }
   /**
    * Members switch mode before the group, so layout rebuilding below sees them in the new state;
    * a group without a panel yet only records the mode.
    */
   public void setDesignTime(boolean state) {
	   for (int i = 0; i < myMembers.size(); i++) {
		   myMembers.get(i).setDesignTime(state);
	   }
	   super.setDesignTime(state);
	   
	   if (myPanel == null) {
		   return;
	   }
	   Checker.assertSwingThread();
	   // Grid and XY layouts stay installed in both modes.
	   if (myOrientation == GRID4GL || myOrientation == XY) {
	      return;
	   }
	   if (isDesignTime()) {
		   // At design time a group with a control ID, or whose GUI is not connected, switches to
		   // absolute placement so shapes can be dragged freely.
		   if (!getControlID().equals("") || (getGui() != null && !getGui().isConnected())) {
		       myPanel.setLayout(null);
		   }
	   }
	   else {
		   // Back at run time the Box layout is reinstalled, members are reordered by position,
		   // and only then are sizes equalised.
		   setOrientation(myOrientation);
		   correctLogicalPositions();
	   }
       if (myOrientation != GRID4GL && myOrientation != XY 
    	&& !mySameSizeAttribs.isEmpty() && !isDesignTime()) {
    	   applySameSizeAttribs();
       }
   }
   /**
    * applies sameSizeAttribs
    */
   private void applySameSizeAttribs() {
	   // Each listed attribute gets its own pass, so a control with two listed attributes ends
	   // with the size of the last one.
	   for (int i = 0; i < mySameSizeAttribs.size(); i++) {
		   makeSameSize((String)mySameSizeAttribs.get(i));
	   }
   }
   public void setBuilder(PduiBuilder builder) {
	   super.setBuilder(builder);
	   for (int i = 0; i < myMembers.size(); i++) {
		   myMembers.get(i).setBuilder(builder);
	   }
   }
   /**
    * At design time NULL groups are outlined yellow and borderless groups black so they stay
    * visible; at run time a black outline shows only in the builder's debug mode.
    */
   protected void setDefaultBorder() {
	   if (isDesignTime()) {
		  if (myOrientation==NULL) {
			  highlight(true, Color.yellow);
		  }
		  else {
			  if (getBorderStyle() == 0) {
			     highlight(true, Color.black);
			  }
			  else {
				  super.setDefaultBorder();
			  }
		  }
	   }
	   else {
		   super.setDefaultBorder();
		   if (getBuilder() != null && getBuilder().isDebugMode()) {
			  highlight(true, Color.black);    		  
		   }
	   }
   }
   public boolean allowsResize(int direction) {
	   return true;
   }
   /**
    * returns true if member in myMembers
    * 
    * @param c
    * @return
    */
   public boolean hasMember(PduiControl c) {
      return myMembers.contains(c);
   }   
   /**
    * Each true call builds a new ButtonGroup over the current button members and makes this group
    * their radio manager; non-button members are skipped through the failed cast; false only
    * records the flag.
    */
   public void useRadioButtons(boolean flag) {
	   Checker.assertSwingThread();
	   myIsRadioButtons = flag;
	   if (!myIsRadioButtons) {
		   return;
	   }
	   myButtonGroup = new ButtonGroup();
	   for (int i = 0; i < myMembers.size(); i++) {
		   try {
			   PduiButton button = (PduiButton) myMembers.get(i);
			   myButtonGroup.add( (AbstractButton) button.getComponent());
			   button.addActionListener(this);
			   button.setRadioManager(this);
		   }
		   catch (ClassCastException e) {
		   }
	   }
   }
   /**
    * Only at run time, and only for button senders, does an action make the sender the active
    * radio button.
    */
   public void actionOccured(PduiControl sender, long userData) {
	   try {
	      if (!isDesignTime()) {
	         setActiveRadioButton((PduiButton) sender);
	      }
	   }
	   catch (ClassCastException e) {

	   }
   }
   /**
    * The previous button loses its highlight; passing null also deselects it.
    */
   public void setActiveRadioButton(PduiButton b) {
      Checker.assertSwingThread();
      if (myActiveButton != null) {
	         AbstractButton oldButton = (AbstractButton) myActiveButton.
	            getComponent();
          oldButton.setBackground(SystemColor.control);
	         // A button in a ButtonGroup cannot be deselected while it belongs to the group, so it
	         // is removed, cleared and added back.
	         if (b == null) {
	            // checkboxes sind automatisch nach selsection geändert worden
	            // also wieder zurückändern
	            myButtonGroup.remove(oldButton);
	            oldButton.setSelected(false);
	            myButtonGroup.add(oldButton);
	         }
	   }
	   // The new button is highlighted only when the main frame's GUI defines a highlight colour.
	   if (b != null) {
	      AbstractButton button = (AbstractButton) b.getComponent();	      
	      if (getMainFrame() != null && getMainFrame().getGui() != null 
	       && getMainFrame().getGui().getOptions().highlightedMode != null) {
	         button.setBackground(getMainFrame().getGui().getOptions().highlightedMode);
	      }
	   }
	   myActiveButton = b;
   }  
   /**
    * Returns the inherited property list without the group-specific entries added in
    * getProperties.
    */
   protected ArrayList getBasicProperties() {
	   return super.getProperties();
   }
   /**
    * Property rows are matched by their label text in changedProperty, so the labels here and
    * there must stay identical.
    */
   public ArrayList getProperties() {
      ArrayList list = super.getProperties();

      // Orientierung
      PduiBasicTable table = new PduiBasicTable(1, new String[][] {
              {"Horizontal"}, {"Vertikal"}, {"4GL-Gitter"}, {"1:1"}
      });

      PduiMatchedEdit control = new PduiMatchedEdit(table, 10);
      control.setFreeEditable(false);
      // Any orientation other than horizontal, vertical or XY, including NULL, shows as the grid
      // entry.
      if (myOrientation == HORIZONTAL) {
         control.setText("Horizontal");
      }
      else if (myOrientation == VERTICAL){
         control.setText("Vertikal");
      }
      else if (myOrientation == XY) {
    	  control.setText("1:1");
      }
      else {
	     control.setText("4GL-Gitter");
      }

      list.add(new PduiProperty("Orientierung:", control));
      
      
      // Background Color
      final PduiButton bgColorChooser = new PduiButton("Change Background");
      // The colour button only previews the choice and marks the row changed; changedProperty
      // later reads the button's colour and applies it to the group.
      bgColorChooser.setControlColor(myPanel.getBackground(), null);
      final PduiProperty bgColorChooserProperty = new PduiProperty("Background Color:", bgColorChooser, false);
      bgColorChooser.addActionListener(
    		  new PduiActionListener() {
		          public void actionOccured(PduiControl c, long d) {
			           Color bgColor = JColorChooser.showDialog(getComponent(), "Choose Background Color", myPanel.getBackground());
			           if (bgColor != null) {
			              bgColorChooser.setControlColor(bgColor, null);
				          bgColorChooserProperty.setPropertyChanged(true);
			           }
              }
      });
      list.add(bgColorChooserProperty);
      
      final PduiButton systemColorRestore = new PduiButton("System Color");
      final PduiProperty systemColorRestoreProperty = new PduiProperty("Restore Default Colors:", systemColorRestore, false);
      systemColorRestore.addActionListener(
    		  new PduiActionListener() {
		          public void actionOccured(PduiControl c, long d) {
                      systemColorRestoreProperty.setPropertyChanged(true);
              }
      });
      list.add(systemColorRestoreProperty);     
      
      
      // Größen angleichen
      PduiEditText edit = new PduiEditText(GarviNia.list2csv(mySameSizeAttribs));
      list.add(new PduiProperty("Grö\u00dfen angleichen:", edit));
      
      // Buttons
      table = new PduiBasicTable(1, new String[][] {
              {"Normal"}, {"Radio"}      });

      control = new PduiMatchedEdit(table, 6);
      control.setFreeEditable(false);
      if (myIsRadioButtons) {
         control.setText("Radio");
      }
      else {
         control.setText("Normal");
      }

      list.add(new PduiProperty("Schaltfl\u00e4chen:", control));
      
      // Mindest-Separation
      table = new PduiBasicTable(1, new String[][] {
              {"Ja"}, {"Nein"}      });

      control = new PduiMatchedEdit(table, 4);
      control.setFreeEditable(false);
      // Separation is shown as a yes/no choice; choosing yes sets it to 10.
      if (mySeparation > 0) {
         control.setText("Ja");
      }
      else {
         control.setText("Nein");
      }

      list.add(new PduiProperty("Mindestabstand:", control));
      
      // Elastisch Ja/Nein
      table = new PduiBasicTable(1, new String[][] {
              {"Ja"}, {"Nein"}      });

      control = new PduiMatchedEdit(table, 4);
      control.setFreeEditable(false);
      if (myElastic) {
         control.setText("Ja");
      }
      else {
         control.setText("Nein");
      }

      list.add(new PduiProperty("Elastisch:", control));
      
      return list;
   }
   /**
    * The label picks the action; every change ends with visualizeHelpText. The colour rows reset
    * their changed flag after applying.
    */
   public void changedProperty(PduiProperty p) {
      super.changedProperty(p);
      
      if (p.getName().equals("Background Color:")) { 
    	  Color tempColor = ((PduiButton)p.getEditControl()).getBackgroundColor();
    	  setBackgroundColor(tempColor);
    	  p.setPropertyChanged(false);
      }
      else if (p.getName().equals("Restore Default Colors:")) { 
    	  restoreDeafultColor();
    	  p.setPropertyChanged(false);
      }
      else if (p.getName().equals("Orientierung:")) {
         if (((PduiMatchedEdit) p.getEditControl()).getText().
           equals("Horizontal")) {
            setOrientation(PduiGroup.HORIZONTAL);
         }
         else if (((PduiMatchedEdit) p.getEditControl()).getText().
             equals("Vertikal")) {
            setOrientation(PduiGroup.VERTICAL);
         }
         else if (((PduiMatchedEdit) p.getEditControl()).getText().
                 equals("1:1")) {
           setOrientation(PduiGroup.XY);
         }
         else {
        	// Any text other than the three named ones selects the grid layout, which at run time
        	// requires an empty group.
        	setOrientation(PduiGroup.GRID4GL);
         }
      }
      else if (p.getName().equals("Größen angleichen:")) {
    	 // Only the list is replaced here; sizes are equalised the next time the group switches to
    	 // run time.
    	 mySameSizeAttribs = GarviNia.csv2list(((PduiEditText)p.getEditControl()).getText());
      }
      else if (p.getName().equals("Schaltflächen:")) {
    	  useRadioButtons(((PduiMatchedEdit)p.getEditControl()).getText().equals("Radio"));
      }
      else if (p.getName().equals("Mindestabstand:")) {
    	  if (((PduiMatchedEdit)p.getEditControl()).getText().equals("Ja")) {
    	      setSeparation(10, myElastic);
    	  }
    	  else {
      	      setSeparation(0, myElastic);    		    		  
    	  }
      }
      else if (p.getName().equals("Elastisch:")) {
    	  if (((PduiMatchedEdit)p.getEditControl()).getText().equals("Ja")) {
    	      setSeparation(mySeparation, true);
    	  }
    	  else {
      	      setSeparation(mySeparation, false);    		    		  
    	  }
      }
	   visualizeHelpText();
   }
   public void setBackgroundColor(Color color) {
	   setControlColor(color, null);
   }
   
   public Color getBackgroundColor() {
	   return getControlBackground();
   }
   
   /**
    * A fresh JPanel supplies the look-and-feel default background; the changed flag is cleared
    * afterwards so write stores 0 and read leaves the default.
    */
   public void restoreDeafultColor() {
	   Color bgColor = (new JPanel()).getBackground();
	   if (bgColor != null) {
		   setBackgroundColor(bgColor);
		   setControlBackgroundChanged(false);
	   }
   }
   /**
    * Rebuilds a Box or null-layout panel from the member list; grid and XY groups return at once
    * without storing the new values.
    */
   public void setSeparation(int sep, boolean elastic) {
      if (myOrientation == GRID4GL || myOrientation == XY) return;
	   
	   Checker.assertSwingThread();
	   mySeparation = sep;
	   myElastic = elastic;

	   // Clearing first drops old struts and glue so the rebuilt sequence matches the current
	   // members exactly.
	   myPanel.removeAll();
	   for (int i = 0; i < myMembers.size(); i++) {
		  PduiControl member = myMembers.get(i);
		  if (myOrientation == NULL) {
			  myPanel.add(member.getComponent());
		  }
		  else {
		     // Vertical, elastic, separated with three visible members A, B, C gives glue, A,
		     // glue, strut, B, glue, strut, C, glue; a hidden member gets no strut before it.
		     if (elastic && i==0) {
		        myPanel.add(myOrientation==VERTICAL?
		    	   Box.createVerticalGlue():Box.createHorizontalGlue());
		     }
		     if (i > 0 && sep > 0 && member.isVisible()) {
		        myPanel.add(myOrientation==VERTICAL?
			         Box.createVerticalStrut(10):Box.createHorizontalStrut(10));
		     }
		     myPanel.add(member.getComponent());
		     if (elastic) {
		        myPanel.add(myOrientation==VERTICAL?
			  Box.createVerticalGlue():Box.createHorizontalGlue());
		     }
		  }
	   }
   }
   public int getTypeIdentifier() {
      return 1;
   }
   public String getDescription() {
      return "Gruppe";
   }
   public void disable() {
   }
   public void enable() {
   }
   /**
    * checks if the shapes of all members lie inside the shape of this group
    * @return
    */
   public boolean allMembersVisible() {
	   // Tests shape containment, not the visible flag; an empty group returns true.
	   for (int i = 0; i < myMembers.size(); i++) {
		   PduiControl c = myMembers.get(i);
		   if (!getShape().contains(c.getShape())) {
			   return false;
		   }
	   }
	   return true;
   }
   // re-adds the members according to their shapes
   // so that their logical order matches their positions
   private void correctLogicalPositions() {
	   for (int i = 0; i < myMembers.size(); i++) {
		   PduiControl c = myMembers.get(i);
		   remove(c);
		   add(c, c.getShape());
	   }
   }
   /**
    * gets the position of a member in the group (0-based)
    * 
    * @param member
    * @return
    */
   public int getPositionOf(PduiControl member) {
	   // Compares by identity, so an equal but different control is not found; returns -1 when
	   // absent.
	   for (int i = 0; i < myMembers.size(); i++) {
		   if (myMembers.get(i) == member) {
			   return i;
		   }
	   }
	   return -1;
   }
   /**
    * displays given text at given grid position 
    * (creates new static text if position not occupied)
    * 
    * @param text
    * @param x
    * @param y
    * @param attributes
    */
   public void displayAt(final String text, final int x, final int y, final DisplayAttributes attributes) {
	   // Grid-only; the lookup and any new text control are built in a deferred command, so
	   // callers see no immediate change.
	   Assertion.enforce(myOrientation==GRID4GL, "display at called but no grid");
	   new JGSwingCmd() {
         public void run() {
	         PduiLayout4GL layout = (PduiLayout4GL) myPanel.getLayout(); 
	         PduiStaticText s = null;
	         PduiLayout4GL.VirtualCoord vx = new PduiLayout4GL.VirtualCoord(x, 0);
	         PduiLayout4GL.VirtualCoord vy = new PduiLayout4GL.VirtualCoord(y, 0);
	         // An existing static text counts only if its grid placement equals the requested cell
	         // exactly.
	         for (int i = 0; i < myMembers.size() && s==null; i++) {
	        	 PduiControl c = myMembers.get(i);
	        	 if (c instanceof PduiStaticText) {
	        		PduiLayout4GL.VirtualRect vrect = new PduiLayout4GL.VirtualRect(vx, vy, c);
	        	    if (vrect.equals(layout.getPlacement(c.getComponent()))) {
	        	        s = (PduiStaticText)c;
	        	    }
	        	 }
	         }
	         if (s != null) {
	             s.setText(text);
	             s.setAttributes(attributes);
	         }
	         else {
	        	 s = new PduiStaticText(text);
	        	 s.setMainFrame(getMainFrame());
	        	 s.setAttributes(attributes);
	        	 java.awt.Rectangle shape = s.getShape();
	        	 // Cell coordinates become pixels from the standard cell size plus the group
	        	 // location; with an 8x16 cell, location (20,40) and cell (3,2) the shape starts
	        	 // at (44,72).
	        	 shape.x = x*getGui().getStandardCell().width+getLocation().x;
	        	 shape.y = y*getGui().getStandardCell().height+getLocation().y;
	        	 s.setShape(shape);
	        	 // Adding in a grid group turns the pixel shape back into a cell through
	        	 // placeInGridLayout.
	        	 add(s);
	        	 // Like the members of a loaded form at run time: opaque, so a reverse background is painted.
	        	 s.setDesignTime(false);
	        	 // The main frame refreshes its member lookup so the new text control can be found
	        	 // there.
	        	 getMainFrame().rehashMembers();
	        	 s.repaint();
	         }
         }
      }.goLater();

   }

   public Color getControlBackground() {
      return myPanel.getBackground();
   }
   /**
    * makes sure that all groups and members have a control ID
    * - needed for elements inside widgets 
    */
   public void adjustControlIDS() {
	   // A group without an ID gets "1" plus a time stamp plus "_1"; members without an ID derive
	   // theirs from the part of the group ID before the first underscore.
	   if (getControlID().equals("")) {
		   setControlID("1" + getStamp() + "_1");
	   }
	   for (int i = 0; i < myMembers.size(); i++) {
		   if (myMembers.get(i).getControlID().equals("")) {
			  // For a group ID "1_X_1" the token is "1", so member index 0 gets "1/1" plus a stamp
			  // plus "_1".
			  StringTokenizer token = new StringTokenizer(getControlID());
			  String nextToken = token.nextToken("_");
			  myMembers.get(i).setControlID(nextToken+"/"+(i+1)+getStamp()+"_"+(i+1));
		   }
		   // Recursion runs after the member's own ID is set, so a nested group's members derive
		   // from that new ID.
		   if (myMembers.get(i) instanceof PduiGroup) {
			   ((PduiGroup)myMembers.get(i)).adjustControlIDS();
		   }
	   }
   }
   /**
    * Concatenates calendar fields without padding or separators after a leading underscore; fields
    * 5 and 12 read as "512", and Calendar.MONTH counts from 0.
    */
   protected String getStamp() {
	   Calendar cal = new GregorianCalendar();
       String suffix = "_" + cal.get(Calendar.YEAR) + cal.get(Calendar.MONTH) + cal.get(Calendar.DAY_OF_MONTH) +
		    cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) + cal.get(Calendar.SECOND) + cal.get(Calendar.MILLISECOND);
       return suffix; 
   }	   
   public PduiControl findControl(Point point) {
	   // Points are in window coordinates; a null point or one outside the group returns null.
	   if (point == null || !(getBoundsOnWindow().contains(point))) {
		   return null;
	   }
	   else {
           ArrayList members = getMembers();
           // The first visible member whose bounds contain the point, in member order, resolves it
           // recursively; if none does, the group itself is the hit.
           for (int i = 0; i < members.size(); i++) {
              PduiControl control = (PduiControl) members.get(i);
              if (control.isVisible() && control.getBoundsOnWindow().contains(point)) {
                 return control.findControl(point);
              }
           }
	   }
	   return this;
   }
   /** 
    * I18nControl Interface
    */
   public void doI18n(String text) {
		// Only a group shown as a tab uses the translated text, and then as its tab title.
		if (getParentGroup() instanceof PduiTabbedGroup) {
		    PduiTabbedGroup parent = (PduiTabbedGroup) getParentGroup();
			parent.setTabName(this, text);
	   }
   }
}

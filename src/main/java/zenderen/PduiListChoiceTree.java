package zenderen;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The PduiListChoiceTree class provides a JTree-type selection list.
 */

public class PduiListChoiceTree extends JDialog implements PduiListChoice
{
  private int myResult; // -1 if no selection was made
  private JTree myTree;

  // Tree node carrying the leaf id and the table row it came from
  private class ChoiceTreeNode extends DefaultMutableTreeNode
  {
    private String myLeafId="";
    public void setLeafId(String id) {myLeafId=id;}
    public String getLeafId() {return myLeafId;}
    private int myRowId;
    public void setRowId(int i) {myRowId=i;}
    public int getRowId() {return myRowId;}
  }

  private boolean myAllowsNodes=false;
  public PduiListChoiceTree(PduiBasicTable data,PduiFrame mainFrame,
      String selectedText,boolean allowsNodes)
  {
    super(mainFrame);
    myAllowsNodes=allowsNodes;
    setModal(true);
    myTree=createTree(data);
    JScrollPane scrollPane=new JScrollPane(myTree);
    getContentPane().add(scrollPane);
    // Check that we are run in the Swing thread.
    garvinia.Checker.assertSwingThread();
  }
  public int run(JComponent popupParent,Point popupLocation,int buttonSize)
  {
    // Expanding every row before pack() sizes the dialog for the fully expanded tree, so opening
    // branches later needs no resizing.
    for (int i=0;i<myTree.getRowCount();i++)
      myTree.expandRow(i);
    invalidate();
    pack();
    // Collapse from the last row upward because collapsing a row shifts the indices of the rows
    // below it. Row 0, the root, stays expanded so the top-level choices remain visible.
    for (int i=myTree.getRowCount()-1;i>0;i--)
      myTree.collapseRow(i);
    if (popupParent!=null)
    { // Clever location/size code
      Point pos=popupParent.getLocationOnScreen();
      if (popupLocation!=null)
        pos.translate(popupLocation.x,popupLocation.y);
      Dimension size=getSize();
      Rectangle screen=GraphicsEnvironment.
          getLocalGraphicsEnvironment().getMaximumWindowBounds();
      Rectangle popup=new Rectangle(pos,size);
      // Shift left only if the popup would overflow the right edge and there is room to the left.
      // Otherwise clip the width to the screen.
      if ((popup.x+popup.width>screen.x+screen.width)
          &&(popup.width<=popup.x))
        popup.translate(-popup.width+buttonSize,0);
      else popup.width=
          Math.min(popup.width,screen.x+screen.width-popup.x);
      // Flip upward only when the anchor is in the lower half of the screen. Example: screen
      // height 1080, y=900, height 400, buttonSize 20 gives y=520, so the bottom edge sits at 920.
      if ((popup.y+popup.height>screen.y+screen.height)
          &&(popup.y>screen.y+screen.height/2))
      {
        popup.height=Math.min(popup.height,
            popup.y+buttonSize-screen.y);
        popup.translate(0,-popup.height+buttonSize);
      }
      else popup.height=Math.min(popup.height,
          screen.y+screen.height-popup.y);
      pos=popup.getLocation();
      size=popup.getSize();
      setLocation(pos);
      setSize(size);
    }
    // The modal setVisible blocks until deliverSelection disposes the dialog. Closing without a
    // choice leaves the result at -1.
    myResult=-1;
    setVisible(true);
    return myResult;
  }
  private JTree createTree(PduiBasicTable data)
  { /* Use a new class for the key to force the hash
     * function to use both leafId and nodeId, without risk
     * of collisions due to concatenating leafId and nodeId. */
    class NodeId
    {
      public String leafId;
      public String nodeId;
      public NodeId(String l,String n) {leafId=l;nodeId=n;}
      /**
       * equals compares both fields separately, so keys with equal concatenations only share a
       * hash bucket.
       */
      public int hashCode() {return (leafId+nodeId).hashCode();}
      public boolean equals(Object n)
      {return (n instanceof NodeId)
          &&(((NodeId)n).leafId.equals(leafId))
          &&(((NodeId)n).nodeId.equals(nodeId));}
    } // End NodeId class

    Hashtable<NodeId,ChoiceTreeNode> nodes=
        new Hashtable<NodeId,ChoiceTreeNode>();
    NodeId nodeid,parentId;
    ChoiceTreeNode root,node,parent;
    root=new ChoiceTreeNode();
    for (int i=0;i<data.getRowCount();i++)
    {
      // Column 0 is the leaf id, column 1 the displayed value, column 2 the node id and column 3
      // the parent's node id.
      nodeid=new NodeId((String)data.getValueAt(i,0),
          (String)data.getValueAt(i,2));
      // A node may already exist as a placeholder created when an earlier row named it as parent.
      // Reusing it keeps the children already attached.
      node=nodes.get(nodeid);
      if (node==null)
      {
        node=new ChoiceTreeNode();
        nodes.put(nodeid,node);
      }
      node.setUserObject(data.getValueAt(i,1));
      node.setLeafId(nodeid.leafId);
      node.setRowId(i);
      // With nodes allowed, the parent is looked up under column 3 as both leaf id and node id.
      // Otherwise only rows with an empty leaf id can be parents. Column 3 must not be null, and
      // an empty value attaches the row to the root.
      parentId=(myAllowsNodes?new NodeId((String)data.getValueAt(i,3),
          (String)data.getValueAt(i,3)):
            new NodeId("",(String)data.getValueAt(i,3)));
      if (parentId.nodeId.length()>0)
      {
        parent=nodes.get(parentId);
        if (parent==null)
        {
          parent=new ChoiceTreeNode();
          nodes.put(parentId,parent);
        }
        parent.add(node);
      }
      else root.add(node);
    } // For data rows
    // If nodes are not allowed, delete nodes without leaves
    if (!myAllowsNodes) deleteIfWithoutLeaves(root);
    final JTree tree=new JTree(root);
    // Delivery requires tree, so must come after its creation.
    tree.addMouseListener(new MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        TreePath currentPath=tree.getPathForLocation(e.getPoint().x,
            e.getPoint().y);
        if ((e.getClickCount()==2)&&(currentPath!=null))
        {
          ChoiceTreeNode leaf=
              (ChoiceTreeNode)currentPath.getLastPathComponent();
          // Branch nodes can only be chosen when nodes are allowed.
          if (myAllowsNodes||(leaf.getChildCount()==0))
            deliverSelection(leaf);
        }
      }
    });
    tree.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent e)
      {
        if (e.getKeyCode()==KeyEvent.VK_ENTER)
        {
          Object selectedObject=tree.getLastSelectedPathComponent();
          if (selectedObject instanceof TreeNode)
          { // Allow ENTER key to expand/collapse nodes.
            if (!((TreeNode)selectedObject).isLeaf())
            {
              if (tree.isCollapsed(tree.getSelectionPath()))
                tree.expandPath(tree.getSelectionPath());
              else tree.collapsePath(tree.getSelectionPath());
            } // If pressed on a node
          } // if tree-like object
          // When nodes are allowed, Enter on a branch both toggles it and delivers it.
          ChoiceTreeNode leaf=
              (ChoiceTreeNode)tree.getLastSelectedPathComponent();
          if ((leaf!=null)&&(myAllowsNodes||(leaf.getChildCount()==0)))
            deliverSelection(leaf);
        } // Enter
      } // keyPressed
    }); // KeyListener
    return tree;
  } // createTree
  // Delete nodes without leaves when a tree has both nodes
  // and leaves but nodes are not selectable.
  // Returns true if deleted.
  private boolean deleteIfWithoutLeaves(ChoiceTreeNode n)
  {
    // Leafness here comes from the leaf id, not the child count.
    if (n.getLeafId().length()>0) return false; // It is a leaf.
    // The index advances only when the child is kept, because a removal shifts the later children
    // down into slot i.
    for (int i=0;i<n.getChildCount();)
      if (!deleteIfWithoutLeaves((ChoiceTreeNode)n.getChildAt(i)))
        i++;
    // The root has no parent, so it is never removed, even when it ends up empty.
    if ((n.getChildCount()==0)&&(n.getParent()!=null))
    {
      ((ChoiceTreeNode)n.getParent()).remove(n);
      return true;
    }
    else return false;
  }
  private void deliverSelection(ChoiceTreeNode n)
  {
    // Disposing ends the modal setVisible in run, which then returns this row.
    myResult=n.getRowId();
    dispose();
  }
}

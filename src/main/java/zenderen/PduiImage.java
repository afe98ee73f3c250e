/*
 * An image field control that shows image files, named by path and one per line, in a JGImageArea,
 * and keeps its settings in step with a form stream. write and read handle the same fields in the
 * same order, with protocol numbers and numbered extensions deciding which trailing fields are
 * present. When saving into the form is switched on, the image bytes travel inside the stream as
 * hex text and are rebuilt into a temporary file on reading. Design-time properties are built by
 * getProperties and applied by changedProperty, which match them by label text. Dropped files and
 * TWAIN scans set a line's path, then queue a notification on the input manager's worker.
 */
package zenderen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;

import garvinia.Checker;
import garvinia.GarviNia;
import garvinia.JGImageArea;
import garvinia.JGImageCell;
import garvinia.JGInputStream;
import garvinia.JGOutputStream;
import garvinia.JGScrollableArea;
import garvinia.JGSwingCmd;

import jalnebex.JalneBexDialog;

/**
 * This class is for Pdui image fields, what means
 * this control displays images
 * 
 */
public class PduiImage extends PduiMultiLineControl implements Cloneable, DropTargetListener {
  //--------------------------------------------------------------------------------------
  //                  Object members
  //--------------------------------------------------------------------------------------
  private JGImageArea myArea;
  /**
   * When true, write embeds the bytes of the file named by the area text, and read rebuilds them
   * into a temporary file.
   */
  private boolean mySaveImageInForm;
  /**
   * Gates acquireFromTwain; it stays false unless a property change or extension 46 in the stream
   * sets it.
   */
  private boolean myIsTwainEnabled;
  /**
   * Gates the double-click large view in mouseClicked; it starts true, so streams without
   * extension 54 keep zoom enabled.
   */
  private boolean myIsLargeViewEnabled = true;
  
  //--------------------------------------------------------------------------------------
  //                  Methods of interface Cloneable
  //--------------------------------------------------------------------------------------
  public Object clone()
  {
    // The clone builds new Swing components, so it must run on the Swing thread.
    Checker.assertSwingThread();
    
    PduiImage result = (PduiImage) super.clone();

    // bilder nicht mit klonen
    result.mySaveImageInForm = mySaveImageInForm;
    // The copy gets its own fresh area with its own listeners; sharing the original's area would
    // route its events to both controls.
    result.myArea = new JGImageArea(result);
    result.myArea.addMouseMotionListener(result);
    result.myArea.addMouseListener(result);
    result.myArea.setMinimumSize(new Dimension(20, 20));
    if (isControlBackgroundChanged()) {
      // The colour is copied only when it was changed, so a copy of a default-coloured control
      // keeps the look-and-feel default.
      result.setControlColor(myArea.getBackground(), null);
    }
    result.myArea.setDropTarget(new DropTarget(result.myArea, result));
    // A new DropTarget starts out active, so the original's state must be copied explicitly.
    result.myArea.getDropTarget().setActive(myArea.getDropTarget().isActive());
    result.myIsTwainEnabled = myIsTwainEnabled;
    result.myIsLargeViewEnabled = myIsLargeViewEnabled;
    result.setLines(getLineCount());
    result.setBorderStyle(getBorderStyle());
    
    return result;
  }
  
  //--------------------------------------------------------------------------------------
  //                  Public methods
  //--------------------------------------------------------------------------------------
  public void write(OutputStream out)
    throws IOException
  {
    super.write(out, 63);
    
    // 0 marks the default background. Color.getRGB includes alpha, so an opaque colour never
    // yields 0; opaque black, for example, gives 0xFF000000.
    if (isControlBackgroundChanged()) {
      GarviNia.writeInt(out, myArea.getBackground().getRGB());
    }
    else {
      GarviNia.writeInt(out, 0);
    }
    GarviNia.writeString(out, myArea.getText(), getBuilder().getCharset());
    GarviNia.writeBool(out, myArea.isScalable());
    GarviNia.writeBool(out, myArea.isSymetricalScaling());
    GarviNia.writeBool(out, mySaveImageInForm);
    // The inline image follows its flag directly; read checks the same flag before calling
    // readInlineImage, so these two must stay adjacent.
    if (mySaveImageInForm) writeInlineImage(out);
    
    // Extension for PROTOCOL_VERSION_EXTENSION 44
    if (out instanceof JGOutputStream) {
      ((JGOutputStream)out).useExtension(44);
    }
    // Each extension block is announced by its number, and read tests in.useExtension with the
    // same numbers in the same order (44, 46, 54). A new field belongs after 54, under a new
    // number on both sides.
    GarviNia.writeBool(out, myArea.getDropTarget().isActive());

    // Extension for PROTOCOL_VERSION_EXTENSION 46
    if (out instanceof JGOutputStream) {
      ((JGOutputStream)out).useExtension(46);
    }
    GarviNia.writeBool(out, myIsTwainEnabled);

    // Extension for PROTOCOL_VERSION_EXTENSION 54
    if (out instanceof JGOutputStream) {
      ((JGOutputStream)out).useExtension(54);
    }
    GarviNia.writeBool(out, myIsLargeViewEnabled);
    
    // Returns the stream to extension 0 once the last block is written, matching
    // in.useExtension(0) in read.
    if (out instanceof JGOutputStream) {
      ((JGOutputStream) out).useExtension(0);
    }
  }
  //--------------------------------------------------------------------------------------
  protected void read(JGInputStream in)
    throws IOException
  {
    Checker.assertSwingThread();
    
    // getComponent returns myArea, so the area exists before anything else in read can reach it.
    myArea = new JGImageArea(this);

    super.read(in, 62, 
               in.getProtocol() >= 63 ? 63 : 0);
    
    Color bgColor = null;
    // Streams older than protocol 34 carry no colour, and a stored 0 means the default, so bgColor
    // stays null in both cases.
    if(in.getProtocol() >= 34) {
      int tempInt = in.readInt();
      if (tempInt != 0) {
        bgColor = new Color(tempInt);
      }
    }
    myArea.setText(in.readString());
    myArea.setScalable(in.readBool());
    myArea.setSymetricalScaling(in.readBool());
    
    // Protocol 13 introduced the save-in-form flag; older streams keep the false set by the
    // constructor.
    if(in.getProtocol() >= 13) {
      mySaveImageInForm = in.readBool();
      if (mySaveImageInForm) readInlineImage(in);      
    }
    myArea.addMouseListener(this);
    myArea.addMouseMotionListener(this);
    myArea.setMinimumSize(new Dimension(20, 20));
    // This DropTarget starts active; unless extension 44 is present, the control accepts drops,
    // unlike a newly constructed PduiImage.
    myArea.setDropTarget(new DropTarget(getComponent(), this));
    if(in.getProtocol() >= 34 &&
       bgColor != null) { 
      // The colour is applied only after the area exists and the stream's basic fields are read.
      setControlColor(bgColor, null);
    }
    // Extension for PROTOCOL_VERSION_EXTENSION 44
    if (in.useExtension(44)) {
      myArea.getDropTarget().setActive(in.readBool());
    }
    // Extension for PROTOCOL_VERSION_EXTENSION 46
    if (in.useExtension(46)) {
      myIsTwainEnabled = in.readBool();
    }
    // Extension for PROTOCOL_VERSION_EXTENSION 54
    if (in.useExtension(54)) {
      myIsLargeViewEnabled = in.readBool();
    }
    in.useExtension(0);
    // Reapplying the line count and border style refreshes the area after its fields have been
    // replaced.
    setLines(getLineCount());
    setBorderStyle(getBorderStyle());
  }
  //--------------------------------------------------------------------------------------
  public PduiImage(String filename)
  {
    Checker.assertSwingThread();
    
    // Unlike the stream path, a new control starts with drag and drop off, TWAIN off and border
    // style 0.
    mySaveImageInForm = false;
    myArea = new JGImageArea(this);
    setSize(new Dimension(20, 20));
    
    myArea.addMouseListener(this);
    myArea.addMouseMotionListener(this);
    myArea.setDropTarget(new DropTarget(getComponent(), this));
    myArea.getDropTarget().setActive(false);
    myIsTwainEnabled = false;
    addAttribute("_isImage");
    setBorderStyle(0);
  }
  //--------------------------------------------------------------------------------------
  PduiImage()
  {
    // Leaves myArea null; read creates the area, so read must run before any method that uses it.
    mySaveImageInForm = false;
  }
  //--------------------------------------------------------------------------------------
  protected boolean allowsCustomBorder()
  {
    return true;
  }
  //--------------------------------------------------------------------------------------
  public void setShape(Rectangle newShape)
  {
    super.setShape(newShape);
    Checker.assertSwingThread();
    
    // Keeps the area's preferred size equal to the control's size after every shape change.
    myArea.setPreferredSize(getSize());
  }
  //--------------------------------------------------------------------------------------
  private void writeInlineImage(OutputStream out)
    throws IOException
  {
    // The file named by the area text is read in full. size comes from File.length, and the loop
    // reads exactly that many bytes.
    File imageFile = new File(myArea.getText());
    long size = imageFile.length();
    InputStream is = new FileInputStream(imageFile);
    String hex;
    try {
    // Format: the decimal size and a space, then two hex characters per byte. A 3-byte file
    // becomes "3 " followed by six characters.
    out.write((size+" ").getBytes());
    for(int i=0; i<size; i++) {
      // each byte is written as two hex digits
      hex = GarviNia.int2hex(is.read());
      // int2hex gives a single digit for small values, so one such as 5 is padded to 05;
      // readInlineImage relies on exactly two characters per byte.
      if (hex.length() == 1) {
        hex = "0"+hex;
      }
      out.write(hex.getBytes());
    }
    } finally {
      is.close();
    }
  }
  //--------------------------------------------------------------------------------------
  private void readInlineImage(JGInputStream in)
    throws IOException
  {
    // The size is read with readLong, then two characters per byte are turned back into bytes,
    // mirroring writeInlineImage.
    long size = in.readLong();
    // The rebuilt image lives in a temporary .jpg file that is deleted when the JVM exits. The
    // area then points to that file rather than to the path the writer used.
    File imageFile = File.createTempFile("inlineImage", ".jpg");
    imageFile.deleteOnExit();
    OutputStream os = new FileOutputStream(imageFile, false);
    String hex;
    try {
    // A size of 0 or less leaves an empty temporary file, which is still set as the area text.
    if (size > 0) {
      for(int i=0; i<size; i++) {
        // each byte arrives as two hex digits
        hex = "";
        hex += (char) in.readByte();
        hex += (char) in.readByte();
        os.write(GarviNia.hex2int(hex));
      }
    }

    } finally {
      os.close();
    }
    
    myArea.setText(imageFile.getAbsolutePath());    
  }
  public boolean allowsResize(int direction)
  {
    return true;
  }
  //--------------------------------------------------------------------------------------
  public void repaint()
  {
    myArea.repaint();
  }
  //--------------------------------------------------------------------------------------
  public void setText(String text, int line)
  {
    // The tooltip repeats the line text, so hovering shows the image path.
    myArea.setTextLine(text, line);
    myArea.setToolTipText(text);
  } 
  public void reset()
  {
    new JGSwingCmd() {
      // Clearing goes through a JGSwingCmd, whereas setText writes to the area directly.
      public void run() { myArea.setText(""); }
    }.go();
  }
  //--------------------------------------------------------------------------------------
  public void acquireFromTwain()
  {
    // Nothing happens unless TWAIN support was switched on in the properties or the stream.
    if (!myIsTwainEnabled) return;
    
    // A null path means nothing was acquired, and the method ends without changes.
    String tempFileName = JalneBexDialog.getPicPath(getMainFrame());
    if (tempFileName != null) {
      // replace the four-character extension with ".jpg"
      String newName =  tempFileName.substring(0, tempFileName.length() - 4) + ".jpg";
      // The last four characters are replaced, so "scan.bmp" becomes "scan.jpg". The rename is
      // retried every 100 ms until it succeeds, blocking the calling thread meanwhile.
      while(!new java.io.File(tempFileName).renameTo(new java.io.File(newName))) {
        try {Thread.sleep(100);} catch(InterruptedException i) {}
      }
      // The new path replaces the currently selected line, and the backend is told afterwards.
      myArea.setTextLine(newName, myArea.getSelectedLine());

      System.out.println("TWAIN newName: "+newName);
      notifyBackend();
    }
  }
  //--------------------------------------------------------------------------------------
  public boolean isTwainEnabled()
  {
    return myIsTwainEnabled;
  }
  //--------------------------------------------------------------------------------------
  private void notifyBackend()
  {
    // content was changed, i.e. let the backend know
    final PduiInputManager inputManager = getInputManager();
    // The notification runs later as a packet on the input manager's worker. It records key code
    // 4001 and then syncs and fires the after-field handling for this control. The drop path
    // passes the same code to setFocusTo.
    inputManager.getWorker().addPacket(new Runnable() {
      public void run() {
        inputManager.setLastKey(4001);
        inputManager.syncAndFireAfterField(PduiImage.this);
      }
    });
  }
  //--------------------------------------------------------------------------------------
  protected void setDefaultBorder()
  {
    // Highlight control at design time or if in debug-mode.
    if (isDesignTime()) {
      // At design time the black highlight replaces the default border. At run time it is added on
      // top of the default border, and only in debug mode.
      highlight(true, Color.black);
    }
    else {
      super.setDefaultBorder();
      
      if (getBuilder() != null && getBuilder().isDebugMode()) {
        highlight(true, Color.black);
      }
    }
  }
  //--------------------------------------------------------------------------------------
  //                  Implementation of Methods of PduiMultiLineControl
  //--------------------------------------------------------------------------------------
  public JComponent getComponent()
  {
    return myArea;
  }
  //--------------------------------------------------------------------------------------
  //                  Implementation of propertypanel extensions
  //--------------------------------------------------------------------------------------
  public ArrayList getProperties()
  {
    // Each label given to a PduiProperty here is the key that changedProperty compares with
    // equals, so renaming a label means changing both methods.
    ArrayList list = super.getProperties();
    String YES_NO[][] = {{"Ja"},{"Nein"}};
    
    list.add(new PduiProperty("Datei:", new PduiEditText(myArea.getText())));
    
    // Background color
    final PduiButton bgColorChooser = new PduiButton("Change Background");
    bgColorChooser.setBackgroundColor(getBackgroundColor());
    final PduiProperty bgColorChooserProperty = new PduiProperty("Background Color:", bgColorChooser, false);
    bgColorChooser.addActionListener(new PduiActionListener() {
        public void actionOccured(PduiControl c, long d) {
          // The chooser only recolours the button and marks the property changed; the colour
          // reaches the control in changedProperty. Cancelling returns null and leaves everything
          // as it was.
          Color bgColor = JColorChooser.showDialog(getComponent(),
                                                   "Choose Background Color",
                                                   getBackgroundColor());
	        if (bgColor != null) {
            bgColorChooserProperty.setPropertyChanged(true);
            bgColorChooser.setBackgroundColor(bgColor);
	        }
        }
      });
    list.add(bgColorChooserProperty);
    final PduiButton systemColorRestore = new PduiButton("System Color");
    final PduiProperty systemColorRestoreProperty = new PduiProperty("Restore Default Colors:",
                                                                     systemColorRestore,
                                                                     false);              
    systemColorRestore.addActionListener(new PduiActionListener() {
      public void actionOccured(PduiControl c, long d) {
        // The button itself carries no value; marking the property changed makes changedProperty
        // restore the default colour.
        systemColorRestoreProperty.setPropertyChanged(true);
      }
    });
    list.add(systemColorRestoreProperty);
    // Geladen in Maske
    PduiBasicTable table = new PduiBasicTable(1, YES_NO);
    // Each yes/no property is a matched edit that is not free-editable, so its text is one of the
    // table's entries, which changedProperty then compares against.
    PduiMatchedEdit control = new PduiMatchedEdit(table, 4);
    control.setFreeEditable(false);
    if (mySaveImageInForm) control.setText("Ja");
    else                   control.setText("Nein");
    list.add(new PduiProperty("In Maske speichern:", control));
    // Scalable
    table = new PduiBasicTable(1, YES_NO);
    control = new PduiMatchedEdit(table, 4);
    control.setFreeEditable(false);
    control.setText(myArea.isScalable() ? "Ja" : "Nein");
    list.add(new PduiProperty("Skalierbar:", control));
    // Symetrical scaling
    table = new PduiBasicTable(1, new String[][] {{"Fest"}, {"Variabel"}});
    control = new PduiMatchedEdit(table, 4);
    control.setFreeEditable(false);
    control.setText(myArea.isSymetricalScaling() ? "Fest" : "Variabel");
    list.add(new PduiProperty("Seitenverhältnis:", control));
    // Drag&Drop
    table = new PduiBasicTable(1, YES_NO);
    control = new PduiMatchedEdit(table, 4);
    control.setFreeEditable(false);
    if (myArea.getDropTarget().isActive()) control.setText("Ja");
    else                                   control.setText("Nein");
    list.add(new PduiProperty("Drag&Drop support:", control));
    // TWAIN
    table = new PduiBasicTable(1, YES_NO);
    control = new PduiMatchedEdit(table, 4);
    control.setFreeEditable(false);
    if (myIsTwainEnabled)  control.setText("Ja");
    else                   control.setText("Nein");
    list.add(new PduiProperty("TWAIN support:", control));
    // Zoom
    table = new PduiBasicTable(1, YES_NO);
    control = new PduiMatchedEdit(table, 4);
    control.setFreeEditable(false);
    control.setText(myIsLargeViewEnabled ? "Ja" : "Nein");
    list.add(new PduiProperty("Zoom:", control));

    return list;
  }
  //--------------------------------------------------------------------------------------
  public void changedProperty(PduiProperty p)
  {
    super.changedProperty(p); 
   
    if (p.getName().equals("Background Color:")) {
      Color tempColor = ((PduiButton) p.getEditControl()).getBackgroundColor();
      setBackgroundColor(tempColor);
      // The two colour button properties are applied immediately and then unmarked, so a later
      // call does not apply them again.
      p.setPropertyChanged(false);
    }
    else if (p.getName().equals("Restore Default Colors:")) {
      restoreDeafultColor();
      p.setPropertyChanged(false);
    }
    else if (p.getName().equals("Datei:")) {
      myArea.setText(((PduiEditText) p.getEditControl()).getText());
    }
    else if (p.getName().equals("Skalierbar:")) {
      // Any text other than "Ja" (or "Fest" below) counts as false.
      myArea.setScalable(((PduiMatchedEdit) p.getEditControl()).getText().equals("Ja"));
    }
    else if (p.getName().equals("Seitenverhältnis:")) {
      myArea.setSymetricalScaling(((PduiMatchedEdit) p.getEditControl()).getText().equals("Fest"));
    }
    else if (p.getName().equals("In Maske speichern:")) {
      mySaveImageInForm = ((PduiMatchedEdit) p.getEditControl()).getText().equals("Ja");
    }
    else if (p.getName().equals("Drag&Drop support:")) {
      myArea.getDropTarget().setActive(((PduiMatchedEdit) p.getEditControl()).getText().equals("Ja"));
    }
    else if (p.getName().equals("TWAIN support:")) {
      myIsTwainEnabled = ((PduiMatchedEdit) p.getEditControl()).getText().equals("Ja");
    }
    else if (p.getName().equals("Zoom:")) {
      myIsLargeViewEnabled = ((PduiMatchedEdit) p.getEditControl()).getText().equals("Ja");
    }
  }
  //--------------------------------------------------------------------------------------
  public void setBackgroundColor(Color color)
  {
    setControlColor(color, null);
  }
  //--------------------------------------------------------------------------------------
  public Color getBackgroundColor()
  {
    return myArea.getBackground();
  }
  //--------------------------------------------------------------------------------------
  public void restoreDeafultColor()
  {
    // A fresh JLabel's background is used as the look-and-feel default. The changed flag is
    // cleared afterwards, so write stores 0 for this control and clone does not copy the colour.
    setControlColor((new JLabel()).getBackground(), null);
    setControlBackgroundChanged(false);
  }
  //--------------------------------------------------------------------------------------
  //                                     Overrides
  //--------------------------------------------------------------------------------------
  public int getTypeIdentifier()
  {
    return 7;
  }
  //--------------------------------------------------------------------------------------
  public String getDescription()
  {
    return "Bild";
  }
  //--------------------------------------------------------------------------------------
  public void mouseClicked(MouseEvent e)
  {
    // A double click that is not a popup trigger opens the renderer's large view, but only when
    // zoom is enabled. Every other click, including single clicks, goes to the default handling.
    if (!e.isPopupTrigger() &&
        e.getClickCount() == 2 &&
        myIsLargeViewEnabled)
    {
      ((JGImageCell)myArea.getRenderer()).showLargeView(myArea);
    }
    else {
      super.mouseClicked(e);
    }
  }
  //--------------------------------------------------------------------------------------
  //                  Implementation of Interface DropTargetListener
  //--------------------------------------------------------------------------------------
  public void dragEnter(DropTargetDragEvent dtde) 
  {
  }
  //--------------------------------------------------------------------------------------
  public void dragOver(DropTargetDragEvent dtde) 
  {
  }
  //--------------------------------------------------------------------------------------
  public void dropActionChanged(DropTargetDragEvent dtde) 
  {
  }
  //--------------------------------------------------------------------------------------
  public void dragExit(DropTargetEvent dte) 
  {
  }
  //--------------------------------------------------------------------------------------
  public void drop(DropTargetDropEvent dtde)
  {
    try 
    {
      Transferable tr = dtde.getTransferable();
      // Only file lists are accepted; any other payload is rejected.
      if(tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
        dtde.acceptDrop(DnDConstants.ACTION_LINK);
        // Only the first file of the dropped list is used.
        final String path = ((File) ((java.util.List) tr.getTransferData(DataFlavor.javaFileListFlavor)).get(0)).getPath();
        // The target line is derived from where the drop happened, so dropping onto the third row
        // replaces the third path.
        final int clickedLine = getScrollableArea().getLineFromLocation(dtde.getLocation(),
                                                     dtde.getDropTargetContext().getComponent());
        // The path update is deferred. setFocusTo receives it as a work packet, and its JGSwingCmd
        // then sets the line and notifies the backend.
        PduiWorkPacket p = new PduiWorkPacket() {
          public void run() {
            new JGSwingCmd() {
              public void run() { 
                myArea.setTextLine(path, clickedLine); 
                notifyBackend();
              }
            }.go();
          }
        };
        getMainFrame().getInputManager().setFocusTo(this, clickedLine, true, true, 
                                                    4001,
                                                    false, p);
        // The drop is reported complete once focus is requested, before the deferred packet has
        // updated the line.
        dtde.dropComplete(true);
      }
      else {
        dtde.rejectDrop();
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      // Any failure, including an unreadable transfer, reports the drop as unsuccessful after
      // printing the trace.
      dtde.dropComplete(false);
    }  
  }
  //--------------------------------------------------------------------------------------
  public JGScrollableArea getScrollableArea()
  {
    return myArea;
  }
  //--------------------------------------------------------------------------------------
  public int getCellHeight()
  {
    int cellHeight = getShape().height;
    
    // A single-line control uses its whole height as the cell and returns without updating the
    // area. A 120-pixel-high control, for example, yields 120.
    if (getLineCount() == 1) return cellHeight;
    
    PduiFrame pduiFrame = super.getMainFrame();
    if (pduiFrame != null) {
      // With several lines, the screen record's cell height wins when both frame and record exist;
      // otherwise the shape height is kept.
      PduiScreenRecord screenRecord = pduiFrame.getScreenRecordManager().getRecord(this);
      
      if (screenRecord != null) {
        cellHeight = screenRecord.getCellHeight();
      }
    }
    
    // The area receives the resulting height so its row layout matches what callers are told.
    myArea.setCellHeight(cellHeight);
    
    return cellHeight;
  }
  //--------------------------------------------------------------------------------------
  public String getContent()
  {
    return getContent(0);
  }
  //--------------------------------------------------------------------------------------
  public String getContent(int line)
  {
    return getLine(line);
  }
}

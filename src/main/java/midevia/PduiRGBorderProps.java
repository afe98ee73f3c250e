package midevia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.border.BevelBorder;

/**
 * PduiRGBorderProps - this is like a checkbox, but it covers all borders with it's <br>
 * four components (top, right, lower, left). You can give actionListener. <br>
 * <br>
 * execution is done by calling setBorderLeft/Right/Top/Bottom() <br>
 * or setBorders() with parameters of type boolean or int. <br>
 * Valid values should be STATUS_ON, *_OFF, *_UNDEFINED <br>
 * <br>
 * When you set a color, the borders will be painted with that color. It changes only the<br>
 * borders, when the status is STATUS_ON. Color is not affected by the<br>
 * isEnabled() state. <br>
 * <br>
 * Other features/methods:<br>
 * - a preview field shows the current state<br>
 * - STATUS_UNDEFINED is drawn as dotted line<br>
 * - you can activate a background for the preview field, the color can be set<br>
 * - you can enable/disable the panel (enabled/disabled some buttons, the preview)<br>
 *
 */
public class PduiRGBorderProps extends JComponent implements ActionListener {

    /**
     * Any status other than STATUS_ON or STATUS_OFF is painted like STATUS_UNDEFINED and reads as
     * false in getBoolStatus.
     */
    public static int STATUS_ON = 1;
    public static int STATUS_OFF = 2;
    public static int STATUS_UNDEFINED = 3;

    // PP* = Preview-Panels: dimensions, position
    private static final int PPX = 0;
    private static final int PPY = 0;
    private static final int PPW = 65;
    private static final int PPH = 55;
    /**
     * Click tolerance in pixels around each border line of the preview.
     */
    private static final int TOUCH_SCOPE = 5;

    private JToggleButton myBBL; // Border Button Left
    private JToggleButton myBBR; // Border Button Right
    private JToggleButton myBBT; // Border Button Top
    private JToggleButton myBBB; // Border Button Bottom
    private JButton myBBAllOff;
    private JButton myBBAllOn;
    private boolean myShowButtons;
    private JComponent myPreviewPane;
    private Color myColorLeft;
    private Color myColorRight;
    private Color myColorTop;
    private Color myColorBottom;
    private Color myBackgroundColor;
    private boolean myIsDrawingBackground;
    private int myStatusLeft;
    private int myStatusRight;
    private int myStatusTop;
    private int myStatusBottom;
    private ActionListener myExternListener;
    private Color myIntendedColor;
    private String myActionCommand;

    /**
     * CONSTRUCTOR with the option<br>
     * showButtons = true means to place the buttons on this component.<br>
     * false means not.<br>
     *
     * @param showButtons  do you want to show the 6 buttons?
     * @param externListener  if this is not null, call actionPerformed() when status has changed
     */
    public PduiRGBorderProps(boolean showButtons, ActionListener externListener) {

        // The button grid starts 10 px below the preview (bby = 55 + 10 = 65). Buttons are 21 px
        // wide at offsets 0/22/44, giving a 3x3 grid 65 px wide, the same as PPW. The top row is
        // empty/top/all, the middle row left/right, and the bottom row holds bottom.
        int bbx = PPX;
        int bby = PPY + PPH + 10;

        // Must be set before the create calls below, which read it to decide whether to add each
        // button.
        myShowButtons = showButtons;
        myExternListener = externListener;
        myIntendedColor = null;
        myIsDrawingBackground = false;
        myBackgroundColor = Color.white;
        myColorLeft = myColorRight = myColorTop = myColorBottom = Color.black;
        myStatusLeft = myStatusRight = myStatusTop = myStatusBottom = STATUS_OFF;

        setLayout(null);
        // With buttons the height is 55 + 65 + 65 = 185. Without them only the preview is shown.
        setSize(PPW, myShowButtons ? PPH + bby + 65 : PPH);

        // buttons are always created, but only added when showButtons
        myBBL = createBorderButton("border_l.gif", bbx, bby + 22);
        myBBR = createBorderButton("border_r.gif", bbx + 44, bby + 22);
        myBBT = createBorderButton("border_t.gif", bbx + 22, bby);
        myBBB = createBorderButton("border_b.gif", bbx + 22, bby + 44);

        myBBAllOff = createSwitchButton("border_empty.gif", bbx, bby, "empty");
        myBBAllOn = createSwitchButton("border_all.gif", bbx + 44, bby, "all");

        myPreviewPane = new JComponent() {
            @Override
            public void paint(Graphics g) {
                // first paint the corner marks
                g.setColor(Color.white);
                // The border lines lie at x 15 (left) and 50 (right), y 15 (top) and 40 (bottom).
                // The grey corner marks are drawn outside them.
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor(Color.lightGray);
                g.drawLine(PPX + 15, PPY + 5, PPX + 15, PPY + 15);
                g.drawLine(PPX + 5, PPY + 15, PPX + 15, PPY + 15);
                g.drawLine(PPX + 5, PPY + 40, PPX + 15, PPY + 40);
                g.drawLine(PPX + 15, PPY + 50, PPX + 15, PPY + 40);
                g.drawLine(PPX + 50, PPY + 5, PPX + 50, PPY + 15);
                g.drawLine(PPX + 50, PPY + 15, PPX + 60, PPY + 15);
                g.drawLine(PPX + 50, PPY + 40, PPX + 60, PPY + 40);
                g.drawLine(PPX + 50, PPY + 50, PPX + 50, PPY + 40);
                if (myIsDrawingBackground) {
                    g.setColor(myBackgroundColor);
                    // Fills exactly the area inside the lines: x 16..49, y 16..39.
                    g.fillRect(PPX + 16, PPY + 16, 34, 24);
                }
                // then paint the status of the borders
                drawBorder(g, myColorLeft, myStatusLeft, PPX + 15, PPY + 16, PPX + 15, PPY + 39);
                drawBorder(g, myColorRight, myStatusRight, PPX + 50, PPY + 16, PPX + 50, PPY + 39);
                drawBorder(g, myColorTop, myStatusTop, PPX + 16, PPY + 15, PPX + 49, PPY + 15);
                drawBorder(g, myColorBottom, myStatusBottom, PPX + 16, PPY + 40, PPX + 49, PPY + 40);
                // paint is overridden directly, so only the bevel border is added on top; no UI
                // delegate or children are painted.
                super.paintBorder(g);
            }
        };
        myPreviewPane.setBounds(PPX, PPY, PPW, PPH);
        myPreviewPane.setBorder(new BevelBorder(BevelBorder.LOWERED));

        myPreviewPane.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The preview is disabled through setEnabled of the outer component.
                if (!myPreviewPane.isEnabled()) {
                    return;
                }
                int x = e.getX();
                int y = e.getY();
                // The hit boxes overlap at the corners, so a click near a corner, e.g. (15,15),
                // toggles both the left and the top border.
                if (isInside(x, y, PPX + 15, PPY + 15, PPX + 15, PPY + 40)) {
                    handleMouseAction(myBBL);
                }
                if (isInside(x, y, PPX + 50, PPY + 15, PPX + 50, PPY + 40)) {
                    handleMouseAction(myBBR);
                }
                if (isInside(x, y, PPX + 15, PPY + 15, PPX + 50, PPY + 15)) {
                    handleMouseAction(myBBT);
                }
                if (isInside(x, y, PPX + 15, PPY + 40, PPX + 50, PPY + 40)) {
                    handleMouseAction(myBBB);
                }
                // This notifies again after the per-side notifications from actionPerformed, and
                // also when the click hit no line at all.
                informExternListener();
            }
        });
        add(myPreviewPane);
    }

    // draws a colored line or a dotted black line between 2 points<br>
    // don't support non-horizontal and non-vertical lines<br>
    private void drawBorder(Graphics g, Color c, int status, int x1, int y1, int x2, int y2) {
        // STATUS_OFF draws nothing and STATUS_ON a solid line in the side's color. Any other
        // status draws black dots every 3 px with the endpoints left out, e.g. the left line
        // 16..39 gets dots at 17, 20, ..., 38. The loops require x1 <= x2 and y1 <= y2.
        if (status == STATUS_OFF) {
            return;
        }
        g.setColor((status == STATUS_ON) ? c : Color.black);
        if (status == STATUS_ON) {
            g.drawLine(x1, y1, x2, y2);
        } else {
            if (x1 == x2) { // vertical line
                for (int i = y1 + 1; i < y2; i += 3) {
                    g.drawLine(x1, i, x1, i);
                }
            } else { // horizontal line
                for (int i = x1 + 1; i < x2; i += 3) {
                    g.drawLine(i, y1, i, y1);
                }
            }
        }
    }

    // return whether the mouse click was near the given line;<br>
    // TOUCH_SCOPE provides a mouse-pointer-offset
    private boolean isInside(int touchX, int touchY, int x1, int y1, int x2, int y2) {
        // Tests the line's bounding box grown by TOUCH_SCOPE on every side. The left line
        // therefore covers x 10..20 and y 10..45. Requires x1 <= x2 and y1 <= y2.
        return touchX >= x1 - TOUCH_SCOPE && touchX <= x2 + TOUCH_SCOPE
                && touchY >= y1 - TOUCH_SCOPE && touchY <= y2 + TOUCH_SCOPE;
    }

    // actually select the button to achieve the desired action<br>
    private void handleMouseAction(JToggleButton bb) {
        // setSelected fires no ActionEvent, so actionPerformed is called directly. The empty
        // command keeps this from counting as "all" or "empty".
        bb.setSelected(!bb.isSelected());
        actionPerformed(new ActionEvent(bb, 0, ""));
    }

    // acts upon the changed states of buttons<br>
    // converts the button states into the status ints
    public void actionPerformed(ActionEvent e) {
        String s = e.getActionCommand();
        // Only the two switch buttons carry these commands.
        boolean changeAll = (s.equals("all") || s.equals("empty"));
        if (changeAll) {
            boolean b = s.equals("all");
            myBBL.setSelected(b);
            myBBR.setSelected(b);
            myBBT.setSelected(b);
            myBBB.setSelected(b);
        }
        Object o = e.getSource();
        // don't make also active from undefined = protect state from change
        if (myStatusLeft != STATUS_UNDEFINED || o == myBBL || changeAll) {
            myStatusLeft = (myBBL.isSelected()) ? STATUS_ON : STATUS_OFF;
        }
        if (myStatusRight != STATUS_UNDEFINED || o == myBBR || changeAll) {
            myStatusRight = (myBBR.isSelected()) ? STATUS_ON : STATUS_OFF;
        }
        if (myStatusTop != STATUS_UNDEFINED || o == myBBT || changeAll) {
            myStatusTop = (myBBT.isSelected()) ? STATUS_ON : STATUS_OFF;
        }
        if (myStatusBottom != STATUS_UNDEFINED || o == myBBB || changeAll) {
            myStatusBottom = (myBBB.isSelected()) ? STATUS_ON : STATUS_OFF;
        }
        // if there's an intended color, set the present color to it.
        if (myIntendedColor != null) {
            // The intended color applies only to the side whose own button turned it ON. For
            // all/empty the source is a switch button, so colors stay as they are.
            if (o == myBBL && myStatusLeft == STATUS_ON) {
                setColorLeft(myIntendedColor);
            }
            if (o == myBBR && myStatusRight == STATUS_ON) {
                setColorRight(myIntendedColor);
            }
            if (o == myBBT && myStatusTop == STATUS_ON) {
                setColorTop(myIntendedColor);
            }
            if (o == myBBB && myStatusBottom == STATUS_ON) {
                setColorBottom(myIntendedColor);
            }
        }
        myPreviewPane.repaint();
        informExternListener();
    }

    // if there is an AL to inform about changes, do that.<br>
    // a reduction of movements is not possible!<br>
    // (like no change from OFF to OFF or from STATUS_UNDEFINED to STATUS_ON)
    private void informExternListener() {
        if (myExternListener != null) {
            // The event's source is this component, not the pressed button, and the command is ""
            // when none was set.
            String ac = (myActionCommand == null) ? "" : myActionCommand;
            ActionEvent ae = new ActionEvent(this, 0, ac);
            myExternListener.actionPerformed(ae);
        }
    }

    public int getBorderLeft() {
        return myStatusLeft;
    }

    public int getBorderRight() {
        return myStatusRight;
    }

    public int getBorderTop() {
        return myStatusTop;
    }

    public int getBorderBottom() {
        return myStatusBottom;
    }

    public boolean isBorderLeft() {
        return getBoolStatus(myStatusLeft);
    }

    public boolean isBorderRight() {
        return getBoolStatus(myStatusRight);
    }

    public boolean isBorderTop() {
        return getBoolStatus(myStatusTop);
    }

    public boolean isBorderBottom() {
        return getBoolStatus(myStatusBottom);
    }

    public Color getColorLeft() {
        return myColorLeft;
    }

    public Color getColorRight() {
        return myColorRight;
    }

    public Color getColorTop() {
        return myColorTop;
    }

    public Color getColorBottom() {
        return myColorBottom;
    }

    public void setBorderLeft(int status) {
        // Keeps the button's selected state in line with the status; UNDEFINED leaves the button
        // deselected. Does not repaint the preview or inform the external listener.
        myStatusLeft = status;
        myBBL.setSelected(status == STATUS_ON);
    }

    public void setBorderRight(int status) {
        myStatusRight = status;
        myBBR.setSelected(status == STATUS_ON);
    }

    public void setBorderTop(int status) {
        myStatusTop = status;
        myBBT.setSelected(status == STATUS_ON);
    }

    public void setBorderBottom(int status) {
        myStatusBottom = status;
        myBBB.setSelected(status == STATUS_ON);
    }

    // status may be STATUS_OFF, STATUS_ON, STATUS_UNDEFINED
    public void setBorders(int left, int right, int top, int bottom) {
        setBorderLeft(left);
        setBorderRight(right);
        setBorderTop(top);
        setBorderBottom(bottom);
    }

    public void setBorderLeft(boolean isOn) {
        setBorderLeft(getIntStatus(isOn));
    }

    public void setBorderRight(boolean isOn) {
        setBorderRight(getIntStatus(isOn));
    }

    public void setBorderTop(boolean isOn) {
        setBorderTop(getIntStatus(isOn));
    }

    public void setBorderBottom(boolean isOn) {
        setBorderBottom(getIntStatus(isOn));
    }

    // Attention: there is no chance to use UNDEFINED with setBorders
    public void setBorders(boolean isLeft, boolean isRight, boolean isTop, boolean isBottom) {
        setBorderLeft(isLeft);
        setBorderRight(isRight);
        setBorderTop(isTop);
        setBorderBottom(isBottom);
    }

    /** A border switched on by its button will be painted with this color.
     * If it is null, the border colors stay unchanged.
     *
     * @param intendedColor new color
     */
    public void setIntendedColor(Color intendedColor) {
        myIntendedColor = intendedColor;
    }

    public void setColorLeft(Color c) {
        // The color is kept even while the side is OFF or UNDEFINED, and shows once the side is
        // ON.
        myColorLeft = c;
        myPreviewPane.repaint();
    }

    public void setColorRight(Color c) {
        myColorRight = c;
        myPreviewPane.repaint();
    }

    public void setColorTop(Color c) {
        myColorTop = c;
        myPreviewPane.repaint();
    }

    public void setColorBottom(Color c) {
        myColorBottom = c;
        myPreviewPane.repaint();
    }

    /** The preview window will be painted the actually given background color.
     * The setting is independent from the isEnabled() state.
     *
     * @param isDrawingBackground whether to use the set background color or not
     */
    public void setDrawingBackground(boolean isDrawingBackground) {
        myIsDrawingBackground = isDrawingBackground;
        myPreviewPane.repaint();
    }

    @Override
    public void setBackground(Color c) {
        // Sets only the preview's fill color. super.setBackground is not called, so this
        // component's own background stays unchanged. The fill is drawn only after
        // setDrawingBackground(true).
        myBackgroundColor = c;
        myPreviewPane.repaint();
    }

    @Override
    public void setEnabled(boolean doEnable) {
        // Affects only the direct children: the preview and, when shown, the buttons. This
        // component's own enabled state does not change, and hidden buttons keep theirs.
        Component[] c = this.getComponents();
        for (int i = 0; i < c.length; i++) {
            c[i].setEnabled(doEnable);
        }
    }

    /**
     * Converts between boolean and int. <br>
     * true will be converted to STATUS_ON, false to STATUS_OFF.
     *
     * @param isBorderOn boolean value to be converted
     * @return converted value
     */
    public static int getIntStatus(boolean isBorderOn) {
        return isBorderOn ? STATUS_ON : STATUS_OFF;
    }

    // returns true only when status is exactly STATUS_ON
    public static boolean getBoolStatus(int status) {
        return status == STATUS_ON;
    }

    private JToggleButton createBorderButton(String imgFile, int xPos, int yPos) {
        JToggleButton b = new JToggleButton(PduiRGFunctions.getImageIcon(imgFile));
        // Clicking a button does not take the keyboard focus.
        b.setRequestFocusEnabled(false);
        b.setBounds(xPos, yPos, 21, 21);
        b.addActionListener(this);
        if (myShowButtons) {
            add(b);
        }
        return b;
    }

    private JButton createSwitchButton(String imgFile, int xPos, int yPos, String actionCmd) {
        JButton b = new JButton(PduiRGFunctions.getImageIcon(imgFile));
        b.setRequestFocusEnabled(false);
        b.setBounds(xPos, yPos, 21, 21);
        b.setActionCommand(actionCmd);
        b.addActionListener(this);
        if (myShowButtons) {
            add(b);
        }
        return b;
    }

    public void setActionListener(ActionListener actionListener) {
        myExternListener = actionListener;
    }

    public void setActionCommand(String actionCommand) {
        myActionCommand = actionCommand;
    }

    public String getActionCommand() {
        return myActionCommand;
    }

}

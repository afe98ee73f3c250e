/*
 * Produces a LaTeX manual section for a form by showing it in runtime preview, stepping through
 * its tabs, saving JPEG screenshots with numbered labels on the controls that have help text, and
 * writing a .tex file that includes those images and texts. write drives the sequence:
 * findAllControlsWithHelp numbers the controls, shootAllPanes brings tabs to the front, and
 * shiftVisibleControls moves controls that have become visible from the to-do list to the done
 * list. makeScreenshot then stamps each newly moved control with the current image number, and
 * texReference builds the reference section from the done list, grouped by that number.
 */
package zenderen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.imageio.ImageIO;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public class PduiLatexWriter {
    /**
     * Printed as shot.label; shot stays 0 until the screenshot in which the control first appears
     * is taken.
     */
    private class LabeledControl {
        public PduiControl c;
        int shot;
        int label;
        public LabeledControl(PduiControl control, int shot, int label) {
            c = control;
            this.shot = shot;
            this.label = label;
        }
    };

    /**
     * Static, so other code can ask through isActive whether a manual is being written; write
     * keeps it set for its whole run.
     */
    private static boolean myIsActive = false;
    private ArrayList<LabeledControl> myControlsDone = new ArrayList<LabeledControl>();
    private ArrayList<LabeledControl> myControlsToDo;
    private PduiBuilder myForm;
    private int myScreenshots = 0;
    private String myBasename;

    public void write(PduiBuilder form, String basename) {
        myIsActive = true;
        // Only an all-lowercase or all-uppercase extension is stripped; "form.tex" and "form" both
        // give "form", which names the .tex file and images such as form_1.jpg.
        basename = basename.replaceAll("\\.tex$", "");
        basename = basename.replaceAll("\\.TEX$", "");
        form.setEnabled(true);
        form.getMainGroup().setDesignTime(false);
        form.setIsProBuilderMode(false);
        form.refreshToolbar();
        form.showPreview();
        myForm = form;
        hideControls(form);
        // Labels are numbered from 1 before any screenshot, so they follow the structure of the
        // form, not the order in which tabs are shown.
        myControlsToDo = findAllControlsWithHelp(form.getMainGroup(), 1);
        myBasename = basename;
        shootAllPanes(form.getMainGroup(), 0);
        // In this case no control reached the done list, so the image has no labels and the
        // reference section stays empty.
        if (myScreenshots == 0) {
            makeScreenshot(); // Plain form without any individual screen
                // => make a screenshot of it to show at least the form-title
        }

        // generate TeX-file
        try {
            File ftex = new File(basename + ".tex");
            PrintWriter out = new PrintWriter(new FileOutputStream(ftex));
            out.println("\\subsection{Allgemeines}");
            // Screenshot 1 goes into the general part; texReference includes the later ones.
            texScreenshot(1, out);
            texHelpText(out);
            out.println("\\subsection{Feldreferenz}");
            texReference(out);
            out.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        myIsActive = false;
    }

    private void hideControls(PduiBuilder frame) {
        ArrayList<PduiControl> controls = frame.getAllControls();
        for (PduiControl c : controls) {
            // Hidden before the first screenshot, so Swing does not paint them into any image.
            if (c.isInvisibleInManual(Gui.getOptions().helpModule))
                c.setVisible(false);
        }
    }

    public static boolean isActive() {
        return myIsActive;
    }

    public static void setActive(boolean flag) {
        myIsActive = flag;
    }

    private void texScreenshot(int screenNumber, PrintWriter out) {
        String picbasename = myBasename;
        // Only the file name goes into includegraphics, so the .tex file and the images must sit
        // in one directory; "out/form" yields "form_2.jpg" for screen 2.
        int dirsep = Math.max(myBasename.lastIndexOf('/'),
                myBasename.lastIndexOf('\\'));
        if (dirsep >= 0) {
            picbasename = myBasename.substring(dirsep + 1);
        }
        out.println("\\includegraphics[scale=0.4]"
                + "{" + picbasename + "_"
                + Integer.toString(screenNumber) + ".jpg"
                + "}\n");
    }

    private void texHelpText(PrintWriter out) {
        out.println("\n" + myForm.getHelpText().getText(0) + "\n");
    }

    private void texReference(PrintWriter out) {
        if (myControlsDone.isEmpty())
            return;
        // Relies on the done list being grouped by ascending shot, which holds because each batch
        // moved by shiftVisibleControls is stamped by the screenshot taken right after it. Shot 1
        // opens the first list without an image because write already included it; each later shot
        // closes the list, includes its image and opens a new list.
        int currentScreen = 0;
        for (int i = 0; i < myControlsDone.size(); i++) {
            LabeledControl lc = myControlsDone.get(i);
            if (lc.shot != currentScreen) {
                if (lc.shot > 1) {
                    out.println("\\end{description}");
                    texScreenshot(lc.shot, out);
                }
                out.println("\\begin{description}");
                currentScreen = lc.shot;
            }
            // An item heading such as "2.5" matches the label drawn on screenshot 2.
            out.println("\\item[" + Integer.toString(lc.shot)
                    + "." + Integer.toString(lc.label) + "]");
            out.println(lc.c.getAssistantText()
                    .getText(Gui.getOptions().helpModule));
        }
        out.println("\\end{description}");
    }

    /**
     * startTab is the tab brought to the front first; the top-level call passes 0 and member
     * groups are entered with 1. After the current tab and its member groups, the loop below calls
     * this method for each later tab, and a state gets an image only if it reveals controls that
     * are not yet done.
     */
    private void shootAllPanes(PduiGroup pane, int startTab) {
        PduiTabbedGroup tp = null;
        if (pane instanceof PduiTabbedGroup) {
            tp = (PduiTabbedGroup) pane;
            if (startTab < tp.getTabCount()) {
                tp.bringToFront(startTab);
            }
        }
        if (shiftVisibleControls() > 0) {
            makeScreenshot();
        }
        for (int i = 0; i < pane.getMemberCount(); i++) {
            if (pane.getMember(i) instanceof PduiGroup) {
                shootAllPanes((PduiGroup) pane.getMember(i), 1);
            }
        }
        if (tp != null) {
            for (int i = startTab + 1; i < tp.getTabCount(); i++) {
                shootAllPanes(tp, i);
            }
        }
    }

    private void makeScreenshot() {
        try {
            // The pre-increment numbers files from 1, and that number is what createLabels stamps
            // on the controls.
            File fjpg = new File(myBasename + "_"
                    + Integer.toString(++myScreenshots) + ".jpg");
                // Hide statusbar
            myForm.getStatusBar().getComponent().setVisible(false);
                // Create image of contentpane (=> only client area, no title/window border)
            Dimension size = myForm.getContentPane().getSize();
            // Painting the content pane rather than the frame leaves out the title bar and border;
            // the three-byte BGR type is an opaque image type suitable for JPEG.
            BufferedImage img = new BufferedImage(size.width, size.height,
                    BufferedImage.TYPE_3BYTE_BGR);
            Graphics g = img.getGraphics();
            myForm.getContentPane().paint(g);
            createLabels(g);
            ImageIO.write(img, "jpg", fjpg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void createLabels(Graphics g) {
        int label = 0;
        for (LabeledControl lc : myControlsDone) {
            // Only controls moved since the last image still have shot 0; older ones keep their
            // number and are not drawn again.
            if (lc.shot <= 0) {
                lc.shot = myScreenshots;
                drawLabel(lc, g);
            }
        }
    }

    private void drawLabel(LabeledControl lc, Graphics g) {
        // The box is the text bounds plus 10 pixels, and the text is inset by 5, with its baseline
        // at the top plus 5 plus the ascent so the glyphs sit inside the half-transparent box.
        final int border = 10;
        Point p = getComponentPos(lc.c.getComponent());
        String label = Integer.toString(lc.shot) + "."
                + Integer.toString(lc.label);
        Rectangle2D labelBox
                = g.getFontMetrics().getStringBounds(label, g);
        g.setColor(new Color(255, 233, 127, 128)); // Lightyellow Transparent
        g.fillRoundRect(p.x, p.y, (int) labelBox.getWidth() + border,
                (int) labelBox.getHeight() + border, 5, 5);
        g.setColor(Color.black);
        g.drawRoundRect(p.x, p.y, (int) labelBox.getWidth() + border,
                (int) labelBox.getHeight() + border, 5, 5);
        g.drawString(label, p.x + border / 2, p.y + border / 2
                + g.getFontMetrics().getAscent());
    }

    private static Point getComponentPos(Component c) {
        Point result = c.getLocation();
        // Locations are summed up to the child of the content pane, giving a position in the same
        // frame as the painted content pane.
        JRootPane root = SwingUtilities.getRootPane(c);
        // A control at (5, 5) inside a panel at (10, 20) of the content pane gives (15, 25);
        // getLocation returns a new Point, so adding the offsets does not move the component.
        if (c.getParent() != null && !(c.getParent() instanceof JRootPane)
                && (root == null || c.getParent() != root.getContentPane())) {
            Point offset = getComponentPos(c.getParent());
            result.x += offset.x;
            result.y += offset.y;
        }
        return result;
    }

    private ArrayList<LabeledControl> findAllControlsWithHelp(
            PduiGroup startGroup, int startLabel) {
        ArrayList<LabeledControl> result = new ArrayList<LabeledControl>();
        // A group hidden in the manual drops its whole subtree and uses up no label numbers.
        if (startGroup.isInvisibleInManual(Gui.getOptions().helpModule))
            return result;
        // The group itself is labelled before its members when it has help text.
        if (!"".equals(startGroup.getAssistantText()
                .getText(Gui.getOptions().helpModule))) {
            result.add(new LabeledControl(startGroup, 0, startLabel++));
        }
        // Tabbed groups are numbered tab by tab without sorting. Each call returns its list, and
        // its size advances startLabel so numbering continues: a group labelled 1 with two leaf
        // helps gives them 2 and 3, and its first subgroup starts at 4.
        if (startGroup instanceof PduiTabbedGroup) {
            PduiTabbedGroup t = (PduiTabbedGroup) startGroup;
            for (int i = 0; i < t.getGroupCount(); i++) {
                ArrayList<LabeledControl> groupMembers
                        = findAllControlsWithHelp(t.getGroup(i), startLabel);
                startLabel += groupMembers.size();
                result.addAll(groupMembers);
            }
            return result;
        }

        ArrayList<PduiControl> members = startGroup.getMembers();

            // Sort by position
        Collections.sort(members, new Comparator<PduiControl>() {
            public int compare(PduiControl first, PduiControl second) {
                Point firstPoint = first.getLocation();
                Point secondPoint = second.getLocation();
                if (firstPoint.y < secondPoint.y
                        || (firstPoint.y == secondPoint.y
                            && firstPoint.x < secondPoint.x)) {
                    return -1;
                } else if (firstPoint.y == secondPoint.y
                        && firstPoint.x == secondPoint.x) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

            // First leaf controls
        for (PduiControl c : members) {
            if (!(c instanceof PduiGroup)
                    && !"".equals(c.getAssistantText()
                        .getText(Gui.getOptions().helpModule))
                    && !c.isInvisibleInManual(Gui.getOptions().helpModule)) {
                    // Control has helptext
                result.add(new LabeledControl(c, 0, startLabel++));
            }
        }
            // Then non leaf controls
        for (PduiControl c : members) {
            if (c instanceof PduiGroup) {
                ArrayList<LabeledControl> groupMembers
                        = findAllControlsWithHelp((PduiGroup) c, startLabel);
                startLabel += groupMembers.size();
                result.addAll(groupMembers);
            }
        }
        return result;
    }

    private int shiftVisibleControls() {
        int result = 0;
        int i = 0;
        // The index advances only when nothing was removed, because remove shifts later entries
        // left; controls keep their to-do order in the done list.
        while (i < myControlsToDo.size()) {
            LabeledControl cTodo = myControlsToDo.get(i);
            if (!cTodo.c.isHidden()) {
                // visible now
                result++;
                myControlsToDo.remove(cTodo);
                myControlsDone.add(cTodo);
            } else {
                i++;
            }
        }
        return result;
    }
}

package midevia;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Hält eine Liste mit derzeit markierten (= ausgewählte?) Areas am
 * Bildschirm. Dient außerdem dem Management von Eigenschaften dieser Areas.
 * 
 * @see PduiRGArea
 */
public class PduiRGMarkedAreaList {

    /**
     * Only deselectAllAreas and a confirmed deleteSelected replace this list with a new one. Lists
     * returned earlier by getMarkedAreas keep their old entries after that. addToList never adds
     * an area twice, but pasteSelected adds to the list directly.
     */
    private ArrayList myMarkedAreas;

    /**
     * This stays null until the first copySelected call. pasteSelected checks for that.
     */
    private ArrayList myCopyAreas;

    private PduiRGDocument myDocument;

    /**
     * This is set by setSizeArea and only used by sizeToSnap when more than one area is marked.
     */
    private PduiRGArea mySizeArea;

    /**
     * Erzeugt ein MarkedAreaListen-Objekt und initialisiert die Liste der
     * markierten Areas als leer.
     */
    public PduiRGMarkedAreaList(Graphics2D g2d, Graphics2D pg2d, PduiRGDocument document) {
        myMarkedAreas = new ArrayList();
        myDocument = document;
        mySizeArea = null;
    }

    /**
     * Integriert den aktuellen Page-Layer in die Markiersuche bei der
     * Bildelementmarkierung. Defaultbehandlung des Popup Menüs
     */
    public void markArea(Graphics2D pg2d, Graphics2D g2d, double x, double y,
            boolean isControlDown) {
        markArea(pg2d, g2d, x, y, isControlDown, false);
    }

    /**
     * Integriert den aktuellen Page-Layer in die Markiersuche bei der
     * Bildelementmarkierung.
     */
    public void markArea(Graphics2D pg2d, Graphics2D g2d, double x, double y,
            boolean isControlDown, boolean isPopupTrigger) {

        // verhindert das Löschen bei Rechtsklick einer Auswahl
        if (!isControlDown && !(isPopupTrigger && myMarkedAreas.size() > 1)) {
            deselectAllAreas(pg2d, g2d);
        }

        PduiRGArea a = myDocument.markArea(x, y, pg2d);
        if (a != null) {
            // A ctrl-click toggles the hit area. A ctrl-right-click changes nothing.
            if (isControlDown) {
                if (!isPopupTrigger) {
                    toggleInList(pg2d, g2d, a);
                }
            } else {
                addToList(a);
                a.drawArea(g2d);
            }
        } else if (!isControlDown
                && !(isPopupTrigger && myMarkedAreas.size() > 1)) {
            deselectAllAreas(pg2d, g2d);
        }
    }

    /**
     * Wird bei einer Tabelle eine Zelle gesucht, anstatt einer Area markiert
     * beim Klick nicht die Tabelle insgesamt sondern nur die Zelle einzeln.
     * 
     * @see #markArea(Graphics2D, Graphics2D, double, double, boolean)
     */
    public void markCell(Graphics2D pg2d, Graphics2D g2d, double x, double y,
            boolean isControlDown) {
        markCell(pg2d, g2d, x, y, isControlDown, false);
    }

    /**
     * Wird bei einer Tabelle eine Zelle gesucht, anstatt einer Area markiert
     * beim Klick nicht die Tabelle insgesamt sondern nur die Zelle einzeln.
     * 
     * @see #markArea(Graphics2D, Graphics2D, double, double, boolean,boolean)
     */
    public void markCell(Graphics2D pg2d, Graphics2D g2d, double x, double y,
            boolean isControlDown, boolean isPopupTrigger) {
        markCell(pg2d, g2d, x, y, isControlDown, isPopupTrigger, false);
    }

    /**
     * Wird bei einer Tabelle eine Zelle gesucht, anstatt einer Area markiert
     * beim Klick nicht die Tabelle insgesamt sondern nur die Zelle einzeln.
     * 
     * @see #markArea(Graphics2D, Graphics2D, double, double, boolean,boolean)
     */
    public void markCell(Graphics2D pg2d, Graphics2D g2d, double x, double y,
            boolean isControlDown, boolean isPopupTrigger, boolean isShiftDown) {
        PduiRGArea a = null;

        if (isShiftDown) {
            // With no selection, a shift-click only sets the start cell of a range. With two or
            // more cells already marked, a shift-click does nothing.
            if (myMarkedAreas.size() == 0) {
                a = myDocument.markCell(x, y, pg2d, true);
                if (a == null) {
                    return;
                }
                if (!myMarkedAreas.contains(a)) {
                    addToList(a);
                }
                a.drawArea(g2d);
            } else if (myMarkedAreas.size() == 1) {
                int[] currCell;
                PduiRGArea selected = (PduiRGArea) myMarkedAreas.get(0);
                PduiRGTableRow tr = (PduiRGTableRow) selected.getParent();
                // Index 0 of the result is used as the row and index 1 as the column, as in the
                // getColumn calls below.
                int startCell[] = tr.getCellByArea(selected);
                a = myDocument.markCell(x, y, pg2d, false);
                if (a == null) {
                    return;
                }
                if (!myMarkedAreas.contains(a)) {
                    addToList(a);
                }
                PduiRGTableRow currtr = (PduiRGTableRow) a.getParent();
                currCell = ((PduiRGTableRow) a.getParent()).getCellByArea(a);

                // Range selection works only when the clicked cell has the same row index as the
                // start cell and both rows have the same object type. Any other click clears the
                // whole selection, including the cell just added.
                if (startCell[0] == currCell[0]
                        && tr.getObjectType().equals(currtr.getObjectType())) {
                    if (startCell[1] < currCell[1]) {
                        // Both bounds are exclusive, because the start cell is already marked and
                        // the clicked cell was added above. For example, start column 2 and
                        // clicked column 5 add columns 3 and 4.
                        for (int i = startCell[1] + 1; i < currCell[1]; i++) {
                            PduiRGArea toSelect = tr.getColumn(
                                    startCell[0], i);
                            // The in-between cell is found again through the document by a hit
                            // test 0.1 inside its top-left corner. This gives it the same marking
                            // treatment as a clicked cell.
                            double absx = (toSelect.getBorderRect().x + .1);
                            double absy = (toSelect.getBorderRect().y + .1);
                            toSelect = myDocument.markCell(absx, absy, pg2d,
                                    false);
                            if (!(myMarkedAreas.contains(toSelect))) {
                                addToList(toSelect);
                            }
                        }
                    } else if (startCell[1] > currCell[1]) {
                        // This is the mirror of the loop above for a click left of the start cell.
                        // Start column 5 and clicked column 2 add columns 4 and 3.
                        for (int i = startCell[1] - 1; i > currCell[1]; i--) {
                            PduiRGArea toSelect = tr.getColumn(
                                    startCell[0], i);
                            double absx = (toSelect.getBorderRect().x + .1);
                            double absy = (toSelect.getBorderRect().y + .1);
                            toSelect = myDocument.markCell(absx, absy, pg2d,
                                    false);
                            if (!(myMarkedAreas.contains(toSelect))) {
                                addToList(toSelect);
                            }
                        }
                    }
                } else {
                    deselectAllAreas(pg2d, g2d);
                }
            }
        } else {
            // verhindert das Löschen bei Rechtsklick einer Auswahl
            if (!isControlDown && !(isPopupTrigger && myMarkedAreas.size() > 1)) {
                deselectAllAreas(pg2d, g2d);
            }
            // verhindert das Löschen bei Rechtsklick einer Auswahl
            if (!(isPopupTrigger && myMarkedAreas.size() > 1)) {
                // The last argument is true only when nothing is marked at this point, which is
                // after the possible deselect above.
                a = myDocument.markCell(x, y, pg2d, (myMarkedAreas.size() < 1));
            }
            if (a != null) {
                if (isControlDown) {
                    if (!isPopupTrigger) {
                        toggleInList(pg2d, g2d, a);
                    }
                } else {
                    if (!myMarkedAreas.contains(a)) {
                        addToList(a);
                    }
                    a.drawArea(g2d);
                }
            } else if (!isControlDown
                    && !(isPopupTrigger && myMarkedAreas.size() > 1)) {
                deselectAllAreas(pg2d, g2d);
            }
        }
    }

    /**
     * Löscht die Markierung (selection) bei allen markierten Bildobjekten
     * (PduiRGArea-Objekte).
     * <p>
     * 
     * <i>Diese Operation setzt voraus, daß die Liste der bisher markierten
     * Bildobjekte bei deren Selektionsverlust gelöscht wird bzw. mit anderen
     * Worten: Bildobjekte, die nicht markiert sind befinden sich nicht in der
     * Liste der markierten Bildobjekte.</i>
     */
    public void deselectAllAreas(Graphics2D pg2d, Graphics2D g2d) {
        PduiRGArea a;

        for (int i = 0; i < myMarkedAreas.size(); i++) {
            a = (PduiRGArea) myMarkedAreas.get(i);
            // The area is deselected before it is redrawn, so the redraw shows it unmarked.
            a.deselectArea(pg2d);
            a.drawArea(g2d);
        }
        // The list is replaced, not cleared. See the note on the field.
        myMarkedAreas = null;
        myMarkedAreas = new ArrayList();
    }

    /**
     * Fügt dem Markierungs-Set das angebotene Bildobjekt zu, wenn es noch
     * nicht enthalten ist. Wenn es bereits Element des Markierungs-Sets ist,
     * passiert nichts.
     * 
     * @see #toggleInList(Graphics2D,Graphics2D,PduiRGArea)
     */
    private void addToList(PduiRGArea a) {
        if (!myMarkedAreas.contains(a)) {
            myMarkedAreas.add(a);
        }
    }

    /**
     * Fügt dem Markierungs-Set das angebotene Bildobjekt zu, wenn es noch
     * nicht enthalten ist. Wenn das Objekt bereits Element des Markierungs-Sets
     * ist, wird es aus diesem entfernt.
     * <p>
     * 
     * <i>Diese Operation ist nur für das Bilden von Mehrfach-Selektionen
     * gedacht und sollte nicht außerhalb der Rahmen dieses Zusammenhangs
     * verwendet werden! Wenn nicht das Erzeugen einer Mehrfach-Selektion von
     * Bildobjekten Ziel der Operation ist, sollte vor dem Hinzufügen ein
     * <code>deselectAllAreas()</code> ausgeführt werden!</i>
     * 
     * @see #addToList(PduiRGArea)
     */
    private void toggleInList(Graphics2D pg2d, Graphics2D g2d, PduiRGArea a) {
        // An area added here is not drawn. A removed area is deselected and redrawn so its mark
        // vanishes at once.
        if (!myMarkedAreas.contains(a)) {
            myMarkedAreas.add(a);
        } else {
            a.deselectArea(pg2d);
            a.drawArea(g2d);
            myMarkedAreas.remove(a);
        }
    }

    /**
     * Führt ein Move im Koordinatensystem des Objekts aus. Liefert einen der
     * verbleibenden Shift-Werte
     */
    public Point2D.Double moveToSnap(double x, double y, double moveX,
            double moveY, double snapX, double snapY) {
        Point2D.Double shiftAway = new Point2D.Double(0d, 0d);
        PduiRGArea a;
        // With nothing marked, the returned shift is (0, 0) and nothing moves.
        if (myMarkedAreas.size() == 0) {
            return shiftAway;
        }

        PduiRGArea master = (PduiRGArea) myMarkedAreas.get(0);

        // Um die Gruppe der markierten Objekte snappen zu lassen, muß das
        // gesamte Ensemble der Rechtecke betrachtet werden. Zunächst wird
        // daraus der Begrenzungsrahmen bestimmt :

        double minX = master.getBorderRect().x;
        double minY = master.getBorderRect().y;
        double maxX = master.getBorderRect().x + master.getBorderRect().width;
        double maxY = master.getBorderRect().y + master.getBorderRect().height;

        // Index 0 is included again. The master only confirms its own values, which were already
        // the starting values.
        for (int i = 0; i < myMarkedAreas.size(); i++) {
            a = (PduiRGArea) myMarkedAreas.get(i);
            if (minX > a.getBorderRect().x) {
                minX = a.getBorderRect().x;
            }
            if (minY > a.getBorderRect().y) {
                minY = a.getBorderRect().y;
            }
            if (maxX < a.getBorderRect().x + a.getBorderRect().width) {
                maxX = a.getBorderRect().x + a.getBorderRect().width;
            }
            if (maxY < a.getBorderRect().y + a.getBorderRect().height) {
                maxY = a.getBorderRect().y + a.getBorderRect().height;
            }
        }

        // Der Master wird gesnappt; seine Position davor und danach ergibt die
        // Verschiebung für die anderen Beteiligten.
        double prevX = master.getBorderRect().x;
        double prevY = master.getBorderRect().y;

        // Only the master (the first marked area) snaps. It is given the bounding box of the whole
        // group so that the group as a whole snaps, not just the master.
        shiftAway = master.moveToSnap((x - moveX), (y - moveY), snapX, snapY,
                minX, minY, maxX, maxY);

        double newX = master.getBorderRect().x;
        double newY = master.getBorderRect().y;

        // Die anderen Beteiligten kommen entsprechend verschoben.
        for (int i = 1; i < myMarkedAreas.size(); i++) {
            a = (PduiRGArea) myMarkedAreas.get(i);
            a.setX(a.getBorderRect().x + newX - prevX);
            a.setY(a.getBorderRect().y + newY - prevY);
        }

        return shiftAway;
    }

    /**
     * Ermöglicht das Verschieben der Zellen innerhalb der Tabelle
     */
    public void moveCell(Graphics2D g2d, double x, double y, double startX,
            double startY) {
        PduiRGArea a;
        // Cells are moved only when exactly one is marked.
        if (myMarkedAreas.size() == 1) {
            a = (PduiRGArea) myMarkedAreas.get(0);
            a.moveCell(g2d, x, y, startX, startY);
        }
    }

    /**
     * Ermöglicht das Aufteilen (wahlweise vertikal oder horizontal) einer Zelle
     * in zwei (oder mehr?)
     */
    public void startSplitLine(Graphics2D g2d, double x, double y, int editMode) {
        PduiRGArea a;
        for (int i = 0; i < myMarkedAreas.size(); i++) {
            a = (PduiRGArea) myMarkedAreas.get(i);
            // Only the first marked area whose scaling zone contains the point starts a split
            // line.
            if (a.isPointInsideScalingArea(x, y)) {
                a.startSplitLine(g2d, editMode);
                return;
            }
        }
    }

    /**
     * The last marked area whose scaling zone contains the point wins. If no zone contains the
     * point, mySizeArea keeps its previous value.
     */
    public void setSizeArea(double x, double y) {
        PduiRGArea a;
        for (int i = 0; i < myMarkedAreas.size(); i++) {
            a = (PduiRGArea) myMarkedAreas.get(i);
            if (a.isPointInsideScalingArea(x, y)) {
                mySizeArea = a;
            }
        }
    }

    public void stopSizeArea() {
        mySizeArea = null;
    }

    /**
     * Führt eine Skalierung im Koordinatensystem des Objekts aus. Liefert
     * einen der verbleibenden Shift-Werte
     **/
    public Point2D.Double sizeToSnap(Graphics2D g2d, double x, double y,
            double moveX, double moveY, double snapX, double snapY, int editMode) {

        return sizeToSnap(g2d, x, y, moveX, moveY, snapX, snapY, editMode, false);
    }

    /**
     * Führt eine Skalierung im Koordinatensystem des Objekts aus. Liefert
     * einen der verbleibenden Shift-Werte
     **/
    public Point2D.Double sizeToSnap(Graphics2D g2d, double x, double y,
            double moveX, double moveY, double snapX, double snapY,
            int editMode, boolean isCtrlDown) {
        PduiRGArea a;
        // A single marked area is always sized, whether or not setSizeArea picked it. With
        // several, only mySizeArea is sized. With none, (0, 0) is returned.
        if (myMarkedAreas.size() == 1) {
            a = (PduiRGArea) myMarkedAreas.get(0);
            return (a.sizeToSnap(g2d, (x - moveX), (y - moveY), snapX, snapY,
                    editMode, isCtrlDown));
        }
        for (int i = 0; i < myMarkedAreas.size(); i++) {
            a = (PduiRGArea) myMarkedAreas.get(i);
            if (a == mySizeArea) {
                return (a.sizeToSnap(g2d, (x - moveX), (y - moveY), snapX,
                        snapY, editMode, isCtrlDown));
            }
        }
        return (new Point2D.Double(0, 0));

    }

    /**
     * Zeichnet alle selektierten Areas im Page-Layer. Ist pg2d "null", wird
     * nicht gezeichnet (z.B. während MouseDragged-Operationen).
     */
    public void drawAreas(Graphics2D g2d, Graphics2D pg2d) {
        PduiRGArea a;

        for (int i = 0; i < myMarkedAreas.size(); i++) {
            a = (PduiRGArea) myMarkedAreas.get(i);
            // Only the page layer is drawn. The g2d argument is not used here.
            if (pg2d != null) {
                a.drawArea(pg2d);
            }
        }
    }

    /**
     * Liefert den für einen bestimmten Koordinatenpunkt sinnvollen Cursortyp
     * der markierten Area, in deren Skalierbereich der Punkt liegt. Liegt der
     * Punkt in keinem solchen Bereich, wird null zurückgeliefert.
     */
    public Cursor cursorForPoint(double x, double y) {
        PduiRGArea a;

        // The first marked area whose scaling zone contains the point decides the cursor.
        for (int i = 0; i < myMarkedAreas.size(); i++) {
            a = (PduiRGArea) myMarkedAreas.get(i);
            if (a.isPointInsideScalingArea(x, y)) {
                return a.cursorForPoint(x, y);
            }
        }
        return null;
    }

    /**
     * Führt den Property-Dialog für das markierte (einzige) Objekt aus. Ist
     * kein Objekt oder mehr als ein Objekt markiert, wird nichts getan.
     */
    public void editProperties(Graphics2D pg2d) {
        if (myMarkedAreas.size() == 1) {
            PduiRGArea a = (PduiRGArea) myMarkedAreas.get(0);
            a.editProperties(pg2d);
        }
    }

    public void defineTableProperties(Graphics2D pg2d) {

        if (myMarkedAreas.size() == 1) {
            // The single marked area must be a PduiRGTable, because the cast fails for any other
            // type.
            PduiRGTable tb = (PduiRGTable) myMarkedAreas.get(0);
            tb.defineTableProperties(pg2d);
        }
    }

    /**
     * Fügt bei der markierten Zelle eine Tabellenzeile ein
     */
    public void insertTableRow(Graphics2D pg2d) {

        if (myMarkedAreas.size() == 1) {
            PduiRGArea a = (PduiRGArea) myMarkedAreas.get(0);
            // A marked cell's parent is its row, and the row's parent is the table.
            PduiRGTable tb = (PduiRGTable) a.getParent().getParent();
            tb.insertTableRow(pg2d, a);
        } else {
            JOptionPane
                    .showMessageDialog(
                            null,
                            "Das Einfügen einer Zeile ist nur bei genaueiner ausgewählten Zelle möglich.",
                            "Prodress Report Generator",
                            JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Funktion um Zellenbreite auf Inhalt anzupassen.
     */
    public void adjustColumnWidth(Graphics2D pg2d) {

        if (myMarkedAreas.size() >= 1) {
            PduiRGArea a = (PduiRGArea) myMarkedAreas.get(0);
            // The table is taken from the first marked cell, and all marked cells are passed to
            // it.
            PduiRGTable tb = (PduiRGTable) a.getParent().getParent();
            tb.adjustRowWidth(pg2d, myMarkedAreas);
        }
    }

    /**
     * Funktion um Zellenbreite der markierten Zellen anzugleichen
     */
    public void equalCellWidth(Graphics2D pg2d) {

        if (myMarkedAreas.size() > 1) {
            int row = 0;
            int colmin = 0;
            int colmax = 0;
            boolean doIt = true;
            PduiRGArea a = (PduiRGArea) myMarkedAreas.get(0);
            PduiRGTableRow tr = (PduiRGTableRow) a.getParent();
            row = tr.getCellByArea(a)[0];
            colmin = tr.getCellByArea(a)[1];
            colmax = tr.getCellByArea(a)[1];

            for (int i = 1; i < myMarkedAreas.size(); i++) {
                a = (PduiRGArea) myMarkedAreas.get(i);
                tr = (PduiRGTableRow) a.getParent();
                if (tr.getCellByArea(a)[0] != row) {
                    // This message appears once for every marked cell outside the first cell's
                    // row. Comparison is by row index alone.
                    JOptionPane
                            .showMessageDialog(
                                    null,
                                    "Das Angleichen der Zellbreite ist nur innerhalb einer Zeile möglich.",
                                    "Prodress Report Generator",
                                    JOptionPane.INFORMATION_MESSAGE);
                    doIt = false;
                }
                if (tr.getCellByArea(a)[1] < colmin)
                    colmin = tr.getCellByArea(a)[1];
                if (tr.getCellByArea(a)[1] > colmax)
                    colmax = tr.getCellByArea(a)[1];
            }

            // Adjacency test: a gap-free run from colmin to colmax holds exactly colmax - colmin +
            // 1 cells. For example, columns 2, 3 and 4 give 3 = 4 - 2 + 1 and pass, while columns
            // 2 and 4 give 2 against 3 and are refused.
            if (myMarkedAreas.size() != (colmax - colmin + 1)) {
                // The contiguity message is shown only when the row check passed, so the user
                // never sees both messages for one call.
                if (doIt) {
                    JOptionPane
                            .showMessageDialog(
                                    null,
                                    "Das Angleichen der Zellbreite ist nur bei zusammenhängenden Zellen einer Zeile möglich.",
                                    "Prodress Report Generator",
                                    JOptionPane.INFORMATION_MESSAGE);
                }
                doIt = false;
            }

            if (doIt) {
                int reply = JOptionPane
                        .showConfirmDialog(null,
                                "Soll die Breite der markierten Zellen angeglichen werden?",
                                "Prodress Report Generator",
                                JOptionPane.YES_NO_OPTION);

                if (reply == JOptionPane.YES_OPTION) {
                    a = (PduiRGArea) myMarkedAreas.get(0);
                    tr = (PduiRGTableRow) a.getParent();

                    tr.equalCellWidth(row, colmin, colmax);
                }
            }
        } else {
            JOptionPane
                    .showMessageDialog(
                            null,
                            "Zum Angleichen der Zellbreite müssen mindestens zwei nebeneinanderliegende Zellen in einer Zeile markiert sein",
                            "Prodress Report Generator",
                            JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Die Zeilen der markierten Zellen löschen
     */
    public void deleteRow(Graphics2D pg2d) {

        int reply = JOptionPane.showConfirmDialog(null,
                "Sollen die markierten Zeilen gelöscht werden?",
                "Prodress Report Generator", JOptionPane.YES_NO_OPTION);

        if (reply == JOptionPane.YES_OPTION) {
            for (int i = 0; i < myMarkedAreas.size(); i++) {
                PduiRGTableRow tr = (PduiRGTableRow) ((PduiRGArea) myMarkedAreas
                        .get(i)).getParent();
                // Each marked cell deletes its own row. Unlike deleteSelected, the marked list is
                // left as it is.
                tr.deleteRowByArea((PduiRGArea) myMarkedAreas.get(i));
            }
        }
    }

    /**
     * Fügt bei der markierten Zelle eine Zelle ein
     */
    public void insertCell(Graphics2D pg2d) {

        if (myMarkedAreas.size() == 1) {
            PduiRGTableRow tr = (PduiRGTableRow) ((PduiRGArea) myMarkedAreas
                    .get(0)).getParent();
            tr.insertCell((PduiRGArea) myMarkedAreas.get(0));
        } else {
            JOptionPane
                    .showMessageDialog(
                            null,
                            "Das Einfügen einer Zelle ist nur bei genaueiner ausgewählten Zelle möglich.",
                            "Prodress Report Generator",
                            JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Ändert den Zelltyp einer Tabellenzelle
     */
    public void changeCellType(Graphics2D pg2d) {

        if (myMarkedAreas.size() == 1) {
            PduiRGTableRow tr = (PduiRGTableRow) ((PduiRGArea) myMarkedAreas
                    .get(0)).getParent();
            tr.changeCellType((PduiRGArea) myMarkedAreas.get(0), pg2d);
        } else {
            JOptionPane
                    .showMessageDialog(
                            null,
                            "Das Ändern des Zelltyps ist nur bei genaueiner ausgewählten Zelle möglich.",
                            "Prodress Report Generator",
                            JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Übernimmt den übergebenen Character in das markierte Text-Objekt.
     */
    public void setSelectedAreasText(Graphics2D pg2d, KeyEvent e,
            KeyEvent keyPressedEvent) {
        PduiRGText t;
        PduiRGArea a;

        // Typed characters reach only a single marked text area. Any other selection ignores them.
        if (myMarkedAreas.size() == 1) {
            a = (PduiRGArea) myMarkedAreas.get(0);
            if (a instanceof PduiRGText) {
                t = (PduiRGText) a;
                t.addChar(e, keyPressedEvent);
            }
        }
    }

    /**
     * Übernimmt den übergebenen Character in die Adresse des markierten
     * Text-Objekts.
     */
    public void setSelectedAreasAddress(Graphics2D pg2d, KeyEvent e,
            KeyEvent keyPressedEvent) {
        PduiRGText t;
        PduiRGArea a;

        if (myMarkedAreas.size() == 1) {
            a = (PduiRGArea) myMarkedAreas.get(0);
            if (a instanceof PduiRGText) {
                t = (PduiRGText) a;
                t.addCharToAddress(e, keyPressedEvent);
            }
        }
    }

    /**
     * Die markierte Area in den Vordergrund nehmen.
     */
    private void bringToFront() {
        if (myMarkedAreas.size() == 1) {
            ((PduiRGArea) myMarkedAreas.get(0)).bringToFront();
        }
    }

    /**
     * Die markierte Area in den Hintergrund setzen.
     */
    private void sendToBack() {
        if (myMarkedAreas.size() == 1) {
            ((PduiRGArea) myMarkedAreas.get(0)).sendToBack();
        }
    }

    /**
     * Löscht nach Rückfrage die auf der Liste der ausgewählten Bildobjekte
     * vorhandenen Objekte. Nach Ausführung der Operation befinden sich keine
     * Areas mehr auf der Liste.
     * 
     * Liegt ein Objekt in einer Tabellenzeile, wird es als Spalte der Zeile
     * gelöscht. Ansonsten wird es aus seinem parent-Objekt entfernt.
     * 
     */
    public void deleteSelected() {
        int reply = JOptionPane.showConfirmDialog(null,
                "Sollen die markierten Objekte gelöscht werden?",
                "Prodress Report Generator", JOptionPane.YES_NO_OPTION);

        if (reply == JOptionPane.YES_OPTION) {
            PduiRGArea a;
            PduiRGArea parent;
            // Table cells are removed as a column of their row. All other areas are removed from
            // their parent. An area without a parent is only dropped from the list.
            for (int i = 0; i < myMarkedAreas.size(); i++) {
                a = (PduiRGArea) myMarkedAreas.get(i);
                parent = a.getParent();
                if (parent != null) {
                    if (parent instanceof PduiRGTableRow) {
                        ((PduiRGTableRow) parent).deleteColumn(a);
                    } else {
                        parent.removeChild(a);
                    }
                }
            }
            // The list is replaced only after confirmation. If the user declines, the selection
            // stays.
            myMarkedAreas = null;
            myMarkedAreas = new ArrayList();
        }
    }

    /**
     * Abspeichern von Kopien (clone) der markierten Objekte in der Liste
     * CopyAreas.
     */
    public void copySelected() {
        PduiRGArea a;
        PduiRGArea newArea;

        int j = myMarkedAreas.size();
        // Each copy replaces the previous copy list. With nothing marked, the list ends up empty
        // and a later paste does nothing.
        myCopyAreas = new ArrayList(j);
        for (int i = 0; i < j; i++) {
            a = (PduiRGArea) myMarkedAreas.get(i);
            newArea = (PduiRGArea) a.clone();
            myCopyAreas.add(newArea);
        }
    }

    /**
     * Ausschneiden der markierten Objekte zum Einfügen in Ziel-Areas. 1. Es
     * werden Copys der markierten Objekte erstellt 2. Anschließend werden die
     * Objekte gelöscht.
     */
    public void cutSelected() {
        // The copies are taken before the delete question, so they exist even if the user declines
        // the delete.
        copySelected();
        deleteSelected();
    }

    /**
     * Einfügen der in den CopyArea gespeicherten Objekte in die angebotene
     * Seite bzw. in das einzige markierte Objekt
     * 
     */
    public void pasteSelected(PduiRGArea page) {
        pasteSelected(page, 0, 0);
    }

    /**
     * Einfügen der in den CopyArea gespeicherten Objekte in die angebotene
     * Seite bzw. in das einzige markierte Objekt an Position (atX/atY)
     * 
     */
    public void pasteSelected(PduiRGArea page, double atX, double atY) {
        PduiRGArea a;
        Rectangle2D.Double r;
        double x, y;

        PduiRGArea insertArea = page;

        if (myMarkedAreas.size() > 0) {
            if (myMarkedAreas.size() > 1) {
                PduiRGFunctions.showMessage("Einfügen nur in ein Objekt möglich!");
                insertArea = null;
            } else {
                insertArea = (PduiRGArea) myMarkedAreas.get(0);
            }
        }
        // When several areas are marked, insertArea is null and nothing is pasted. With nothing
        // marked, the target is the page. With one marked area, that area is the target.
        if (insertArea != null && myCopyAreas != null && myCopyAreas.size() > 0) {
            a = (PduiRGArea) myCopyAreas.get(0);
            r = a.getBorderRect();
            x = r.getX();
            y = r.getY();
            for (int i = 1; i < myCopyAreas.size(); i++) {
                a = (PduiRGArea) myCopyAreas.get(i);
                r = a.getBorderRect();
                if (r.getX() < x)
                    x = r.getX();
                if (r.getY() < y)
                    y = r.getY();
            }

            // x/y is the top-left corner of the copied group, shifted by (atX, atY). For example,
            // a group corner at (50, 80) pasted at (10, 20) gives (40, 60) for
            // addChildAreaRelative.
            x -= atX;
            y -= atY;
            // Clones of the objects held in myCopyAreas are inserted, so a second paste passes
            // new instances.
            for (int i = 0; i < myCopyAreas.size(); i++) {

                a = (PduiRGArea) ((PduiRGArea) myCopyAreas.get(i)).clone();
                insertArea.addChildAreaRelative(a, x, y);
                // Pasted areas join the current selection without clearing it, so a marked target
                // area stays marked.
                myMarkedAreas.add(a);
            }
        }
    }

    /**
     * Für alle markierten Bildobjekte wird (de)aktiviert, daß im Interface
     * anstelle des Bildobjektinhalts nur der Rahmen angezeigt wird.
     */
    public void setShowBoundsOnly(boolean enable) {
        PduiRGArea a;

        for (int i = 0; i < myMarkedAreas.size(); i++) {
            a = (PduiRGArea) myMarkedAreas.get(i);
            a.setShowBoundsOnly(enable);
        }
    }

    /**
     * Setzt in allen markierten Text-Objekten den angebotenen Font-Namen
     */
    public void setFontName(String fontName) {
        PduiRGText t;
        PduiRGArea a;

        for (int i = 0; i < myMarkedAreas.size(); i++) {
            a = (PduiRGArea) myMarkedAreas.get(i);
            if (a instanceof PduiRGText) {
                t = (PduiRGText) a;
                t.setFontName(fontName);
            }
        }
    }

    /**
     * Setzt in allen markierten Text-Objekten die angebotene Punktgrösse
     */
    public void setPointSize(int pointSize) {
        PduiRGText t;
        PduiRGArea a;

        for (int i = 0; i < myMarkedAreas.size(); i++) {
            a = (PduiRGArea) myMarkedAreas.get(i);
            if (a instanceof PduiRGText) {
                t = (PduiRGText) a;
                t.setPointSize(pointSize);
            }
        }
    }

    /**
     * Setzt in allen markierten Text-Objekten den angebotenen Text-Style
     */
    public void setTextStyle(int textStyle) {
        PduiRGText t;
        PduiRGArea a;

        for (int i = 0; i < myMarkedAreas.size(); i++) {
            a = (PduiRGArea) myMarkedAreas.get(i);
            if (a instanceof PduiRGText) {
                t = (PduiRGText) a;
                t.setTextStyle(textStyle);
            }
        }
    }

    /**
     * Setzt in allen markierten Text-Objekten die Unterstreichung entsprechend
     * angebotenen Parameter
     */
    public void setIsUnderlined(boolean isUnderlined) {
        PduiRGText t;
        PduiRGArea a;

        for (int i = 0; i < myMarkedAreas.size(); i++) {
            a = (PduiRGArea) myMarkedAreas.get(i);
            if (a instanceof PduiRGText) {
                t = (PduiRGText) a;
                t.setIsUnderlined(isUnderlined);
            }
        }
    }

    /**
     * Setzt in allen markierten Text-Objekten das angebotene Blockformat
     */
    public void setBlockFormat(int blockFormat) {
        PduiRGText t;
        PduiRGArea a;

        for (int i = 0; i < myMarkedAreas.size(); i++) {
            a = (PduiRGArea) myMarkedAreas.get(i);
            if (a instanceof PduiRGText) {
                t = (PduiRGText) a;
                t.setBlockFormat(blockFormat);
            }
        }
    }

    /**
     * Setzt in allen markierten Text-Objekten die angebotene Vordergrundfarbe
     */
    public void setForeground(Color foreground) {
        PduiRGText t;
        PduiRGArea a;

        for (int i = 0; i < myMarkedAreas.size(); i++) {
            a = (PduiRGArea) myMarkedAreas.get(i);
            if (a instanceof PduiRGText) {
                t = (PduiRGText) a;
                t.setForeground(foreground);
            }
        }
    }

    /**
     * Setzt in allen markierten Text-Objekten die angebotene Hintergrundfarbe
     */
    public void setBackground(Color background) {
        PduiRGText t;
        PduiRGArea a;

        for (int i = 0; i < myMarkedAreas.size(); i++) {
            a = (PduiRGArea) myMarkedAreas.get(i);
            if (a instanceof PduiRGText) {
                t = (PduiRGText) a;
                t.setFillColor(background);
                // Setting a background colour also switches filling on.
                t.setIsFilled(true);
            }
        }
    }

    /**
     * Setzt den Border aller markierten Objekte entsprechend der übergebenen
     * Argumente oder läßt diesen frei bei PduiRGBorderProps.STATUS_UNDEFINED.
     */
    public void setBorders(int left, int right, int top, int bottom) {

        PduiRGArea area;
        for (int i = 0; i < myMarkedAreas.size(); i++) {
            area = (PduiRGArea) myMarkedAreas.get(i);
            // STATUS_UNDEFINED leaves that side's border unchanged for every marked area.
            if (left != PduiRGBorderProps.STATUS_UNDEFINED) {
                area.setIsBorderLeft(PduiRGBorderProps.getBoolStatus(left));
            }
            if (right != PduiRGBorderProps.STATUS_UNDEFINED) {
                area.setIsBorderRight(PduiRGBorderProps.getBoolStatus(right));
            }
            if (top != PduiRGBorderProps.STATUS_UNDEFINED) {
                area.setIsBorderTop(PduiRGBorderProps.getBoolStatus(top));
            }
            if (bottom != PduiRGBorderProps.STATUS_UNDEFINED) {
                area.setIsBorderBottom(PduiRGBorderProps.getBoolStatus(bottom));
            }
        }
    }

    /**
     * Setzt die Borderfarben aller Seiten der markierten Objekte entsprechend
     * der übergebenen Argumente.
     */
    public void setBorderColors(Color left, Color right, Color top, Color bottom) {

        PduiRGArea area;
        for (int i = 0; i < myMarkedAreas.size(); i++) {
            area = (PduiRGArea) myMarkedAreas.get(i);
            // All four sides are always set, with no value skipped.
            area.setBorderColorLeft(left);
            area.setBorderColorRight(right);
            area.setBorderColorTop(top);
            area.setBorderColorBottom(bottom);
        }
    }

    /**
     * Setzt den horizontalen und vertikalen Abstand aller markierten Objekte
     * entsprechend der übergebenen Argumente
     */
    public void setDistances(double h, double v) {

        PduiRGArea area;
        for (int i = 0; i < myMarkedAreas.size(); i++) {
            area = (PduiRGArea) myMarkedAreas.get(i);
            area.setXDistance(h);
            area.setYDistance(v);
        }
    }

    /**
     * Liefert die Liste der aktuell markierten Areas zurück.
     */
    public ArrayList getMarkedAreas() {
        // This returns the live list, not a copy.
        return myMarkedAreas;
    }

    /**
     * Ermöglicht das navigieren innerhalb der Tabelle mit den Pfeiltasten
     */
    public void navigateInTable(Graphics2D pg2d, Graphics2D g2d, KeyEvent e) {
        int row, cell;
        double x, y;
        PduiRGTableRow actualRow;
        PduiRGArea area;
        PduiRGArea toSelect = null;

        if (myMarkedAreas.size() == 1) {
            area = (PduiRGArea) myMarkedAreas.get(0);
            if (area != null && area.getParent() instanceof PduiRGTableRow) {
                actualRow = (PduiRGTableRow) area.getParent();
                row = actualRow.getCellByArea(area)[0];
                cell = actualRow.getCellByArea(area)[1];

                // Columns are counted from 1, so column 1 has no left neighbour.
                if ((e.getKeyCode() == KeyEvent.VK_LEFT) && (cell != 1)) {
                    deselectAllAreas(pg2d, g2d);
                    // The neighbour is found by a hit test 0.1 outside the current cell's edge.
                    // The selection is cleared before the test, so a failed test leaves nothing
                    // marked.
                    x = area.getBorderRect().x - 0.1;
                    y = area.getBorderRect().y + 0.1;
                    toSelect = myDocument.markCell(x, y, pg2d, true);
                    if (toSelect != null) {
                        addToList(toSelect);
                        toSelect.drawArea(g2d);
                    }
                }
                if ((e.getKeyCode() == KeyEvent.VK_RIGHT)
                        && (cell != actualRow.numColumns(row))) {
                    deselectAllAreas(pg2d, g2d);
                    x = area.getBorderRect().x + area.getBorderRect().width
                            + 0.1;
                    y = area.getBorderRect().y + 0.1;
                    toSelect = myDocument.markCell(x, y, pg2d, true);
                    if (toSelect != null) {
                        addToList(toSelect);
                        toSelect.drawArea(g2d);
                    }
                }
                // A cell at y 0 in its row has nothing above it. Up and down probe at the
                // horizontal centre of the cell.
                if (e.getKeyCode() == KeyEvent.VK_UP && area.getShape().y > 0) {
                    deselectAllAreas(pg2d, g2d);
                    x = area.getBorderRect().x + ((area.getBorderRect().width) / 2);
                    y = area.getBorderRect().y - 0.1;
                    toSelect = myDocument.markCell(x, y, pg2d, true);
                    if (toSelect != null) {
                        addToList(toSelect);
                        toSelect.drawArea(g2d);
                    }
                }
                // The last row ends at the height of the row's parent, and nothing is selected
                // below it.
                if ((e.getKeyCode() == KeyEvent.VK_DOWN)
                        && ((area.getShape().y + area.getShape().height) < actualRow
                                .getParent().getShape().height)) {
                    deselectAllAreas(pg2d, g2d);
                    x = area.getBorderRect().x + ((area.getBorderRect().width) / 2);
                    y = area.getBorderRect().y + area.getShape().height + 0.1;
                    toSelect = myDocument.markCell(x, y, pg2d, true);
                    if (toSelect != null) {
                        addToList(toSelect);
                        toSelect.drawArea(g2d);
                    }
                }
            }
        }
    }

}

/*
 * Tabbed container that keeps an ordered list of PduiGroup pages aligned by index with the tabs of
 * a JTabbedPane. Layout and member requests are mostly forwarded to the selected page, while
 * serialization, scaling, design-time switching, builder propagation and control-ID adjustment go
 * through every page. A tab change arrives in stateChanged. When a Gui and input manager are
 * connected, it queues validation of pending input and then either restores the old tab or hides
 * the old page, shows the new one and may send an event. The constructor, read and clone all build
 * the pane the same way, add the tabs, set the placement, reset the active index to -1, hide every
 * page and call stateChanged(null).
 */
package zenderen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import garvinia.Checker;
import garvinia.GarviNia;
import garvinia.JGInputStream;
import garvinia.JGSwingCmd;

/**
 * Registered as its own pane's change listener, so every selection change on myTabbedPane, whether
 * from the user or from code, ends up in stateChanged.
 */
public class PduiTabbedGroup extends PduiGroup implements Cloneable, ChangeListener {

    /**
     * Direction codes for selectNextPane; any other value leaves the selection where it is.
     */
    public static final int BACKWARD = 1;
    public static final int FORWARD = 2;

    /**
     * Tab i of this pane shows myMembers.get(i).getComponent(); addTab and removeTab change both
     * structures at the same index so the two orders never drift apart.
     */
    private JTabbedPane myTabbedPane;
    private ArrayList<PduiGroup> myMembers;
    private int myTabPlacement;
    /**
     * Index of the page that was last unhidden. -1 means none, so the first stateChanged after
     * construction has nothing to hide.
     */
    private int myActiveGroup;
    /**
     * When false, stateChanged skips input validation and switches at once. It is lowered only
     * around programmatic selection changes and restored right after.
     */
    private boolean myVerifyPaneChanges = true;

    @Override
    public Object clone() {
        Checker.assertSwingThread();
        PduiTabbedGroup result = (PduiTabbedGroup) super.clone();
        result.myMembers = new ArrayList<PduiGroup>();
        result.myTabbedPane = new JTabbedPane();
        result.myTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        if (Gui.getOptions().inputFont != null)
            result.myTabbedPane.setFont(Gui.getOptions().inputFont);
        result.myTabbedPane.addMouseMotionListener(result);
        result.myTabbedPane.addMouseListener(result);
        result.myTabbedPane.addChangeListener(result);
        // Each page is cloned as well and added through addTab, so the copy owns separate Swing
        // components and its pages get the copy's builder and design-time state.
        for (int i = 0; i < myMembers.size(); i++)
            result.addTab((PduiGroup) myMembers.get(i).clone());
        result.setTabPlacement(myTabPlacement);
        // The index taken over from the original is discarded, so stateChanged on the copy only
        // unhides its selected page and hides nothing.
        result.myActiveGroup = -1;
        result.hideAll();
        result.stateChanged(null);
        return result;
    }

    @Override
    public void write(OutputStream out) throws IOException {
        super.write(out);
        GarviNia.println(out, Integer.valueOf(this.myMembers.size()));
        for (int i = 0; i < this.myMembers.size(); i++)
            this.myMembers.get(i).write(out);
        GarviNia.println(out, Integer.valueOf(this.myTabPlacement));
    }

    /**
     * Mirrors write and rebuilds the pane from scratch. Each page is recreated as a plain
     * PduiGroup that shares this container's main frame.
     */
    protected void read(JGInputStream in) throws IOException {
        super.read(in);
        Checker.assertSwingThread();
        this.myMembers = new ArrayList();
        this.myTabbedPane = new JTabbedPane();
        this.myTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        if (Gui.getOptions().inputFont != null)
            this.myTabbedPane.setFont(Gui.getOptions().inputFont);
        this.myTabbedPane.addMouseMotionListener(this);
        this.myTabbedPane.addMouseListener(this);
        this.myTabbedPane.addChangeListener(this);
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            // One int is read and discarded before each page's data.
            in.readInt();
            PduiGroup g = new PduiGroup();
            g.setMainFrame(getMainFrame());
            g.read(in);
            addTab(g);
            // A page stored as invisible keeps its tab, but the tab gets an empty title and is
            // disabled.
            setTabVisible(i, g.isVisible());
        }
        // Placement comes last, matching write, and setTabPlacement also pushes the new page
        // bounds to the members.
        setTabPlacement(in.readInt());
        this.myActiveGroup = -1;
        hideAll();
        stateChanged(null);
    }

    /**
     * Must run on the Swing thread. Starts with a single tab with its tabs placed at the top.
     */
    public PduiTabbedGroup(PduiGroup firstMember) {
        Checker.assertSwingThread();
        this.myMembers = new ArrayList();
        this.myTabbedPane = new JTabbedPane();
        this.myTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        if (Gui.getOptions().inputFont != null)
            this.myTabbedPane.setFont(Gui.getOptions().inputFont);
        this.myTabbedPane.addMouseMotionListener(this);
        this.myTabbedPane.addMouseListener(this);
        this.myTabbedPane.addChangeListener(this);
        addTab(firstMember);
        setTabPlacement(JTabbedPane.TOP);
        this.myActiveGroup = -1;
        hideAll();
        stateChanged(null);
    }

    /**
     * Leaves the list and the pane null; read() is the shown method that creates them before use.
     */
    PduiTabbedGroup() {
    }

    @Override
    public void scale(double factorX, double factorY) {
        super.scale(factorX, factorY);
        for (PduiControl c : myMembers) {
            c.scale(factorX, factorY);
        }
    }

    public void stateChanged(javax.swing.event.ChangeEvent e) {
        // This is called when a tab has been activated. Since we cannot change
        // active groups in the middle of an edit session (it's not possible to
        // access the edited control in a different group), we have to 
        // consult the Gui to do so. 
        Checker.assertSwingThread();
        // Read once on entry because the work below may run later on the worker, after the pane's
        // selection has moved again.
        final int newActiveGroup = myTabbedPane.getSelectedIndex();

        // update i18n-captions!
        doI18n(null);

        final PduiWorkPacket p;
        p = new PduiWorkPacket() {

            public void run() {
                new JGSwingCmd() {

                    public void run() {
                        // Hides the page that was shown before; nothing is hidden when the index
                        // is still -1.
                        if (myActiveGroup >= 0) {
                            getGroup(myActiveGroup).setHidden(true);
                        }
                        myActiveGroup = newActiveGroup;
                        myVerifyPaneChanges = false; // sonst stößt die Auswahl den nächsten Wechsel an
                        myTabbedPane.setSelectedIndex(myActiveGroup);
                        myVerifyPaneChanges = true;
                        getGroup(myActiveGroup).setHidden(false);

                        // The tab-change event is only sent at run time, while connected, when the
                        // front server's protocol is at least 17 and an active control mode is
                        // set.
                        if (myActiveGroup >= 0
                                && getGui() != null
                                && getGui().isConnected()
                                && !getMainFrame().isDesignTime()
                                && getGui().getFrontServer().getProtocol() >= 17
                                && getMainFrame().getActiveControlMode() != -1) {
                            // The event name is the form name plus a fixed suffix; it is sent
                            // twice, first with the page name and then with its i18n key.
                            String event = getMainFrame().getFormName() + "."
                                    + "zq";
                            PduiGroup group = getGroup(myActiveGroup);
                            if (group != null) {
                                final String name = group.getName();
                                final String nameI18n = group.getI18nKey();
                                new JGSwingCmd() {

                                    @Override
                                    public void run() {
                                        getGui().sendEventDirect(
                                                getInputManager(),
                                                event, name);
                                        getGui().sendEventDirect(
                                                getInputManager(),
                                                event, nameI18n);
                                    }
                                }.goOutside();
                            }
                        }
                    }
                }.go();
            }
        };
        // The packet carries the Gui it belongs to before being run directly or from the worker.
        p.setGui(getGui());

        // Normally, clicking another tab changes the active one. We
        // should have a chance to validate the pending input, though.
        if (myVerifyPaneChanges && getGui() != null
                && getGui().isConnected()
                && getInputManager() != null) {
            // Validation runs on the input manager's worker. syncAndFireAfterField returns true
            // when the pending input was rejected; the pane's selection is then moved back to
            // myActiveGroup and the page switch never happens.
            getInputManager().getWorker().addPacket(new Runnable() {

                public void run() {
                    boolean aborted = getInputManager()
                            .syncAndFireAfterField();
                    if (aborted) {
                        // invalid input on the pane - don't switch, please!
                        new JGSwingCmd() {

                            @Override
                            public void run() {
                                myTabbedPane.setSelectedIndex(myActiveGroup);
                            }
                        }.go();
                    } else {
                        p.run();
                    }
                }
            }
            );
        } else {
            // Direct path, used while unconnected or when verification is off. The upper bound
            // check matters after removeTab: with 3 tabs, active index 2 and tab 2 removed, the
            // count is 2, so nothing is hidden.
            if (myActiveGroup >= 0 && myActiveGroup < getTabCount()) {
                getGroup(myActiveGroup).setHidden(true);
            }
            myActiveGroup = newActiveGroup;
            myTabbedPane.setSelectedIndex(myActiveGroup);
            getGroup(myActiveGroup).setHidden(false);
        }
    }

    public int getSelectedTab() {
        Checker.assertSwingThread();
        return myTabbedPane.getSelectedIndex();
    }

    /**
     * Counts the list rather than the pane, so it matches getGroupCount.
     */
    public int getTabCount() {
        return myMembers.size();
    }

    /**
     * For each page that has a name and whose current key passes isValidi18nKey, the key is
     * regenerated from the name. A non-empty key is then mapped to the name, and the page's own
     * properties are merged in. Later pages overwrite equal keys from earlier ones.
     */
    public HashMap<String, String> createProperties() {
        HashMap<String, String> result = new HashMap<String, String>();
        for (PduiGroup g : myMembers) {
            if (g.getName().length() > 0 && isValidi18nKey(g.getI18nKey())) {
                g.setI18nKey(createI18nKeyFrom(g.getName()));
            }
            if (g.getI18nKey().length() > 0) {
                result.put(g.getI18nKey(), g.getName());
            }
            result.putAll(g.createProperties());
        }
        return result;
    }

    private void setTabName(int index, String name) {
        // Translates the name through the options' translation table and stores the translated
        // text both as the page name and as the tab title.
        Checker.assertSwingThread();
        name = Gui.getOptions().translationTable.translate(name);
        ((PduiControl) myMembers.get(index)).setName(name);
        myTabbedPane.setTitleAt(index, name);
    }

    public void setTabName(PduiGroup group, String name) {
        // Changes only the tab title, untranslated; the page's stored name is left as it is. The
        // group must be a member, because indexOf gives -1 otherwise.
        Checker.assertSwingThread();
        int index = myMembers.indexOf(group);
        myTabbedPane.setTitleAt(index, name);
    }

    public void removeTab(int idx) {
        Checker.assertSwingThread();
        // Removed from pane and list at the same index to keep them aligned.
        myTabbedPane.remove(idx);
        myMembers.remove(idx);

        // With verification off, stateChanged switches straight to the pane's new selection and
        // hides the old page only if its index still exists.
        myVerifyPaneChanges = false;
        stateChanged(new javax.swing.event.ChangeEvent(this));
        myVerifyPaneChanges = true;
    }

    /**
     * Moves the tab one place toward index 0: idx 2 is removed and reinserted at 1. Requires idx
     * of at least 1.
     */
    public void forwardTab(int idx) {
        Checker.assertSwingThread();
        PduiGroup group = getGroup(idx);
        removeTab(idx);
        addTab(group, idx - 1);

    }

    /**
     * Moves the tab one place toward the end. The insert index refers to the list after removal,
     * so idx must be below count minus 1: with 3 tabs, idx 1 goes to 2.
     */
    public void backwardTab(int idx) {
        Checker.assertSwingThread();
        PduiGroup group = getGroup(idx);
        removeTab(idx);
        addTab(group, idx + 1);

    }

    /**
     * The title is translated, but the page's stored name stays untranslated. The page's own mouse
     * listeners are taken off its component, and the page inherits this container's builder and
     * design-time state.
     */
    public void addTab(PduiGroup group, int pos) {
        Checker.assertSwingThread();
        myMembers.add(pos, group);
        String name = Gui.getOptions().translationTable.translate(group.getName());
        myTabbedPane.insertTab(name, null, group.getComponent(), null, pos);
        group.setParentGroup(this);
        group.getComponent().removeMouseListener(group);
        group.getComponent().removeMouseMotionListener(group);
        group.setBuilder(getBuilder());
        group.setDesignTime(isDesignTime());
        // The first tab keeps its own shape, while every later tab takes the shape of tab 0, so
        // all pages share the same bounds.
        if (getTabCount() == 1) {
            group.setShape(group.getShape());
        } else {
            group.setShape(getGroup(0).getShape());
        }
    }

    public void addTab(PduiGroup group) {
        Checker.assertSwingThread();
        addTab(group, getTabCount());

    }

    private void hideAll() {
        // Marks every page hidden and makes its component invisible; stateChanged afterwards
        // unhides only the selected page.
        new JGSwingCmd() {

            public void run() {
                for (int i = 0; i < myMembers.size(); i++) {
                    myMembers.get(i).setHidden(true);
                    myMembers.get(i).getComponent().setVisible(false);
                }
            }
        }.go();
    }

    @Override
    public JComponent getComponent() {
        return myTabbedPane;
    }

    @Override
    public String getDescription() {
        return "Karteikasten";
    }

    public int getGroupCount() {
        return myMembers.size();
    }

    public PduiGroup getGroup(int n) {
        return myMembers.get(n);
    }

    public ArrayList<PduiGroup> getGroups() {
        return myMembers;
    }

    public PduiGroup getCurrentGroup() {
        // Follows the pane's selection, not myActiveGroup. While a switch waits for validation the
        // two differ, and this already returns the newly clicked page.
        return myMembers.get(myTabbedPane.getSelectedIndex());
    }

    public PduiGroup getOutermostGrid() {
        //forward request to current group
        return getCurrentGroup().getOutermostGrid();
    }

    public int getOrientation() {
        //forward request to current group
        return getCurrentGroup().getOrientation();
    }

    public void setOrientation(int orientation) {
        //forward request to current group
        getCurrentGroup().setOrientation(orientation);
    }

    public void add(PduiControl member, PduiLayout4GL.VirtualRect placement) {
        //forward request to current group
        getCurrentGroup().add(member, placement);
    }

    public PduiGroup add(int position, PduiControl member) {
        //forward request to current group
        return getCurrentGroup().add(position, member);
    }

    public PduiGroup add(PduiControl c, Rectangle newshape) {
        //forward request to current group
        return getCurrentGroup().add(c, newshape);
    }

    public PduiGroup add(PduiControl c) {
        //forward request to current group
        return getCurrentGroup().add(c);
    }

    public void remove(PduiControl c) {
        //forward request to current group
        getCurrentGroup().remove(c);
    }

    public void removeAll() {
        //forward request to current group
        getCurrentGroup().removeAll();
    }

    public PduiGroup makeSameSize(String attribute) {
        //forward request to current group
        return getCurrentGroup().makeSameSize(attribute);

    }

    /**
     * In the all-pages case each page is added itself if it carries the attribute, followed by its
     * own matches, page after page in tab order.
     */
    public ArrayList getAllWithAttribute(String attribute, boolean includingInvisible) {
        //we search in all groups!
        //if includingInvisible is set to false we forward the request 
        //to current group
        if (includingInvisible) {
            ArrayList result = new ArrayList();
            for (int i = 0; i < myMembers.size(); i++) {
                PduiGroup group = myMembers.get(i);
                if (group.hasAttribute(attribute)) {
                    result.add(group);
                }
                result.addAll(group.getAllWithAttribute(attribute, includingInvisible));
            }
            return result;
        } else {
            return getCurrentGroup().getAllWithAttribute(attribute, includingInvisible);
        }
    }

    public void printStrings() {
        // Prints each non-empty page name in double quotes to standard output, then that page's
        // own strings.
        for (int i = 0; i < myMembers.size(); i++) {
            PduiGroup g = myMembers.get(i);
            if (g.getName().length() > 0) {
                System.out.println("\"" + g.getName() + "\"");
            }
            g.printStrings();
        }
    }

    /**
     * returns an ArrayList of all Controls on all Groups if invisible ones
     * are included, otherwise those of the current group
     */
    public ArrayList<PduiControl> getAll(boolean includingThis, boolean includingInvisible) {
        // all groups
        if (includingInvisible) {
            ArrayList<PduiControl> result = new ArrayList<PduiControl>();
            for (PduiGroup group : myMembers) {
                result.addAll(group.getAll(true, includingInvisible));
            }
            return result;
            // only visible groups
        } else {
            return getCurrentGroup().getAll(includingThis, includingInvisible);
        }
    }

    public Dimension getBoundingBoxForAttribute(String attribute) {
        //forward request to current group
        return getCurrentGroup().getBoundingBoxForAttribute(attribute);
    }

    public PduiGroup makeSameSize(String attribute, Dimension size) {
        //forward request to current group
        return getCurrentGroup().makeSameSize(attribute, size);
    }

    public int getComponentIndex(PduiControl c) {
        //forward request to current group
        return getCurrentGroup().getComponentIndex(c);
    }

    /**
     * Only the selected page and this container change; the other pages keep their hidden state.
     */
    public void setHidden(boolean flag) {
        //forward request to current group
        getCurrentGroup().setHidden(flag);
        super.setHidden(flag);
    }

    public PduiControl getMember(int n) {
        // forward request to current group
        return getCurrentGroup().getMember(n);
    }

    public ArrayList<PduiControl> getMembers() {
        // forward request to current group
        return getCurrentGroup().getMembers();
    }

    public int getMemberCount() {
        // forward request to current group
        return getCurrentGroup().getMemberCount();
    }

    public void repaint() {
        // Repaints the container first, then each page.
        Checker.assertSwingThread();
        super.repaint();
        for (int i = 0; i < myMembers.size(); i++) {
            ((PduiControl) myMembers.get(i)).repaint();
        }
    }

    public void reorganize() {
        // forward request to all groups
        for (int i = 0; i < myMembers.size(); i++) {
            myMembers.get(i).reorganize();
        }
    }

    /**
     * Returns early when the state is unchanged, which avoids another hideAll and stateChanged. In
     * design time every tab is titled and enabled regardless of page visibility; leaving it
     * restores each tab from its page's visibility.
     */
    public void setDesignTime(boolean state) {
        if (isDesignTime() == state) {
            return;
        }
        super.setDesignTime(state);
        for (int i = 0; i < myMembers.size(); i++) {
            ((PduiControl) myMembers.get(i)).setDesignTime(state);
        }
        hideAll();
        if (state) {
            forceAllTabsVisible(true);
        } else {
            checkTabVisibility();
        }
        stateChanged(null);
    }

    public void setBuilder(PduiBuilder builder) {
        // The builder is passed to every existing page; pages added later receive it in addTab.
        super.setBuilder(builder);
        for (int i = 0; i < myMembers.size(); i++) {
            ((PduiControl) myMembers.get(i)).setBuilder(builder);
        }
    }

    /**
     * Resizing is allowed in every direction.
     */
    public boolean allowsResize(int direction) {
        return true;
    }

    public boolean hasMember(PduiControl c) {
        return getCurrentGroup().hasMember(c);
    }

    public void setActiveRadioButton(PduiButton b) {
        getCurrentGroup().setActiveRadioButton(b);
    }

    /**
     * Expects a JTabbedPane placement constant. The field
     * is updated at once, while the pane itself is updated by the queued command.
     */
    public void setTabPlacement(int placement) {
        // The shape is set again afterwards so the pages get bounds recomputed from the pane.
        final int p = placement;
        new JGSwingCmd() {

            public void run() {
                myTabbedPane.setTabPlacement(p);
            }
        }.goLater();
        myTabPlacement = p;
        setShape(getShape());
    }

    /**
     * Starts from the basic property list with the entry labelled with the i18n key taken out,
     * then adds editors for the selected tab. The labels used here must match the strings tested
     * in changedProperty exactly.
     */
    public ArrayList getProperties() {

        ArrayList list = getBasicProperties();
        list.remove(new PduiProperty("i18n Schlüssel:", null));

        // tab orientation
        PduiBasicTable table = new PduiBasicTable(
                1, new String[][]{{"Oben"}, {"Unten"}, {"Links"}, {"Rechts"}});
        PduiMatchedEdit control = new PduiMatchedEdit(table, 10);
        control.setFreeEditable(false);
        // A placement other than the four shown leaves the editor text empty.
        if (myTabPlacement == JTabbedPane.TOP) {
            control.setText("Oben");
        } else if (myTabPlacement == JTabbedPane.BOTTOM) {
            control.setText("Unten");
        } else if (myTabPlacement == JTabbedPane.LEFT) {
            control.setText("Links");
        } else if (myTabPlacement == JTabbedPane.RIGHT) {
            control.setText("Rechts");
        }

        list.add(new PduiProperty("Karteireiter:", control));

        // tab visibility
        table = new PduiBasicTable(1, new String[][]{{"Ja"}, {"Nein"}});
        control = new PduiMatchedEdit(table, 4);
        control.setFreeEditable(false);
        control.setText(getCurrentGroup().isVisible() ? "Ja" : "Nein");
        list.add(new PduiProperty("Karteireiter sichtbar:",
                control, true, true));

        list.add(new PduiProperty("Etikett:",
                new PduiEditText(getCurrentGroup().getName())));
        list.add(new PduiProperty("Etikett(i18n-Schlüssel):",
                new PduiEditText(getCurrentGroup().getI18nKey())));

        //change background Color
        final PduiButton bgColorChooser = new PduiButton("Change Background");
        bgColorChooser.setBackgroundColor(getGroup(getSelectedTab()).getBackgroundColor());
        final PduiProperty bgColorChooserProperty = new PduiProperty("Background Color:",
                bgColorChooser, false);
        // The dialog opens with the selected page's control background as its starting color.
        // Cancelling returns null and changes nothing. A chosen color is only shown on the button
        // and flagged; changedProperty later applies it.
        bgColorChooser.addActionListener(new PduiActionListener() {

            public void actionOccured(PduiControl c, long d) {
                Color bgColor = JColorChooser.showDialog(getComponent(),
                        "Choose Background Color", getGroup(getSelectedTab()).getControlBackground());
                if (bgColor != null) {
                    bgColorChooser.setBackgroundColor(bgColor);
                    bgColorChooserProperty.setPropertyChanged(true);
                }
            }
        });
        list.add(bgColorChooserProperty);
        
        //reset the system colors
        final PduiButton systemColorRestore = new PduiButton("System Color");
        final PduiProperty systemColorRestoreProperty =
                new PduiProperty("Restore Default Colors:", systemColorRestore,
                false);
        // Only flags the property; the actual reset happens in changedProperty.
        systemColorRestore.addActionListener(new PduiActionListener() {

            public void actionOccured(PduiControl c, long d) {
                systemColorRestoreProperty.setPropertyChanged(true);
            }
        });
        list.add(systemColorRestoreProperty);


        // set the help text associated with the group
        PduiHelpTextEditor latex = new PduiHelpTextEditor(getGroup(getSelectedTab()).
                getAssistantText());
        PduiControlSwing latexControl = new PduiControlSwing(latex);
        latex.setPreferredSize(new Dimension(400, 300));
        list.add(new PduiProperty("Hilfe Text des Reiters:",
                latexControl));


        return list;
    }

    /**
     * Dispatches on the property label, and every branch acts on the selected tab. The help text
     * of the selected page is refreshed after any change, whichever property it was.
     */
    public void changedProperty(PduiProperty p) {
        super.changedProperty(p);
        if (p.getName().equals("Background Color:")) {
            Color tempColor = ((PduiButton) p.getEditControl()).getBackgroundColor();
            setBackgroundColor(tempColor);
            // The flag is cleared so the same color is not applied again.
            p.setPropertyChanged(false);
        } else if (p.getName().equals("Restore Default Colors:")) {
            restoreDeafultColor();
            p.setPropertyChanged(false);
        } else if (p.getName().equals("Karteireiter:")) {
            // Each label maps to the matching JTabbedPane constant; any other text leaves the
            // placement unchanged.
            if (((PduiMatchedEdit) p.getEditControl()).getText().equals("Oben")) {
                setTabPlacement(JTabbedPane.TOP);
            } else if (((PduiMatchedEdit) p.getEditControl()).getText().equals("Unten")) {
                setTabPlacement(JTabbedPane.BOTTOM);
            } else if (((PduiMatchedEdit) p.getEditControl()).getText().equals("Links")) {
                setTabPlacement(JTabbedPane.LEFT);
            } else if (((PduiMatchedEdit) p.getEditControl()).getText().equals("Rechts")) {
                setTabPlacement(JTabbedPane.RIGHT);
            }
        } else if (p.getName().equals("Etikett:")) {
            // Goes through the private overload, so the new label is translated.
            setTabName(getSelectedTab(), ((PduiEditText) p.getEditControl()).getText());
        } else if (p.getName().equals("Etikett(i18n-Schlüssel):")) {
            myMembers.get(this.getSelectedTab()).setI18nKey(p.getEditControl().getText());
        } else if (p.getName().equals("Karteireiter sichtbar:")) {
            // Only the exact text "Ja" counts as visible. The change is recorded with the page's
            // control ID and "true" or "false".
            boolean isVisible = ((PduiMatchedEdit) p.getEditControl()).
                    getText().equals("Ja");
            getGroup(getSelectedTab()).setVisible(isVisible);
            setTabVisible(getSelectedTab(), isVisible);
            getMainFrame().getChangeLogger().recordChange(
                    getGroup(getSelectedTab()).getControlID(),
                    Boolean.toString(isVisible),
                    1);
        } else if (p.getName().equals("Hilfe Text des Reiters:")) {
            PduiHelpTextEditor le = (PduiHelpTextEditor) (((PduiControlSwing) p.getEditControl()).getComponent());
            getGroup(getSelectedTab()).setAssistantText(le.getHelpText());
        }
        getGroup(getSelectedTab()).visualizeHelpText();
    }

    private void setTabVisible(int index, boolean flag) {
        // A hidden tab is not removed; its title is emptied and it is disabled, so tab indexes
        // stay aligned with myMembers.
        if (flag) {
            myTabbedPane.setTitleAt(index, myMembers.get(index).getName());
            myTabbedPane.setEnabledAt(index, true);
        } else {
            myTabbedPane.setTitleAt(index, "");
            myTabbedPane.setEnabledAt(index, false);
        }
    }

    private void checkTabVisibility() {
        // Restores each tab from its page's own visibility flag.
        for (int i = 0; i < getTabCount(); i++) {
            setTabVisible(i, getGroup(i).isVisible());
        }
    }

    private void forceAllTabsVisible(boolean flag) {
        // Applies the same visibility to every tab, ignoring the pages' flags.
        for (int i = 0; i < getTabCount(); i++) {
            setTabVisible(i, flag);
        }
    }

    public void setBackgroundColor(Color color) {
        // Colors act on the selected page, not on the pane.
        getGroup(getSelectedTab()).setControlColor(color, null);
    }

    public Color getBackgroundColor() {
        return getGroup(getSelectedTab()).getBackgroundColor();
    }
    
    public void restoreDeafultColor() {
        // The default is the background of a fresh JPanel under the current look and feel. The
        // selected page gets that color and its background-changed flag is cleared.
        Color bgColor = (new JPanel()).getBackground();
        if (bgColor != null) {
            getGroup(getSelectedTab()).setControlColor(bgColor, null);
            getGroup(getSelectedTab()).setControlBackgroundChanged(false);
        }
    }

    public boolean allMembersVisible() {
        return getCurrentGroup().allMembersVisible();
    }

    public int getPositionOf(PduiControl member) {
        return getCurrentGroup().getPositionOf(member);
    }

    public void displayAt(String text, int x, int y, DisplayAttributes attributes) {
        getCurrentGroup().displayAt(text, x, y, attributes);
    }

    @Override
    public int getTypeIdentifier() {
        return 8;
    }

    /**
     * A null shape goes straight to the base class without touching the pages. Otherwise the
     * pane's preferred size follows the new size. Each page gets the bounds of the pane's first
     * page component, shifted by this container's origin: with the container at (100,50) and page
     * bounds starting at (2,25), the pages are placed at (102,75). At least one tab must exist.
     */
    public void setShape(Rectangle newShape) {
        Checker.assertSwingThread();
        Rectangle oldShape = (Rectangle) getShape().clone();
        if (newShape == null) {
            super.setShape(newShape);
            return;
        }
        super.setShape(newShape);
        myTabbedPane.setPreferredSize(getSize());
        Rectangle newMemberShape = myTabbedPane.getComponentAt(0).getBounds();
        newMemberShape.translate(getShape().x, getShape().y);
        for (int i = 0; i < myMembers.size(); i++) {
            myMembers.get(i).setShape(newMemberShape);
        }
    }

    public void updateScaleBase() {
        // Propagates the new scale base to every page.
        super.updateScaleBase();
        for (PduiGroup g : myMembers) {
            g.updateScaleBase();
        }
    }

    /**
     * Swing fires the pane's change event inside setSelectedIndex, so stateChanged runs while
     * verification is off and switches without validating input; the flag is raised only after
     * that call returns.
     */
    public void bringToFront(final int tab) {
        new JGSwingCmd() {

            public void run() {
                myVerifyPaneChanges = false;
                myTabbedPane.setSelectedIndex(tab);
                myVerifyPaneChanges = true;
            }
        }.go();
    }

    /**
     * Selects the first page whose name equals paneName; with no match nothing happens. Unlike the
     * index overload, the selection is queued with goLater.
     */
    public void bringToFront(String paneName) {
        int n = -1;
        for (int i = 0; i < getGroupCount() && n < 0; i++) {
            PduiGroup g = getGroup(i);
            if (g.getName().equals(paneName)) {
                n = i;
            }
        }
        if (n >= 0) {
            final int pane = n;
            new JGSwingCmd() {

                public void run() {
                    myVerifyPaneChanges = false;
                    myTabbedPane.setSelectedIndex(pane);
                    myVerifyPaneChanges = true;
                }
            }.goLater();
        }
    }

    /**
     * The first matching page is moved. pos refers to the list after the page has been removed:
     * with tabs A,B,C, moving A to 2 gives B,C,A. Afterwards every page is hidden again and the
     * switch logic is rerun for the current selection.
     */
    public void moveTab(String paneName, final int pos) {
        int n = -1;
        for (int i = 0; i < getGroupCount() && n < 0; i++) {
            PduiGroup g = getGroup(i);
            if (g.getName().equals(paneName)) {
                n = i;
            }
        }
        if (n >= 0) {
            final int pane = n;
            new JGSwingCmd() {

                public void run() {
                    PduiGroup group = getGroup(pane);
                    removeTab(pane);
                    addTab(group, pos);
                    hideAll();
                    stateChanged(null);
                }
            }.goLater();
        }
    }

    /**
     * Enables or disables the first tab whose page name matches; the page's own visibility flag is
     * not touched.
     */
    public void setEnabled(String paneName, final boolean enable) {
        int n = -1;
        for (int i = 0; i < getGroupCount() && n < 0; i++) {
            PduiGroup g = getGroup(i);
            if (g.getName().equals(paneName)) {
                n = i;
            }
        }
        if (n >= 0) {
            final int pane = n;
            new JGSwingCmd() {

                public void run() {
                    myTabbedPane.setEnabledAt(pane, enable);
                }
            }.go();
        }
    }

    /**
     * Returns the first page whose name equals paneName, or -1 when there is none.
     */
    public int findTabIndex(String paneName) {
        int n = -1;
        for (int i = 0; i < getGroupCount() && n < 0; i++) {
            PduiGroup g = getGroup(i);
            if (g.getName().equals(paneName)) {
                n = i;
            }
        }
        return n;
    }

    /**
     * Sets the tab's foreground, which is the color of its title, not the page background.
     */
    public void setPaneColor(String paneName, Color color) {
        final Color c = color;
        final int n = findTabIndex(paneName);
        if (n >= 0) {
            new JGSwingCmd() {

                public void run() {
                    myTabbedPane.setForegroundAt(n, c);
                }
            }.goLater();
        }
    }

    public void removeTab(String paneName) {
        // Does nothing when no page has that name.
        int n = findTabIndex(paneName);
        if (n >= 0) {
            removeTab(n);
        }
    }

    /**
     * Wraps around at both ends: with 4 tabs, FORWARD from 3 gives 0, and BACKWARD from 0 gives
     * (0+4-1)%4=3. The verification flag is left on, so the switch goes through input validation.
     */
    public void selectNextPane(final int direction) {
        new JGSwingCmd() {

            public void run() {
                int index = myTabbedPane.getSelectedIndex();
                int n = myTabbedPane.getTabCount();
                // bring next tab
                if (direction == FORWARD) {
                    index = (index + 1) % n;
                } else if (direction == BACKWARD) {
                    index = (index + n - 1) % n;
                }
                myTabbedPane.setSelectedIndex(index);
            }
        }.go();
    }

    /**
     * Pages without a control ID get one built from the part of this container's ID before the
     * first underscore, then "/", the 1-based position, the stamp, "_" and the position again.
     * With ID "tab_3", stamp "S" and the second page, the result is "tab/2S_2". Every page then
     * adjusts its own members.
     */
    public void adjustControlIDS() {
        for (int i = 0; i < myMembers.size(); i++) {
            if ((myMembers.get(i)).getControlID().equals("")) {
                StringTokenizer token = new StringTokenizer(this.getControlID());
                String nextToken = token.nextToken("_");
                (myMembers.get(i)).setControlID(nextToken + "/" + (i + 1) + this.getStamp() + "_" + (i + 1));

            }

            myMembers.get(i).adjustControlIDS();
        }
    }
}

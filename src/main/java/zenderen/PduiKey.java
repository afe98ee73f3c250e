/*
 * Names an application key by its position in the fixed allPossibleKeys table, and converts
 * between that index and key names, AWT virtual key codes with a control flag, event codes, short
 * labels and a modifier mask. The constructors resolve a name or a key code to the index and set a
 * default event code of EVENT_CODE_BASE plus the index; getVirtualKey and getModifiers convert the
 * other way. Equality, hashing, ordering and the streamed form all use the index alone, so the
 * order of the table is part of what gets stored. A key built with the empty constructor has index
 * -1 until read fills it in.
 */
package zenderen;

import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.OutputStream;

import garvinia.Assertion;
import garvinia.GarviNia;
import garvinia.JGInputStream;

/**
 * Representation of a key at runtime.
 *
 * @brief Application-specific keyname
 * @public
 */
public class PduiKey implements Comparable, Cloneable {

    /**
     * Returns a field-by-field copy whose only reference field is the immutable menu text, so
     * setting or clearing the event code on the copy leaves the original unchanged. Because the
     * class implements Cloneable, super.clone does not throw for it and the null return is not
     * reached.
     */
    @Override
    public Object clone() {
        try {
            PduiKey result = (PduiKey)super.clone();
            result.myEventCode = myEventCode;
            result.myHasEventCode = myHasEventCode;
            result.myName = myName;
            result.myMenuText = myMenuText;
            return result;
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Index into allPossibleKeys, or -1 when unset; it alone decides equals, hashCode, compareTo
     * and what write stores.
     */
    private int myName;
    /**
     * Together with the flag below it; clearEventCode lowers only the flag and leaves the last
     * code here.
     */
    private int myEventCode;
    private boolean myHasEventCode;
    /**
     * Empty by default; only the three-argument constructor sets other text.
     */
    private String myMenuText;

    /**
     * Default event codes are this base plus the table index, so they run from 92 for "help" to
     * 181 for the last entry; "f1", at index 9, gets 101.
     */
    private final static int EVENT_CODE_BASE = 92;
    /**
     * The 25 virtual key codes from this value on are mapped by offset onto the names "f25" to
     * "f49"; getVirtualKey hands out the same codes.
     */
    private final static int EXTENDED_KEY_CODES_BASE = 403;

    /**
     * Returned by getVirtualKey for "help" in place of a KeyEvent code.
     */
    public final static int DOUBLECLICK = 156;

    public final static int PERSISTANT_FIELDS_FILL = 0xff;

    /**
     * Positions are fixed: the hard-coded indices in the int constructor, the offsets 21 and 33,
     * the default event codes and the indices stored by write all depend on them, so inserting or
     * moving an entry changes the meaning of existing keys.
     */
    public static final String[] allPossibleKeys;
    static
    {
        Assertion.enforce(true, "Too few extended key codes available");

        // Indices are help 0, accept to nextpage 1 to 8, f1 to f49 9 to 57, control_a to control_z
        // 58 to 83, control_entf 84, then return, up, down, left and right 85 to 89.
        String[] mk = {
            "help",
            "accept", "interrupt", "delete", "insert", "return", "escape",
            "prevpage", "nextpage",

            "f1", "f2", "f3", "f4", "f5", "f6", "f7", "f8", "f9", "f10",
            "f11", "f12",
            "f13", "f14", "f15", "f16", "f17", "f18", "f19", "f20", "f21",
            "f22", "f23", "f24",
            "f25", "f26", "f27", "f28", "f29", "f30", "f31", "f32", "f33",
            "f34", "f35", "f36", "f37", "f38", "f39", "f40", "f41", "f42",
            "f43", "f44", "f45", "f46", "f47", "f48", "f49",

            "control_a", "control_b", "control_c", "control_d",
            "control_e", "control_f", "control_g", "control_h",
            "control_i", "control_j", "control_k", "control_l",
            "control_m", "control_n", "control_o", "control_p",
            "control_q", "control_r", "control_s", "control_t",
            "control_u", "control_v", "control_w", "control_x",
            "control_y", "control_z",
            "control_entf",

            "return", "up", "down", "left", "right",
        };

        allPossibleKeys = mk;
    }

    /**
     * Create a key of a given name.
     * 
     * @param name Name of the key.
     *         Must be one of allPossibleKeys.
     */
    public PduiKey(String name) {
        // Lower-casing makes the lookup case-insensitive, so "F5" and "f5" both find index 13.
        name = name.toLowerCase();
        myName = -1;

        myHasEventCode = false;
        myMenuText = "";

        // The linear search stops at the first match, so "return" resolves to index 5 and never to
        // its second entry at 85. A name not in the table leaves myName at -1 with no event code
        // set, and the enforce below then reports it.
        for (int i = 0; i < allPossibleKeys.length; i++) {
            if (allPossibleKeys[i].equals(name)) {
                // Found key in list
                myName = i;
                setEventCode(EVENT_CODE_BASE + i);
                break;
            }
        }

        Assertion.enforce(myName >= 0, "Invalid key name \"" + name + "\"");
    }
        
    /**
     * Create a key with the given key and control modifier codes.
     *
     * @param keyCode  awt virtual key code 
     * @param ctrlFlag  whether control is held down 
     */
    public PduiKey(int keyCode, boolean ctrlFlag) {
        myHasEventCode = false;
        myMenuText = "";
        // F13 to F24 are contiguous KeyEvent codes, so the offset gives indices 21 to 32; VK_F13
        // yields 21, "f13".
        if (keyCode >= KeyEvent.VK_F13 && keyCode <= KeyEvent.VK_F24) {
            myName = 21 + keyCode - KeyEvent.VK_F13;
        } else if (keyCode >= EXTENDED_KEY_CODES_BASE && keyCode < EXTENDED_KEY_CODES_BASE + 25) {
            // extended key codes start at "f25" (index 33) and end at "f49"
            myName = 33 + keyCode - EXTENDED_KEY_CODES_BASE;
        } else {
            // This switch runs whatever ctrlFlag is, so Ctrl+F1 and Ctrl+Enter still map to "f1"
            // and "return". VK_DELETE is not listed here, so a plain Delete stays at -1.
            switch (keyCode) {
            case KeyEvent.VK_PAGE_UP:
                myName = 7;
                break;
            case KeyEvent.VK_PAGE_DOWN:
                myName = 8;
                break;
            case KeyEvent.VK_F1:
                myName = 9;
                break;
            case KeyEvent.VK_F2:
                myName = 10;
                break;
            case KeyEvent.VK_F3:
                myName = 11;
                break;
            case KeyEvent.VK_F4:
                myName = 12;
                break;
            case KeyEvent.VK_F5:
                myName = 13;
                break;
            case KeyEvent.VK_F6:
                myName = 14;
                break;
            case KeyEvent.VK_F7:
                myName = 15;
                break;
            case KeyEvent.VK_F8:
                myName = 16;
                break;
            case KeyEvent.VK_F9:
                myName = 17;
                break;
            case KeyEvent.VK_F10:
                myName = 18;
                break;
            case KeyEvent.VK_F11:
                myName = 19;
                break;
            case KeyEvent.VK_F12:
                myName = 20;
                break;
            case KeyEvent.VK_INSERT:
                myName = 4;
                break;
            case KeyEvent.VK_ENTER:
                myName = 5;
                break;
            case KeyEvent.VK_ESCAPE:
                myName = 6;
                break;
            default:
                myName = -1;
                break;
            }
            // Letters and Delete count only with control held: Ctrl+C gives 60, "control_c", and
            // Ctrl+Delete gives 84, "control_entf", while a plain letter keeps -1.
            if (myName == -1 && ctrlFlag) {
                // one of the control keys was pressed
                switch (keyCode) {
                case KeyEvent.VK_A:
                    myName = 58;
                    break;
                case KeyEvent.VK_B:
                    myName = 59;
                    break;
                case KeyEvent.VK_C:
                    myName = 60;
                    break;
                case KeyEvent.VK_D:
                    myName = 61;
                    break;
                case KeyEvent.VK_E:
                    myName = 62;
                    break;
                case KeyEvent.VK_F:
                    myName = 63;
                    break;
                case KeyEvent.VK_G:
                    myName = 64;
                    break;
                case KeyEvent.VK_H:
                    myName = 65;
                    break;
                case KeyEvent.VK_I:
                    myName = 66;
                    break;
                case KeyEvent.VK_J:
                    myName = 67;
                    break;
                case KeyEvent.VK_K:
                    myName = 68;
                    break;
                case KeyEvent.VK_L:
                    myName = 69;
                    break;
                case KeyEvent.VK_M:
                    myName = 70;
                    break;
                case KeyEvent.VK_N:
                    myName = 71;
                    break;
                case KeyEvent.VK_O:
                    myName = 72;
                    break;
                case KeyEvent.VK_P:
                    myName = 73;
                    break;
                case KeyEvent.VK_Q:
                    myName = 74;
                    break;
                case KeyEvent.VK_R:
                    myName = 75;
                    break;
                case KeyEvent.VK_S:
                    myName = 76;
                    break;
                case KeyEvent.VK_T:
                    myName = 77;
                    break;
                case KeyEvent.VK_U:
                    myName = 78;
                    break;
                case KeyEvent.VK_V:
                    myName = 79;
                    break;
                case KeyEvent.VK_W:
                    myName = 80;
                    break;
                case KeyEvent.VK_X:
                    myName = 81;
                    break;
                case KeyEvent.VK_Y:
                    myName = 82;
                    break;
                case KeyEvent.VK_Z:
                    myName = 83;
                    break;
                case KeyEvent.VK_DELETE:
                    myName = 84;
                    break;
                default:
                    break;
                }
            }
        }
        // Runs even when nothing matched; myName is then -1 and the event code becomes 91.
        setEventCode(EVENT_CODE_BASE + myName);
    }

    /**
     * Replaces the default event code set by the name constructor with the given one.
     */
    public PduiKey(String name, int eventCode) {
        this(name);
        setEventCode(eventCode);
        myMenuText = "";
    }

    public PduiKey(String name, int eventCode, String menuText) {
        this(name);
        setEventCode(eventCode);
        // Only this constructor supplies menu text, passed through the translation table of the
        // global options.
        myMenuText = Gui.getOptions().translationTable.translate(menuText);
    }

    /**
     * Leaves myName at -1 and no event code, so getName, toString and the other lookups by index
     * need read to run first.
     */
    public PduiKey() {
        myName = -1;
        myMenuText = "";
    }

    public String getName() {
        return allPossibleKeys[myName];
    }

    /**
     * Get the text which is displayed in the actions menu.
     * 
     * @return Menutext 
     * 
     * @public
     */
    public String getMenuText() {
        return myMenuText;
    }

    /**
     * Return the swing modifiers for the given key (control, alt, shift
     * mainly).
     * 
     * @return Modifier mask
     *
     * @public
     */
    public int getModifiers() {
        // Derived from the name alone: any name containing "control", such as "control_c" or
        // "control_entf", yields CTRL_MASK, and a name without the three substrings, such as "f5",
        // yields 0.
        int result = 0;
        if (getName().indexOf("control") >= 0) {
            result |= KeyEvent.CTRL_MASK;
        }
        if (getName().indexOf("alternate") >= 0) {
            result |= KeyEvent.ALT_MASK;
        }
        if (getName().indexOf("shift") >= 0) {
            result |= KeyEvent.SHIFT_MASK;
        }
        return result;
    }
    

    /**
     * Write the key index to a stream.
     *
     * @param out Stream to write to.
     * @public
     */
    public void write(OutputStream out) throws java.io.IOException {
        // Only the index is written; the event code and the menu text are not.
        GarviNia.println(out, Integer.valueOf(myName));
    }

    protected void read(JGInputStream in) throws java.io.IOException  {
        // Takes the index as read, with no range check, and resets the event code to the default,
        // so a custom event code given at construction does not survive write followed by read.
        myName = in.readInt();
        setEventCode(EVENT_CODE_BASE + myName);
    }

    public String toString() {
        return allPossibleKeys[myName];
    }

    /**
     * Keys with the same index are equal whatever their event code or menu text, in line with
     * hashCode and compareTo.
     */
    public boolean equals(Object key) {
        return ((key instanceof PduiKey)
                && (myName == ((PduiKey)key).myName));
    }

    public int hashCode() {
        return myName;
    }

    /**
     * Orders by table position, so "help" sorts before "f1" and function keys sort before control
     * keys; an argument that is not a PduiKey fails the cast with ClassCastException.
     */
    public int compareTo(Object o) {
        PduiKey other = (PduiKey)o;
        if (myName < other.myName) {
            return -1;
        } else if (myName > other.myName) {
            return 1;
        } else {
            return 0;
        }
    }
    
    /**
     * Translate the string keyname into an awt virtual key
     * 
     * @return Virtual key code 
     * 
     * @public
     */
    public int getVirtualKey() {
        // Reverses the constructors by name: VK_F5 gives "f5", which gives VK_F5 back. "delete"
        // returns VK_DELETE even though a plain VK_DELETE does not construct it, and "help"
        // returns DOUBLECLICK.
        String name = allPossibleKeys[myName];

        // Main keys
        if (name.equals("help")) 
            return DOUBLECLICK;
        if (name.equals("accept")) 
            return KeyEvent.VK_ACCEPT;
        if (name.equals("interrupt")) 
            return KeyEvent.VK_CANCEL;
        if (name.equals("delete"))
            return KeyEvent.VK_DELETE;
        if (name.equals("insert"))
            return KeyEvent.VK_INSERT;
        // Both "return" entries of the table match here and give VK_ENTER.
        if (name.equals("return"))
            return KeyEvent.VK_ENTER;
        if (name.equals("escape"))
            return KeyEvent.VK_ESCAPE;
        if (name.equals("prevpage"))
            return KeyEvent.VK_PAGE_UP;
        if (name.equals("nextpage"))
            return KeyEvent.VK_PAGE_DOWN;

        // And the f keys
        if (name.equals("f1")) return KeyEvent.VK_F1;
        if (name.equals("f2")) return KeyEvent.VK_F2;
        if (name.equals("f3")) return KeyEvent.VK_F3;
        if (name.equals("f4")) return KeyEvent.VK_F4;
        if (name.equals("f5")) return KeyEvent.VK_F5;
        if (name.equals("f6")) return KeyEvent.VK_F6;
        if (name.equals("f7")) return KeyEvent.VK_F7;
        if (name.equals("f8")) return KeyEvent.VK_F8;
        if (name.equals("f9")) return KeyEvent.VK_F9;
        if (name.equals("f10")) return KeyEvent.VK_F10;
        if (name.equals("f11")) return KeyEvent.VK_F11;
        if (name.equals("f12")) return KeyEvent.VK_F12;
        if (name.equals("f13")) return KeyEvent.VK_F13;
        if (name.equals("f14")) return KeyEvent.VK_F14;
        if (name.equals("f15")) return KeyEvent.VK_F15;
        if (name.equals("f16")) return KeyEvent.VK_F16;
        if (name.equals("f17")) return KeyEvent.VK_F17;
        if (name.equals("f18")) return KeyEvent.VK_F18;
        if (name.equals("f19")) return KeyEvent.VK_F19;
        if (name.equals("f20")) return KeyEvent.VK_F20;
        if (name.equals("f21")) return KeyEvent.VK_F21;
        if (name.equals("f22")) return KeyEvent.VK_F22;
        if (name.equals("f23")) return KeyEvent.VK_F23;
        if (name.equals("f24")) return KeyEvent.VK_F24;

        // Mirrors the extended range of the int constructor: "f25" gives 403 and "f49" gives 427.
        if (name.equals("f25")) return EXTENDED_KEY_CODES_BASE;
        if (name.equals("f26")) return EXTENDED_KEY_CODES_BASE + 1;
        if (name.equals("f27")) return EXTENDED_KEY_CODES_BASE + 2;
        if (name.equals("f28")) return EXTENDED_KEY_CODES_BASE + 3;
        if (name.equals("f29")) return EXTENDED_KEY_CODES_BASE + 4;

        if (name.equals("f30")) return EXTENDED_KEY_CODES_BASE + 5;
        if (name.equals("f31")) return EXTENDED_KEY_CODES_BASE + 6;
        if (name.equals("f32")) return EXTENDED_KEY_CODES_BASE + 7;
        if (name.equals("f33")) return EXTENDED_KEY_CODES_BASE + 8;
        if (name.equals("f34")) return EXTENDED_KEY_CODES_BASE + 9;

        if (name.equals("f35")) return EXTENDED_KEY_CODES_BASE + 10;
        if (name.equals("f36")) return EXTENDED_KEY_CODES_BASE + 11;
        if (name.equals("f37")) return EXTENDED_KEY_CODES_BASE + 12;
        if (name.equals("f38")) return EXTENDED_KEY_CODES_BASE + 13;
        if (name.equals("f39")) return EXTENDED_KEY_CODES_BASE + 14;

        if (name.equals("f40")) return EXTENDED_KEY_CODES_BASE + 15;
        if (name.equals("f41")) return EXTENDED_KEY_CODES_BASE + 16;
        if (name.equals("f42")) return EXTENDED_KEY_CODES_BASE + 17;
        if (name.equals("f43")) return EXTENDED_KEY_CODES_BASE + 18;
        if (name.equals("f44")) return EXTENDED_KEY_CODES_BASE + 19;

        if (name.equals("f45")) return EXTENDED_KEY_CODES_BASE + 20;
        if (name.equals("f46")) return EXTENDED_KEY_CODES_BASE + 21;
        if (name.equals("f47")) return EXTENDED_KEY_CODES_BASE + 22;
        if (name.equals("f48")) return EXTENDED_KEY_CODES_BASE + 23;
        if (name.equals("f49")) return EXTENDED_KEY_CODES_BASE + 24;
        
        // And the control keys
        if (name.equals("control_a")) return KeyEvent.VK_A;
        if (name.equals("control_b")) return KeyEvent.VK_B;
        if (name.equals("control_c")) return KeyEvent.VK_C;
        if (name.equals("control_d")) return KeyEvent.VK_D;
        if (name.equals("control_e")) return KeyEvent.VK_E;
        if (name.equals("control_f")) return KeyEvent.VK_F;
        if (name.equals("control_g")) return KeyEvent.VK_G;
        if (name.equals("control_h")) return KeyEvent.VK_H;
        if (name.equals("control_i")) return KeyEvent.VK_I;
        if (name.equals("control_j")) return KeyEvent.VK_J;
        if (name.equals("control_k")) return KeyEvent.VK_K;
        if (name.equals("control_l")) return KeyEvent.VK_L;
        if (name.equals("control_m")) return KeyEvent.VK_M;
        if (name.equals("control_n")) return KeyEvent.VK_N;
        if (name.equals("control_o")) return KeyEvent.VK_O;
        if (name.equals("control_p")) return KeyEvent.VK_P;
        if (name.equals("control_q")) return KeyEvent.VK_Q;
        if (name.equals("control_r")) return KeyEvent.VK_R;
        if (name.equals("control_s")) return KeyEvent.VK_S;
        if (name.equals("control_t")) return KeyEvent.VK_T;
        if (name.equals("control_u")) return KeyEvent.VK_U;
        if (name.equals("control_v")) return KeyEvent.VK_V;
        if (name.equals("control_w")) return KeyEvent.VK_W;
        if (name.equals("control_x")) return KeyEvent.VK_X;
        if (name.equals("control_y")) return KeyEvent.VK_Y;
        if (name.equals("control_z")) return KeyEvent.VK_Z;
        // This shares VK_DELETE with "delete"; every name not matched so far, such as "up" or
        // "left", falls through to 0.
        if (name.equals("control_entf")) return KeyEvent.VK_DELETE;

        // Unknown key
        else return 0;
    }

    /**
     * Returns the short name of the key, 
     * for example [F1].
     * 
     * @return Short key name, or an empty string if there is none
     * 
     * @public
     */
    public String getShortName() {
        // Only "help" and "f1" to "f12" have a bracketed short name; every other key, including
        // "f13" and the control keys, returns "".
        String name = allPossibleKeys[myName];
        if (name.equals("help")) return "[HELP]";
        if (name.equals("f1")) return "[F1]";
        else if (name.equals("f2")) return "[F2]";
        else if (name.equals("f3")) return "[F3]";
        else if (name.equals("f4")) return "[F4]";
        else if (name.equals("f5")) return "[F5]";
        else if (name.equals("f6")) return "[F6]";
        else if (name.equals("f7")) return "[F7]";
        else if (name.equals("f8")) return "[F8]";
        else if (name.equals("f9")) return "[F9]";
        else if (name.equals("f10")) return "[F10]";
        else if (name.equals("f11")) return "[F11]";
        else if (name.equals("f12")) return "[F12]";
        else return "";
    }

    /**
     * Returns the fgl key code of this key.
     * 
     * @return Fgl key code 
     * 
     * @public
     */
    public int getFglCode() {
         // Converts through the virtual key code, so a key for which getVirtualKey returns 0
         // passes 0 to FglKeyVal.
         return FglKeyVal.getKeyVal(getVirtualKey());
    }

    /**
     * The name and key code constructors call this, so keys built by them always have an event
     * code set.
     */
    public void setEventCode(int code) {
        myEventCode = code;
        myHasEventCode = true;
    }

    public int getEventCode() {
        return myEventCode;
    }

    /**
     * Lowers only the flag; getEventCode still returns the old value.
     */
    public void clearEventCode() {
        myHasEventCode = false;
    }

    public boolean hasEventCode() {
        return myHasEventCode;
    }
}//PduiKey

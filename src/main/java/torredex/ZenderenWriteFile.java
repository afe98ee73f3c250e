/*
 * Builds a CRLF-separated, INI-style settings file from the Swing frame's tables, checkboxes and
 * text field, plus lines passed in from a previous read. The constructor deletes and recreates the
 * target file, then writes the sections in a fixed order: Servers, Databases, Gui, Repgen, Login,
 * Hotkeys, Translation. Gui and Repgen are delegated to writeSection, which reads the
 * application's current control set for that section. The notFoundInLogin flags decide whether an
 * unchecked or default Login value is written at all. Any IOException becomes a RuntimeException,
 * and the file is closed in the finally block either way.
 */
package torredex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * All work happens in the constructor, so creating an instance writes the whole file.
 */
public class ZenderenWriteFile {

    /**
     * Scratch holders for the current row's cell text in the Servers and Databases loops.
     */
    private String cell;
    private String cell2;
    private String cell3;

    private String url = "";

    private char[] urlArray;
    private String font;
    private String style;

    /**
     * restoffile becomes the whole Hotkeys section; unknownLogin and unknownTranslation are
     * appended after the generated lines of their sections, and unknownGui and unknownRepgen are
     * handed to writeSection.
     */
    public ZenderenWriteFile(ZenderenFrame frame, ZenderenApplication app, String file, Vector restoffile, Vector unknownGui, Vector unknownLogin, Vector unknownRepgen, Vector unknownTranslation, boolean[] notFoundInGui, boolean[] notFoundInLogin, boolean[] notFoundInRepgen, boolean[] notFoundInTranslation) {



        RandomAccessFile writer = null;
        try {
            String fileName = file;

            // The file is deleted and recreated first because "rw" mode writes from position 0
            // without truncating, so a longer old file would leave stale bytes at the end.
            File newfile = new File(fileName);
            newfile.delete();
            newfile.createNewFile();

            writer = new RandomAccessFile(fileName, "rw");

            // Servers
            writer.writeBytes("[Servers]\r\n");

            int i = 0;
            cell = "x";
            // The loop ends at the first row whose first cell is null; a row with an empty first
            // cell is skipped but does not stop it. Columns 1 and 2 of every visited row must be
            // non-null, or toString throws.
            while (frame.jTable1.getValueAt(i, 0) != null) {
                cell = frame.jTable1.getValueAt(i, 0).toString();
                cell2 = frame.jTable1.getValueAt(i, 1).toString();
                cell3 = frame.jTable1.getValueAt(i, 2).toString();

                StringTokenizer tokenizer = new StringTokenizer(cell2, ".");

                if (!(frame.jTable1.getValueAt(i, 0).equals(""))) {
                    if (tokenizer.countTokens() == 4) {
                        writer.writeBytes("\"" + cell + "\",\"" + tokenizer.nextToken() + " " + tokenizer.nextToken() + " " + tokenizer.nextToken() + " " + tokenizer.nextToken() + " " + cell3 + "\"" + "\r\n");
                    } else {
                        writer.writeBytes("\"" + cell + "\",\"" + cell2 + " " + cell3 + "\"" + "\r\n");
                    }
                }
                i++;
            }

            writer.writeBytes("\r\n");

            // Databases
            writer.writeBytes("[Databases]\r\n");

            i = 0;
            cell = "x";
            // Each non-empty database name is written unquoted, one per line.
            while (frame.jTable2.getValueAt(i, 0) != null) {
                cell = frame.jTable2.getValueAt(i, 0).toString();
                if (!(frame.jTable2.getValueAt(i, 0).equals(""))) {
                    writer.writeBytes(cell + "\r\n");
                }
                i++;
            }
            writer.writeBytes("\r\n");

            // Gui
            writer.writeBytes("[Gui]\r\n");

            writeSection("Gui", writer, app, unknownGui);            

            writer.writeBytes("\r\n");

            // Repgen
            writer.writeBytes("[Repgen]\r\n");

            writeSection("Repgen", writer, app, unknownRepgen);
            
            writer.writeBytes("\r\n");


            // Login
            writer.writeBytes("[Login]\r\n");

            // Index 0 to 6 of notFoundInLogin match askDatabases, askCommands, askServers,
            // sendUserName, askLocalIps, allowDemo and caption. When a flag is true, the key is
            // written only if checked (as 1), so an unchecked, absent key stays absent. When it is
            // false, the key is always written as 1 or 0.
            if (notFoundInLogin[0]) {
                if (frame.jCheckBox8.isSelected()) {
                    writer.writeBytes("askDatabases=1\r\n");
                }
            } else {
                if (frame.jCheckBox8.isSelected()) {
                    writer.writeBytes("askDatabases=1\r\n");
                } else {
                    writer.writeBytes("askDatabases=0\r\n");
                }
            }

            if (notFoundInLogin[1]) {
                if (frame.jCheckBox9.isSelected()) {
                    writer.writeBytes("askCommands=1\r\n");
                }
            } else {
                if (frame.jCheckBox9.isSelected()) {
                    writer.writeBytes("askCommands=1\r\n");
                } else {
                    writer.writeBytes("askCommands=0\r\n");
                }
            }

            if (notFoundInLogin[2]) {
                if (frame.jCheckBox10.isSelected()) {
                    writer.writeBytes("askServers=1\r\n");
                }
            } else {
                if (frame.jCheckBox10.isSelected()) {
                    writer.writeBytes("askServers=1\r\n");
                } else {
                    writer.writeBytes("askServers=0\r\n");
                }
            }

            if (notFoundInLogin[3]) {
                if (frame.jCheckBox11.isSelected()) {
                    writer.writeBytes("sendUserName=1\r\n");
                }
            } else {
                if (frame.jCheckBox11.isSelected()) {
                    writer.writeBytes("sendUserName=1\r\n");
                } else {
                    writer.writeBytes("sendUserName=0\r\n");
                }
            }

            if (notFoundInLogin[4]) {
                if (frame.jCheckBox12.isSelected()) {
                    writer.writeBytes("askLocalIps=1\r\n");
                }
            } else {
                if (frame.jCheckBox12.isSelected()) {
                    writer.writeBytes("askLocalIps=1\r\n");
                } else {
                    writer.writeBytes("askLocalIps=0\r\n");
                }
            }

            if (notFoundInLogin[5]) {
                if (frame.jCheckBox13.isSelected()) {
                    writer.writeBytes("allowDemo=1\r\n");
                }
            } else {
                if (frame.jCheckBox13.isSelected()) {
                    writer.writeBytes("allowDemo=1\r\n");
                } else {
                    writer.writeBytes("allowDemo=0\r\n");
                }
            }

            // An absent caption is added only when the text differs from the default caption; a
            // caption that was present is always rewritten.
            if (notFoundInLogin[6]) {
                if (!frame.jTextField8.getText().equals("Examplesoft - Anmeldung")) {
                    writer.writeBytes("caption=\"" + frame.jTextField8.getText() + "\"" + "\r\n");
                }
            } else {
                writer.writeBytes("caption=\"" + frame.jTextField8.getText() + "\"" + "\r\n");
            }

            i = 0;
            // Each non-empty command row becomes command="col0","col1".
            while (frame.jTable3.getValueAt(i, 0) != null) {
                if (!(frame.jTable3.getValueAt(i, 0).equals(""))) {
                    writer.writeBytes("command=\"" + frame.jTable3.getValueAt(i, 0).toString() + "\"" + "," + "\"" + frame.jTable3.getValueAt(i, 1).toString() + "\"" + "\r\n");
                }
                i++;
            }

            i = 0;
            // Login lines the reader did not recognise come after the generated keys.
            while (i < unknownLogin.size()) {
                writer.writeBytes(unknownLogin.elementAt(i).toString() + "\r\n");
                i++;
            }

            writer.writeBytes("\r\n");

            // Hotkeys
            writer.writeBytes("[Hotkeys]\r\n");

            i = 0;
            // No Hotkeys are generated here; the carried-over lines are written back verbatim.
            while (i < restoffile.size()) {
                writer.writeBytes(restoffile.elementAt(i).toString() + "\r\n");
                i++;

            }
            writer.writeBytes("\r\n");

            // Translation
            writer.writeBytes("[Translation]\r\n");

            i = 0;
            // Each non-empty translation row becomes label="col0","col1"; this last section gets
            // no trailing blank line.
            while (frame.jTable4.getValueAt(i, 0) != null) {
                if (!(frame.jTable4.getValueAt(i, 0).equals(""))) {
                    writer.writeBytes("label=\"" + frame.jTable4.getValueAt(i, 0).toString() + "\"" + "," + "\"" + frame.jTable4.getValueAt(i, 1).toString() + "\"" + "\r\n");
                }
                i++;
            }

            i = 0;
            while (i < unknownTranslation.size()) {
                writer.writeBytes(unknownTranslation.elementAt(i).toString() + "\r\n");
                i++;
            }

        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        } finally {
            if (writer != null) {
                try {
                    // A failure while closing is ignored, so it cannot replace an exception
                    // already in flight.
                    writer.close();
                } catch (IOException e) {
                }
            }
        }

    }

    /**
     * Writes the section's unknown lines, then one "key=value" line per control of the given
     * section. Nothing is written for a control when the value is empty or equals the stored
     * string at index 2.
     */
    private void writeSection(String section, RandomAccessFile writer, ZenderenApplication app, Vector unknown) throws IOException {
        
        // get Controlset
        Vector guiControlSet = null;
        // Any other section name leaves the control set null, so only the unknown lines are
        // written.
        if (section.equals("Gui")) {
            guiControlSet = app.getAddGui().getCurrentControlset();
        } else if (section.equals("Repgen")) {
            guiControlSet = app.getAddRepgen().getCurrentControlset();
        }

        // Lines whose key no control of this section has are written back unchanged.
        for (Object line : unknown) {
            boolean known = false;
            for (int j = 0; guiControlSet != null && j < guiControlSet.size(); j++) {
                // Each control entry is a Vector of Swing components whose last element is a
                // String array: [0] key, [1] section, [2] the string compared with the value, [3]
                // a type name.
                String[] xmlValue = (String[]) ((Vector) guiControlSet.elementAt(j)).lastElement();
                // A line counts as known when it starts with some control's key plus "=". With key
                // "width", "width=40" matches but "widthMax=3" does not.
                known = known || (xmlValue[1].equals(section) && line.toString().startsWith(xmlValue[0] + "="));
            }
            // Unmatched lines are written before any control values.
            if (!known) writer.writeBytes(line + "\r\n");
        }
        
        // no controls
        if (guiControlSet == null) {
            // Nothing can be generated without a control set, but the unknown lines above are
            // still kept.
            return;
        }

        // through all controls
        for (int j = 0; j < guiControlSet.size(); j++) {
                        
            Vector controls = (Vector) guiControlSet.elementAt(j);
            String [] xmlValue = (String[])controls.lastElement();
            
            String value = "";

            if (xmlValue[1].equals(section)) {
                // The type tests run in order, so a type containing both "Color" and "Font" takes
                // the Color branch.
                if (xmlValue[3].indexOf("Color") != -1) {

                    if (controls.elementAt(0) instanceof JTextField && controls.elementAt(1) instanceof JTextField && controls.elementAt(2) instanceof JTextField) {

                        String red = ((JTextField)controls.elementAt(0)).getText();
                        String green = ((JTextField)controls.elementAt(1)).getText();
                        String blue = ((JTextField)controls.elementAt(2)).getText();
                        // Three text fields give, for example, "255","0","0" → 255,0,0. All three
                        // empty gives ",,", which is reset below so the key is skipped.
                        value = red + "," + green + "," + blue;
                        if (value.equals(",,")) {
                            value = "";
                        }
                    }                   

                } else if (xmlValue[3].indexOf("Font") != -1) {

                    if (controls.elementAt(0) instanceof JComboBox && controls.elementAt(1) instanceof JComboBox && controls.elementAt(2) instanceof JTextField) {
                        
                        String name = (String)((JComboBox)controls.elementAt(0)).getSelectedItem();
                        String style = (String)((JComboBox)controls.elementAt(1)).getSelectedItem();
                        String size = ((JTextField)controls.elementAt(2)).getText();

                        // check value
                        try {
                            // A size that is not an integer, such as "abc" or an empty field,
                            // falls back to "12".
                            Integer.parseInt(size);
                        } catch (NumberFormatException nfe) {
                            size = "12";
                        }

                        // A null combo selection is concatenated as the text null. Otherwise this
                        // yields, for example, "Serif","Bold","12".
                        value   = "\"" +  name + "\"" + "," + "\"" + style + "\"" + "," + "\"" + size + "\"";                       
                    }
                    
                } else if (xmlValue[3].equals("boolean")) {

                    if (controls.elementAt(0) instanceof JCheckBox) {
                        
                        // Checkbox controls always give "1" or "0", so they are never empty.
                        if (((JCheckBox)controls.elementAt(0)).isSelected()) {
                            value = "1";
                        } else {
                            value = "0";
                        }
                    }
                                        
                } else {

                    if (controls.elementAt(0) instanceof JTextField) {
                        // Types containing "String" are quoted, so xmlValue[2] must include the
                        // quotes to match in the check below.
                        if (xmlValue[3].indexOf("String") != -1) {
                            value = "\"" + ((JTextField)controls.elementAt(0)).getText() + "\"";
                        } else {
                            value = ((JTextField)controls.elementAt(0)).getText();
                        }
                    }
                }

                // A key is written only when it has a value and that value differs from
                // xmlValue[2]. If xmlValue[2] is "0", an unchecked box writes nothing.
                if (!value.equals("") && !xmlValue[2].equals(value)) {
                    try {
                        // A failed write drops only this control's line, and the loop goes on with
                        // the next control.
                        writer.writeBytes(xmlValue[0] + "=" +  value + "\r\n");
                    } catch (IOException ex) {
                        // line is skipped
                    }
                }
            }            

        }
    }

}

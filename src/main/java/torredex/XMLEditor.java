/*
 * Keeps the options.xml file in step with the public options of PduiOptions, shows its parameter
 * entries in an editable Swing table, and writes the table back to the file on demand. On
 * construction, updateXML parses the file and, via reflection over a fresh PduiOptions, appends a
 * parameter element for each new setter-backed or public-field option. It then removes parameters
 * whose name matches no option and rewrites the file. Only after that does getXMLContent reread
 * the file into eight-column rows for the table. The save button rebuilds the document from the
 * table rows alone, and writeXMLFile overwrites the same options.xml path each time.
 */
package torredex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import garvinia.DiffColor;
import garvinia.TranslationTable;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

import zenderen.PduiHotkeyOptions;
import zenderen.PduiOptions;

/**
 * Load the XML configuration file, edit it in a table, and save it again.
 * On start the file is synchronized with the options of PduiOptions:
 * new options are added, options that no longer exist are removed.
 */
public class XMLEditor extends JFrame
{
    private JPanel myPanel;
    /**
     * Every row in the table is a String array in the order of columnNames. saveXMLFile reads
     * cells back by those same column indexes.
     */
    private JTable myTable;
    private JButton mySaveButton;
    private DefaultTableModel myTableModel;
    private JScrollPane myScrollPane;
    
    /**
     * C'tor
     * @param visible If set to true, the frame is shown.
     */
    public XMLEditor(boolean visible)
    {
        // Closing this frame ends the whole JVM, not just the window.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        
        myPanel = new JPanel();
        // This order fixes the column index used for each XML child name: name 0, section 1,
        // defaultValue 2, type 3, text 4, min 5, max 6, developer 7. getXMLContent and saveXMLFile
        // both rely on it.
        String [] columnNames = {"variableName", "section", "defaultValue", 
        		"type", "text", "min", "max", "developer"};
        // The model starts with zero rows; fillTable supplies them.
        myTableModel = new DefaultTableModel(columnNames, 0);
        myTable = new JTable(myTableModel);
        myTable.setBackground(Color.LIGHT_GRAY);
        myTable.setAutoscrolls(true);
        myTable.setBorder(BorderFactory.createEtchedBorder());
        myTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        myTable.setCellSelectionEnabled(true);
        myTable.setColumnSelectionAllowed(true);
        myTable.setGridColor(Color.BLACK);
        myTable.setSelectionForeground(Color.WHITE);
        
    
        // Filling the table also rewrites options.xml through updateXML, so just building an
        // XMLEditor changes the file, even with visible false.
        fillTable();
        
        
        // a button to save the data again
        mySaveButton = new JButton("speichern");
        mySaveButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // Runs on the Swing event thread and replaces the whole file with the current
                // table contents.
                saveXMLFile();
            }
        });       
        
        myScrollPane = new JScrollPane(myTable);
        myScrollPane.setPreferredSize(new Dimension(650, 420));
        
        myPanel.add(myScrollPane);
        myPanel.add(mySaveButton);
        
        setSize(700,500);
        
        add(myPanel);
        if(visible)
        {
            setVisible(true);
        }
    }

    /**
     * Fills the table with the values from the configuration XML file
     */
	private void fillTable()
    {
		// updateXML must run first so that the rows read next already include added options and
		// exclude pruned ones.
		updateXML();
	    Vector content = getXMLContent();
	    
	    for(int i=0; i<content.size(); i++)
	    {
	        // Each element is the String[8] built by getXMLContent; the raw Vector forces the
	        // cast.
	        String[] row = (String[])content.elementAt(i);
	        myTableModel.addRow(row);
	    }
   	}
    
    /**
     * Load the XML configuration file
     * @return All entries of the XML file, in the Order of [variableName, section, defaultValue, type, text, min, max, developer]
     */
    public Vector getXMLContent()
    {
        Vector content = new Vector();
        
        try 
        {
            // A relative path, resolved against the process working directory.
            File xmlfile = new File("options.xml");
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(xmlfile);

            Node rootNode = document.getDocumentElement();
            NodeList nodeList = rootNode.getChildNodes();
            // The root's children include whitespace text nodes as well as elements. Only elements
            // named "parameter" produce a row.
            for (int i=0; i < nodeList.getLength(); ++i) {
                Node currentNode = nodeList.item(i);
                NodeList childNodes = currentNode.getChildNodes();
                
                if(currentNode.getNodeName().equals("parameter"))
                {
                    // Slots whose child element is absent stay null. For example, a parameter with
                    // only name and type gives {name, null, null, type, null, null, null, null}.
                    String [] row = new String[8];
	                for(int j=0; j < childNodes.getLength(); j++)
	                {
                        String nodeName = childNodes.item(j).getNodeName();
                        // Child nodes that are not one of the eight known names, such as "#text"
                        // whitespace nodes, match no branch below and are ignored.
                        String nodeText = getTextContent(childNodes.item(j));
                        if(nodeName.equals("name"))
	                	{
                            row[0] = nodeText;
	                	}
	                	else if(nodeName.equals("section"))
	                	{
                            row[1] = nodeText;
	                	}
	                	else if(nodeName.equals("defaultValue"))
	                	{
                            row[2] = nodeText;
	                	}
	                	else if(nodeName.equals("type"))
	                	{
                            row[3] = nodeText;
	                	}
	                	else if(nodeName.equals("text"))
	                	{
	                	    row[4] = nodeText;
	                	}	
	                	else if(nodeName.equals("min"))
	                	{
	                	    row[5] = nodeText;
	                	}	
	                	else if(nodeName.equals("max"))
	                	{
	                	    row[6] = nodeText;
	                	}
	                	else if(nodeName.equals("developer"))
	                	{
	                	    row[7] = nodeText;
	                	}

                        
	                    
	                }
	                // One row per parameter element, in document order, so the table order follows
	                // the file.
	                content.add(row);
                }
            }
            
        }
        catch(ParserConfigurationException pce) {
        }
        catch(SAXException se) {
        }
        catch(IOException ioe) {
        }
        
        // If the file is missing or cannot be parsed, the exceptions are dropped and the returned
        // Vector is empty, leaving the table with no rows.
        return content;
    }

    /**
     * gets the content of the specified node
     * @param node The node from which we want to get the value of the child node
     * @return The value (as a string) of the node, or empty string if not existent
     */
    private static String getTextContent(Node node)
    {
        try
        {
            // Looks up Node.getTextContent by name and calls it reflectively. The result is the
            // concatenated text of the node and all its descendants.
            Method getTextContent = Node.class.getMethod("getTextContent");
            return (String)getTextContent.invoke(node);
        }
        catch (Exception nme)
        {
            nme.printStackTrace();
        }
        // Reached only when the lookup or call threw; the stack trace has already been printed and
        // callers get an empty string.
        return "";
    }

    /**
     * Add / Remove all new options to the XML file
     */
    private void updateXML()
    {
        Vector content = new Vector();
        Vector allFields = new Vector();
        try 
        {
            File xmlfile = new File("options.xml");
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(xmlfile);

            // get all XML field names and put it into a Vector
            Node rootNode = document.getDocumentElement();
            // Parses the file a second time, separately from document. The rows only serve to
            // check which names already exist.
            content = getXMLContent();
            
            // get all fields of the PduiOptions class to determine some characteristics of the fields
            PduiOptions options = new PduiOptions();
            // A fresh instance supplies each option's default value through its getters and public
            // fields.
            Class c = options.getClass();
            Field[] publicFields = c.getFields();
            // getDeclaredMethods returns methods of PduiOptions itself at any access level, while
            // getFields above includes inherited public fields.
            Method[] publicMethods = c.getDeclaredMethods();
            
            for(int i=0; i<publicMethods.length; i++)
            {
                String methodName = publicMethods[i].getName();
                // options with a setter
                if(methodName.substring(0,3).equals("set"))
                {
                    Class[] params = publicMethods[i].getParameterTypes();
                    // The setter's first parameter type gives the stored type name, e.g. "int" or
                    // "java.awt.Color".
                    String paramType = params[0].getName();
                    // Lowercases the first letter after "set", e.g. setFontSize gives fontSize.
                    String fieldName = methodName.substring(3,4).toLowerCase() + methodName.substring(4);
                    // A setter is appended only if no row has that name and its modifiers are
                    // exactly PUBLIC. Public static, final or synchronized setters therefore never
                    // add a node.
                    if(!findInVector(content, fieldName) && publicMethods[i].getModifiers()==Modifier.PUBLIC)
                    {
                        // The matching getter, e.g. getFontSize for setFontSize. If it does not
                        // exist, the exception jumps to the catch below and the file is not
                        // rewritten.
                        Method getmethod = c.getMethod("get"+methodName.substring(3));
	                    String defaultValue = "";
	                    // A null getter result keeps the default value as the empty string.
	                    if(getmethod.invoke(options) != null)
	                    {
	                        Object color = getmethod.invoke(options);
	                        defaultValue = fashionUpDefaultValue(color);
	                    }
	                    
	                    // Appends only to the in-memory document; nothing is written until
	                    // writeXMLFile at the end.
	                    appendNode(document, rootNode, fieldName, paramType, defaultValue);
                    }
                    // Recorded for every setter, whether new, existing or non-public, so matching
                    // XML entries survive the pruning step.
                    allFields.add(fieldName);
                } 
            }
            
	        // get the new fields and add it to the XML file
	        for(int i=0; i<publicFields.length; i++)
	        {
	        	String fieldName = publicFields[i].getName();
	           
                    // Same rule as for setters: the name must be absent from the file and the
                    // field's modifiers exactly PUBLIC.
                    if(!findInVector(content, fieldName) && publicFields[i].getModifiers() == Modifier.PUBLIC)
                    {
                        Class typeClass = publicFields[i].getType();
                        String defaultValue = "";
                        if(publicFields[i].get(options) != null)
                        {
	                        Object color = publicFields[i].get(options);
                            defaultValue = fashionUpDefaultValue(color);
                        }
                        // Class.getName gives e.g. "boolean" for primitives or "java.awt.Font" for
                        // classes.
                        String fieldType = typeClass.getName();
	                    appendNode(document, rootNode, fieldName, fieldType, defaultValue);
                    }
                // Every public field name counts as a known option, even if it was not appended.
                allFields.add(fieldName);
            }
            
	        
	        // remove parameters that no longer exist in the options
            NodeList nodeList = rootNode.getChildNodes();
            // Nodes to drop are collected first because the childNodes NodeList is live. Removing
            // during the loop would shift indexes and skip siblings.
            java.util.Vector removeThese = new java.util.Vector();
            for(int i=0; i < nodeList.getLength(); ++i)
            {
                Node currentNode = nodeList.item(i);
                NodeList childNodes = currentNode.getChildNodes();
                if(currentNode.getNodeName().equals("parameter"))
                {
                    for(int j=0; j < childNodes.getLength(); j++)
                    {
                        String nodeName = childNodes.item(j).getNodeName();
                        // Only the name child decides whether a parameter is kept; a parameter
                        // without a name element is never removed.
                        if(nodeName.equals("name"))
                        {
                            String nodeText = getTextContent(childNodes.item(j));
                            boolean found = false;
                            // Linear scan over all known option names; a duplicate name in
                            // allFields is harmless.
                            for(int k=0; k<allFields.size(); k++)
                            {
                                if(((String)allFields.elementAt(k)).equals(nodeText))
                                    found = true;
                            }
                            if(!found)
                            {
                                removeThese.add(currentNode);
                            }
                        }
                    }
                }
            }
            for(int i=0; i<removeThese.size(); i++)
            {
                // A parameter node is added once per name child that matches no option, so in the
                // usual single-name case it is removed exactly once.
                rootNode.removeChild((Node)removeThese.elementAt(i));
            }
            
            // update the DOM
            // This overwrites options.xml with the extended and pruned document.
            writeXMLFile(document);
            
        }
        catch(Exception e) {
            // Prints only the stack frames, not the exception message. Any failure before
            // writeXMLFile leaves options.xml unchanged.
            for(int i=0; i<e.getStackTrace().length; i++)
                System.out.println(e.getStackTrace()[i]);
        }
    }

    /**
     * adds new parameter to the xml tree
     */
    private void appendNode(Document document, Node rootNode, String fieldName, String fieldType, String defaultValue)
    {
        // Builds a parameter element with the eight children in column order. Section, min and max
        // are empty, text repeats the field name, and developer is "false".
        Node newChildNode = document.createElement("parameter");
        Node newSubChildNode = document.createElement("name");
        Text newTextNode = document.createTextNode(fieldName);
        
        
        newSubChildNode.appendChild(newTextNode);
        newChildNode.appendChild(newSubChildNode);
        
        newSubChildNode = document.createElement("section");
        newTextNode = document.createTextNode("");
        newSubChildNode.appendChild(newTextNode);
        newChildNode.appendChild(newSubChildNode);
        
        newSubChildNode = document.createElement("defaultValue");
        newTextNode = document.createTextNode(defaultValue);
        newSubChildNode.appendChild(newTextNode);
        newChildNode.appendChild(newSubChildNode);

        newSubChildNode = document.createElement("type");
        newTextNode = document.createTextNode(fieldType);
        newSubChildNode.appendChild(newTextNode);
        newChildNode.appendChild(newSubChildNode);
        
        newSubChildNode = document.createElement("text");
        newTextNode = document.createTextNode(fieldName);
        newSubChildNode.appendChild(newTextNode);
        newChildNode.appendChild(newSubChildNode);
        
        newSubChildNode = document.createElement("min");
        newTextNode = document.createTextNode("");
        newSubChildNode.appendChild(newTextNode);
        newChildNode.appendChild(newSubChildNode);
        
        newSubChildNode = document.createElement("max");
        newTextNode = document.createTextNode("");
        newSubChildNode.appendChild(newTextNode);
        newChildNode.appendChild(newSubChildNode);
        
        newSubChildNode = document.createElement("developer");
        newTextNode = document.createTextNode("false");
        newSubChildNode.appendChild(newTextNode);
        newChildNode.appendChild(newSubChildNode);
        
        rootNode.appendChild(newChildNode);
        // Merges adjacent text nodes under the root so later reads see tidy children.
        rootNode.normalize();
    }
    
    /**
     * Returns true if any row's first column, the name, equals find exactly (case-sensitive). All
     * rows are scanned even after a match.
     */
    private boolean findInVector(Vector content,  String find)
    {
        boolean found = false;
        for(int i=0; i<content.size(); i++)
        {
            if(((String []) content.elementAt(i))[0].equals(find))
                found = true;
        }
        return found;
    }
    
    /**
     * saves the table content to file
     */
    private void saveXMLFile()
    {
        try 
        {
            // The document is emptied down to its root element in memory, so the saved file holds
            // exactly the table rows, in table order, and stays whole until they are written.
            File xmlfile = new File("options.xml");
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(xmlfile);

            Node rootNode = document.getDocumentElement();
            // Removes every child of the root, including whitespace text and comment nodes,
            // leaving only the root element and its attributes.
            while(rootNode.getFirstChild() != null)
                rootNode.removeChild(rootNode.getFirstChild());
            
            // Rows are written in table order, one parameter element per row.
            for(int i=0; i<myTable.getRowCount(); i++)
            {
                // variableName
                Node newChildNode = document.createElement("parameter");
                Node newSubChildNode = document.createElement("name");
                // Cells are stored as Strings, from getXMLContent or from table editing, so the
                // cast holds for them.
                Text newTextNode = document.createTextNode((String)myTable.getValueAt(i,0));
                newSubChildNode.appendChild(newTextNode);
                newChildNode.appendChild(newSubChildNode);
                
                // section
                newSubChildNode = document.createElement("section");
                newTextNode = document.createTextNode((String)myTable.getValueAt(i,1));
                newSubChildNode.appendChild(newTextNode);
                newChildNode.appendChild(newSubChildNode);

                // default value
                newSubChildNode = document.createElement("defaultValue");
                newTextNode = document.createTextNode((String)myTable.getValueAt(i,2));
                newSubChildNode.appendChild(newTextNode);
                newChildNode.appendChild(newSubChildNode);
                
                // type
                newSubChildNode = document.createElement("type");
                newTextNode = document.createTextNode((String)myTable.getValueAt(i,3));
                newSubChildNode.appendChild(newTextNode);
                newChildNode.appendChild(newSubChildNode);
                
                // text
                newSubChildNode = document.createElement("text");
                newTextNode = document.createTextNode((String)myTable.getValueAt(i,4));
                newSubChildNode.appendChild(newTextNode);
                newChildNode.appendChild(newSubChildNode);
                
                // min
                newSubChildNode = document.createElement("min");
                newTextNode = document.createTextNode((String)myTable.getValueAt(i,5));
                newSubChildNode.appendChild(newTextNode);
                newChildNode.appendChild(newSubChildNode);

                // max
                newSubChildNode = document.createElement("max");
                newTextNode = document.createTextNode((String)myTable.getValueAt(i,6));
                newSubChildNode.appendChild(newTextNode);
                newChildNode.appendChild(newSubChildNode);

                // developer
                newSubChildNode = document.createElement("developer");
                newTextNode = document.createTextNode((String)myTable.getValueAt(i,7));
                newSubChildNode.appendChild(newTextNode);
                newChildNode.appendChild(newSubChildNode);
                
                rootNode.appendChild(newChildNode);
                // Runs once per appended row; it merges adjacent text directly under the root.
                rootNode.normalize();
            }
            
            // update the DOM
	        // Success is reported only after the file is written. Any exception before it skips the
	        // dialog and shows an error message instead.
	        writeXMLFile(document);
	        
	        // success dialog
	        JOptionPane.showMessageDialog(null, "Daten gespeichert.", "XML Editor", JOptionPane.INFORMATION_MESSAGE);
        }
        catch(Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, "Fehler beim Speichern: " + e, "XML Editor", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * writes the document to options.xml; the indent property only affects formatting
     */
    private static void writeXMLFile(Document document) throws IOException, TransformerException
    {
        // The default transformer copies the DOM tree unchanged to the stream.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // Opening the stream truncates options.xml immediately, before any output is produced.
        FileOutputStream os = new FileOutputStream(new File("options.xml"));
        try
        {
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(document), new StreamResult(os));
        }
        finally
        {
            // Closed even when transform throws, so the file handle is released on failure too.
            os.close();
        }
    }
    
    
    /**
     * Display values from the options as strings into a default value suitable for
     * the XML file.
     * @param ugly One of the possible types of values that can be found in the pdui options. 
     * Has to be of basic type (Color, String, etc.)
     * @return Nice string for inclusion in the XML file.
     */
    private String fashionUpDefaultValue(Object ugly)
    {
        String nice = "";
        if(ugly instanceof Color)
        {
            Color color = (Color)ugly;
            // A SystemColor is first compared with two named system colours, so the file can keep
            // the symbolic name instead of numbers.
            if(ugly instanceof SystemColor)
            {
                // Compared by packed RGB value: any colour whose RGB equals SystemColor.control's
                // gives "control", even a different SystemColor constant.
                if(color.getRGB() == SystemColor.control.getRGB())
                    nice = "control";
                else if(color.getRGB() == SystemColor.window.getRGB())
                    nice = "window";
                else
                {
                    nice += color.getRed()+",";
                    nice += color.getGreen()+",";
                    nice += color.getBlue();
                }
            }
            else
            {
                // A plain Color gives "r,g,b" without alpha, e.g. new Color(255, 128, 0) gives
                // "255,128,0".
                nice += color.getRed()+",";
                nice += color.getGreen()+",";
                nice += color.getBlue();
            }
            
        }
        else if(ugly instanceof DiffColor)
        {
            // DiffColor values are written in the same "r,g,b" form through its own getRed,
            // getGreen and getBlue.
            DiffColor color = (DiffColor)ugly;
            nice += color.getRed()+",";
            nice += color.getGreen()+",";
            nice += color.getBlue();
        }
        else if(ugly instanceof String)
        {
            // Strings are wrapped in double quotes, e.g. abc becomes "abc" with the quotes
            // included; inner quotes are not escaped.
            nice = "\"" + (String)ugly + "\"";
        }
        else if(ugly instanceof ArrayList)
        {
            // no default value for lists
        }
        else if(ugly instanceof Font)
        {
            Font font = (Font)ugly;
            nice += "\""+font.getName()+"\","; //font family 
            // Font.BOLD + Font.ITALIC is the combined style value, so each of the four possible
            // style values maps to one word.
            if(font.getStyle()==Font.PLAIN)
                nice += "\"plain\","; //style
            else if(font.getStyle()==Font.BOLD)
                nice += "\"bold\","; //style
            else if(font.getStyle()==Font.ITALIC)
                nice += "\"italic\","; //style
            else if(font.getStyle()==Font.BOLD+Font.ITALIC)
                nice += "\"bolditalic\","; //style
            // A bold 12-point font named Dialog yields "Dialog","bold","12", with every part
            // quoted.
            nice += "\""+font.getSize()+"\""; //font size
        }
        else if(ugly instanceof PduiHotkeyOptions)
        {	
            // no default value for hotkeys
        }
        else if(ugly instanceof TranslationTable)
        {	
            // no default value for translation tables
        }
        else
        {
            // Covers boxed primitives and anything else through toString. Booleans become "1" or
            // "0", e.g. Boolean.TRUE gives "1", while an Integer 5 stays "5".
            nice = String.valueOf(ugly);
            if(nice.equals("true"))
                nice = "1";
            else if(nice.equals("false"))
                nice = "0";
        }
        
        return nice;
    }
    
    /**
     * Main function
     * @param args Not used
     */
    public static void main(String[] args)
    {
        // The visible editor window; building it also syncs options.xml with PduiOptions.
        new XMLEditor(true);
    }
}

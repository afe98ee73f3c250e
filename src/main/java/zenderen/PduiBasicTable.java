package zenderen;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.regex.Pattern;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import garvinia.Checker;
import garvinia.GarviNia;
import garvinia.JGInputStream;
import garvinia.JGWorkerThread;

/**
 * Erbt von AbstractTableModel und enthält die Daten der Tabelle.
 * Darüber hinaus wird die TableComparator-Klassen gehaltet.
 * Die Daten können gelesen, sortiert und durchsucht werden.
 */
public class PduiBasicTable extends AbstractTableModel{

	/**
	 * Konstruktor der aufgerufen wird wenn die Daten direkt
	 * vorliegen
	 * @param	columnNames	Die Namen in den Spaltenköpfen
	 * @param	data		Die einzelnen Daten (Rows/Columns)
	 */
	public PduiBasicTable(String [] columnNames,String [][] data)
	{
		myCellsEditable=false;
		myColumnNames=new ArrayList(Arrays.asList(columnNames));
		setTableData(data);
	}

	
	/**
	  * Konstruktor der aufgerufen wird wenn die Daten einem ArrayList vorliegen
	  * @param	columnNames	Die Namen in den Spaltenköpfen 
	  * @param	data		Die einzelnen Daten (Rows/Columns)
	    */
	public PduiBasicTable(String [] columnNames,ArrayList data)
	{
		this(columnNames,listToArray(data));
	}

	/**
	 * Konstruktor der aufgerufen wird wenn nur die Anzahl der Spalten
	 * bekannt sind und die Attribute bereits gelesen sind
	 * @param	columns	Die Anzahl der Spalten
	 * @param	data		Die einzelnen Daten (Rows/Columns)
	 */
	public PduiBasicTable(int columns,String [][] data)
	{
		// Placeholder headers "<>" are used until real names are set.
		setColumNames(columns);
		setTableData(data);

	}

	/**
	 * Konstruktor der aufgerufen wird wenn nur die Anzahl der Spalten
	 * bekannt ist und die Attribute in einer ArrayList vorliegen
	 */
	public PduiBasicTable(int columns,ArrayList data)
	{
		this(columns,listToArray(data));
	}
	
	/**
	 *  Default Konstruktur (null Values)
	 */
	public PduiBasicTable()
	{
		this(new String[0],new String[0][]);
	}

	
	/**
	 * Setzt die gesicherten Spaltennamen und den Suchstatus zurück
	 */
	private void clear(){
		myColNamesBackup = null;
		myIsSearchWasCalled = false;
	}

	/**
	  * Anzahl der Spalten setzen
	  * @param	columns	Die Anzahl der Spalten
	    */
	private synchronized void setColumNames(int columns)
	{
		myColumnNames=new ArrayList();

		for(int i=0;i<columns;i++)
		{
			myColumnNames.add("<>");
		}
		//Tabelle Aktualisieren
		fireTableStructureChanged();
    	}

	/**
	  * Tabellendaten setzen
	  * @param	data	Die Daten der Tabelle (Rows,Columns)
	 */
		private void setTableData(String [][] data)
	{
		// Row arrays are stored by reference, so setValueAt writes into the caller's arrays.
		myData=new ArrayList();

		for(int i=0;i<Array.getLength(data);i++)
		{
			myData.add(data[i]);
		}

		//Spaltentypen ermitteln
		configureTableComparator();

		clear();

		//Tabelle aktualisieren 
		fireTableDataChanged();
	}

	/**
	 * Übernimmt die Daten aus mydata und findet heraus welche Typen in welcher Spalte stehen
	 * Die Klasse hat jetzt alle benoetigten Informationen zum sortieren 
	 */
	private synchronized void configureTableComparator()
	{
		// Column types are computed on the shared single worker thread. The comparator's types can
		// lag behind the data until the packet has run, which is why sort waits for the worker
		// first.
		Runnable r= new Runnable()
		{
			public void run()
			{
				try
				{
					System.currentTimeMillis();
					// Types combine by bitwise AND: NONE=3, DATE=2, NUMBER=1, STRING=0. Empty
					// cells leave a column unchanged, and a mix of dates and numbers gives 2&1=0,
					// which is STRING.
					int types[]=new int[myColumnNames.size()];

					//init
					for(int i=0;i<types.length;i++) types[i]=TYPE_NONE;

					//Iterate over all col's (rows)

					ArrayList data=new ArrayList(myData);

					for(Iterator iter=data.iterator();iter.hasNext();)
					{
						String [] columns = (String []) iter.next();

						for(int columnIndex=0;columnIndex < myColumnNames.size();columnIndex++)
						{
							if(types[columnIndex]==TYPE_STRING) continue;
							// A row shorter than the column count throws here. The exception is
							// only printed, and the types are then not updated.
							types[columnIndex] &= getDataType(columns[columnIndex]);
						}
					}//iterate over rows
					myTableComparator.setColumnTypes(types);
				}//try
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		};
			myWorker.addPacket(r);
	}//Function

	/**
	 * Stellt fest welchen Datentype ein String hat
	 * @param value Wert der untersucht werden soll
	 */
	private static int getDataType(String value)
	{
		//TODO Bessere Erkennung hier wichtig oder loesung finden. 
		//bsp. uneinheitliche trennzeichen (Zahlen)
		if(value==null || value.trim().length()==0) return TYPE_NONE;

		try
		{
			// DateFormat.parse(String) uses the default locale and need not consume the whole
			// text. A value that merely starts with a date counts as TYPE_DATE.
			DateFormat.getDateInstance().parse(value);
			return TYPE_DATE;
		}
		catch(ParseException d)
		{
			try
			{
				//TODO besser? ,-> .
				value=BasicTableComparator.toDecimal(value);
				Double.parseDouble(value);
				return TYPE_NUMBER;
			}
			catch(NumberFormatException ex)
			{
				return TYPE_STRING;
			}
		}
	}

	/**
	  * Hilfsmethode um Arry zu konvertieren
	  * @param l Die ArrayList die gewandeldt werden soll
	    */
	private static String [][] listToArray(ArrayList l)
	{
		String [][] result=new String[l.size()][];
		for(int i=0;i<l.size();i++)
		{
			result[i]=(String [])l.get(i);
		}
		return result;
	}

	/**
	  * @param row Die Daten der Zeile
	    */
	public void addRow(String [] row)
	{
		// A row must have exactly one cell per column.
		if(Array.getLength(row) != myColumnNames.size()) throw new ArrayStoreException();

		//Da ein Element hinzugefuegt wurde, die TableComparator informationen updaten.
		int columnTypes[]=myTableComparator.getColumnTypes();
		// Folds the new row into the existing column types with the same AND rule as
		// configureTableComparator.
		for(int i=0;i<row.length;i++)	columnTypes[i] &= getDataType(row[i]);
		myTableComparator.setColumnTypes(columnTypes);

		myData.add(row);

		//Aktualisieren
		garvinia.Checker.assertSwingThread();
		fireTableRowsInserted(myData.size()-1,myData.size()-1);
	}


	/**
	  * @param row Index der Zeile
	    */
	public void removeRow(int row)
	{
		myData.remove(row);
		//Aktualisieren
		garvinia.Checker.assertSwingThread();
		fireTableRowsDeleted(row,row);
	}

	/**
	 * Berechnet die Breite einer Spalte 
	 * @param column Index der Spalte
	 * @param m FontMetrics der Spalte
	 * @return Die Breite der Spalte
	 */
	public int columnWidth(int column,FontMetrics m)
	{
		int width=m.stringWidth(myColumnNames.get(column));

		for(int i=0;i<myData.size();i++)
		{
			width=Math.max(width,m.stringWidth((String) getValueAt(i,column)));
		}
		return width;
	}

	/**
	 * Creates an JTable from the PduiBasicTable
	 * @return Die Erstellte JTabelle
	 */
	public JTable createJTable()
	{
		Checker.assertSwingThread();
		//Faktor für den vertikalen Zellabstand
		final int tableIncrements=0;
		JTable jtable=new JTable(this);

		//Scrollbare Größe der JTable kalkulieren
		Dimension spacing=jtable.getMinimumSize();
		//spacing.width durch Anzahl der Spalten aufteilen (Rand)
		spacing.width=spacing.width/Math.max(1,getColumnCount());
		// tableIncrements is 0, so the vertical spacing is always 0.
		spacing.height=tableIncrements*jtable.getIntercellSpacing().height;

		int totalWidth=0;
		for(int i=0;i<myColumnNames.size();i++)
		{
			int width=columnWidth(i,jtable.getFontMetrics(jtable.getFont()));
			//Spacing dazu
			width+=spacing.width;

			jtable.getColumnModel().getColumn(i).setPreferredWidth(width);

			// Only the first column gets a minimum width.
			if(i==0) jtable.getColumnModel().getColumn(i).setMinWidth(width);

			totalWidth+=width;

		}

		jtable.setPreferredScrollableViewportSize(
			new Dimension(
				totalWidth+spacing.width*jtable.getColumnCount(),
				jtable.getRowCount()*(jtable.getRowHeight()+spacing.height)
			)
		);

		jtable = setTableHeaderSize(jtable,totalWidth+spacing.width*jtable.getColumnCount(),jtable.getRowHeight()+spacing.height);
		return jtable;
	}


	/**
	  * @return Gibt die Anzahl der Rows zurück
	    */
	public int getRowCount()
	{
		/*
		* Da die Daten in dieser Implementation vollstaendig
		* vorlieget, errechnet sich die Datenstruktur nur aus der
		* Liste bzw. der Anzahl der Rows
		*/
		return myData.size();
	}
	/**
	 * @return Gibt die Anzahl der Columns zurück
	 */
	public int getColumnCount()
	{
		return myColumnNames.size();
	}
	
	/**
	 * @param row die Zeile
	 * @param column die Spalte 
	 * @return Gibt das Object in (row,column) zurück
	 */
	public Object getValueAt(int row,int column)
	{
		return myData.get(row)[column];
	}

	
	/**
	* Returns the name of a specific column.
	* @param column Index der Spalte
	* @return Der Name der spalte
	*/
	public String getColumnName(int column)
	{
		return myColumnNames.get(column);
	}

	
	/**
	 * Setzt die Größe des Tabellenkopfs
	 * @param jtable Jtable bei der die Größe geändert wird
	 * @param width neue breite
	 * @param height neue höhe
	 * @return Das JTable
	 */
	private JTable setTableHeaderSize(JTable jtable,int width,int height){
		
		Dimension d = new Dimension(width,height);
		jtable.getTableHeader().setPreferredSize(d);
		return jtable;
	}

	/**
	 * Returns the class of a specific column
	 * @param c Index der Spalte
	 * @return Class der Spaltendaten
	 */
	public Class getColumnClass(int c)
	{
		//Klasse des objects in Table Col den Row 0ff
		if(myData.isEmpty() || getValueAt(0,c)==null) return String.class;
		return getValueAt(0,c).getClass();
	}
	
	/**
	  * @param column Spaltennummer des Objects
	  * @param name Name / Value
	    */
	private void setColumnName(int column,Object name)
	{
		myColumnNames.set(column,""+name);
		fireTableStructureChanged();

	}
	
	/**
	  * @param flag Gibt an ob die Inhalte der Cells editiert werden können
	    */
	public void setCellsEditable(boolean flag)
	{
		myCellsEditable=flag;
	}
	/**
	  * @param row row in der sich das object befindet
	  * @param column spalte in der sich das objekt befindet
	  * @return ob Cell editierbar ist
	    */
	public boolean isCellEditable(int row,int column)
	{
		return myCellsEditable;
	}
	
	/**
	  * @param value nicht definierter value
	  * @param row row an der der richtige value ist
	  * @param column Spalte an der der richtige value ist
	    */
	public void setValueAt(Object value,int row,int column)
	{
		String [] r=myData.get(row);
		r[column]=(String) value;
	}

	/**
	 * Sortiert die Tabelle nach der angegebenen Spalte
	 * @param column Index der Spalte nach der sortiert werden soll
	 */
	public void sort(int column){
		
		// Sorting an empty table does nothing. Headers are restored from myColNamesBackup, which
		// is taken once before the first sort, and the active column gets " +" or " -". Sorting
		// the same column again toggles the direction, while switching columns restarts ascending.
		if(myData.size()<=0) return;
		System.out.println("Sorting: "+myTableComparator.getColumnTypes()[column]);
		//Warten bis die Tabelle nicht mehr gefüllt wird.
		myWorker.fastWaitTillEmpty();
		if(myColNamesBackup==null){
			myColNamesBackup=new ArrayList(myColumnNames);
		}
		
		int oldColumnIndex=myTableComparator.getColumnIndex();

		//ANPASSEN DER SPALTENNAMEN UND DES TABLE COMPARATORS
		//FALLS SPALTE GEWECHSELT WERDEN SOLL
		if(column!=oldColumnIndex){
			setColumnName(oldColumnIndex,myColNamesBackup.get(oldColumnIndex));
			myTableComparator.setColumnIndex(column);
			myTableComparator.setDescend(false);
		}
		else{
			myTableComparator.toggleDescend();
		}

		setColumnName(column, myColNamesBackup.get(column) + (myTableComparator.isDescend()?" -":" +"));

		Collections.sort(myData,myTableComparator);
	}

	/**
	 *  ruft die searching()-methode auf, updated die Tabelle
	 *  @param searchStr	Suchwort
	 *  @param columnIndex		Spaltennumer
	 */
	public void search(String searchStr, int columnIndex){
		searchStr = searchStr.trim();
		searching(searchStr,columnIndex);
		fireTableDataChanged();
	}

	/**
	 * Setzt alle gelöschten Suchergebnisse zurück
	 */
	public void resetSearch()
	{
		search("",0);
	}
	/**
	 * durchsucht ausgehend von der übergebenen colIndex die Daten nach dem String 
	 * in searchStr und löscht alle Zeilen ohne Treffer
	 * @param searchStr 	Suchwort
	 * @param colIndex		Spaltennumer
	 */
	private void searching(String searchStr,int colIndex)
	{
		//ursprüngliche Daten wiederherstellen
		if (myIsSearchWasCalled && searchStr.length() == 0){
			// An empty search restores the rows saved by the first search. A later non-empty
			// search filters the current, already narrowed rows.
			myData = new ArrayList(myTempData);
			return;
		}
		else if(searchStr.length() == 0){
			return;
		}

		if (!myIsSearchWasCalled){
			myTempData = new ArrayList(myData);
		}

		myIsSearchWasCalled = true;   

		// Keywords are split on single spaces and all must match. A keyword containing "*" is used
		// as a regular expression that must match the whole cell, so "ab*" matches "abc" but not
		// "xabc".
		String[] keywords = searchStr.toLowerCase().split(" ");
		boolean keepRow[] = new boolean[getRowCount()];

		for(int index=0; index<getRowCount(); index++){
			String colData =(String)getValueAt(index, colIndex);
			colData = colData.toLowerCase();
			//Alle Suchwörter müssen passen, * steht für beliebige Zeichen
			boolean rowOk = true;
			
			for(String keyword:keywords){
				if(keyword.contains("*")){
					rowOk = (colData.matches(Pattern.quote(keyword).replace("*","\\E.*\\Q")) && rowOk);
				}
				else{
					rowOk = (colData.contains(keyword) && rowOk);
				}
			}
			keepRow[index]=rowOk;
			
		}
		sortSearchTable(keepRow);

	}

	/**
	 * löscht alle Daten der Tabelle, das keepRow auf false steht
	 * @param keepRow	Array mit Dateiauskunft
	 */
	private void sortSearchTable(boolean[] keepRow){
		int ctr = 0;
		for(int i=0;i<keepRow.length;i++){
			// Subtracting ctr corrects for rows already removed. For example, dropping rows 1 and
			// 3 of 5 calls remove(1), then remove(2).
			if(!keepRow[i]) myData.remove(i-ctr++);
		}
	}

	/**
	 * Setzt alle vorher gelöschten Daten wieder zurück
	 */
	public void restoreData(){
		if(myTempData!=null){
			myData = new ArrayList(myTempData);
			myIsSearchWasCalled = false;
			fireTableDataChanged();
		}
	}

	/**
	  * Schreibt alle Daten in die übergebene OutputStream
	  * @param out Der OutputStream
	  * @param charset Character-Set der Speicherung
	    */
	public synchronized void write(OutputStream out,Charset charset) throws IOException{
		//Anzahl Columns names
		GarviNia.println(out,myColumnNames.size());

		for(int i=0;i<myColumnNames.size();i++) GarviNia.writeString(out,myColumnNames.get(i),charset);

		GarviNia.println(out,myData.size());

		for(int r=0;r< myData.size();r++)
		{
			String [] row=myData.get(r);
			//Spaltenanzahl zeile
			GarviNia.println(out,row.length);
			for(int c=0;c<row.length;c++)	GarviNia.writeString(out,row[c],charset);
		}
	}

	/**
	 * Liest alle Daten aus der übergebenen InputStream und setzt sie als TableModel ein
	 * @param in InputStream in der die Daten stehen
	 */
	public synchronized void read(JGInputStream in) throws IOException
	{
        	myColumnNames=new ArrayList();
        	myData=new ArrayList();

        	int size=in.readInt();
        	for(int i=0;i<size;i++) myColumnNames.add(in.readString());
        	
        	size=in.readInt();

        	for(int r=0;r< size;r++)
        	{
        		// Each row carries its own length, which is not checked against the column count.
        		final int columns=in.readInt();
        		final String [] row = new String[columns];
        		for(int c=0;c<columns;c++)
        		{
        			row[c]=in.readString();
        		}
        		myData.add(row);
        	}

		configureTableComparator();
		clear();
		myTempData = null;
		fireTableStructureChanged();
	}

	//********************MEMBERS*********************
	/**Liste mit den SpaltenNamen*/
	private ArrayList <String> myColumnNames;
	/**Liste der data*/
	private ArrayList <String []> myData;

	/**Liste zum Aufheben der Daten, wenn Suchergebnisse gelöscht werden*/
	private ArrayList <String []>myTempData;

	/**die Celle ist editierbar*/
	private boolean myCellsEditable;

	/**Table Comperator*/
	private BasicTableComparator myTableComparator = new BasicTableComparator();


	/**
 	* Type constants für die <code>BasicTableComparator</code>-Klasse
 	*/
	public static final int TYPE_STRING=0;
	public static final int TYPE_NUMBER=1;
	public static final int TYPE_DATE=2;
	public static final int TYPE_NONE=3;

	/**
		* Worker Thread zur Ermittlung der Spaltentypen
		*/
	private static final JGWorkerThread myWorker= new JGWorkerThread("BasicTable Worker",true,1);

	/**
	 * Header names without sort markers, kept so markers can be removed when the sort column
	 * changes.
	 */
	private ArrayList <String> myColNamesBackup;
	private boolean myIsSearchWasCalled;
	

}//class PduiBasicTable

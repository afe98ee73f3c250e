/*
 * Holds the allowed value ranges as two parallel lists, where index i of the lower-bound list and
 * index i of the upper-bound list form one interval. The lists are filled by addPossibleValue, by
 * setPossibleValues from the editor table, or by read, and write stores them in the layout read
 * expects. isDataValid splits the input with demangleConstruct into tokens and checks each token
 * with the check for its data type. An input the type cannot parse is rejected, and any parsable
 * input passes while no interval is defined.
 */
package zenderen;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Objects;

import javax.swing.JOptionPane;

import garvinia.Checker;
import garvinia.GarviNia;
import garvinia.JGInputStream;

/**
 * PduiValidator hält die Liste der erlaubten Wertebereiche fest und
 * validiert die Eingaben
 */
public class PduiValidator implements Cloneable
{
    protected Object clone()
    {
        PduiValidator result = null;
        try
        {
            result = (PduiValidator) super.clone();
            // ArrayList.clone is shallow, so the copy gets its own lists but shares the String
            // elements. Adding or removing intervals on one object therefore leaves the other
            // unchanged.
            result.myValuesFrom = (ArrayList) myValuesFrom.clone();
            result.myValuesTo = (ArrayList) myValuesTo.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // If cloning fails, the error is shown in a dialog and null is returned.
            Checker.assertSwingThread();
            JOptionPane.showMessageDialog(null, e);
        }

        return result;
    }

    /** teil der Liste der erlaubten Eingabewerte */
	private ArrayList myValuesFrom = new ArrayList();
    /** Teil der Liste der erlaubten Eingabewerte */
	private ArrayList myValuesTo = new ArrayList();

    /**
     * schreibt den ValidatorString in den OutputStream
     * @param out
     */
    public void write(OutputStream out, Charset charset)
    {
        // The layout is the interval count followed by a from/to string pair for each interval,
        // which is the order read consumes.
        GarviNia.println(out, Integer.valueOf(myValuesFrom.size()));
        for (int i = 0; i < myValuesFrom.size(); i++)
        {
            GarviNia.writeString(out, (String) myValuesFrom.get(i), charset);
            GarviNia.writeString(out, (String) myValuesTo.get(i), charset);
        }
    }

    /**
     * liest den ValidatorString aus dem InputStream
     * @param in
     */
    public void read(JGInputStream in) throws IOException
    {
        // New lists replace the old ones rather than clearing them, so lists handed out earlier by
        // the getters keep their old content.
        myValuesFrom = new ArrayList();
        myValuesTo = new ArrayList();

        int size = in.readInt();
        for (int i=0; i<size;i++)
        {
            myValuesFrom.add(in.readString());
            myValuesTo.add(in.readString());
        }
    }

    /** Erlaubten Wert einfügen */
    public void addPossibleValue(String from, String to)
    {
        // An identical from/to pair is not added twice. Objects.equals lets null bounds compare
        // equal.
        for (int i = 0; i < myValuesFrom.size(); i++)
            if (Objects.equals(myValuesFrom.get(i), from) && Objects.equals(myValuesTo.get(i), to))
                return;
        myValuesFrom.add(from);
        myValuesTo.add(to);
    }

    /** Erlaubten Wert einsetzen */
    public void setPossibleValues(PduiBasicTable table)
    {
        myValuesFrom = new ArrayList();
        myValuesTo = new ArrayList();

        for (int i=0;i<table.getRowCount();i++)
        {
            // Column 0 of each table row becomes the lower bound and column 1 the upper bound.
            myValuesFrom.add(table.getValueAt(i, 0));
            myValuesTo.add(table.getValueAt(i, 1));
        }

    }

    /** Erlaubte Werte abfragen */
    public ArrayList getPossibleValuesFromPart() {return myValuesFrom;};
    /** Erlaubte Werte abfragen */
    public ArrayList getPossibleValuesToPart() {return myValuesTo;};

    /**
     * Editor anzeigen
     */
    public boolean edit(PduiBuilder f)
    {
        return new PduiValidatorEditor(this, f).run();
    }

    /**
     * Eingabe validieren
     */
    public boolean isCharDataValid(String data)
    {
        // The comparison is lexicographic and ignores case. With the interval "a".."m", "Hallo"
        // passes, but "mz" fails because it sorts after "m".
        for (int i=0; i<myValuesFrom.size(); i++)
        {
                if ((data.compareToIgnoreCase((String) myValuesFrom.get(i)) >= 0) &&
                    (data.compareToIgnoreCase((String) myValuesTo.get(i)) <= 0))
                    return true;
        }
        // Reached only when no interval matched, so the input is accepted only if no intervals
        // exist.
        return (myValuesFrom.isEmpty());
    }

    /**
     *  Eingabe validieren
     */
    public boolean isIntDataValid(String data)
    {
        // A leading backspace character is dropped before parsing.
        if ((data !=null) && (data.startsWith("\b")))
            data = data.substring(1);

        int d = 0;
        try
        {
            // Non-numeric input is rejected even when no intervals are defined.
            d = Integer.parseInt(data);
        }
        catch (NumberFormatException ex)
        {
            return false;
        }
        for (int i=0; i<myValuesFrom.size(); i++)
        {
            try
            {
                // Intervals whose bounds are not integers are skipped. For example, "5" passes
                // "1".."10", while "a".."z" is ignored.
                int from = Integer.parseInt((String) myValuesFrom.get(i));
                int to = Integer.parseInt((String) myValuesTo.get(i));
                if ((d >= from) && (d <= to))
                    return true;
            }
            catch (NumberFormatException ex)
            {}
        }
        return (myValuesFrom.isEmpty());
    }

    /**
     *  Eingabe validieren
     */
    public boolean isFloatDataValid(String data)
    {
        if ((data !=null) && (data.startsWith("\b")))
            data = data.substring(1);

        // Only the first comma is turned into a point, so "3,5" becomes "3.5". The bounds are
        // parsed without this replacement.
        int point = data.indexOf(',');
        if (point >= 0)
            data = data.substring(0, point)+'.'+data.substring(point+1);

        double d = 0;
            try
            {
                d = Double.parseDouble(data);
            }
            catch (NumberFormatException ex)
            {
                return false;
            }

        for (int i=0; i<myValuesFrom.size(); i++)
        {
        	try
        	{
            // A bound that Double.parseDouble rejects makes the loop skip that interval.
            double from = Double.parseDouble((String) myValuesFrom.get(i));
            double to = Double.parseDouble((String) myValuesTo.get(i));
            if ((d >= from) && (d <= to))
                return true;
        }
        catch (NumberFormatException ex)
        {}
        }
        return (myValuesFrom.isEmpty());
    }

    /** Datum. TT.MM.JJ, TTMMJJ, TTMMJJJJ und TT.MM.JJJJ werden akzeptiert. */
    public static Date parseDate(String data)
    {
    	// Inputs shorter than six characters fit none of the accepted forms.
    	if (data.length() < 6)
    		return null;

    	int lastDot = data.lastIndexOf('.');
    	// A two-digit year is widened by inserting "20" before the last two characters. "01.02.03"
    	// has its last dot at 8-3=5 and becomes "01.02.2003", and "010203" becomes "01022003".
    	if ((lastDot == data.length()-3)
    	    || (lastDot == -1 && data.length() == 6))
    		data =
    			data.substring(0, data.length()-2)+"20" //$NON-NLS-1$
    			+data.substring(data.length()-2);

    	// New formatter instances are created on each call, so no formatter is shared between
    	// calls.
    	ArrayList dateFormats = new ArrayList();
    	dateFormats.add(new SimpleDateFormat("dd.MM.yyyy")); //$NON-NLS-1$
    	dateFormats.add(new SimpleDateFormat("ddMMyyyy")); //$NON-NLS-1$

    	Date d = null;
    	SimpleDateFormat dateFormat = null;

    	// The loop stops at the first format that parses.
    	for (int i=0; i<dateFormats.size() && d == null; i++)
    	{
    		try
    		{
    			dateFormat = (SimpleDateFormat) dateFormats.get(i);
    			// Non-lenient parsing rejects "32.01.2020" instead of rolling it over to February.
    			dateFormat.setLenient(false);
    			d = dateFormat.parse(data);
    		}
    		catch (ParseException ex)
    		{
    			d = null;
    		}
    	}

    	return d;
    }

    /**
     *  Eingabe validieren
     */
    public boolean isDateDataValid(String data)
    {
        if ((data !=null) && (data.startsWith("\b")))
            data = data.substring(1);


        Date d = PduiValidator.parseDate(data);
        if (d == null)
        	return false;

        // Years above 9999 are rejected.
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(d);
        if (c.get(Calendar.YEAR) > 9999)
        	return false;

        for (int i=0; i<myValuesFrom.size(); i++)
        {
        	// Bounds are parsed with the same rules as the input. An interval is skipped if either
        	// bound does not parse.
        	Date from = PduiValidator.parseDate((String) myValuesFrom.get(i));
        	Date to = PduiValidator.parseDate((String) myValuesTo.get(i));

        	if (from != null && to != null
        		&& d.compareTo(from) >= 0 && d.compareTo(to) <= 0)
        		return true;
        }
        return myValuesFrom.isEmpty();
    }

    /**
     * Splits input into the values to validate. Two-character operators are tested before
     * one-character ones, so ">=5" yields "5" and not "=5". "1:10" yields "1" and "10",
     * "01.01.20..31.12.20" yields two dates, and "1|5|9" yields three values. The colon is tested
     * before the pipe, so "1:3|5" yields "1" and "3|5". A construct matching no form yields an
     * empty list, which isDataValid accepts.
     */
    private ArrayList demangleConstruct(String data, boolean isConstruct, int dbType)
    {
        ArrayList result = new ArrayList();

        if (!isConstruct)
        {
            result.add(data);
        }
        else if (data.startsWith(">=") || data.startsWith("<=") || data.startsWith("<>")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        {
            result.add(data.substring(2));
        }
        else if (data.startsWith("=") || data.startsWith(">") || data.startsWith("<")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        {
            result.add(data.substring(1));
        }

        // Typ 1 ist Datum: dort trennt ".." statt ":" die Intervallgrenzen
        else if (!(data.indexOf(":")<0) && (dbType != 1))
        {
            int colon = data.indexOf(":");
            result.add(data.substring(0,colon));
            result.add(data.substring(colon+1));
        }
        else if (!(data.indexOf("..")<0) && (dbType == 1))
        {
            int colon = data.indexOf("..");
            result.add(data.substring(0,colon));
            result.add(data.substring(colon+2));
        }
        else if (!(data.indexOf("|")<0 ))
        {
            // If fuer Mehrfachintervalle
            int p1,p2;
            // p2 is set to data.length() after the last segment, so the next p1 ends the loop. For
            // "1|5" this gives p1=0 then p1=2.
            for (p1=0, p2=0; p1<data.length();p1=p2+1)
            {
                p2=data.indexOf("|", p1);
                if (p2>=0)
                result.add(data.substring(p1,p2));else { result.add(data.substring(p1)); p2=data.length(); }
            }
        }
        return result;
    }


    /**
     *  Eingabe Validieren
     * @param dbType 0 = Zeichen, 1 = Datum, 2 = Gleitkomma, 3 = Ganzzahl
     */
    public boolean isDataValid(String data, int dbType, boolean isConstruct)
    {
        // Checking stops at the first token that fails.
        ArrayList tokens = demangleConstruct(data, isConstruct, dbType);
        boolean ok = true;
        for (int i=0; i<tokens.size() && ok; i++)
        {
            String token = (String)tokens.get(i);
            switch (dbType)
            {
                case 0: ok = isCharDataValid(token); break;
                case 3: ok = isIntDataValid(token); break;
                case 2: ok = isFloatDataValid(token); break;
                case 1: ok = isDateDataValid(token); break;
                default:
                    {
                        // An unknown type throws only if there is at least one token.
                        throw new IllegalArgumentException();
                    }
            }
        }
        return ok;

    }

}

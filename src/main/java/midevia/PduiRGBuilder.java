package midevia;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.Sides;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ProgressMonitor;

import mail.Mailer;
import mail.MailerFactory;
import mail.SMTPMailer;

import zenderen.Gui;
import zenderen.Messages;
import zenderen.PduiFrame;

/**
 * Fenster des Report Generators: Entwurf von Layouts (.rgd), Mischen mit Daten, Vorschau, Druck,
 * PDF, E-Mail und Automail. Flächen werden in Punkt (1/72 Zoll) geführt und am Bildschirm mit
 * SCREEN_SCALE mal Zoom gezeichnet.
 */
public class PduiRGBuilder extends JFrame implements ActionListener
{
	private static final double SCREEN_SCALE = 1.36;
	private static final FontRenderContext FRC = new FontRenderContext(null, true, true);
	private static final int DRAG_NONE = 0, DRAG_NEW = 1, DRAG_MOVE = 2, DRAG_SIZE = 3, DRAG_CELL = 4;

	/** Größe der zuletzt geladenen Layoutdatei */
	public long myFileSize;
	/** Text und Grafik am Bildschirm geglättet zeichnen */
	public boolean myIsAntiAliasing;

	private PduiRGDocument myDocument;
	private Graphics2D myLayoutGraphics;
	private PduiRGDrawingArea myDrawingArea;
	private PduiRGBuilderIcons myIcons;
	private PduiRGEditPopup myEditPopup;
	private PduiRGMarkedAreaList myMarkedAreaList;
	private JLabel myStatus = new JLabel(" ");
	private JLabel myPageLabel = new JLabel();
	private JProgressBar myProgressBar = new JProgressBar();
	private ProgressMonitor myProgressMonitor;
	private PrintService myDefaultPrinter;
	private PduiFrame myParentFrame;
	private boolean myIsPreview;
	private double myZoom = 1.0;
	private int myDragMode;
	private int mySizePart;
	private double myLastX, myLastY, myStartX, myStartY;
	private PduiRGArea myNewArea;

	/**
	 * @param fontDir Verzeichnis mit fontlist und Schriften, null für fonts/fontlist im Klassenpfad
	 * @param isAntiAliasing am Bildschirm geglättet zeichnen
	 * @param closeOperation Verhalten beim Schließen, wie setDefaultCloseOperation
	 */
	public PduiRGBuilder(String fontDir, boolean isAntiAliasing, int closeOperation)
	{
		super("Report Generator");
		PduiRGFontMapper.getInstance().insertDirectory(fontDir);
		myIsAntiAliasing = isAntiAliasing;
		setDefaultCloseOperation(closeOperation);
		createGui();
	}

	/**
	 * Stapelbetrieb ohne Fenster: Layout mit den Daten mischen und als PDF schreiben.
	 */
	public PduiRGBuilder(String rgdFile, PduiRGDataImport dataImport, String pdfFile)
	{
		this(Gui.getOptions().getpdfFontDir(), false, DISPOSE_ON_CLOSE);
		loadDesignAndMerge(rgdFile, dataImport, false);
		createPDF(pdfFile, null);
		dispose();
	}

	/**
	 * Liste (Matchcode, Bildschirmsatz) als Report. Die Tabelle ersetzt im Layout die Fläche mit
	 * der Adresse "matchcodeTable" oder füllt die erste Folgeseite; merge enthält Datensätze wie eine
	 * .rgm Datei.
	 */
	public PduiRGBuilder(String rgdFile, String merge, String description, PduiRGMatchcodeTable table)
	{
		this(Gui.getOptions().getpdfFontDir(), true, DISPOSE_ON_CLOSE);
		setTitle(description);
		if (rgdFile != null && rgdFile.length() > 0) loadDocument(rgdFile);
		PduiRGPage page = myDocument.getDesignPage(0);
		for (int i = myDocument.getNumberOfDesignPages() - 1; i >= 0; i--)
		{
			if (myDocument.getDesignPage(i).getPageType() == 0) page = myDocument.getDesignPage(i);
		}
		if (!page.replace(table)) page.add(table);
		final String data = merge == null ? "" : merge;
		merge(new PduiRGDataImport()
		{
			protected BufferedReader openReader()
			{
				return new BufferedReader(new StringReader(data));
			}
		});
	}

	public PduiRGBuilder(String rgdFile, String merge, String description, PduiRGMatchcodeTable table, PduiFrame parent)
	{
		this(rgdFile, merge, description, table);
		myParentFrame = parent;
		setVisible(true);
	}

	public PduiRGBuilder(String description, PduiRGMatchcodeTable table)
	{
		this(null, null, description, table);
	}

	private void createGui()
	{
		BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		myLayoutGraphics = image.createGraphics();
		myLayoutGraphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		myDocument = new PduiRGDocument(myLayoutGraphics, this);
		myDocument.newDocument(true);
		myMarkedAreaList = new PduiRGMarkedAreaList(myLayoutGraphics, myLayoutGraphics, myDocument);

		myDrawingArea = new PduiRGDrawingArea(this);
		myDrawingArea.setBackground(Color.gray);
		myDrawingArea.setFocusable(true);
		JScrollPane scrollPane = new JScrollPane(myDrawingArea);
		myDrawingArea.setScrollPane(scrollPane);
		MouseAdapter mouse = new MouseAdapter()
		{
			public void mousePressed(MouseEvent e) { pressed(e); }
			public void mouseDragged(MouseEvent e) { dragged(e); }
			public void mouseReleased(MouseEvent e) { released(e); }
			public void mouseMoved(MouseEvent e) { moved(e); }
		};
		myDrawingArea.addMouseListener(mouse);
		myDrawingArea.addMouseMotionListener(mouse);
		myDrawingArea.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_DELETE && isInDesignMode()) myMarkedAreaList.deleteSelected();
				repaint();
			}
		});
		myEditPopup = new PduiRGEditPopup(myDrawingArea, this, true);

		myIcons = new PduiRGBuilderIcons(-1);
		myIcons.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				myEditPopup.setActive(myIcons.getSelection());
			}
		});
		myEditPopup.setActive(-1);

		JToolBar toolBar = new JToolBar();
		String[][] buttons = { { "Neu", "new" }, { "Öffnen", "open" }, { "Speichern", "save" }, { "Entwurf/Vorschau", "mode" },
				{ "<", "prev" }, { ">", "next" }, { "+", "zoomin" }, { "-", "zoomout" }, { "Adressen", "addresses" },
				{ "Dokument", "properties" }, { "Drucker", "printer" }, { "Drucken", "print" }, { "PDF", "pdf" },
				{ "E-Mail", "mail" }, { "Automail", "automail" } };
		for (String[] b : buttons)
		{
			JButton button = new JButton(b[0]);
			button.setActionCommand(b[1]);
			button.addActionListener(this);
			toolBar.add(button);
		}
		toolBar.add(myPageLabel);

		JPanel statusBar = new JPanel(new BorderLayout());
		statusBar.add(myStatus, BorderLayout.CENTER);
		statusBar.add(myProgressBar, BorderLayout.EAST);
		getContentPane().add(toolBar, BorderLayout.NORTH);
		getContentPane().add(myIcons.getPanel(), BorderLayout.WEST);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		getContentPane().add(statusBar, BorderLayout.SOUTH);
		updateView();
		pack(); // anzeigbar, damit dispose() auch ohne show() windowClosed meldet
		setSize(1000, 900);
		setLocationRelativeTo(null);
	}

	// ---- Schriftmaße (Punkt) ----------------------------------------------------------------

	public static Rectangle2D.Double getStringBounds(String txt, String font, int style, float size)
	{
		Rectangle2D r = PduiRGFontMapper.getInstance().getFontByName(font, style, size).getStringBounds(txt, FRC);
		return new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
	}

	private static LineMetrics getLineMetrics(String font, int style, float size)
	{
		return PduiRGFontMapper.getInstance().getFontByName(font, style, size).getLineMetrics("Ag", FRC);
	}

	public static double getFontAscent(String font, int style, float size)
	{
		return getLineMetrics(font, style, size).getAscent();
	}

	public static double getFontDescent(String font, int style, float size)
	{
		return getLineMetrics(font, style, size).getDescent();
	}

	public static double getFontHeight(String font, int style, float size)
	{
		return getLineMetrics(font, style, size).getHeight();
	}

	public static double getFontHeight(Graphics2D g)
	{
		return g.getFont().getLineMetrics("Ag", g.getFontRenderContext()).getHeight();
	}

	public static double getFontAscent(Graphics2D g)
	{
		return g.getFont().getLineMetrics("Ag", g.getFontRenderContext()).getAscent();
	}

	public static double getStringWidth(String s, Graphics2D g)
	{
		return g.getFont().getStringBounds(s, g.getFontRenderContext()).getWidth();
	}

	public static double getCharWidth(char c, BaseFont font, int size)
	{
		return font.getWidthPoint(c, size);
	}

	/**
	 * Eine .rgp Datei ist eine ProPrt Druckdatei; sie wird in einem neuen Fenster angezeigt.
	 */
	public static void openRgpFile(String filename)
	{
		PduiRGBuilder builder = new PduiRGBuilder(Gui.getOptions().getpdfFontDir(), true, DISPOSE_ON_CLOSE);
		builder.setVisible(true);
		builder.loadProprt(filename);
	}

	// ---- Zustand ------------------------------------------------------------------------------

	public boolean isInDesignMode()
	{
		return !myIsPreview;
	}

	public boolean isInPreviewMode()
	{
		return myIsPreview;
	}

	public PduiFrame getParentFrame()
	{
		return myParentFrame;
	}

	public PduiRGDocument getRGDocument()
	{
		return myDocument;
	}

	public PduiRGMarkedAreaList getMarkedAreaList()
	{
		return myMarkedAreaList;
	}

	public double getZoomPercentage()
	{
		return myZoom;
	}

	public void showStatus(String text)
	{
		myStatus.setText(text.length() == 0 ? " " : text);
	}

	public void setProgressBar(int value, String source)
	{
		myProgressBar.setValue(value);
	}

	public void setProgressMaximum(int maximum)
	{
		myProgressBar.setMaximum(maximum);
	}

	public void setMaxPages(int pages)
	{
		myPageLabel.setText("  Seite " + myDocument.getPageNumber() + " / " + pages);
	}

	/**
	 * Fortschritt des laufenden Drucks oder PDF-Exports, null ohne Fenster.
	 */
	public ProgressMonitor getPrintProgressDialog()
	{
		return myProgressMonitor;
	}

	public void setPageFormat(PageFormat pageFormat)
	{
		myDocument.setPageFormat(pageFormat, false);
		updateView();
	}

	public void setDefaultPrinter(String printerName, boolean isAskUser)
	{
		PrintService service = isAskUser ? PduiRGPrinterSelection.showDialog(this, printerName) : null;
		if (!isAskUser)
		{
			for (PrintService ps : PrinterJob.lookupPrintServices())
			{
				if (ps.getName().equals(printerName)) service = ps;
			}
		}
		if (service != null) myDefaultPrinter = service;
	}

	public PrintService getDefaultPrinter()
	{
		return myDefaultPrinter;
	}

	private void setPreviewMode(boolean isPreview)
	{
		myIsPreview = isPreview;
		// Der Wechsel in den Entwurf verwirft die Datenseiten.
		myDocument.setDesign(!isPreview);
		myMarkedAreaList.deselectAllAreas(myLayoutGraphics, myLayoutGraphics);
		myIcons.setSelection(-1);
		myIcons.setEnabled(!isPreview);
		myDrawingArea.removeMouseListener(myEditPopup);
		myEditPopup = new PduiRGEditPopup(myDrawingArea, this, !isPreview);
		myEditPopup.setActive(-1);
		updateView();
	}

	private void updateView()
	{
		PageFormat pf = myDocument.getPageFormat();
		double scale = SCREEN_SCALE * myZoom;
		myDocument.setZoom(myZoom);
		myDrawingArea.setPreferredSize(new Dimension((int)(pf.getWidth() * scale) + 1, (int)(pf.getHeight() * scale) + 1));
		myDrawingArea.revalidate();
		setMaxPages(myDocument.getPageCount());
		repaint();
	}

	// ---- Laden und Mischen ---------------------------------------------------------------------

	private void loadDocument(String filename)
	{
		myDocument.loadDocument(filename);
		setTitle("Report Generator - " + myDocument.getDocumentName());
		setPreviewMode(filename.endsWith("rgx"));
	}

	/**
	 * Zeigt eine ProPrt Druckdatei an; Escape-Befehle darin können Automail, PDF und Schließen
	 * auslösen.
	 */
	public void loadProprt(String filename)
	{
		myDocument.newDocument(true);
		myDocument.createProprtObject(filename);
		merge(null);
	}

	public void loadDesignAndMerge(String rgdFile, PduiRGDataImport dataImport)
	{
		loadDesignAndMerge(rgdFile, dataImport, true);
	}

	/**
	 * @param isSendEmail eine E-Mail ausführen, die die Daten mit "EX" anfordern; danach schließt
	 *        das Fenster
	 */
	public void loadDesignAndMerge(String rgdFile, PduiRGDataImport dataImport, boolean isSendEmail)
	{
		loadDocument(rgdFile);
		merge(dataImport);
		if (isSendEmail && myDocument.isSendAsEmail())
		{
			sendEmail(myDocument.getEmailTo(), myDocument.getEmailPdfFilename(), myDocument.getEmailSubject(), myDocument.getEmailContent(), false);
			dispose();
		}
	}

	/**
	 * Mischt die Datensätze in die Entwurfsseiten und zeigt das Ergebnis als Vorschau. Vor dem
	 * ersten Feld ohne "dataset" wird ein Datensatz begonnen.
	 */
	private void merge(PduiRGDataImport dataImport)
	{
		setPreviewMode(true);
		myDocument.setGraphics(myLayoutGraphics);
		myDocument.createDataPages();
		myDocument.setMergeStatus(true);
		try
		{
			ArrayList<PduiRGDataTupel> tupels = dataImport == null ? new ArrayList<PduiRGDataTupel>() : dataImport.getTupels();
			if (tupels.isEmpty() || !tupels.get(0).getAddress().equals("dataset")) myDocument.setData(1, "dataset", "");
			for (PduiRGDataTupel tupel : tupels)
			{
				myDocument.setData(1, tupel.getAddress(), tupel.getContent());
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			showStatus(ex.getMessage());
		}
		myDocument.createPrintPages();
		myDocument.setMergeStatus(false);
		updateView();
	}

	/**
	 * Übernimmt die E-Mail-Angaben (EX, EH, ... EP) vorab aus den Daten.
	 *
	 * @param isAutoMail auch Automail-Adressen zählen
	 * @return ob die Daten eine E-Mail (bzw. Automail) anfordern
	 */
	public boolean getEmailFromMerge(PduiRGDataImport dataImport, boolean isAutoMail)
	{
		boolean isMail = false;
		try
		{
			for (PduiRGDataTupel tupel : dataImport.getTupels())
			{
				myDocument.setEmailData(tupel.getAddress(), tupel.getContent());
				isMail |= isAutoMail && tupel.getAddress().equals("automailaddress");
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		return isMail || myDocument.isSendAsEmail();
	}

	// ---- Ausgabe -------------------------------------------------------------------------------

	public PdfWriter createPdfWriter(com.lowagie.text.Document document, OutputStream out) throws DocumentException
	{
		return PdfWriter.getInstance(document, out);
	}

	/**
	 * Schreibt alle Seiten als PDF.
	 *
	 * @param filename Zieldatei, bei null wird gefragt
	 * @param parent Fenster des Dateidialogs
	 */
	public void createPDF(String filename, Component parent)
	{
		if (filename == null)
		{
			JFileChooser chooser = new JFileChooser();
			if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) return;
			filename = chooser.getSelectedFile().getPath();
		}
		float w = (float)myDocument.getPageFormat().getWidth();
		float h = (float)myDocument.getPageFormat().getHeight();
		com.lowagie.text.Document pdf = new com.lowagie.text.Document(new Rectangle(w, h), 0, 0, 0, 0);
		myProgressMonitor = isVisible() ? new ProgressMonitor(this, "PDF " + filename, "", 0, myDocument.getNumberOfPages()) : null;
		myDocument.draw(pdf, w, h, filename);
		if (pdf.isOpen()) pdf.close();
		closeProgress();
	}

	private void closeProgress()
	{
		if (myProgressMonitor != null) myProgressMonitor.close();
		myProgressMonitor = null;
		myDocument.setGraphics(myLayoutGraphics);
	}

	/**
	 * @param isDirect ohne Druckdialog drucken
	 */
	public void print(boolean isDirect)
	{
		print(isDirect, myDocument);
	}

	public void print(boolean isDirect, Pageable pageable)
	{
		PrinterJob job = PrinterJob.getPrinterJob();
		PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
		attributes.add(new Copies(myDocument.getCopiesToPrint()));
		if (myDocument.isDuplexEnabled()) attributes.add(Sides.DUPLEX);
		try
		{
			if (myDefaultPrinter != null) job.setPrintService(myDefaultPrinter);
			job.setPageable(pageable);
			if (!isDirect && !job.printDialog(attributes)) return;
			myProgressMonitor = isVisible() ? new ProgressMonitor(this, "Drucken", "", 0, pageable.getNumberOfPages()) : null;
			myDocument.initPrint();
			job.print(attributes);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Drucken", JOptionPane.ERROR_MESSAGE);
		}
		finally
		{
			myDocument.exitPrint();
			closeProgress();
		}
	}

	public void printBatch(String printerName)
	{
		setDefaultPrinter(printerName, false);
		print(true);
	}

	/**
	 * Öffnet das Mailprogramm mit dem Report als Anhang.
	 */
	public void sendEmail(String to, String attachmentName, String subject)
	{
		sendEmail(to, attachmentName, subject, "", true);
	}

	public void sendEmail(String to, String attachmentName, String subject, String text, boolean isInteractive)
	{
		sendEmail(to, attachmentName, subject, text, isInteractive, false);
	}

	/**
	 * Verschickt den Report als PDF-Anhang. Ist mit "EH" ein Mailserver angegeben, geht die Mail
	 * über diesen, sonst über den Mailer der Einstellungen.
	 *
	 * @param needResult bei false wird ein Fehler dem Anwender gemeldet, sonst nur zurückgegeben
	 * @return ob der Versand gelang
	 */
	public boolean sendEmail(String to, String attachmentName, String subject, String text, boolean isInteractive, boolean needResult)
	{
		MailResult result;
		try
		{
			File file = new File(Gui.getOptions().tempdir, attachmentName);
			createPDF(file.getPath(), null);
			file.deleteOnExit();
			Mailer mailer = MailerFactory.getMailer(isInteractive);
			if (myDocument.getEmailHost().length() > 0)
			{
				mailer = new SMTPMailer(myDocument.getEmailHost(), myDocument.getEmailFrom());
				((SMTPMailer)mailer).setLogin(myDocument.getEmailUser(), myDocument.getEmailPassword());
			}
			if (mailer == null) result = new MailResult(-100, to + Messages.getString("PduiRGDocument.KeinMailService"), true);
			else result = mailer.sendMail(to, subject, text, file.getAbsolutePath());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			result = new MailResult(-300, to + " / " + ex.getMessage(), true);
		}
		boolean isOk = result == null || result.getResultCode() == 0;
		if (!isOk && !needResult) JOptionPane.showMessageDialog(this, result.getMessage(), "E-Mail", JOptionPane.ERROR_MESSAGE);
		return isOk;
	}

	public void sendAutoMails()
	{
		sendAutoMails(true);
	}

	/**
	 * @param showDialog Auswahl der Empfänger und Rückfragen anzeigen
	 */
	public void sendAutoMails(boolean showDialog)
	{
		myDocument.sendAutoMails(showDialog);
	}

	// ---- Zeichnen und Bedienung ----------------------------------------------------------------

	/**
	 * Zeichnet die aktuelle Seite für PduiRGDrawingArea.
	 */
	public void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D)g.create();
		g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		if (myIsAntiAliasing) g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.scale(SCREEN_SCALE * myZoom, SCREEN_SCALE * myZoom);
		PageFormat pf = myDocument.getPageFormat();
		g2.setColor(Color.white);
		g2.fill(new Rectangle2D.Double(0, 0, pf.getWidth(), pf.getHeight()));
		myDocument.draw(g2);
		myMarkedAreaList.drawAreas(g2, g2);
		g2.dispose();
		myDocument.setGraphics(myLayoutGraphics);
	}

	private double toPoint(int pixel)
	{
		return pixel / (SCREEN_SCALE * myZoom);
	}

	private void pressed(MouseEvent e)
	{
		myDrawingArea.requestFocusInWindow();
		double x = toPoint(e.getX()), y = toPoint(e.getY());
		myStartX = myLastX = x;
		myStartY = myLastY = y;
		myDragMode = DRAG_NONE;
		Graphics2D g = myLayoutGraphics;
		int selection = myIcons.getSelection();
		if (isInPreviewMode())
		{
			if (myDocument.getPageCount() > 0) myMarkedAreaList.markArea(g, g, x, y, false, e.isPopupTrigger());
		}
		else if (selection >= 0)
		{
			// Neue Fläche des Palettentyps an der Mausposition aufziehen
			myNewArea = myDocument.addChild(myDocument.getActualDesignPage().getMaxChildID() + 1, x, y, false, selection, 0);
			if (myNewArea != null) myDragMode = DRAG_NEW;
		}
		else
		{
			Cursor cursor = myMarkedAreaList.cursorForPoint(x, y);
			mySizePart = getSizePart(cursor);
			if (cursor == PduiRGConstants.cellmovCursor()) myDragMode = DRAG_CELL;
			else if (mySizePart > 0)
			{
				myMarkedAreaList.setSizeArea(x, y);
				if (mySizePart >= 10) myMarkedAreaList.startSplitLine(g, x, y, mySizePart);
				myDragMode = DRAG_SIZE;
			}
			else
			{
				if (selection == -2) myMarkedAreaList.markCell(g, g, x, y, e.isControlDown(), e.isPopupTrigger(), e.isShiftDown());
				else myMarkedAreaList.markArea(g, g, x, y, e.isControlDown(), e.isPopupTrigger());
				myDragMode = e.isPopupTrigger() ? DRAG_NONE : DRAG_MOVE;
				if (e.getClickCount() == 2) myMarkedAreaList.editProperties(g);
			}
		}
		repaint();
	}

	/**
	 * Griff einer Fläche zum Cursor, wie PduiRGArea.moveSize ihn erwartet; 10 und 11 verschieben
	 * Trennlinien einer Tabelle, 0 heißt verschieben.
	 */
	private static int getSizePart(Cursor cursor)
	{
		if (cursor == null) return 0;
		if (cursor == PduiRGConstants.splithCursor()) return 10;
		if (cursor == PduiRGConstants.splitvCursor()) return 11;
		switch (cursor.getType())
		{
			case Cursor.E_RESIZE_CURSOR: return 2;
			case Cursor.W_RESIZE_CURSOR: return 3;
			case Cursor.N_RESIZE_CURSOR: return 4;
			case Cursor.S_RESIZE_CURSOR: return 5;
			case Cursor.NE_RESIZE_CURSOR: return 6;
			case Cursor.NW_RESIZE_CURSOR: return 7;
			case Cursor.SE_RESIZE_CURSOR: return 8;
			case Cursor.SW_RESIZE_CURSOR: return 9;
			default: return 0;
		}
	}

	private void dragged(MouseEvent e)
	{
		double x = toPoint(e.getX()), y = toPoint(e.getY());
		Point2D.Double rest = new Point2D.Double();
		if (myDragMode == DRAG_NEW) myNewArea.setSize(x, y);
		else if (myDragMode == DRAG_MOVE) rest = myMarkedAreaList.moveToSnap(x, y, myLastX, myLastY, 0, 0);
		else if (myDragMode == DRAG_SIZE) rest = myMarkedAreaList.sizeToSnap(myLayoutGraphics, x, y, myLastX, myLastY, 0, 0, mySizePart, e.isControlDown());
		else return;
		// Ein beim Einrasten nicht ausgeführter Rest wird im nächsten Schritt nachgeholt.
		myLastX = x - (rest == null ? 0 : rest.x);
		myLastY = y - (rest == null ? 0 : rest.y);
		myDrawingArea.scrollToVisible(e.getPoint());
		repaint();
	}

	private void released(MouseEvent e)
	{
		if (myDragMode == DRAG_NEW)
		{
			if (!myNewArea.isBigEnoughSize()) myNewArea.getParent().removeChild(myNewArea);
			myIcons.setSelection(-1);
			myEditPopup.setActive(-1);
		}
		else if (myDragMode == DRAG_CELL)
		{
			myMarkedAreaList.moveCell(myLayoutGraphics, toPoint(e.getX()), toPoint(e.getY()), myStartX, myStartY);
		}
		myMarkedAreaList.stopSizeArea();
		myDragMode = DRAG_NONE;
		repaint();
	}

	private void moved(MouseEvent e)
	{
		double x = toPoint(e.getX()), y = toPoint(e.getY());
		Cursor cursor = isInDesignMode() ? myMarkedAreaList.cursorForPoint(x, y) : myDocument.getCursorForPoint(x, y);
		myDrawingArea.setCursor(cursor);
	}

	public void actionPerformed(ActionEvent e)
	{
		command(e.getActionCommand());
	}

	private void command(String cmd)
	{
		Graphics2D g = myLayoutGraphics;
		if (cmd.equals("copy") && isInPreviewMode())
		{
			// In der Vorschau wird der Inhalt (Tabellen als TSV) in die Zwischenablage kopiert.
			StringBuilder text = new StringBuilder();
			for (Object o : myMarkedAreaList.getMarkedAreas())
			{
				text.append(o instanceof PduiRGTable ? o.toString() : ((PduiRGArea)o).getData()).append('\n');
			}
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text.toString()), null);
		}
		else if (cmd.equals("copy")) myMarkedAreaList.copySelected();
		else if (cmd.equals("paste")) myMarkedAreaList.pasteSelected(myDocument.getActualDesignPage(), myStartX, myStartY);
		else if (cmd.equals("cut")) myMarkedAreaList.cutSelected();
		else if (cmd.equals("insertrow")) myMarkedAreaList.insertTableRow(g);
		else if (cmd.equals("deleterow")) myMarkedAreaList.deleteRow(g);
		else if (cmd.equals("insertcell")) myMarkedAreaList.insertCell(g);
		else if (cmd.equals("changecelltype")) myMarkedAreaList.changeCellType(g);
		else if (cmd.equals("adjustcolumnwidth")) myMarkedAreaList.adjustColumnWidth(g);
		else if (cmd.equals("equalcellwidth")) myMarkedAreaList.equalCellWidth(g);
		else if (cmd.equals("bring to front") || cmd.equals("send to back"))
		{
			for (Object o : myMarkedAreaList.getMarkedAreas())
			{
				if (cmd.equals("bring to front")) ((PduiRGArea)o).bringToFront();
				else ((PduiRGArea)o).sendToBack();
			}
		}
		else if (cmd.equals("edit")) myMarkedAreaList.editProperties(g);
		else if (cmd.equals("new"))
		{
			myDocument.newDocument(true);
			setPreviewMode(false);
		}
		else if (cmd.equals("open"))
		{
			JFileChooser chooser = new JFileChooser(myDocument.getWorkingDirectory());
			if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
			String name = chooser.getSelectedFile().getPath();
			if (name.endsWith(".rgd") || name.endsWith(".rgx")) loadDocument(name);
			else loadProprt(name);
		}
		else if (cmd.equals("save"))
		{
			JFileChooser chooser = new JFileChooser(myDocument.getWorkingDirectory());
			if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return;
			myDocument.saveDocument(chooser.getSelectedFile().getPath());
			setTitle("Report Generator - " + myDocument.getDocumentName());
		}
		else if (cmd.equals("mode"))
		{
			if (isInDesignMode()) merge(null);
			else setPreviewMode(false);
		}
		else if (cmd.equals("prev")) myDocument.previousPage();
		else if (cmd.equals("next")) myDocument.nextPage();
		else if (cmd.equals("zoomin")) myZoom *= 1.25;
		else if (cmd.equals("zoomout")) myZoom /= 1.25;
		else if (cmd.equals("addresses")) myDocument.enableShowAddresses(!myDocument.isShowAddresses());
		else if (cmd.equals("properties")) myDocument.editProperties(g);
		else if (cmd.equals("printer")) setDefaultPrinter(myDefaultPrinter == null ? "" : myDefaultPrinter.getName(), true);
		else if (cmd.equals("print")) print(false);
		else if (cmd.equals("pdf")) createPDF(null, this);
		else if (cmd.equals("mail"))
		{
			String to = JOptionPane.showInputDialog(this, "Empfänger", myDocument.getEmailTo());
			if (to != null) sendEmail(to, myDocument.getEmailPdfFilename(), myDocument.getEmailSubject(), myDocument.getEmailContent(), true);
		}
		else if (cmd.equals("automail")) sendAutoMails(true);
		updateView();
	}
}

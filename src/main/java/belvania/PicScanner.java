/*
 * Walks a folder tree below a base directory, company/season/collection/program/theme, and turns
 * each picture file whose name splits into at least three parts into a GwPic record, optionally
 * writing a scaled JPEG copy under a thumbnail folder. run() opens a progress window, parses the
 * colon-separated packet argument and stores the filters and options in fields that the recursive
 * scan methods read, then joins all records into one result string. Each scan level lists one
 * directory and passes the names and numbers gathered so far down to the next; only the company
 * and season levels filter and require numeric names.
 */
package belvania;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import garvinia.JGSwingCmd;

import zenderen.PduiEditText;
import zenderen.PduiFrame;
import zenderen.PduiGroup;
import zenderen.PduiWorkPacket;

public class PicScanner extends PduiWorkPacket {

    private static final boolean debug = false;

    /**
     * Target length in pixels of the longer image edge for thumbnails; the default is replaced by
     * the size field of the argument in run().
     */
    private int THUMBNAIL_SIZE = 240;
    private String myBasePath;
    private String mySeason;
    private String myCompany;
    private boolean myThumbnails;
    /**
     * First path segment of every picture path when thumbnails are on, so records and written
     * files point into this folder below the base path.
     */
    private String myThumbnailDir = "thumbnails";

    /**
     * Built in run() before parsing, shown before the scan and disposed after it; the message text
     * is updated once per picture.
     */
    PduiFrame myProgressFrame;
    PduiEditText myProgressMessage;

    public PicScanner()
    {
    }

    public void run()
    {
        new JGSwingCmd() {
            @Override
            public void run() {
                myProgressMessage = new PduiEditText(50, 50, false);
                PduiGroup mainGroup = new PduiGroup(2, 10, true);
                mainGroup.add(myProgressMessage);
                myProgressFrame = new PduiFrame(mainGroup, "Fortschritt..", false, true, PicScanner.this.getGui());
            }
        }.go();
        // argument format: basepath:company:season:thumbnails:size:thumbnailDir
        String arg = (String)this.getArgument();
        // Fields are peeled off from the right with lastIndexOf so the base path may itself
        // contain colons, such as a drive letter; the argument needs at least five colons,
        // otherwise substring(0, -1) throws. Example from main: "k:\bilder\::::240:thumbnails"
        // gives dir "thumbnails", size 240, thumbnails false, season and company null and base
        // path "k:\bilder\".
        int colon = arg.lastIndexOf(':');
        String thumbnailDir = arg.substring(colon + 1);
        arg = arg.substring(0, colon);
        colon = arg.lastIndexOf(':');
        THUMBNAIL_SIZE = Integer.parseInt(arg.substring(colon + 1));
        arg = arg.substring(0, colon);
        colon = arg.lastIndexOf(':');
        // An empty field means false; otherwise any nonzero integer turns thumbnails on, and a
        // non-numeric value throws NumberFormatException.
        boolean thumbnails = (colon < arg.length() - 1) ? Integer.parseInt(arg.substring(colon + 1)) != 0 : false;
        arg = arg.substring(0, colon);
        colon = arg.lastIndexOf(':');
        // An empty season or company field becomes null, which the scan methods treat as no
        // filter.
        String season = (colon < arg.length() - 1) ? arg.substring(colon + 1) : null;
        arg = arg.substring(0, colon);
        colon = arg.lastIndexOf(':');
        String company = (colon < arg.length() - 1) ? arg.substring(colon + 1) : null;
        String basepath = arg.substring(0, colon);
        String result = run(basepath, company, season, thumbnails, thumbnailDir);
        this.setResult(result);
    }

    private String run(String basepath, String company, String season, boolean thumbnails, String thumbnailDir)
    {
        // The scan and thumbnail methods read these fields instead of taking parameters, so they
        // must be set before scanCompanies is called.
        myBasePath = basepath;
        myCompany = company;
        mySeason = season;
        myThumbnails = thumbnails;
        myThumbnailDir = thumbnailDir;
        File base = new File(myBasePath);
        new JGSwingCmd() {
            @Override
            public void run() {
                myProgressFrame.show();
            }
        }.go();
        ArrayList<GwPic> pics = scanCompanies(base);
        // close the dialog
        new JGSwingCmd() {
            @Override
            public void run() {
                myProgressFrame.dispose();
            }
        }.go();
        return createSql(pics);
    }

    /**
     * Appends one record per picture, company, season, model, article, the quoted path, width and
     * height, separated by commas and closed by ");", with no separator between records; an empty
     * list gives an empty string.
     */
    private String createSql(ArrayList<GwPic> pics)
    {
        String result = "";
        for (int i = 0; i < pics.size(); i++)
        {
            final GwPic pic = pics.get(i);
            result = result + pic.getCompany() + "," +
                    pic.getSeason() + "," +
                    pic.getModel() + "," +
                    pic.getArticle() + "," +
                    "\"" + pic.getPath() + "\"," +
                    pic.getWidth() + "," +
                    pic.getHeight() + ");";
        }
        return result;
    }

    private ArrayList<GwPic> scanCompanies(File dir)
    {
        ArrayList<GwPic> result = new ArrayList<GwPic>();
        // listFiles returns null when the base path is not a readable directory, which leaves the
        // result empty.
        File[] files = dir.listFiles();
        if (files != null)
        {
            for (int i = 0; i < files.length; i++)
            {
                // check if it is a directory and matches the filter
                if (files[i].isDirectory() && (myCompany == null || files[i].getName().equalsIgnoreCase(myCompany)))
                {
                    // and proceed to its subdirectories if it is a number
                    try
                    {
                        int company = Integer.parseInt(files[i].getName());
                        result.addAll(scanSeasons(files[i], company));
                    } catch (NumberFormatException ex) {
                        // there are some other folders here..
                    }
                }
            }
        }
        return result;
    }

    private ArrayList<GwPic> scanSeasons(File dir, int company)
    {
        ArrayList<GwPic> result = new ArrayList<GwPic>();
        File[] files = dir.listFiles();
        // The null check sits in the loop condition so an unreadable directory just yields no
        // entries.
        for (int i = 0; files != null && i < files.length; i++)
        {
            // See, whether it is a directory and matches the filter.
            if (files[i].isDirectory() && (mySeason == null || files[i].getName().equalsIgnoreCase(mySeason)))
            {
                // Proceed to its subdirectories, if the directory name is
                // a number, ignore other directories.
                try
                {
                    int season = Integer.parseInt(files[i].getName());
                    result.addAll(scanCollections(files[i], company, season));
                } catch (NumberFormatException ex) {
                    // there are some other folders here..
                }
            }
        }
        return result;
    }

    /**
     * Collections, programs and themes accept any subdirectory name without filtering; plain files
     * at these levels are ignored.
     */
    private ArrayList<GwPic> scanCollections(File dir, int company, int season)
    {
        ArrayList<GwPic> result = new ArrayList<GwPic>();
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++)
        {
            // See, whether it is a directory.
            if (files[i].isDirectory())
            {
                result.addAll(scanPrograms(files[i], company, season, files[i].getName()));
            }
        }
        return result;
    }

    private ArrayList<GwPic> scanPrograms(File dir, int company, int season, String collection)
    {
        ArrayList<GwPic> result = new ArrayList<GwPic>();
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++)
        {
            // See, whether it is a directory..
            if (files[i].isDirectory())
            {
                result.addAll(scanThemes(files[i], company, season, collection, files[i].getName()));
            }
        }
        return result;
    }

    private ArrayList<GwPic> scanThemes(File dir, int company, int season, String collection, String program)
    {
        ArrayList<GwPic> result = new ArrayList<GwPic>();
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++)
        {
            // See, whether it is a directory.
            if (files[i].isDirectory())
            {
                result.addAll(scanPics(files[i], company, season, collection, program, files[i].getName()));
            }
        }
        return result;
    }

    private ArrayList<GwPic> scanPics(File dir, int company, int season, String collection, String program, String theme)
    {
        ArrayList<GwPic> result = new ArrayList<GwPic>();
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++)
        {
            // See, whether it is a file.
            if (files[i].isFile())
            {
                String name = files[i].getName();
                // The name is split at every hyphen or dot: "1234-56.jpg" gives three parts with
                // the default color, while "1234-56-7.jpg" gives four and color "7". Names with
                // fewer than three parts are skipped silently.
                String[] parts = name.split("[-\\.]");
                if (parts.length >= 3)
                {
                    try
                    {
                        String color = "99999";
                        if (parts.length >= 4)
                        {
                            color = parts[2];
                        }
                        // The path is relative to the base path, begins with a separator and
                        // always ends in ".jpg" built from only the first two name parts, whatever
                        // the real extension and color part are.
                        final String picpath = File.separator + ((myThumbnails) ? myThumbnailDir + File.separator : "") + company + File.separator + season + File.separator + collection + File.separator + program + File.separator + theme + File.separator + parts[0] + "-" + parts[1] + ".jpg";
                        new JGSwingCmd() {
                            @Override
                            public void run() {
                                myProgressMessage.setText(picpath);
                            }
                        }.goLater();
                        // ImageIO.read returns null for a format it cannot read, so the later
                        // getWidth call throws and is caught below like a non-numeric name part.
                        BufferedImage image = ImageIO.read(files[i]);
                        if (myThumbnails)
                        {
                            image = createThumbnail(image, picpath);
                        }
                        // With thumbnails on, the stored width and height are those of the scaled
                        // copy, not of the source file.
                        result.add(new GwPic(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(color), company, season, picpath, image.getWidth(), image.getHeight()));
                    } catch (Exception ex) {
                        // on any exception the stack trace is printed and
                        // the buggy picture is simply not added to the list..
                        ex.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    private BufferedImage createThumbnail(BufferedImage image, String picpath)
    {
        double scaleFactor;
        int newHeight;
        int newWidth;
        // Scales so the longer edge becomes THUMBNAIL_SIZE: a 1200x800 image with size 240 gets
        // factor 0.2 and becomes 240x160. Smaller images are enlarged the same way, and the int
        // casts truncate fractional sizes.
        int oldSize = Math.max(image.getHeight(), image.getWidth());
        scaleFactor = (double) THUMBNAIL_SIZE / (double) oldSize;
        newHeight = (int) ((double) image.getHeight() * scaleFactor);
        newWidth = (int) ((double) image.getWidth() * scaleFactor);
        BufferedImage destImage = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = (Graphics2D) destImage.getGraphics();
        g.setTransform(AffineTransform.getScaleInstance(scaleFactor, scaleFactor));
        g.drawImage(image, null, 0, 0);
        // Written below the base path at the same relative path that is stored in the record.
        final File f = new File(myBasePath + File.separator + picpath);
        try
        {
            // Any existing file is deleted first and missing parent folders are created, so a
            // rerun overwrites older thumbnails.
            f.delete();
            f.getParentFile().mkdirs();
            f.createNewFile();
            ImageIO.write(destImage, "jpg", f);
        } catch (IOException ex) {
            new JGSwingCmd() {
                public void run() {
                    JOptionPane.showMessageDialog(null, "Thumbnail konnte nicht erzeugt werden: " + f.getAbsolutePath(), "Fehler", JOptionPane.ERROR_MESSAGE);
                }
            }.go();
        }
        // The scaled image is returned even when writing failed, so the picture is still recorded
        // with thumbnail dimensions.
        return destImage;
    }

    public static void main(String[] args)
    {
        try
        {
            // Creates the packet reflectively as a PduiWorkPacket, sets a sample argument with
            // empty company, season and thumbnail fields, and hands it to execute() from the base
            // class.
            Class cls = Class.forName("belvania.PicScanner");
            PduiWorkPacket packet = (PduiWorkPacket) cls.newInstance();
            packet.setArgument("k:\\bilder\\::::240:thumbnails");
            packet.execute();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        }
    }
}

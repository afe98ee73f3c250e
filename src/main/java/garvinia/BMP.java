package garvinia;

import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads Windows bitmaps with the 40-byte info header: uncompressed 1, 4, 8, 16, 24 and 32 bits per
 * pixel, and 16 bit with bitfield masks. Only bottom-up bitmaps (positive height) are accepted.
 */
public class BMP {

    // Compression methods
    private static final long BI_RGB = 0L;
    private static final long BI_BITFIELDS = 3L;

    // Other constants
    private static final int BUFFER_SIZE = 8192;

    private Image image;

    /**
     * Parsed header fields. palette holds the raw 4-byte blue, green, red, reserved entries, or
     * the three bitfield masks for 16 bit.
     */
    @SuppressWarnings("unused")
    private class BMPFileHeader
    {
        private long identifier; // 0x0000, 2 bytes
        private long fileSize; // 0x0002, 4 bytes
        private long bitmapDataOffset; // 0x000A, 4 bytes
        private long reserved1;
        private long reserved2;
        private long bitmapHeaderSize; // 0x000E, 4 bytes - should be 28h for
        // Windows bitmaps or 0Ch for OS/2 1.x or F0h
        // for OS/2 2.x
        private int width; // 0x0012, 4 bytes
        private int height; // 0x0016, 4 bytes
        private int planes; // 0x001A, 2 bytes - number of planes for the
        // target device, this value must be set to 1
        private int bitsPerPixel; // 0x001C, 2 bytes - number of bits per pixel
        // (bpp) (1,4,8,16,24 or 32)
        private long compression; // 0x001E, 4 bytes - compression methods used
        private long bitmapDataSize; // 0x0022, 4 bytes - size of bitmap in
        // bytes (should be a multiple of 4)
        private long hResolution; // 0x0026, 4 bytes - horizontal resolution,
        // pixels/meter (signed integer)
        private long vResolution; // 0x002A, 4 bytes - vertical resolution,
        // pixels/meter (signed integer)
        private int colors; // 0x002E, 4 bytes - number of colors in the
        // color palette, or 0 to default to 2n
        private long importantColors; // 0x0032, 4 bytes - number of important
        // colors used, or 0 when every color is
        // important; generally ignored
        private byte[] palette; // Palette data for 1, 4, 8 bpp etc.
    }

    /**
     * The file is opened twice. parseHeader closes its stream, and loadImage reads a fresh stream
     * from the file start, skipping to the pixel data offset.
     */
    public BMP(File file) throws IOException, FileNotFoundException
    {
        // check for file
        if (!file.isFile()) throw new FileNotFoundException();
        BMPFileHeader header = parseHeader(new FileInputStream(file));
        loadImage(new FileInputStream(file), header);
    }

    public BMP(String fileName) throws IOException, FileNotFoundException
    {
        this(new File(fileName));
    }

    public BMP(byte[] bmpFileBuf) throws IOException
    {
        BMPFileHeader header = parseHeader(new ByteArrayInputStream(bmpFileBuf));
        loadImage(new ByteArrayInputStream(bmpFileBuf), header);
    }

    private BMPFileHeader parseHeader(InputStream is) throws IOException
    {
        DataInputStream dis = null;
        BMPFileHeader header = new BMPFileHeader();

        try
        {
            dis = new DataInputStream(is);
            // try to read in and check the file signature
            header.identifier = readWord(dis);
            // Read little-endian, the signature bytes 0x42 0x4D ("BM") give 0x4D42.
            if (header.identifier != 0x4D42) // Instead of "BM"
            {
                throw new IOException("Not a Windows BMP");
            }
            header.fileSize = readDWord(dis);
            header.reserved1 = readWord(dis);
            header.reserved2 = readWord(dis);
            header.bitmapDataOffset = readDWord(dis);
            // try to read bitmap header
            header.bitmapHeaderSize = readDWord(dis);
            // Only the 40-byte info header is supported; any other size is rejected.
            if (header.bitmapHeaderSize != 40L) {
                throw new IOException("Not a Windows BMP");
            }
            // readDWord yields an unsigned value and the int cast restores the sign, so a top-down
            // bitmap shows a negative height and is rejected below.
            header.width = (int) readDWord(dis);
            header.height = (int) readDWord(dis);
            header.planes = (int) readWord(dis);
            header.bitsPerPixel = (int) readWord(dis);
            // Computed in long so the product cannot overflow. The limit keeps pixel buffers
            // within array size: 3 bytes per pixel for 24 and 32 bit output, one element per pixel
            // otherwise. Example: 50000x50000 at 24 bit needs 7.5e9 bytes and is rejected.
            long pixelCount = (long) header.width * (long) header.height;
            long bytesPerPixel = (header.bitsPerPixel >= 24) ? 3L : 1L;
            if (header.width <= 0 || header.height <= 0
                    || pixelCount * bytesPerPixel > Integer.MAX_VALUE)
            {
                throw new IOException("Invalid bitmap dimensions");
            }
            header.compression = readDWord(dis);
            // BI_BITFIELDS is accepted only with 16 bit; any other compression throws.
            if (header.compression != BI_RGB && !(header.compression == BI_BITFIELDS && header.bitsPerPixel == 16))
            {
            	// compressed bitmaps cannot be read
            	throw new IOException("Compressed " + header.bitsPerPixel + " bit bitmaps not supported");
            }
            header.bitmapDataSize = readDWord(dis);
            // Recompute BITMAPDATASIZE if it has an invalid value.
            if (header.bitmapDataSize < 1L)
            {
                header.bitmapDataSize = header.fileSize - header.bitmapDataOffset;
            }
            header.hResolution = readDWord(dis);
            header.vResolution = readDWord(dis);
            header.colors = (int) readDWord(dis);
            header.importantColors = readDWord(dis);
            // Determine the size of color palette based upon the number of bit
            // planes.
            if (header.bitsPerPixel <= 8)
            {
                // 2^bpp entries of 4 bytes, e.g. 1024 bytes for 8 bit, whatever the colors field
                // says. Reading past a shorter palette does no harm because the body is read from
                // a new stream at the data offset.
                header.palette = new byte[(int) Math.pow(2, header.bitsPerPixel) << 2];
            }
            // or 3 masks for 16 bpp with bitfield compression
            else if (header.bitsPerPixel == 16 && header.compression == BI_BITFIELDS)
            {
              // Three 4-byte masks for red, green and blue follow the header.
              header.palette = new byte[3 << 2];
            }
            else
            // empty palette
            {
                header.palette = new byte[0];
            }
            // Read palette data
            dis.read(header.palette);
            return header;
        } catch (IOException e) {
            throw e;
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (Exception e) {
                    // ignore the exception
                }
            }
            try {
                is.close();
            } catch (Exception e) {
                // ignore the exception
            }
        }
    }

    private void loadImage(InputStream is, BMPFileHeader header) throws IOException
    {
        DataInputStream dis = null;
        BufferedInputStream bis = null;

        try
        {
            bis = new BufferedInputStream(is, BUFFER_SIZE);
            dis = new DataInputStream(bis);
            // The stream starts at file offset 0, so skipping the offset lands on the first stored
            // (bottom) row.
            dis.skip(header.bitmapDataOffset);
            switch (header.bitsPerPixel)
            {
                case 1:
                    image = load1BitImage(dis, header);
                    break;
                case 4:
                    image = load4BitImage(dis, header);
                    break;
                case 8:
                    image = load8BitImage(dis, header);
                    break;
                case 16:
                    image = load16BitImage(dis, header);
                    break;
                case 24:
                    image = load24BitImage(dis, header);
                    break;
                case 32:
                    image = load32BitImage(dis, header);
                    break;
                default:
                    // Not a standard Windows BMP (or maybe not
                    // a Windows BMP at all)
                    throw new Exception();
            }
        } catch (Exception e) {
            // Either this isn't a Windows bitmap or it's a bitmap with more
            // bits per pixel (bpp) than version 3.0 of the file format.
            throw new IOException("Failure reading the bitmap body");
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (Exception e) {
                    // ignore the exception
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    // ignore the exception
                }
            }
            try {
                is.close();
            } catch (Exception e) {
                // ignore the exception
            }
        }
    }

    /*
     * Load monochrome image, with a two-entry color palette.
     */
    private Image load1BitImage(DataInputStream dis, BMPFileHeader header)
            throws Exception
    {
        // Precalculated values
        long rowFillingBytes = (header.bitmapDataSize / header.height)
                - (header.width / 8L) - ((header.width % 8 > 0) ? 1L : 0L);
        // Rows are padded to 4 bytes; the filling above is the stored row length minus the bytes
        // used. Width 10 uses 2 bytes, so a 4-byte row leaves 2 filling bytes.
        int w = header.width, h = header.height;

        byte[] buf = new byte[w * h];

        byte eightBit = 0;

        for (int i = 0; i < h; i++)
        {
            for (int j = 0; j < w; j++)
            {
                // A new byte is read every 8 pixels and its bits are used from the most
                // significant one. Rows are stored bottom-up, so row i goes to output row h-i-1.
                if (j % 8 == 0)
                {
                    eightBit = dis.readByte();
                }

                // From the most significant bit.
                buf[w * (h - i - 1) + j] = (byte) ((eightBit >> (7 - j % 8)) & 1);
            }

            // Skip filling byte(s)
            dis.skip(rowFillingBytes);
        }

        byte[] r = new byte[2];
        byte[] g = new byte[2];
        byte[] b = new byte[2];

        // Palette entries are stored blue, green, red, reserved.
        r[0] = header.palette[2];
        g[0] = header.palette[1];
        b[0] = header.palette[0];
        // The second palette entry starts at index 4 (entries are 4 bytes wide).
        r[1] = header.palette[6];
        g[1] = header.palette[5];
        b[1] = header.palette[4];

        IndexColorModel icm = new IndexColorModel(1, 2, r, g, b);

        return Toolkit.getDefaultToolkit().createImage(
                new MemoryImageSource(w, h, icm, buf, 0, w));
    }

    /*
     * Load 16-color image, with a color palette
     * containing color information which is specified
     * by the application.
     */
    private Image load4BitImage(DataInputStream dis, BMPFileHeader header)
            throws Exception
    {
        // Precalculated values
        long rowFillingBytes = (header.bitmapDataSize / header.height)
                - (header.width / 2L) - (header.width % 2L);
        // Width 5 uses 3 bytes, so a 4-byte row leaves 1 filling byte.
        int w = header.width, h = header.height;

        byte[] buf = new byte[w * h];

        byte twoPixel = 0;

        for (int i = 0; i < h; i++)
        {
            for (int j = 0; j < w; j++)
            {
                // The high nibble holds the left pixel of each pair.
                if (j % 2 == 0)
                {
                    twoPixel = dis.readByte();
                    buf[w * (h - i - 1) + j] = (byte) ((twoPixel & 0xF0) >> 4);
                }
                else
                {
                    buf[w * (h - i - 1) + j] = (byte) (twoPixel & 0x0F);
                }
            }

            // Skip filling byte(s)
            dis.skip(rowFillingBytes);
        }

        byte[] r = new byte[16];
        byte[] g = new byte[16];
        byte[] b = new byte[16];

        for (int i = 0; i < 16; i++)
        {
            int j = i << 2;
            r[i] = header.palette[j + 2];
            g[i] = header.palette[j + 1];
            b[i] = header.palette[j];
        }

        IndexColorModel icm = new IndexColorModel(4, 16, r, g, b);

        return Toolkit.getDefaultToolkit().createImage(
                new MemoryImageSource(w, h, icm, buf, 0, w));
    }

    /*
     * Load 256-color image, with a color palette
     * containing color information which is specified
     * by the application.
     */
    private Image load8BitImage(DataInputStream dis, BMPFileHeader header)
            throws Exception
    {
        // Precalculated values
        long rowFillingBytes = 4 - header.width % 4;

        // A row's memory is always aligned to a multiple of
        // 4 bytes. But, of course, there're exceptions...
        if (rowFillingBytes == 4)
        {
            rowFillingBytes = 0;
        }

        // Here the filling comes from the width alone, e.g. width 10 gives 2 bytes. Rows are
        // filled from the last output row upwards.
        int w = header.width, h = header.height;

        byte[] buf = new byte[w * h];

        int k = h - 1;
        for (int i = 0; i < h; i++)
        {
            dis.read(buf, w * (k - i), w);
            // Skip filling byte(s)
            dis.skip(rowFillingBytes);
        }

        byte[] r = new byte[256];
        byte[] g = new byte[256];
        byte[] b = new byte[256];

        for (int i = 0; i < 256; i++)
        {
            int j = i << 2;
            r[i] = header.palette[j + 2];
            g[i] = header.palette[j + 1];
            b[i] = header.palette[j];
        }

        IndexColorModel icm = new IndexColorModel(8, 256, r, g, b);

        return Toolkit.getDefaultToolkit().createImage(
                new MemoryImageSource(w, h, icm, buf, 0, w));
    }

    /*
     * Load High-Color image (2 bytes per pixel)
     */
    private BufferedImage load16BitImage(DataInputStream dis, BMPFileHeader header)
            throws Exception
    {
        // Precalculated values
        long rowFillingBytes = (header.bitmapDataSize / header.height)
                - (header.width * 2L);
        // for 5-5-5 encoding
        int maskR = 0x7C00;
        int maskG = 0x03E0;
        int maskB = 0x001F;
        // Default 5-5-5 layout: shifts of 9, 6 and 3 move each 5-bit field to the top of its
        // output byte, e.g. 0x7C00 << 9 = 0xF80000 and 0x1F << 3 = 0xF8.
        int upR = 9;
        int upG = 6;
        int upB = 3;
        // for bitfield encoding (updated masks and per channel shifts)
        if (header.compression == BI_BITFIELDS)
        {
          // Each mask is the low 16 bits of its little-endian 4-byte entry.
          maskR = (header.palette[0] & 0xff) | ((header.palette[1] & 0xff) << 8);
          maskG = (header.palette[4] & 0xff) | ((header.palette[5] & 0xff) << 8);
          maskB = (header.palette[8] & 0xff) | ((header.palette[9] & 0xff) << 8);
          // Counts each mask's one bits before its first zero. The shifts assume contiguous masks:
          // blue at bit 0, green directly above it and red above green. A red or green mask with
          // no zero bit below it makes indexOf return -1 and substring throw. For 5-6-5 (0xF800,
          // 0x07E0, 0x001F), lengths 5, 6 and 5 give upB 3, upG 5 and upR 8, so 0xF800 << 8 =
          // 0xF80000 and 0x07E0 << 5 = 0xFC00.
          String sR = Integer.toBinaryString(maskR);
          sR = sR.substring(0, sR.indexOf('0'));
          String sG = Integer.toBinaryString(maskG);
          sG = sG.substring(0, sG.indexOf('0'));
          String sB = Integer.toBinaryString(maskB);
          upB = 8 - sB.length();
          upG = 8 - sG.length() + upB;
          upR = 8 - sR.length() + upG;
        }
        int w = header.width;
        int h = header.height;
        // One int per pixel as 0x00RRGGBB, matching the masks given to the sample model below.
        int[] buf = new int[w * h];
        byte[] b = new byte[2];
        int m = h - 1;
        // Used to hold a short (16-bit) pixel value.
        int k;

        for (int i = 0; i < h; i++)
        {
            for (int j = 0; j < w; j++)
            {
                dis.read(b);
                // Bytes 0x1F 0x7C give 0x7C1F.
                k = (b[0]&0xff) | ((b[1]&0xff) << 8); // assemble little-endian
                buf[w * (m - i) + j] = (k & maskR) << upR  // shift red to bit 23
                                     | (k & maskG) << upG  // shift green to bit 15
                                     | (k & maskB) << upB; // shift blue to bit 7

            }
            // Skip filling byte(s)
            dis.skip(rowFillingBytes);
        }

        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        DataBuffer db = new DataBufferInt(buf, buf.length);
        // use standard masks as BufferedImage does not support BITFIELDS
        SampleModel sm = new SinglePixelPackedSampleModel(DataBuffer.TYPE_INT, w, h,
            new int[] { 0xFF0000, 0xFF00, 0xFF });
        WritableRaster wr = Raster.createWritableRaster(sm, db, new Point(0, 0));

        bi.setData(wr);

        return bi;
    }

    /*
     * Load True-Color image (3 bytes per pixel)
     */
    private BufferedImage load24BitImage(DataInputStream dis, BMPFileHeader header)
            throws Exception
    {
        // Precalculated values
        int tripleWidth = (header.width * 3);

        // Width 5 uses 15 bytes, so a 16-byte stored row leaves 1 filling byte.
        long rowFillingBytes = (header.bitmapDataSize / header.height)
                - tripleWidth;

        byte[] buf = new byte[tripleWidth * header.height];

        // Usually, just read pixel triple values according to row and column order.
        // However, BMP uses BGR instead of RGB, so some conversion is required.
        for (int i = header.height - 1; i >= 0; i--)
        {
            // The first stored row is the bottom one and goes to the last output row. Bytes stay
            // in file order blue, green, red; band offsets {2, 1, 0} below map them to red, green,
            // blue.
            dis.read(buf, i * tripleWidth, tripleWidth);

            // Skip filling byte(s)
            dis.skip(rowFillingBytes);
        }

        BufferedImage bi = new BufferedImage(header.width, header.height,
                BufferedImage.TYPE_3BYTE_BGR);
        DataBuffer db = new DataBufferByte(buf, buf.length);
        // Identical color mask to BITMAPINFOHEADER in BMP, no need for palette.
        SampleModel sm = new ComponentSampleModel(DataBuffer.TYPE_BYTE, header.width,
                header.height, 3, tripleWidth, new int[] { 2, 1, 0 });
        WritableRaster wr = Raster.createWritableRaster(sm, db, new Point(0, 0));

        bi.setData(wr);

        return bi;
    }

    /*
     * Load True-Color image+alpha (4 bytes per pixel)
     */
    private BufferedImage load32BitImage(DataInputStream dis, BMPFileHeader header)
            throws Exception
    {
        // Precalculated values
        int w = header.width, h = header.height;
        int tripleWidth = (w * 3);
        byte[] buf = new byte[tripleWidth * h];

        // Four bytes per pixel are always a multiple of 4, so there are no filling bytes to skip.
        for (int i = h - 1; i >= 0; i--)
        {
            for (int j = 0; j < w; j++)
            {
                // Won't exceed the maximum return value of read-like method in Java IO
                // package,
                // so it's more efficient to deal with 1 pixel rather than several.
                int pixel = dis.readInt();
                int idx = i * tripleWidth + j * 3;
                // skip the alpha for now
                buf[idx] = (byte) ((pixel & 0xFF000000) >> 24); // Blue
                buf[idx+1] = (byte) ((pixel & 0x00FF0000) >> 16); // Green
                buf[idx+2] = (byte) ((pixel & 0x0000FF00) >> 8); // Red
            }
        }

        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
        DataBuffer db = new DataBufferByte(buf, buf.length);
        // Identical color mask to BITMAPINFOHEADER in BMP, no need for palette.
        SampleModel sm = new ComponentSampleModel(DataBuffer.TYPE_BYTE, w, h, 3, tripleWidth, new int[] { 2, 1, 0 });
        WritableRaster wr = Raster.createWritableRaster(sm, db, new Point(0, 0));

        bi.setData(wr);

        return bi;
    }

    /*--------------------------------------------------------------------------*
     * The methods below designed specifically for little-endian bmp files.
     *--------------------------------------------------------------------------*/

    private long readWord(InputStream is) throws IOException
    {
        byte[] b = new byte[2];
        is.read(b);

        return (b[0] & 0xFF) | ((b[1] & 0xFF) << 8);
    }

    private long readDWord(InputStream is) throws IOException
    {
        // Low word first; the long shift keeps the result between 0 and 0xFFFFFFFF.
        return (readWord(is) | (readWord(is) << 16));
    }

    /**
     * This is the method which you should call
     * to get what you want (Of course).
     */
    public Image getImage()
    {
        // Set whenever a constructor returned normally. 1, 4 and 8 bit bitmaps give a Toolkit
        // image, and 16, 24 and 32 bit ones a BufferedImage, so a cast to BufferedImage holds only
        // for the latter.
        return image;
    }
}

package midevia;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

/**
 * Schreibt mehrseitige TIFF-Dateien (CCITT Gruppe 4) mit dem JAI Codec. Der Codec wird erst zur
 * Laufzeit gesucht; aufgerufen wird diese Klasse nur, wenn GarviNia.isJAIAvailable() ihn findet.
 */
public class PduiRGDocumentJAI
{
	public static void createTiff(File file, List<RenderedImage> pages) throws Exception
	{
		String codec = "com.sun.media.jai.codec.";
		Class<?> paramClass = Class.forName(codec + "TIFFEncodeParam");
		Object param = paramClass.newInstance();
		paramClass.getMethod("setCompression", int.class).invoke(param, paramClass.getField("COMPRESSION_GROUP4").getInt(null));
		// Die erste Seite wird kodiert, die weiteren hängen als "extra images" daran.
		paramClass.getMethod("setExtraImages", Iterator.class).invoke(param, pages.subList(1, pages.size()).iterator());
		OutputStream out = new FileOutputStream(file);
		try
		{
			Object encoder = Class.forName(codec + "ImageCodec")
				.getMethod("createImageEncoder", String.class, OutputStream.class, Class.forName(codec + "ImageEncodeParam"))
				.invoke(null, "TIFF", out, param);
			Class.forName(codec + "ImageEncoder").getMethod("encode", RenderedImage.class).invoke(encoder, pages.get(0));
		}
		finally
		{
			out.close();
		}
	}
}

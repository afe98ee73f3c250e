/*
 * Base type for one matchcode table cell, which reports its own height and draws itself at a given
 * position. createCell chooses the image cell when the data holds an <img>…</img> tag, and the
 * text cell otherwise.
 */
package midevia.pduirgmatchcode;

import java.awt.Graphics2D;

import midevia.PduiRGTableColumn;

public abstract class PduiRGMatchcodeCell {
	
	public static final double HGAP=5;
	public static final double VGAP=5;

	public abstract double getHeight();
	public abstract void draw(Graphics2D g,float x,float y,PduiRGTableColumn.Alignment alignment);
	/**
	 * Left alignment is the default.
	 */
	public void draw(Graphics2D g,float x,float y) {
		draw(g,x,y,PduiRGTableColumn.Alignment.LEFT);
	}
	
	public static PduiRGMatchcodeCell createCell(Graphics2D g,String data,double widht, double height) {
		if (data.matches(".*<img>.*</img>.*")) return new PduiRGMatchcodeImage(g,data,widht,height);
		return new PduiRGMatchcodeText(g,data,widht,height);
	}
}

/*
 * Text cell that strips an optional <c>RRGGBB</c> colour tag and wraps the rest into lines that
 * fit the column width. The lines are then drawn in that colour, with left, centre or right
 * alignment. format runs once in the constructor and replaces the offered height with the height
 * the lines need.
 */
package midevia.pduirgmatchcode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import midevia.PduiRGBuilder;
import midevia.PduiRGTableColumn;

import text.TextBreaker;
import text.TextBreakerValidator;

public class PduiRGMatchcodeText extends PduiRGMatchcodeCell {
	
	private Color myColor;
	private String[] myTextLines;
	private double myHeight;
	private double myWidth;
	
	public PduiRGMatchcodeText(final Graphics2D g,String text,double width, double height) {
		
		myWidth=width;
		myHeight=height;
		format(g,text);
	}
	
	private void format(final Graphics2D g,String text) {
		
		// Example: a height of 50 and a font height of 12 allow at most 4 lines.
		int maxColumnLineCount=
				(int)(myHeight/PduiRGBuilder.getFontHeight(g));
		final double maxTextWidth=(myWidth-HGAP);
		TextBreakerValidator validator=new TextBreakerValidator() {
			public boolean isLineWidthOk(String string) {
				return (PduiRGBuilder.getStringWidth(string,g)<=maxTextWidth);
			}
		};
		TextBreaker breaker=new TextBreaker(validator);
		myTextLines=breaker.breakText(getPlainText(text),maxColumnLineCount).toArray(new String[0]);
		myColor=getColor(text);
		// Example: 3 lines at a font height of 12 give 3*12+5 = 41.
		myHeight=myTextLines.length*PduiRGBuilder.getFontHeight(g)+HGAP;
	}
	
	public double getHeight() {
		
		return myHeight;
	}
	
	public void draw(Graphics2D g,float xPos,float yPos,PduiRGTableColumn.Alignment alignment) {
		
		g.setColor(myColor);
		double lineHeight=PduiRGBuilder.getFontHeight(g);
		float x=(float)(xPos+(HGAP/2));
		// The first baseline sits one ascent below the top, inset by half the gap; each following
		// line moves down by one font height.
		float y=(float)(yPos+PduiRGBuilder.getFontAscent(g)+(HGAP/2));
		float columnWidth=(float)(myWidth-HGAP);
		for(String line : myTextLines) {
			switch (alignment) {
				case CENTER:
					g.drawString(line,(float)(x+(columnWidth-PduiRGBuilder.getStringWidth(line,g))/2),y);
					break;
				case RIGHT:
					g.drawString(line,(float)(x+columnWidth-PduiRGBuilder.getStringWidth(line,g)),y);
					break;
				default:
					g.drawString(line,x,y);
					break;
			}
			y+=lineHeight;
		}
	}
	
	private static String getPlainText(String aText) {
		// Removes every colour tag with 1 to 6 non-space characters.
		return aText.replaceAll("<[cC]>\\S{1,6}</[cC]>","");
	}
	
	private static Color getColor(String text) {
		
		Matcher m=Pattern.compile("<[cC]>\\S{1,6}</[cC]>").matcher(text);
		Color color=Color.BLACK;
		if (m.find()) {
			// Only the first tag counts. "<c>FF0000</c>" becomes "FF0000" and decodes to red. A
			// value that is not hex makes Color.decode throw.
			String colorText=text.substring(m.start(),m.end()).replaceAll("</{0,1}[cC]>","");
			color=Color.decode("0x"+colorText);
		}
		return color;
	}
}

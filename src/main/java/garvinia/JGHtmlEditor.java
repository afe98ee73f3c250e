/*
 * JTextPane that edits HTML text and builds an "HTML" submenu of standard Swing editor-kit actions
 * for fonts, colors, styles, alignment, line breaks and lists. Menu labels come from
 * Messages.getString keys. These text actions act on the text component that is the event source
 * or, for menu items, on the most recently focused one.
 */
package garvinia;

import java.awt.Color;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextPane;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

import zenderen.Messages;

/** Simple text-only html-editor
 */
public class JGHtmlEditor extends JTextPane 
{
	private static final long serialVersionUID = 1L;

	/** Constructs an object of this class.
	 * @param content string
	 */
	public JGHtmlEditor(String content)
	{
		// The content type is set first, so the HTML editor kit is installed and the text is
		// parsed as markup rather than plain text.
		setContentType("text/html");
		setText(content);
	}

	/** Returns the context menu (EditorKit actions)
	 */
	public JMenuItem getContextMenu()
	{
		// Reused for the actions whose display name is set after they are created.
		Action action = null;
		JMenu subMenu = new JMenu("HTML");

		JMenu fontMenu = new JMenu(Messages.getString("JGHtmlEditor.font")); //$NON-NLS-1$
		subMenu.add(fontMenu);
		JMenu fontSizeMenu = new JMenu(Messages.getString("JGHtmlEditor.fontsize")); //$NON-NLS-1$
		// Point sizes offered, from 6 to 72; each item is labelled with its size.
		int[] fontSizes = { 6, 8, 10, 12, 14, 16, 20, 24, 32, 36, 48, 72 };
		for (int i=0; i < fontSizes.length; i++)
		{
			JMenuItem nextSizeItem = new JMenuItem(String.valueOf(fontSizes[i]));
			// setAction replaces the item's text with the action name, which is the same digits.
			nextSizeItem.setAction(new StyledEditorKit.FontSizeAction(String.valueOf(fontSizes[i]), fontSizes[i]));
			fontSizeMenu.add(nextSizeItem);
		}
		fontMenu.add(fontSizeMenu);
			
		JMenu fontColorMenu = new JMenu(Messages.getString("JGHtmlEditor.fontcolor")); //$NON-NLS-1$
		fontColorMenu.add(new StyledEditorKit.ForegroundAction(Messages.getString("JGHtmlEditor.red"), Color.red)); //$NON-NLS-1$ 
		fontColorMenu.add(new StyledEditorKit.ForegroundAction(Messages.getString("JGHtmlEditor.orange"), Color.orange)); //$NON-NLS-1$
		fontColorMenu.add(new StyledEditorKit.ForegroundAction(Messages.getString("JGHtmlEditor.yellow"), Color.yellow)); //$NON-NLS-1$
		fontColorMenu.add(new StyledEditorKit.ForegroundAction(Messages.getString("JGHtmlEditor.green"), Color.green)); //$NON-NLS-1$ 
		fontColorMenu.add(new StyledEditorKit.ForegroundAction(Messages.getString("JGHtmlEditor.blue"), Color.blue)); //$NON-NLS-1$
		fontColorMenu.add(new StyledEditorKit.ForegroundAction(Messages.getString("JGHtmlEditor.cyan"), Color.cyan)); //$NON-NLS-1$
		fontColorMenu.add(new StyledEditorKit.ForegroundAction(Messages.getString("JGHtmlEditor.magenta"), Color.magenta)); //$NON-NLS-1$
		fontColorMenu.add(new StyledEditorKit.ForegroundAction(Messages.getString("JGHtmlEditor.black"), Color.black)); //$NON-NLS-1$
		
		fontMenu.add(fontColorMenu);
		action = new StyledEditorKit.BoldAction();
		// The style actions come with built-in names, so NAME is overwritten with the localized
		// label.
		action.putValue(Action.NAME, Messages.getString("JGHtmlEditor.bold")); //$NON-NLS-1$
		fontMenu.add(action);
		action = new StyledEditorKit.UnderlineAction();
		action.putValue(Action.NAME, Messages.getString("JGHtmlEditor.underline")); //$NON-NLS-1$
		fontMenu.add(action);
		action = new StyledEditorKit.ItalicAction();
		action.putValue(Action.NAME, Messages.getString("JGHtmlEditor.italic")); //$NON-NLS-1$
		fontMenu.add(action);

		JMenu alignMenu = new JMenu(Messages.getString("JGHtmlEditor.alignment")); //$NON-NLS-1$
		subMenu.add(alignMenu);
		// 0, 1 and 2 are StyleConstants.ALIGN_LEFT, ALIGN_CENTER and ALIGN_RIGHT.
		alignMenu.add(new StyledEditorKit.AlignmentAction(Messages.getString("JGHtmlEditor.alignleft"), 0)); //$NON-NLS-1$
		alignMenu.add(new StyledEditorKit.AlignmentAction(Messages.getString("JGHtmlEditor.aligncenter"), 1)); //$NON-NLS-1$
		alignMenu.add(new StyledEditorKit.AlignmentAction(Messages.getString("JGHtmlEditor.alignright"), 2)); //$NON-NLS-1$
		
		action = new DefaultEditorKit.InsertBreakAction();
		action.putValue(Action.NAME, Messages.getString("JGHtmlEditor.insertbreak")); //$NON-NLS-1$
		subMenu.add(action);
		
		// Inserts a one-item bulleted list as a UL when the caret is inside a P, or alternatively
		// as a UL inside BODY.
		subMenu.add(new HTMLEditorKit.InsertHTMLTextAction(
			Messages.getString("JGHtmlEditor.unorderedlist"), //$NON-NLS-1$
			"<ul><li> </li></ul>", //$NON-NLS-1$
			HTML.Tag.P, 
			HTML.Tag.UL, 
			HTML.Tag.BODY, 
			HTML.Tag.UL));
		
		// Adds a list item only when the caret is inside a UL.
		subMenu.add(new HTMLEditorKit.InsertHTMLTextAction(
			Messages.getString("JGHtmlEditor.item"), //$NON-NLS-1$
			"<li> </li>", //$NON-NLS-1$
			HTML.Tag.UL, 
			HTML.Tag.LI));
		
		// JMenu extends JMenuItem, so the submenu can be placed inside a caller's menu.
		return subMenu;
		
	}

}

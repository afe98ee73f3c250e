/*
 * Edits a help text as a tab pane with one tab per entry. The tab title is the tag, and each tab
 * is a panel whose child 0 is the hide checkbox and child 1 is the LaTeX editor. The help text
 * passed in only fills the tabs. getHelpText builds a new object from the tabs in their current
 * order, with titles, contents and checkbox states taken as they are. Buttons add an untitled
 * empty tab, delete the selected tab and rename it.
 */
package zenderen;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import garvinia.LatexEditor;

	public class PduiHelpTextEditor extends JPanel
	{
		private JTabbedPane myTabbedPane;
		
		public PduiHelpTextEditor(PduiHelpText help)
		{
			init(help);
		}
		
		/**
		 * The child order, checkbox first and editor second, must match what getText and
		 * getHideFlag read by index. An index of -1 builds an empty tab and never reads help,
		 * which may then be null.
		 */
		private Component createEditComponent(int i,PduiHelpText help)
		{
			JPanel        panel   =new JPanel();
			panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
			JCheckBox     checkbox=new JCheckBox("In Handbuch ausblenden");
			LatexEditor   textEditor=new LatexEditor();
			
			panel.add(checkbox);
			panel.add(textEditor);
			if (i>=0) // ein aktueller Eintrag, nicht erst erstellt
			{
				textEditor.setContent(help.getText(i));
				checkbox.setSelected(help.isHidden(i));
			}
			return panel;
		}

		/**
		 * One tab per entry, in entry order, titled with the entry's tag.
		 */
		private void initTabbedPane(PduiHelpText help)
		{
			for (int i=0;i<help.getTextCount();i++)
			{
				myTabbedPane.addTab(help.getTextTag(i),createEditComponent(i,help));
			}
		}
		
		/**
		 * Empty or duplicate tab titles are copied as they are; with duplicates, later tag lookups
		 * find only the first.
		 */
		public PduiHelpText getHelpText()
		{
			PduiHelpText help=new PduiHelpText();
			
			for (int i=0;i<getTextCount();i++)
			{
				help.add(getTag(i),getText(i),getHideFlag(i));
			}
			return help;
		}
		
		private int getTextCount()
		{
			return myTabbedPane.getTabCount();
		}
		
		private String getTag(int i)
		{
			return myTabbedPane.getTitleAt(i);
		}
		
		private String getText(int i)
		{
			// Relies on the panel layout from createEditComponent, where the editor is child 1.
			JPanel panel=(JPanel)myTabbedPane.getComponentAt(i);
			LatexEditor le=(LatexEditor)panel.getComponent(1);
			return le.getContent();
		}
		
		private boolean getHideFlag(int i)
		{
			// The checkbox is child 0 of the tab panel.
			JPanel panel=(JPanel)myTabbedPane.getComponentAt(i);
			JCheckBox cb=(JCheckBox)panel.getComponent(0);
			return cb.isSelected();
		}
		
		private void doAdd()
		{
			// The new tab has an empty title until it is renamed, and getHelpText stores that
			// empty title as its tag.
			myTabbedPane.addTab("",createEditComponent(-1,null));
		}
		
		private void doDelete()
		{
			// The selected index is -1 when no tabs exist, and then nothing is removed.
			int i=myTabbedPane.getSelectedIndex();
			if (i>=0)
			{
				myTabbedPane.remove(i);
			}
		}
		
		private void doRename()
		{
			int i=myTabbedPane.getSelectedIndex();
			if (i<0) return;
			String name=myTabbedPane.getTitleAt(i);
			name=JOptionPane.showInputDialog(this,"Neuer Name",name);
			// Cancelling the dialog returns null and leaves the title unchanged; an empty name is
			// accepted.
			if (name==null) return;
			myTabbedPane.setTitleAt(i,name);
			repaint();
		}
			
			
		private void init(PduiHelpText help)
		{
			JButton    addButton   =new JButton("Karte hinzufügen");
			JButton    deleteButton=new JButton("Karte entfernen");
			JButton    renameButton=new JButton("Karte umbenennen");
			myTabbedPane=new JTabbedPane();
			JPanel buttonPane2=new JPanel();
			
			addButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					doAdd();
				}
			});

			deleteButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					doDelete();
				}
			});

			renameButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					doRename();
				}
			});

			// The tabs are filled before the layout is built; the button row sits above the tab
			// pane.
			initTabbedPane(help);
			
			setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
			add(buttonPane2);
			add(myTabbedPane);
			buttonPane2.setLayout(new BoxLayout(buttonPane2,BoxLayout.X_AXIS));
			buttonPane2.add(addButton);
			buttonPane2.add(deleteButton);
			buttonPane2.add(renameButton);
		}
	}

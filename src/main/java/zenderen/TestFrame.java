/*
 * Test window that opens more copies of itself and shows a message box for each one. A static
 * counter gives every frame an id, which appears in its title and in its message. Frame 0 ends the
 * program when it is closed, and later frames only dispose themselves. Each new frame starts
 * centred and is shifted by its id so that the windows do not cover each other exactly.
 */
package zenderen;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class TestFrame extends JFrame {
	/**
	 * The next id to hand out; it is read for the title before the constructor increments it.
	 */
	private static int ID = 0;
	
	private int id;
	
	public TestFrame() throws HeadlessException {
		super("Frame: "+ID);
		id = ID++;
		
		// Closing the first frame exits the JVM, which also closes every other frame.
		if (id==0) {
			super.setDefaultCloseOperation(EXIT_ON_CLOSE);
		} else {
			super.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		}
		
		JButton nfButton = new JButton("Neues Fenster");
		nfButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openFrame();
			}
		});
		
		JButton msButton = new JButton("Dialog");
		msButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showMessage();
			}
		});
		
		Container cp = super.getContentPane();
		cp.setLayout(new FlowLayout());
		cp.add(nfButton);
		cp.add(msButton);
		
		// The frame is packed before centring, so setLocationRelativeTo uses its final size.
		pack();
		
		setLocationRelativeTo(null);
		Point location = getLocation();
		// The offset is 10 pixels per id, e.g. frame 2 moves 20 pixels right and 20 pixels down
		// from the centre.
		location.translate(id*10, id*10);
		setLocation(location);
	}
	
	public static void openFrame() {
		TestFrame f = new TestFrame();
		f.setVisible(true);
	}
	
	public void showMessage() {
		JOptionPane.showMessageDialog(this, "Eine wichtige Nachricht von Frame: "+id);
	}
	
	public static void main(String[] args) {
		openFrame();
	}
}

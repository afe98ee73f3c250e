package zenderen;

import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.KeyboardFocusManager;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import garvinia.JGSwingCmd;
import garvinia.SpeedCalculator;

/**
 * This class handles the display of a progress dialog.
 * The dialog shows the progress together with the speed and the
 * estimated finish time.
 * If the estimated total duration is short, no progress dialog is shown.
 */
public class ProgressViewer
{
	/**
	 * A dialog is only shown if the estimated total duration exceeds this time span.
	 * Unit of measure is ms.
	 */
	public static final int POPUP_TIME = 5000;

	/**
	 * During this time span it is not decided if a progress dialog should be shown.
	 * So this number must be smaller than POPUP_TIME.
	 */
	public static final int DECISION_TIME = 500;

    private String myTitle;
    private String myText;
    private int myMaxValue;
    private JLabel myTextLabel;
    private JLabel mySpeedLabel;
    private JLabel myEtaLabel;
    private JProgressBar progressBar;
    private JDialog progressDialog;
    private SpeedCalculator speedCalculator;
    /**
     * Zero means no progress has been reported yet.
     */
    private long t0;

    public ProgressViewer(String title, String text, int maxValue)
    {
    	speedCalculator = new SpeedCalculator();
    	myTitle = title;
    	myText = text;
    	myMaxValue = maxValue;
    	speedCalculator.setMaxValue(maxValue);
    }

	private void showProgressDialog()
	{
		// Headless means no dialog, so setProgress() always returns early.
		if (GraphicsEnvironment.isHeadless())
			return;

		new JGSwingCmd()
		{
	    	@Override
			public void run()
	    	{
	    		progressDialog = new JDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow());
	            progressDialog.setTitle(myTitle);
	            progressDialog.setAlwaysOnTop(true);
	            try
	            {
					// If NoSuchMethodError is thrown, the dialog simply has no icon.
					progressDialog.setIconImage(PduiIcon.getProdressIcon());
	            }
	            catch (NoSuchMethodError mne)
	            {}

	            myTextLabel = new JLabel(myText, SwingConstants.LEFT);
	            mySpeedLabel = new JLabel("", SwingConstants.RIGHT);
	            myEtaLabel = new JLabel("", SwingConstants.RIGHT);
	            progressBar = new JProgressBar(0, myMaxValue);

	            GridBagConstraints constraints = new GridBagConstraints();
	            constraints.fill = GridBagConstraints.BOTH;
	            constraints.weightx = 1.0;
	            constraints.weighty = 1.0;

	            progressDialog.getContentPane().setLayout(new GridBagLayout());

	            constraints.gridx = 0;
	            constraints.gridy = 0;
	            constraints.gridheight = 2;
	            constraints.anchor = GridBagConstraints.NORTH;
	            progressDialog.getContentPane().add(myTextLabel, constraints);

	            constraints.gridx = 1;
	            constraints.gridy = 0;
	            constraints.gridheight = 1;
	            progressDialog.getContentPane().add(mySpeedLabel, constraints);

	            constraints.gridy = 1;
	            progressDialog.getContentPane().add(myEtaLabel, constraints);

	            constraints.gridx = 0;
	            constraints.gridy = 3;
	            constraints.gridwidth = GridBagConstraints.REMAINDER;
	            progressDialog.getContentPane().add(progressBar, constraints);

	            progressDialog.pack();
	            // Fixed width of 400 pixels; the height comes from pack().
	            progressDialog.setSize(400, progressDialog.getHeight());

	            progressDialog.setLocationRelativeTo(null); // null -> center the window
	            progressDialog.setVisible(true);
	    	}
	    }.go();
	}

	/**
	 * This method changes the text in the dialog.
	 * @param text the new text.
	 */
	public void setText(String text)
	{
		myText = text;
		new JGSwingCmd()
		{
	    	@Override
			public void run()
	    	{
	            if (myTextLabel != null)
	            	myTextLabel.setText(myText);
	    	}
	    }.go();
	}

	/**
	 * This method can also be called very often. If no progress dialog is shown and
	 * no creation of such a dialog is needed, this is quite fast.
	 * @param value
	 */
	public void setProgress(int value)
	{
      	// The first call starts the clock.
      	if (t0 == 0)
       		t0 = System.currentTimeMillis();

       	// Zero would divide by zero in the estimate below.
       	if (value == 0)
       		return;

       	long dt = System.currentTimeMillis() - t0;

       	// if no dialog is shown and it would be needed, show it

       	// theoretical finish time = dt * (target value / actual value)
       	if (progressDialog == null && dt > DECISION_TIME
       		&& dt * myMaxValue / value > POPUP_TIME)
       	{
       		showProgressDialog();
       	}

       	// if there is no need for a dialog, don't create it
       	if (progressDialog == null)
       		return;

       	progressBar.setValue(value);
        speedCalculator.setValue(value);
        mySpeedLabel.setText(speedCalculator.getSpeed());
        myEtaLabel.setText(speedCalculator.getEta());
	}

	public void dispose()
	{
		new JGSwingCmd()
		{
	    	@Override
			public void run()
	    	{
				if (progressDialog != null)
				{
					progressDialog.dispose();
					progressDialog = null;
				}
	    	}
	    }.go();
	}

	// Testing purposes only
	public static void main(String args[]) throws Exception
	{
		// 5000 steps of 10 ms take about 50 s, so the dialog appears soon after DECISION_TIME.
		int max = 5000;

	    ProgressViewer pv = new ProgressViewer("Titel", "Text", max);

		for (int i = 0; i < max; i++)
		{
			Thread.sleep(10);
			pv.setProgress(i);
		}

	    pv.dispose();
	}
}

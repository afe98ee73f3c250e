package zenderen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import garvinia.JGInputStream;
import garvinia.JGOutputStream;

/**
 * Work packet for the undo operations.
 */
public abstract class PduiUndoPacket extends PduiWorkPacket {
	// description for the undo action
	private String myDescription;
	
	/**
	 * Create a new undo closure.
	 */
	public PduiUndoPacket(String description) {
		myDescription = description;
	}
	
	/**
	 * Get undo description
	 */
	public String getDescription() {
		return myDescription;
	}
	
	/**
	 * Helper for undo packets: save/restore a control by serializing it
	 * and redoing the control. Note that we need to do that
	 * conversion twice:
	 * - one at the moment of creation the packed (before fields are overwritten)
	 * - one at the moment of restoration (in run() method).
	 */
	
	
	private static byte[] saveControlToByteArray(PduiControl c) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try
		{
			JGOutputStream jos=new JGOutputStream(os);
			c.write(jos);
			jos.close();
		}
		catch( IOException ex )
		{
			ex.printStackTrace();
		}
		// After an IOException, whatever bytes were written so far are returned.
		return os.toByteArray();
	}

	private static void readControlFromByteArray(PduiControl c, byte[] save) {
		try
		{
			JGInputStream in=new JGInputStream(new ByteArrayInputStream(save));
			in.setProtocol(68);

			// read encoded length
			in.readInt();			
			c.read(in);
		}
		catch( IOException ex )
		{
			ex.printStackTrace();
		}
	}
	
	
	private static void restoreControl(PduiControl c, byte[] savedState, PduiGroup oldParent, PduiBuilder builder) {
		// we need to explicitly preserve child data for groups
		ArrayList groupMembers = null;
		if (c instanceof PduiGroup) {
			groupMembers = ((PduiGroup) c).getMembers();
		}
		if (oldParent == null) {
			// special case: passed control is a top level group
			readControlFromByteArray(c, savedState);
			// make it the main group
			builder.setMainGroup((PduiGroup) c);
		}
		else {
			// The control is taken out and put back at the same index so its position among its
			// siblings is kept.
			int pos = oldParent.getPositionOf(c);
			oldParent.remove(c);
			readControlFromByteArray(c, savedState);
			oldParent.add(pos,c);
		}

		if (c instanceof PduiGroup) {
			PduiGroup group = (PduiGroup) c;
			
			// remove the current children and re-parent preserved children
			group.removeAll();
			for (int i = 0; i < groupMembers.size(); i++)
				group.add((PduiControl) groupMembers.get(i));
		}
		c.setDefaultBorder();
	}

    ///////////////////////////////////////////////////////////
    // here come the undo closure factories


	public static PduiUndoPacket undoControl(final PduiBuilder builder, final String description, final PduiControl c) {
		// The snapshot and the parent are captured now, before the caller changes c. Undo then
		// restores this state into the old parent group.
		final byte[] save = saveControlToByteArray(c);
		final PduiGroup parent = c.getParentGroup();
		
		// all settings are ready for restoring this control
		return new PduiUndoPacket(description) {
			public void run() {
				PduiUndoPacket.restoreControl(c, save, parent,builder);
				// The builder's member lookup is rebuilt after the restore.
				builder.rehashMembers();
			}
		};
	}
	
	
	/**
	 * Create an undo closure restoring one or more input controls
	 */
	public static PduiUndoPacket undoControlEx(final PduiBuilder builder, final String description, final PduiControl c, final ArrayList moreCs) {
		
		// collect ALL things needed to undo the operation for the passed controls
		final ArrayList saves		= new ArrayList();
		final ArrayList parents	= new ArrayList();
		final ArrayList cs = new ArrayList();
		cs.add(c);
		saves.add(saveControlToByteArray(c));
		parents.add(c.getParentGroup());
		for (int i = 0; i < moreCs.size(); i++) {
			cs.add(moreCs.get(i));
			saves.add(saveControlToByteArray((PduiControl) moreCs.get(i)));
			parents.add(((PduiControl) moreCs.get(i)).getParentGroup());
		}

		// all settings are ready for restoring this undo option
		// each control itself is preserved
		return new PduiUndoPacket(description) {
			public void run() {
				for (int j = 0; j < saves.size(); j++) {
					byte[] save = (byte[]) saves.get(j);
					PduiGroup parent = (PduiGroup) parents.get(j);
					PduiControl c = (PduiControl)cs.get(j);
					PduiUndoPacket.restoreControl(c, save, parent,builder);
				}
				// Members are rehashed once, after every control has been restored.
				builder.rehashMembers();
			}
		};
	}

}

/*
 * Turns Swing key events into integer key values. A typed character passes through as its char
 * value, Enter becomes 13, arrows become 2000–2003, F1–F12 become 3000–3011 and anything else
 * becomes 0. The KeyEvent overload decides whether to use the character or the key code, and the
 * int overload holds the table for keys without characters.
 */
package zenderen;

import java.awt.event.KeyEvent;

public class FglKeyVal {
	public final static int UNKNOWN = 0;
	public final static int MOUSECLICK = 4001;
	public final static int UP= 2000;
	public final static int DOWN= 2001;
	public final static int LEFT= 2002;
	public final static int RIGHT= 2003;
	public final static int TAB= 9;

	public static int getKeyVal(KeyEvent e) {
		if (e.getKeyChar() != KeyEvent.CHAR_UNDEFINED) {
			// Enter is tested by key code first and sent through the table, so it yields 13
			// whatever character the event carries. Tab needs no entry because its char already
			// equals TAB (9).
			return e.getKeyCode() == KeyEvent.VK_ENTER ? FglKeyVal.getKeyVal(KeyEvent.VK_ENTER) : e.getKeyChar();
		}
		else {
			// A key without a character, for example VK_F5, is looked up here and gives 3004.
			return FglKeyVal.getKeyVal(e.getKeyCode());
		}
	}

	public static int getKeyVal(int keycode) {
		switch (keycode) {
			case KeyEvent.VK_UP: return FglKeyVal.UP;
			case KeyEvent.VK_DOWN: return FglKeyVal.DOWN;
			case KeyEvent.VK_LEFT: return FglKeyVal.LEFT;
			case KeyEvent.VK_RIGHT: return FglKeyVal.RIGHT;
			// Function keys map to consecutive values: Fn becomes 3000 + (n − 1).
			case KeyEvent.VK_F1: return 3000;
			case KeyEvent.VK_F2: return 3001;
			case KeyEvent.VK_F3: return 3002;
			case KeyEvent.VK_F4: return 3003;
			case KeyEvent.VK_F5: return 3004;
			case KeyEvent.VK_F6: return 3005;
			case KeyEvent.VK_F7: return 3006;
			case KeyEvent.VK_F8: return 3007;
			case KeyEvent.VK_F9: return 3008;
			case KeyEvent.VK_F10: return 3009;
			case KeyEvent.VK_F11: return 3010;
			case KeyEvent.VK_F12: return 3011;
			case KeyEvent.VK_ENTER: return 13; // carriage return

			default:
				return FglKeyVal.UNKNOWN;
		}
	}
}

package garvinia;

/**
 * Reuses the editor component unchanged, so rendered cells share its layout.
 */
public class JGCheckBoxRenderer extends JGCheckBoxEditor {
}

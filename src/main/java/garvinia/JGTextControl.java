package garvinia;

/**
 * A control whose text content can be set and read.
 */

public interface JGTextControl {
        /**
         * Implemented by both the cell editor and the renderer, so either can take the same
         * content string.
         */
        void setContent(String s);
        String getContent();
}

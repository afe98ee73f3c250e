/*
 * Describes a failed mail send by code and message and asks the user how to continue, offering
 * skip only when skipable is true.
 */
package midevia;

import java.awt.Component;

import javax.swing.JOptionPane;

import garvinia.GarviNia;

import zenderen.Messages;

public class MailResult {
    public enum Choice {
        Wiederholen,
        Überspringen,
        Abbrechen
    };
    private int resultCode;
    private String message; // Fehlertext
    private Choice[] choices;

    public MailResult(int resultCode, String message, boolean skipable) {
        this.resultCode = resultCode;
        this.message = message;
        if (skipable) {
            // All three choices in declaration order: retry, skip, cancel.
            this.choices = Choice.values();
        } else {
            this.choices = new Choice[] {Choice.Wiederholen, Choice.Abbrechen};
        }
    }

    public MailResult(int resultCode, boolean skipable) {
        // Looks up the message in GarviNia.ERROR_MESSAGES, using the code's decimal text as the
        // key.
        this(resultCode, GarviNia.ERROR_MESSAGES.getString("" + resultCode), skipable);
    }

    public String getMessage() {
        return this.message;
    }


    public int getResultCode() {
        return resultCode;
    }


    public Choice showDialog(Component parent) {
        int choice = JOptionPane.showOptionDialog(parent, message, Messages.getString("MailResult.FehlerBeimVersenden"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, choices, null); //$NON-NLS-1$
        // The returned index points into choices because that array is passed as the options;
        // closing the window gives CLOSED_OPTION, which is treated as cancel.
        if (choice == JOptionPane.CLOSED_OPTION) {
            return Choice.Abbrechen;
        } else {
            return this.choices[choice];
        }
    }
}

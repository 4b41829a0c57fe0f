package com.ti.eps.nav.host.database.copy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Base of the CopyDatabase-dialogs: a modal dialog with a main panel above a button panel. The first button is always
 * shown, the second one only in a two-button dialog. Being modal, setVisible(true) returns only when the dialog is
 * hidden again, which the controller's loop relies on.
 */

public class GenericCopyDatabaseDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private static final int DIALOG_WIDTH = 460;

    private static final int DIALOG_HEIGHT = 240;

    public GenericCopyDatabaseDialog(final JFrame parent) {

        // true makes the dialog modal, so setVisible(true) blocks the caller until the dialog is
        // hidden.
        super(parent, true);
        this.parent = parent;
        // The dialogs are left through their buttons only, so each choice reaches the controller.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        mainPanel.setBackground(Color.WHITE);
        // The first button is added here. The second is added only by doubleButtonDialog, after
        // this one.
        buttonPanel.add(firstButton);
    }

    protected JButton getFirstButton() {
        return firstButton;
    }

    protected JButton getSecondButton() {
        return secondButton;
    }

    protected JPanel getMainPanel() {
        return mainPanel;
    }

    /**
     * Lays out a dialog showing the first button only.
     */
    protected void singleButtonDialog() {
        addPanels();
    }

    /**
     * Lays out a dialog showing both buttons.
     */
    protected void doubleButtonDialog() {
        // Added after the first button, so it sits to its right in the trailing row.
        buttonPanel.add(secondButton);
        addPanels();
    }

    /**
     * Puts the main panel above the button panel, sizes the dialog and centres it on its parent.
     */
    protected void addPanels() {
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
        // Sizing comes first so the final size is centred. With a null parent the dialog is
        // centred on the screen.
        setLocationRelativeTo(parent);
    }

    // MemberVariables

    private final JFrame parent;
    private final JPanel mainPanel = new JPanel();
    private final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
    private final JButton firstButton = new JButton();
    private final JButton secondButton = new JButton();
}

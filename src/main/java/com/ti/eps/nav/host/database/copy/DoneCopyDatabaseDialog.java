/*
 * Tells the user that the database copy has finished. CopyDatabaseController shows this dialog
 * only when its state ends as DONE, and it disposes of the dialog afterwards. It has a single OK
 * button that only hides the dialog and never changes the controller's state.
 */
package com.ti.eps.nav.host.database.copy;

import com.ti.et.phoenix.utils.MessageUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextPane;

/**
 * A simple message dialog informing the user that the database copy is done.
 */

public class DoneCopyDatabaseDialog extends GenericCopyDatabaseDialog {

    private static final long serialVersionUID = 6104965630961276577L;

    public DoneCopyDatabaseDialog(final JFrame parent) {
        super(parent);
        setName(DIALOG_NAME);
        createDialog();
    }

    private static final String DIALOG_NAME = "dlgDoneCopyDatabaseDialog";

    private void createDialog() {

        // labelText is created in initComponents, so this call must come before its text is set
        // below.
        initComponents();
        setTitle(MessageUtils.lookupMessage("Dialog.CopyDatabase.Done.Title"));
        labelText.setText(MessageUtils.lookupMessage("Dialog.CopyDatabase.Done.Message"));
        setPanelTexts();
        singleButtonDialog();
    }

    private void initComponents() {

        labelText = new JTextPane();
        labelText.setEditable(false);
        labelText.setFocusable(false);
        labelText.setBackground(Color.WHITE);
        // The OK action replaces whatever the first button had, and its NAME supplies the button
        // label.
        oKBtn = getFirstButton();
        oKBtn.setAction(this.new OKAction());

    }

    private void setPanelTexts() {

        getMainPanel().setLayout(new BorderLayout());
        getMainPanel().add(labelText);
    }

    // /// Actions

    private final class OKAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public OKAction() {
            this.putValue(AbstractAction.NAME, MessageUtils.lookupMessage("Dialog.CopyDatabase.Ok.Button"));
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Only hiding is needed here, because the controller disposes of the dialog once it is
            // shown.
            setVisible(false);
        }
    }

    // MemberVariables

    private JTextPane labelText;
    private JButton oKBtn;
}

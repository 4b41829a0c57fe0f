/*
 * Asks the user whether to copy the existing database or start a new one, and passes the answer to
 * CopyDatabaseController through its state. The new-database action sets NEW, which makes the
 * controller leave its loop without copying. The copy action leaves the state as it is, so the
 * controller goes on to show the progress dialog, which runs the copy. The frame and its two
 * buttons come from GenericCopyDatabaseDialog, and this class only fills in the text and the
 * actions.
 */
package com.ti.eps.nav.host.database.copy;

import com.ti.et.phoenix.utils.MessageUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JTextPane;

/**
 * The first dialog, lets the user choose between copying the existing database and creating a new one.
 * 
 */

public class CopyDatabaseDialog extends GenericCopyDatabaseDialog {

    private static final long serialVersionUID = 1L;

    public CopyDatabaseDialog(final JFrame parent, final CopyDatabaseController copyDBController) {

        super(parent);
        this.copyDBController = copyDBController;
        setName(DIALOG_NAME);
        createDialog();
    }

    private static final String DIALOG_NAME = "dlgCopyDatabaseDialog";

    private void createDialog() {

        // initComponents must run first because it creates labelText, which the next lines fill.
        initComponents();
        setTitle(MessageUtils.lookupMessage("Dialog.CopyDatabase.Copy.Title"));
        labelText.setText(MessageUtils.lookupMessage("Dialog.CopyDatabase.Copy.Message"));
        setPanelTexts();
        doubleButtonDialog();
    }

    private void initComponents() {

        labelText = new JTextPane();
        labelText.setEditable(false);
        labelText.setFocusable(false);
        labelText.setBackground(Color.WHITE);

        // The second button starts a fresh database and the first copies the old one; setAction
        // also takes the button text from each action's NAME.
        getSecondButton().setAction(this.new NewDBAction());
        getFirstButton().setAction(this.new CopyDBAction());
    }

    private void setPanelTexts() {

        getMainPanel().setLayout(new BorderLayout());
        getMainPanel().add(labelText);
    }

    // /// Actions

    private final class NewDBAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public NewDBAction() {
            this.putValue(AbstractAction.NAME,
                    MessageUtils.lookupMessage("Dialog.CopyDatabase.Copy.NewText.Button"));
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // NEW is the only choice that stops the controller from showing the progress dialog.
            copyDBController.setState(CopyDatabaseController.DBState.NEW);
            setVisible(false);
        }
    }

    private final class CopyDBAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public CopyDBAction() {
            this.putValue(AbstractAction.NAME,
                    MessageUtils.lookupMessage("Dialog.CopyDatabase.Copy.CopyText.Button"));
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // No state is set here, so the state stays SELECT, or CANCEL after an earlier
            // cancelled copy. Neither value is NEW, so the controller shows the progress dialog
            // next.
            setVisible(false);
        }
    }

    // MemberVariables

    private JTextPane labelText;
    private final CopyDatabaseController copyDBController;

}

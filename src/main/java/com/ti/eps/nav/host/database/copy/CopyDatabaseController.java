package com.ti.eps.nav.host.database.copy;

import java.io.File;

import javax.swing.JFrame;

/**
 * Main controller for copying a database, creates the CopyDatabase-dialogs and dispatches the user's choices. Depending
 * on the choice, a database is first copied (which may be cancelled) or a new database is started without old content.
 * 
 */

public class CopyDatabaseController {

    public CopyDatabaseController(JFrame parent, final File srcDir, final File destDir) {

        // The constructor runs the whole flow and returns only after the user has left it; each
        // setVisible(true) below blocks, so the dialogs must be modal for the loop to wait on
        // them.
        final CopyDatabaseDialog copyDialog = new CopyDatabaseDialog(parent, this);
        final ProgressDatabaseDialog progressDialog = new ProgressDatabaseDialog(parent, this, srcDir, destDir);
        final DoneCopyDatabaseDialog doneDialog = new DoneCopyDatabaseDialog(parent);
        final ErrorCopyDatabaseDialog errorDialog = new ErrorCopyDatabaseDialog(parent);

        // CANCEL keeps the loop going, so cancelling a copy shows the choice dialog again; only
        // DONE, NEW or ERROR end it.
        while (state != DBState.DONE && state != DBState.NEW && state != DBState.ERROR) {

            copyDialog.setVisible(true);

            // The copy button leaves the state unchanged, so any state other than NEW here means
            // the user chose to copy.
            if (state != DBState.NEW) {

                progressDialog.setVisible(true);
            }
        }

        if (state == DBState.DONE) {

            doneDialog.setVisible(true);

        } else if (state == DBState.ERROR) {
            errorDialog.setVisible(true);
        }
        // All four dialogs are disposed whatever the outcome, since they were created up front.
        copyDialog.dispose();
        progressDialog.dispose();
        doneDialog.dispose();
        errorDialog.dispose();
    }

    /**
     * Sets the current state. Must be called to switch between states.
     */
    public void setState(final DBState state) {
        this.state = state;
    }

    /**
     * Get the current state, this standard getter should be used for further processing.
     */
    public DBState getState() {
        return state;
    }

    public enum DBState {
        SELECT, NEW, CANCEL, DONE, ERROR
    }

    /**
     * Starts at SELECT so the loop runs at least once.
     */
    private DBState state = DBState.SELECT;
}

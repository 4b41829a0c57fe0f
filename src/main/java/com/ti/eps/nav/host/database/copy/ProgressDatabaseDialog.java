package com.ti.eps.nav.host.database.copy;

import com.ti.education.utils.files.CopyProgress;
import com.ti.education.utils.files.FileUtilsGen;
import com.ti.et.phoenix.utils.MessageUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * The dialog including the cancel-button and the progress bar, CopyDatabaseController is used to control the process
 * by calling setState(DBState) on the Controller from within this dialog.
 * 
 */

public class ProgressDatabaseDialog extends GenericCopyDatabaseDialog {

    public ProgressDatabaseDialog(final JFrame parent, final CopyDatabaseController copyDBController,
            final File fileSrc, final File fileDest) {
        super(parent);

        this.copyDBController = copyDBController;
        this.fileSrc = fileSrc;
        this.fileDest = fileDest;
        setName(DIALOG_NAME);
        createDialog();
    }

    private static final String DIALOG_NAME = "dlgProgressDatabaseDialog";

    private static final long serialVersionUID = -9214379997982158645L;

    private static final Logger LOG = Logger.getLogger(ProgressDatabaseDialog.class.getName());

    private void createDialog() {

        initComponents();
        setTitle(MessageUtils.lookupMessage("Dialog.CopyDatabase.Progress.Title"));
        labelText.setText(MessageUtils.lookupMessage("Dialog.CopyDatabase.Progress.Message"));
        labelText.setForeground(Color.BLUE);
        setPanelTexts();
        addPanels();
    }

    @Override
    public void setVisible(final boolean b) {

        // Each time the dialog is shown a new worker is started, because a SwingWorker runs only
        // once; this happens again after every cancel and retry. The worker starts before
        // super.setVisible, which blocks while the dialog is shown.
        if (b) {
            copyWorker = new CopyFiles(fileSrc, fileDest, this);
            copyWorker.execute();
            cancelBtn.setEnabled(true);
        }
        super.setVisible(b);
    }

    private void initComponents() {

        labelText = new JTextPane();
        labelText.setEditable(false);
        labelText.setFocusable(false);
        labelText.setBackground(Color.WHITE);
        cancelBtn = getFirstButton();
        cancelBtn.setAction(this.new CancelAction());

        progressBar = new JProgressBar();
        progressBar.setMinimum(0);
        progressBar.setMaximum(100);
        progressBar.setIndeterminate(false);
        progressBar.setBackground(Color.WHITE);
    }

    private void setPanelTexts() {

        final JPanel centralPanel = new JPanel(new GridBagLayout());
        centralPanel.setBackground(Color.WHITE);

        final GridBagConstraints cons = new GridBagConstraints();
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.gridx = 0;
        cons.gridy = 0;
        centralPanel.add(labelText, cons);

        cons.gridx = 0;
        cons.gridy = 1;
        cons.insets = new Insets(30, 0, 30, 0);
        centralPanel.add(progressBar, cons);

        getMainPanel().setLayout(new BorderLayout());
        getMainPanel().add(centralPanel);
    }

    /**
     * The null check skips everything if the button was never created. The state is set to CANCEL
     * before hiding so the controller loop reads it when control returns.
     */
    private void cancel() {

        if (cancelBtn != null) {
            cancelBtn.setEnabled(false);

            if (copyWorker != null) {
                // Interrupting the worker thread is the only way the copy can stop once it has
                // begun.
                copyWorker.cancel(true);
            }
            // cancel(true) on the event thread runs done() at once, so this CANCEL replaces the
            // DONE that done() sets.
            copyDBController.setState(CopyDatabaseController.DBState.CANCEL);
            setVisible(false);
        }
    }

    //// Actions

    private final class CancelAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public CancelAction() {
            this.putValue(AbstractAction.NAME, MessageUtils.lookupMessage("Dialog.CopyDatabase.Cancel.Button"));
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            cancel();
        }
    }

    //// Member Variables

    private JTextPane labelText;
    private JButton cancelBtn;
    private JProgressBar progressBar;
    private CopyFiles copyWorker;
    private final File fileSrc;
    private final File fileDest;
    private final CopyDatabaseController copyDBController;

    /**
     * Copy-Task is outsourced to this Task(SwingWorker) to enable interaction with dialog.
     */
    class CopyFiles extends SwingWorker<Void, Void> {

        private final CopyProgress copyProgress;
        private volatile int tmpProgress;
        private final File srcDir;
        private final File destDir;
        private final ProgressDatabaseDialog dialog;

        CopyFiles(final File srcDir, final File destDir, final ProgressDatabaseDialog progressDialog) {
            super();
            this.srcDir = srcDir;
            this.destDir = destDir;
            this.dialog = progressDialog;
            tmpProgress = 0;
            copyProgress = new CopyProgress();
        }

        /**
         * Main copy-part of CopyTask, actual copy is done by FileUtilsGen.copyFiles(), additionaly
         * FileUtilsGen.getfolderSize() is used for logging info
         */
        @Override
        public Void doInBackground() {
            setProgressCopy(0);

            final long before = System.currentTimeMillis();
            // The size is used only in the log message, not for progress.
            final long copySize = FileUtilsGen.getfolderSize(srcDir);

            // Checked once before copying; a cancel after this point only interrupts the thread.
            if (!isCancelled()) {
                try {

                    // thread used to handle progress-bar updates
                    final Thread tp = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // The poller stops once tmpProgress reaches 100, at the end of the
                            // copy or when done() sets it.
                            while (tmpProgress < 100) {
                                tmpProgress = copyProgress.getProgress();
                                // SwingWorker.setProgress throws IllegalArgumentException for
                                // values outside 0..100, so a value above 100 makes this thread
                                // end with an exception.
                                setProgressCopy(tmpProgress);

                                try {
                                    // Polls about twice a second, e.g. a 10 s copy gives about 20
                                    // updates.
                                    Thread.sleep(500);
                                } catch (final InterruptedException e) {
                                    LOG.log(Level.WARNING,
                                            "Database(legacy) waiting period for progress exception...", e);
                                }
                            }
                        }
                    });
                    tp.start();

                    // the actual copy-call
                    FileUtilsGen.copyFiles(srcDir, destDir, copyProgress);
                    // Set to 100 at the end even if the progress source never reached it.
                    setProgressCopy(100);

                    final long after = System.currentTimeMillis();
                    LOG.log(Level.INFO,
                            "Database took " + (after - before) + " ms to copy " + copySize + "b from '" + srcDir
                                    + "' to '" + destDir + "'");

                } catch (final IOException ex) {
                    // ERROR is set here so that done(), which runs after this, does not replace it
                    // with DONE. A cancelled copy ends here through the interrupt; it keeps CANCEL
                    // and leaves a newer worker running.
                    if (!isCancelled()) {
                        copyDBController.setState(CopyDatabaseController.DBState.ERROR);
                        if (copyWorker != null) {
                            copyWorker.cancel(true);
                        }
                    }
                    LOG.log(Level.WARNING, "Database(legacy) filecopy exception...", ex);
                }
            }
            return null;
        }

        /**
         * Ends copy and specifies next activity depending on if copytask was successful or no.
         */
        @Override
        public void done() {
            tmpProgress = 100;
            // Success is assumed unless ERROR was recorded; a cancelled copy also ends up as DONE
            // here.
            if (copyDBController.getState() != CopyDatabaseController.DBState.ERROR) {
                copyDBController.setState(CopyDatabaseController.DBState.DONE);
            }

            // Hiding returns control to the controller loop; done() runs on the event thread after
            // doInBackground finishes.
            dialog.setVisible(false);
        }

        /**
         * Updates progressbar
         */
        private void setProgressCopy(final int progressIn) {
            // setProgressCopy is called from the worker and poller threads, so the bar is set on
            // the event thread.
            setProgress(progressIn);
            SwingUtilities.invokeLater(() -> progressBar.setValue(progressIn));
        }
    }
}

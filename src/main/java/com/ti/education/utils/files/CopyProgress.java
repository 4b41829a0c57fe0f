package com.ti.education.utils.files;

/**
 * Progress of a copy by {@link FileUtilsGen#copyFiles(java.io.File, java.io.File, CopyProgress)}, in percent of the
 * bytes to copy. It may be read from another thread while the copy runs.
 */
public class CopyProgress {

    /**
     * Volatile so a reader on another thread sees the latest percentage without locking.
     */
    private volatile int progress;

    /**
     * @return progress from 0 to 100
     */
    public int getProgress() {
        return progress;
    }

    void setProgress(final int progress) {
        this.progress = progress;
    }
}

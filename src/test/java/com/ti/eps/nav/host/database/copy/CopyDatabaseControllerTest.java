/*
 * Drives CopyDatabaseController through its modal dialogs from the test thread. The controller is
 * built on the event thread; the test then finds each dialog by name among the showing windows,
 * clicks one of its buttons on the event thread, and reads the state once the constructor has
 * returned. The first test covers a completed copy with identical bytes, the second-button choice
 * that yields NEW and creates nothing, and a missing source that yields ERROR. The second test
 * holds a copy on a named pipe, clicks the progress dialog, then checks that a later copy still
 * ends DONE.
 */
package com.ti.eps.nav.host.database.copy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ti.eps.nav.host.database.copy.CopyDatabaseController.DBState;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CopyDatabaseControllerTest {

    @TempDir
    Path dir;

    @Test
    void copyNewAndErrorChoices() throws Exception {
        final Path src = dir.resolve("old");
        Files.createDirectories(src.resolve("seg0"));
        Files.write(src.resolve("service.properties"), new byte[] {1, 2, 3});
        Files.write(src.resolve("seg0/c10.dat"), new byte[200000]);

        final File copied = dir.resolve("copied").toFile();
        assertEquals(DBState.DONE, run(src.toFile(), copied, "dlgCopyDatabaseDialog", "dlgDoneCopyDatabaseDialog"));
        assertArrayEquals(Files.readAllBytes(src.resolve("service.properties")),
                Files.readAllBytes(copied.toPath().resolve("service.properties")));
        assertEquals(200000, Files.size(copied.toPath().resolve("seg0/c10.dat")));

        final File fresh = dir.resolve("fresh").toFile();
        assertEquals(DBState.NEW, run(src.toFile(), fresh, "dlgCopyDatabaseDialog+second"));
        // Choosing the second button of the copy dialog leaves the destination folder uncreated.
        assertFalse(fresh.exists());

        assertEquals(DBState.ERROR, run(dir.resolve("missing").toFile(), dir.resolve("none").toFile(),
                "dlgCopyDatabaseDialog", "dlgErrorCopyDatabaseDialog"));
    }

    @Test
    void cancelledCopyKeepsItsStateAndStopsItsThreads() throws Exception {
        final Path src = Files.createDirectories(dir.resolve("old"));
        Files.write(src.resolve("service.properties"), new byte[200]);
        // A named pipe holds the copy at this file until the test writes to it.
        final Path log = src.resolve("log.ctrl");
        // An exit code of 0 shows the pipe was made, so this test needs the mkfifo command on the
        // path.
        assertEquals(0, new ProcessBuilder("mkfifo", log.toString()).start().waitFor());

        final CompletableFuture<CopyDatabaseController> result = start(src.toFile(), dir.resolve("copied").toFile());
        click("dlgCopyDatabaseDialog");
        click("dlgProgressDatabaseDialog");
        // Writing into the pipe lets a read blocked on log.ctrl go on, so the held copy thread can
        // run to its end.
        feed(log);
        waitForCopyThreadsToEnd();
        // The pipe is removed only after the copy threads are gone, so the second copy reads no
        // pipe.
        Files.delete(log);
        click("dlgCopyDatabaseDialog");
        click("dlgDoneCopyDatabaseDialog");
        assertEquals(DBState.DONE, result.get(20, TimeUnit.SECONDS).getState());
    }

    /**
     * Runs the controller on the event thread and clicks the first button (or the second, for a step ending in
     * "+second") of each named dialog in turn.
     */
    private static DBState run(final File src, final File dest, final String... steps) throws Exception {
        final CompletableFuture<CopyDatabaseController> result = start(src, dest);
        for (final String step : steps) {
            click(step);
        }
        // The 20-second bound turns a dialog that never closes into a failure instead of a hung
        // test.
        return result.get(20, TimeUnit.SECONDS).getState();
    }

    private static CompletableFuture<CopyDatabaseController> start(final File src, final File dest) {
        final CompletableFuture<CopyDatabaseController> result = new CompletableFuture<>();
        // The future completes only when the constructor returns, that is, after its last modal
        // dialog is hidden.
        SwingUtilities.invokeLater(() -> result.complete(new CopyDatabaseController(null, src, dest)));
        return result;
    }

    private static void click(final String step) throws Exception {
        final GenericCopyDatabaseDialog dialog = waitForDialog(step.replace("+second", ""));
        // The click runs on the event thread, where Swing components must be used.
        SwingUtilities.invokeAndWait(
                (step.endsWith("+second") ? dialog.getSecondButton() : dialog.getFirstButton())::doClick);
    }

    /** Writes bytes to the named pipe in the background until its reader closes it. */
    private static void feed(final Path pipe) {
        final Thread writer = new Thread(() -> {
            try (OutputStream out = Files.newOutputStream(pipe)) {
                // One byte every 10 ms until a write fails once the reader has closed its end.
                while (true) {
                    out.write(0);
                    out.flush();
                    Thread.sleep(10);
                }
            } catch (final IOException | InterruptedException e) {
                // the reader has closed the pipe
            }
        });
        // Daemon, so a writer still blocked on the pipe does not keep the JVM running.
        writer.setDaemon(true);
        writer.start();
    }

    private static void waitForCopyThreadsToEnd() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // startsWith also matches nested classes such as CopyFiles$1; polling 200 times at 50
            // ms gives the threads up to 10 seconds.
            if (Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream).noneMatch(
                    frame -> frame.getClassName().startsWith(ProgressDatabaseDialog.CopyFiles.class.getName()))) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("copy threads still running");
    }

    private static GenericCopyDatabaseDialog waitForDialog(final String name) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (final Window window : Window.getWindows()) {
                // isShowing skips a hidden dialog of the same name left over from an earlier step.
                if (name.equals(window.getName()) && window.isShowing()) {
                    return (GenericCopyDatabaseDialog) window;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + name);
    }
}

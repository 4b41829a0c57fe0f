package com.ti.eps.nav.host.database.copy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ti.eps.nav.host.database.copy.CopyDatabaseController.DBState;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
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
        assertFalse(fresh.exists());

        assertEquals(DBState.ERROR, run(dir.resolve("missing").toFile(), dir.resolve("none").toFile(),
                "dlgCopyDatabaseDialog", "dlgErrorCopyDatabaseDialog"));
    }

    /**
     * Runs the controller on the event thread and clicks the first button (or the second, for a step ending in
     * "+second") of each named dialog in turn.
     */
    private static DBState run(final File src, final File dest, final String... steps) throws Exception {
        final CompletableFuture<CopyDatabaseController> result = new CompletableFuture<>();
        SwingUtilities.invokeLater(() -> result.complete(new CopyDatabaseController(null, src, dest)));
        for (final String step : steps) {
            final GenericCopyDatabaseDialog dialog = waitForDialog(step.replace("+second", ""));
            SwingUtilities.invokeAndWait(
                    (step.endsWith("+second") ? dialog.getSecondButton() : dialog.getFirstButton())::doClick);
        }
        return result.get(20, TimeUnit.SECONDS).getState();
    }

    private static GenericCopyDatabaseDialog waitForDialog(final String name) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (final Window window : Window.getWindows()) {
                if (name.equals(window.getName()) && window.isShowing()) {
                    return (GenericCopyDatabaseDialog) window;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + name);
    }
}

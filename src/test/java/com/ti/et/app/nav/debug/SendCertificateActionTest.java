/*
 * Starts the certificate HTTP server and then the program, with one folder per connected device
 * under the devicesDir property. It clicks the first item of the first menu and polls until the
 * "Send Dev Certificates" dialog enables its Close button. It then checks each device's status
 * line in the dialog and the files left in each device folder. The device link reads a folder name
 * such as C0L0R_15 as serial and type code. Here one device already holds a certificate, one has
 * an unsupported type, and one has a file where the certificate folder must be made.
 */
package com.ti.et.app.nav.debug;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.et.certgen.CertificateServer;
import com.ti.et.phoenix.app.Application;
import com.ti.et.phoenix.app.ProgramStart;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SendCertificateActionTest {

	@TempDir
	Path dir;

	@Test
	void sendsCertificatesToSupportedDevicesWithoutOne() throws Exception {
		// Binds port 80 on the loopback address, so this test needs that port free and bindable;
		// the action fetches its certificates from this server.
		CertificateServer.main(new String[0]);
		Path devices = Files.createDirectories(dir.resolve("devices"));
		// The device-name pattern splits at the last underscore followed by digits, so this folder
		// is serial C0L0R with type code 15; that device is expected to get a colour certificate.
		Path color = Files.createDirectories(devices.resolve("C0L0R_15"));
		// This device already holds Developer Unit/devunit.cer.tns, so it should be reported
		// ALREADY DONE and its bytes should stay unchanged (checked further down).
		Path grey = Files.createDirectories(devices.resolve("GR3Y_14").resolve("Developer Unit"));
		byte[] greyCertificate = "held already".getBytes(StandardCharsets.UTF_8);
		Files.write(grey.resolve("devunit.cer.tns"), greyCertificate);
		Files.createDirectories(devices.resolve("OTHER_99"));
		// A file where the certificate's folder goes: the certificate cannot be sent.
		Files.createFile(Files.createDirectories(devices.resolve("F41L_28")).resolve("Developer Unit"));
		// The device link reads this property each time it lists devices, so it must be set before
		// the menu click.
		System.setProperty("devicesDir", devices.toString());
		ProgramStart.start(dir);

		JMenu debugMenu = Application.getINSTANCE().getMainFrame().getJMenuBar().getMenu(0);
		SwingUtilities.invokeAndWait(() -> debugMenu.getItem(0).doClick());
		JDialog dialog = null;
		AbstractButton close = null;
		// Polls every 50 ms, at most 200 times (about 10 s), and looks the dialog up again on each
		// pass because it appears only some time after the click; an enabled Close button is taken
		// as the sign that all devices are done.
		for (int i = 0; i < 200 && (close == null || !close.isEnabled()); i++) {
			Thread.sleep(50);
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && "Send Dev Certificates".equals(((JDialog) window).getTitle())) {
					dialog = (JDialog) window;
					close = find(dialog, AbstractButton.class, "Close");
				}
			}
		}
		assertTrue(close.isEnabled());
		// An empty task on the event thread lets any status-text updates already queued run before
		// the text is read.
		SwingUtilities.invokeAndWait(() -> { });
		String status = find(dialog, JTextArea.class, null).getText();
		// Each line shows the serial (the folder name up to the underscore) and the steps it
		// reached, and ends with a newline.
		assertTrue(status.contains("C0L0R...Creating Cert...Sending Cert...DONE\n"), status);
		assertTrue(status.contains("GR3Y...ALREADY DONE\n"), status);
		assertTrue(status.contains("OTHER...unsupported device type\n"), status);
		assertTrue(status.contains("F41L...Creating Cert...Sending Cert...FAILED\n"), status);

		String sent = Files.readString(color.resolve("Developer Unit/devunit.cer.tns"));
		assertTrue(sent.contains("serial: C0L0R\ndisplay: color"), sent);
		assertArrayEquals(greyCertificate, Files.readAllBytes(grey.resolve("devunit.cer.tns")));
		// No folder may be made on a device whose type is unsupported.
		assertFalse(Files.exists(devices.resolve("OTHER_99/Developer Unit")));
		// Exactly four lines, one per device folder whose name matches the pattern.
		assertEquals(4, status.split("\n").length);
	}

	/** Finds the first component of the type with the text (any, for null) under the container. */
	private static <T extends Component> T find(Container container, Class<T> type, String text) {
		// Searches depth-first in component order and returns the first match, so a match higher
		// in the tree wins over one deeper in an earlier branch.
		for (Component child : container.getComponents()) {
			// A non-null text casts the child to AbstractButton, so a text filter only works for
			// button types; with null, any component of the type matches.
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

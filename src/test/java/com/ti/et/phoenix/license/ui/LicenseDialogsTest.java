/*
 * Drives the licence dialogs of LicenseDialogManager through their modal windows. Each show call
 * blocks until its dialog closes, so open starts it later on the event thread and returns a
 * future. waitForPrompt polls for the showing LicensePromptDialog, and the test answers with a
 * button click or with a keyboard shortcut sent by press. The future then gives the dialog's
 * answer, read with a 10-second limit.
 */
package com.ti.et.phoenix.license.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.et.phoenix.license.config.TILicenseResourceBundle;
import com.ti.et.phoenix.license.errors.TILicenseError;
import com.ti.et.phoenix.license.ui.LicensePromptDialog.PromptResponse;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class LicenseDialogsTest {

	private static final TILicenseError ERROR = new TILicenseError(1002, "The license could not be checked.",
			"https://licenses.example/errors/1002");

	@Test
	void errorPromptShowsErrorAndAnswersOkOrShortcut() throws Exception {
		// messageString is read straight from the dialog that createPromptDialog builds, with no
		// click needed; it must hold the message, the code as "Error code: 1002" and the link.
		String message = LicenseDialogManager.createPromptDialog(ERROR).messageString;
		assertTrue(message.contains("The license could not be checked."), message);
		assertTrue(message.contains("Error code: 1002"), message);
		assertTrue(message.contains("https://licenses.example/errors/1002"), message);
		// The error prompt must not carry the bundle's myLicenses label.
		assertFalse(message.contains(TILicenseResourceBundle.BUNDLE.getString("entitlement.dialog.label.myLicenses")));

		CompletableFuture<PromptResponse> ok = open(() -> LicenseDialogManager.showError(ERROR));
		// The second button is OK; clicking it makes showError return CONFIRM.
		SwingUtilities.invokeAndWait(() -> waitForPrompt().getSecondButton().doClick());
		assertEquals(PromptResponse.CONFIRM, ok.get(10, TimeUnit.SECONDS));

		CompletableFuture<Boolean> shortcut = open(() -> LicenseDialogManager.showErrorForceSignOut(ERROR));
		// The F shortcut makes the force sign-out prompt answer true, while clicking OK below
		// answers false.
		SwingUtilities.invokeAndWait(() -> press(waitForPrompt(), KeyEvent.VK_F));
		assertTrue(shortcut.get(10, TimeUnit.SECONDS));

		CompletableFuture<Boolean> okForceSignOut = open(() -> LicenseDialogManager.showErrorForceSignOut(ERROR));
		SwingUtilities.invokeAndWait(() -> waitForPrompt().getSecondButton().doClick());
		assertFalse(okForceSignOut.get(10, TimeUnit.SECONDS));
	}

	@Test
	void infoDialogTogglesDetailsAndClosesOnOk() throws Exception {
		// showLicenseInfo returns nothing, so the lambda returns null to fit Callable.
		CompletableFuture<Void> shown = open(() -> {
			LicenseDialogManager.showLicenseInfo();
			return null;
		});
		LicensePromptDialog info = waitForPrompt();
		assertTrue(info.messageString.contains(TILicenseResourceBundle.BUNDLE.getString("entitlement.dialog.label.account")));
		assertTrue(info.messageString.contains(TILicenseResourceBundle.BUNDLE.getString("entitlement.dialog.label.session")));
		// Counted before toggling: the first D shortcut adds exactly one panel and the second
		// removes it again.
		int shownPanels = info.getMainPanel().getComponentCount();

		SwingUtilities.invokeAndWait(() -> press(info, KeyEvent.VK_D));
		assertEquals(shownPanels + 1, info.getMainPanel().getComponentCount());
		SwingUtilities.invokeAndWait(() -> press(info, KeyEvent.VK_D));
		assertEquals(shownPanels, info.getMainPanel().getComponentCount());

		SwingUtilities.invokeAndWait(() -> info.getSecondButton().doClick());
		shown.get(10, TimeUnit.SECONDS);
		// After OK, the dialog is disposed as well as hidden, so it is no longer displayable.
		assertFalse(info.isDisplayable());
	}

	/** Opens a modal dialog on the event thread; the future completes when it is closed. */
	private static <T> CompletableFuture<T> open(Callable<T> dialog) {
		CompletableFuture<T> result = new CompletableFuture<T>();
		// invokeLater, not invokeAndWait, because the modal show call holds its task until the
		// dialog closes; waiting for it would stall the test thread.
		SwingUtilities.invokeLater(() -> {
			try {
				result.complete(dialog.call());
			} catch (Exception e) {
				// A failure in the show call is kept in the future, so get rethrows it as an
				// ExecutionException.
				result.completeExceptionally(e);
			}
		});
		return result;
	}

	private static LicensePromptDialog waitForPrompt() {
		// Up to 200 tries 50 ms apart, about 10 s, before failing.
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				// Window.getWindows can still list earlier prompts that are already closed, so
				// only a showing one counts.
				if (window instanceof LicensePromptDialog && window.isShowing()) {
					return (LicensePromptDialog) window;
				}
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no licence prompt");
	}

	/** Presses Shift+Meta (Shift+Ctrl on Windows) and the key inside the dialog. */
	private static void press(LicensePromptDialog dialog, int key) {
		// The shortcut's second modifier depends on the OS name: Ctrl on Windows, Meta elsewhere.
		int modifiers = InputEvent.SHIFT_DOWN_MASK
				| (System.getProperty("os.name").startsWith("Windows") ? InputEvent.CTRL_DOWN_MASK : InputEvent.META_DOWN_MASK);
		// processKeyBindings sends the event straight to the Swing key bindings from the main
		// panel, so no focus or real key press is needed; callers run it on the event thread.
		SwingUtilities.processKeyBindings(new KeyEvent(dialog.getMainPanel(), KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), modifiers, key, KeyEvent.CHAR_UNDEFINED));
	}
}

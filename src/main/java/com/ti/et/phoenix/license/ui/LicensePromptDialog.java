package com.ti.et.phoenix.license.ui;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;

/**
 * Licence prompt: an HTML message in the main panel above a row of buttons. showDialog returns
 * the response the prompt was closed with.
 */
public class LicensePromptDialog extends JDialog {

	private static final long	serialVersionUID	= 1L;
	private static final Logger LOG = Logger.getLogger(LicensePromptDialog.class.getName());
	private static final int MESSAGE_WIDTH = 420;

	/** How the prompt was closed: confirmed, forced sign-out, or any other way. */
	public enum PromptResponse {
		CONFIRM, FORCE_SIGNOUT, CLOSED
	}

	protected String messageString;
	protected final JPanel mainPanel = new JPanel();
	protected final List<JButton> buttonsArray;
	/**
	 * Stays CLOSED unless a button calls setResponse before the prompt closes, so the window's
	 * close box gives CLOSED.
	 */
	private PromptResponse response = PromptResponse.CLOSED;

	/**
	 * @param parent owner window, or null
	 * @param html the message
	 * @param buttons the buttons, left to right
	 */
	public LicensePromptDialog(Window parent, String html, List<JButton> buttons) {
		super(parent);
		messageString = html;
		buttonsArray = buttons;
		// Closing disposes the dialog, which also ends a modal showDialog.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/**
	 * A prompt whose subclass builds its message and buttons in initMainPanel().
	 * 
	 * @param parent owner window, or null
	 */
	public LicensePromptDialog(Window parent) {
		// A mutable empty list, so a subclass can add its buttons before init lays them out.
		this(parent, null, new ArrayList<JButton>());
	}

	/** Builds the main panel, lays out the buttons below it and sizes the dialog. */
	public void init() {
		// initMainPanel runs first so a subclass can still fill buttonsArray before the button row
		// is built.
		initMainPanel();
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		for (JButton button : buttonsArray) {
			buttonPanel.add(button);
		}
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		setDialogSize();
	}

	/** Shows messageString as HTML; a link opens in the browser. */
	protected void initMainPanel() {
		JEditorPane editorText = new JEditorPane("text/html", messageString);
		editorText.setEditable(false);
		editorText.setFocusable(false);
		editorText.setBorder(BorderFactory.createEmptyBorder(13, 25, 22, 25));
		editorText.addHyperlinkListener(e -> {
			// Only a click opens the browser, and only where Desktop is supported. Hover events
			// are ignored.
			if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED) && Desktop.isDesktopSupported()) {
				try {
					Desktop.getDesktop().browse(e.getURL().toURI());
				} catch (IOException | URISyntaxException | UnsupportedOperationException e1) {
					// A link that cannot be opened is only logged, and the prompt stays open.
					LOG.log(Level.INFO, e1.getMessage(), e1);
				}
			}
		});
		setEditorPaneHeight(editorText);
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(editorText, BorderLayout.PAGE_START);
	}

	public JPanel getMainPanel() {
		return mainPanel;
	}

	/**
	 * @return the confirming button: the last one, which is the second of two and the only one of
	 *         a one-button prompt
	 */
	public JButton getSecondButton() {
		// With no buttons, get(-1) throws IndexOutOfBoundsException.
		return buttonsArray.get(buttonsArray.size() - 1);
	}

	public void setResponse(PromptResponse response) {
		this.response = response;
	}

	/** Closes the prompt; showDialog then returns the response set last. */
	public void close() {
		dispose();
	}

	/**
	 * Shows the prompt centred on its owner.
	 * 
	 * @param modal true to wait until it is closed
	 * @return the response it was closed with, or CLOSED while a non-modal prompt is still open
	 */
	public PromptResponse showDialog(boolean modal) {
		// Modality has to be set before setVisible. A modal prompt blocks here until it is
		// disposed.
		setModal(modal);
		setLocationRelativeTo(getOwner());
		setVisible(true);
		// A non-modal prompt returns at once, before any button can have set the response.
		return response;
	}

	/** Fixes the pane's width and gives it the height its text needs at that width. */
	protected void setEditorPaneHeight(JEditorPane editorPane) {
		// The width is fixed first so the HTML wraps at 420 pixels. Short.MAX_VALUE leaves room
		// for the text, so the preferred height read next is that of the wrapped text.
		editorPane.setSize(new Dimension(MESSAGE_WIDTH, Short.MAX_VALUE));
		editorPane.setPreferredSize(new Dimension(MESSAGE_WIDTH, editorPane.getPreferredSize().height));
	}

	/** Sizes the dialog to its content. */
	protected void setDialogSize() {
		// Runs after the pane's height is set, so the dialog fits the pane's preferred size.
		pack();
	}
}

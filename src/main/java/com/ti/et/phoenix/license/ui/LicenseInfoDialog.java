/*
 * Shows the current entitlement as read-only HTML inside a LicensePromptDialog. The main text
 * holds the shortened account, a my-licences link, the subscription expiry and the remaining
 * session time, with an OK button that answers CONFIRM. showHideAdditionalInfo toggles a second
 * panel holding server, start times, hardware ID, refresh period, last refresh and token expiry.
 * That panel is built on the first request only and reused afterwards. Each toggle resizes the
 * dialog and centres it on the parent again. Links in the main text open in the system browser
 * when the Desktop API is supported.
 */
package com.ti.et.phoenix.license.ui;

import com.ti.et.phoenix.app.TILicenseWrapper;
import com.ti.et.phoenix.license.config.LicenseConfig;
import com.ti.et.phoenix.license.config.TILicenseResourceBundle;
import com.ti.et.phoenix.license.model.EntitlementInformation;
import com.ti.et.phoenix.utils.MessageUtils;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Window;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class LicenseInfoDialog extends LicensePromptDialog{

	private static final long	serialVersionUID	= 1L;
	/**
	 * Fetched once in the constructor; the main text and the additional panel both read from this
	 * same object.
	 */
	private final EntitlementInformation entitlementInformation;
	private static final String ELLIPSIS = "...";
	private static final int ACCOUNT_MAX_LENGTH = 25;
	private static final Logger LOG = Logger.getLogger(LicenseInfoDialog.class.getName());	
	/**
	 * Created lazily by initAdditionalInfoPanel and reused on every later show.
	 */
	private JPanel additionalInfoPane;
	/**
	 * True while additionalInfoPane is attached to mainPanel; showHideAdditionalInfo flips on it.
	 */
	private boolean isAddInfoVisible = false;
	/**
	 * Set once the panel has been built, so later shows skip rebuilding it.
	 */
	private boolean additionalInfoInitialized = false;
	/**
	 * Kept so each toggle can centre the resized dialog on the same window again.
	 */
	private final Window parent;
	
	private static final String DOUBLE_BR_AND_BOLD = "<br><br><b>";
	private static final String CLOSE_BOLD_AND_BR = "</b><br>";
	private static final String DOUBLE_BR = "<br><br>";
	
	public LicenseInfoDialog(Window parent) {
		super(parent);
		this.parent = parent;
		entitlementInformation = TILicenseWrapper.getInstance().getEntitlementInfo();
	}
	
	/**
	 * Fills the inherited messageString, mainPanel and buttonsArray; the account must be non-null
	 * here because its length is read directly.
	 */
	@Override
	protected void initMainPanel() {
		String account= entitlementInformation.getAccount();
		if(account.length() > ACCOUNT_MAX_LENGTH){
			account = account.substring(0, ACCOUNT_MAX_LENGTH) + ELLIPSIS;
		}
		StringBuilder sb = new StringBuilder(500);
		sb.append("<html>");
    	sb.append("<b>").append(TILicenseResourceBundle.BUNDLE.getString("entitlement.dialog.label.account")).append(CLOSE_BOLD_AND_BR).append(account);
    	sb.append("<br><br><a href=\"" + LicenseConfig.getInstance().getMyLicenseLink() + "\" target=\"_blank\">" 
	    				+ TILicenseResourceBundle.BUNDLE.getString("entitlement.dialog.label.myLicenses") 
	    				+ "</a>");
    	sb.append(DOUBLE_BR_AND_BOLD).append(TILicenseResourceBundle.BUNDLE.getString("entitlement.dialog.label.expDate"))
    		.append(CLOSE_BOLD_AND_BR).append(entitlementInformation.getSubscriptionExpirationDate());
    	sb.append(DOUBLE_BR_AND_BOLD).append(TILicenseResourceBundle.BUNDLE.getString("entitlement.dialog.label.session"))
			.append(CLOSE_BOLD_AND_BR).append(entitlementInformation.getSessionRemainingTime());
		sb.append("</html>");
		messageString = sb.toString();
        JPanel messagePanel = new JPanel(new BorderLayout());
        
        //Add editor pane to display message
        JEditorPane editorText = new JEditorPane();
        // The HTML kit makes the tags render; with editing and focus off the pane acts as a plain
        // label that still reports link clicks.
        editorText.setEditorKit(JEditorPane.createEditorKitForContentType("text/html"));
        editorText.setEditable(false);
        editorText.setFocusable(false);
        editorText.setText(messageString);
        // Insets are top 13, left 25, bottom 22, right 0.
        editorText.setBorder(BorderFactory.createEmptyBorder(13, 25, 22, 0));
        editorText.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
			    // Only a click (ACTIVATED) opens a link, not hover events; without Desktop support
			    // a click does nothing.
			    if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED) && Desktop.isDesktopSupported()){
			        try {
						Desktop.getDesktop().browse(e.getURL().toURI());
					} catch (IOException | URISyntaxException e1) {
						// A failure to open the browser is only logged, and the dialog stays open.
						LOG.log(Level.INFO, e1.getMessage(), e1);
					}
			    }
			}
		});
        setEditorPaneHeight(editorText);
        messagePanel.add(editorText, BorderLayout.PAGE_START);
        
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(messagePanel, BorderLayout.PAGE_START);
        // The text sits at PAGE_START and the separator at SOUTH, so the additional panel later
        // placed at LINE_START lands between them.
        mainPanel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.SOUTH);

        addButtonWithResponse();
	}


	private void addButtonWithResponse() {
		JButton okButton = new JButton(MessageUtils.lookupMessage("common.button.text.OK"));
		// Records CONFIRM before closing so the caller sees that response.
		okButton.addActionListener(e -> { setResponse(PromptResponse.CONFIRM); close(); });
		buttonsArray.add(okButton);
	}
	
	/**
	 * Hides the panel if shown, otherwise builds it first if needed, then shows it.
	 */
	public void showHideAdditionalInfo(){
		if (isAddInfoVisible) {
			removeAdditionalInfoPanel();
		} else {
			if(additionalInfoInitialized){
				showAdditionalInfoPanel();
			}else{
				initAdditionalInfoPanel();
				showAdditionalInfoPanel();
			}
		}
	}
	

	/**
	 * The values shown are read from entitlementInformation when the panel is first built and are
	 * not refreshed on later toggles.
	 */
	private void initAdditionalInfoPanel(){
		StringBuilder sb = new StringBuilder(500);
		sb.append("<html>");
    	sb.append("<b>").append(TILicenseResourceBundle.BUNDLE.getString("entitlement.dialog.label.server")).append(CLOSE_BOLD_AND_BR).append(entitlementInformation.getServerInformation());
    	sb.append(DOUBLE_BR_AND_BOLD).append(TILicenseResourceBundle.BUNDLE.getString("entitlement.dialog.label.subscriptionStart"))
    		.append(CLOSE_BOLD_AND_BR).append(entitlementInformation.getSubscriptionStartDateTime());
    	sb.append(DOUBLE_BR_AND_BOLD).append(TILicenseResourceBundle.BUNDLE.getString("entitlement.dialog.label.sessionStart"))
    		.append(CLOSE_BOLD_AND_BR).append(entitlementInformation.getSessionStartDateTime());
    	sb.append(DOUBLE_BR_AND_BOLD).append(TILicenseResourceBundle.BUNDLE.getString("entitlement.dialog.label.hwID"))
    		.append(CLOSE_BOLD_AND_BR).append(entitlementInformation.getHardwareID());
    	sb.append(DOUBLE_BR_AND_BOLD).append(TILicenseResourceBundle.BUNDLE.getString("entitlement.dialog.label.refreshPeriod"))
    		.append(CLOSE_BOLD_AND_BR).append(entitlementInformation.getRefreshPeriodInMinutes());
    	sb.append(DOUBLE_BR_AND_BOLD).append(TILicenseResourceBundle.BUNDLE.getString("entitlement.dialog.label.lastRefresh"))
    		.append(CLOSE_BOLD_AND_BR).append(entitlementInformation.getLastRefreshDateTime());
    	sb.append(DOUBLE_BR_AND_BOLD).append(TILicenseResourceBundle.BUNDLE.getString("entitlement.dialog.label.tokenExp"))
    		.append(CLOSE_BOLD_AND_BR).append(entitlementInformation.getAcessTokenExpirationDateTime());
		sb.append("</html>");
		additionalInfoPane = new JPanel(new BorderLayout());
        
        //Add editor pane to display message
        JEditorPane editorText = new JEditorPane();
        editorText.setEditorKit(JEditorPane.createEditorKitForContentType("text/html"));
        editorText.setEditable(false);
        editorText.setFocusable(false);
        editorText.setText(sb.toString());
        // Top inset is 0 rather than 13 so this text follows straight on from the main text.
        editorText.setBorder(BorderFactory.createEmptyBorder(0, 25, 22, 0));
        setEditorPaneHeight(editorText);
        additionalInfoPane.add(editorText, BorderLayout.PAGE_START);
        additionalInfoInitialized = true;
	}
	
	
	private void showAdditionalInfoPanel(){
		// LINE_START holds a single component in BorderLayout, so adding it again takes over that
		// slot.
		mainPanel.add(additionalInfoPane, BorderLayout.LINE_START);
		isAddInfoVisible = true;
		// The content height changed, so the size is recomputed before re-centring.
		setDialogSize();
		setLocationRelativeTo(parent);
	}
	
	private void removeAdditionalInfoPanel(){
		// The built panel is detached but kept for the next show.
		mainPanel.remove(additionalInfoPane);
		isAddInfoVisible = false;
		setDialogSize();
		setLocationRelativeTo(parent);
	}
	
}

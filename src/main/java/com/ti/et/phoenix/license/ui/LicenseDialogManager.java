/*
 * Builds and shows the licence dialogs on the application's main frame. Error dialogs are
 * assembled as HTML from the error's description, code text and web link. When an entitlement with
 * a non-empty account exists, the error text also shows the shortened account name and a link to
 * the user's licences. showError and showErrorForceSignOut both build their dialog through
 * createPromptDialog. showErrorForceSignOut adds a hidden key chord that ends the dialog with
 * FORCE_SIGNOUT. showLicenseInfo opens LicenseInfoDialog with a chord that toggles its extra
 * details.
 */
package com.ti.et.phoenix.license.ui;

import com.ti.et.phoenix.app.Application;
import com.ti.et.phoenix.license.LicenseManager;
import com.ti.et.phoenix.license.config.LicenseConfig;
import com.ti.et.phoenix.license.config.TILicenseResourceBundle;
import com.ti.et.phoenix.license.errors.TILicenseError;
import com.ti.et.phoenix.license.ui.LicensePromptDialog.PromptResponse;
import com.ti.et.phoenix.utils.MessageUtils;
import com.ti.et.phoenix.utils.PlatformManagement;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/** Manager to create dialog used to handle App authentication. */
public final class LicenseDialogManager {
	
	/**
	 * Private so the class cannot be instantiated; every member is static.
	 */
	private LicenseDialogManager() {}
	
    private static final Logger LOG = Logger.getLogger(LicenseDialogManager.class.getName());

    private static final String ELLIPSIS = "...";
    /**
     * Longer account names are cut and suffixed; a 30-character account becomes its first 25
     * characters plus "...", 28 in all.
     */
    private static final int ACCOUNT_MAX_LENGTH = 25;

    /**
     * Returns whatever response showDialog reports for the dialog built by createPromptDialog.
     */
    public static PromptResponse showError(TILicenseError error) {
        LicensePromptDialog dialog = createPromptDialog(error);
        return dialog.showDialog(true);
    }

    /**
     * Creates a prompt dialog to display the provided error.
     * 
     * @param error the license error to display
     * @return the created prompt
     */
    public static LicensePromptDialog createPromptDialog(TILicenseError error) {
    	StringBuilder sb = new StringBuilder(500);
    	sb.append("<html>");
    	sb.append("<font size=\"+2\">").append(TILicenseResourceBundle.BUNDLE.getString("err.dialog.title")).append("</font><br><br>");
    	sb.append(error.getErrorDescription());
    	sb.append("<br><br>").append(error.getErrorCodeText());
    	sb.append("<br><br>");
    	// The account block is skipped when there is no entitlement info or its account is the
    	// empty string.
    	if(null != LicenseManager.getEntitlementInfo() && !"".equals(LicenseManager.getEntitlementInfo().getAccount())){
    		String account= LicenseManager.getEntitlementInfo().getAccount();
    		if(account.length() > ACCOUNT_MAX_LENGTH){
    			account = account.substring(0, ACCOUNT_MAX_LENGTH).concat(ELLIPSIS);
    		}
	    	sb.append("<b>").append(account).append("</b>");
    		sb.append("<br>");
	    	sb.append("<a href=\"" + LicenseConfig.getInstance().getMyLicenseLink() + "\" target=\"_blank\">" 
		    				+ TILicenseResourceBundle.BUNDLE.getString("entitlement.dialog.label.myLicenses") 
		    				+ "</a>");
	    	sb.append("<br><br>");
    	}
    	sb.append(TILicenseResourceBundle.BUNDLE.getString("err.dialog.moreInfo.label"));
    	// The same web link serves as both the href target and the visible link text.
    	sb.append("<br>").append("<a href='").append(error.getErrorWebLink());
    	sb.append("' target='_blank'>").append(error.getErrorWebLink()).append("</html>");
    	
    	// always display a OK button to close the dialog
        JButton okButton = new JButton(MessageUtils.lookupMessage("common.button.text.OK"));

        List<JButton> buttonsList = new ArrayList<JButton>();
        buttonsList.add(okButton);
       	 LicensePromptDialog dlg =new LicensePromptDialog(Application.getINSTANCE().getMainFrame(), sb.toString(), buttonsList);
        dlg.init();
        LOG.log(Level.INFO, "Error Dialog created and initialized");
        // Records CONFIRM before closing, so showDialog reports CONFIRM when this button ends the
        // dialog.
        dlg.getSecondButton().addActionListener(e -> {
        	dlg.setResponse(PromptResponse.CONFIRM);
        	dlg.close();
        });
        return dlg;
    }
    


    public static boolean showErrorForceSignOut(TILicenseError error){
    	LicensePromptDialog errorDialog = createPromptDialog(error);
    	AbstractAction forceSignOutAction = new AbstractAction() {
			private static final long	serialVersionUID	= 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				errorDialog.setResponse(PromptResponse.FORCE_SIGNOUT);
				errorDialog.close();
			}
		};
		
    	// Shift+Ctrl+F on Windows, Shift+Meta+F elsewhere; WHEN_IN_FOCUSED_WINDOW lets it fire
    	// whichever component in the dialog holds focus.
    	KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.SHIFT_DOWN_MASK | (PlatformManagement.isWindows()?InputEvent.CTRL_DOWN_MASK:InputEvent.META_DOWN_MASK));
		errorDialog.getMainPanel().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, "forceSignOutAction");
		errorDialog.getMainPanel().getActionMap().put("forceSignOutAction", forceSignOutAction);

		// Any other way of closing, such as the OK button that yields CONFIRM, makes this return
		// false.
		return PromptResponse.FORCE_SIGNOUT == errorDialog.showDialog(true);
    	
    }

    /**
     * Shows the licence info dialog; Shift+Ctrl+D on Windows, Shift+Meta+D elsewhere, shows or
     * hides its details.
     */
    public static void showLicenseInfo() {
    	LicenseInfoDialog infoDialog = new LicenseInfoDialog(Application.getINSTANCE().getMainFrame());
    	infoDialog.init();
    	AbstractAction showHideAdditionalInfoAction = new AbstractAction() {
			private static final long	serialVersionUID	= 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				infoDialog.showHideAdditionalInfo();
			}
		};
    	// Same binding pattern as the force sign-out chord, with D instead of F; the action only
    	// delegates the toggle to the dialog.
    	KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.SHIFT_DOWN_MASK | (PlatformManagement.isWindows()?InputEvent.CTRL_DOWN_MASK:InputEvent.META_DOWN_MASK));
		infoDialog.getMainPanel().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, "showHideAdditionalInfoAction");
		infoDialog.getMainPanel().getActionMap().put("showHideAdditionalInfoAction", showHideAdditionalInfoAction);
		infoDialog.showDialog(true);
    }
}

package com.ti.et.app.nav.view;

import com.ti.et.phoenix.app.IApplication;
import com.ti.et.phoenix.utils.MessageUtils;

import javax.swing.JButton;

/**
 * Shows the state of the class: no classes yet, or idle once there are classes.
 */
public class ClassActionsButton extends JButton {

	private static final long serialVersionUID = 1L;

	/**
	 * @param app the program
	 * @param globalToolBar the tool bar that holds this button
	 */
	public ClassActionsButton(IApplication app, GlobalToolBar globalToolBar) {
		// Starts in the no-classes state. changeToClassIdle switches the text once there are
		// classes.
		super(MessageUtils.lookupMessage("classActionsButton.noClasses"));
		// The name lets the button be found among the tool bar's components.
		setName("classActionsButton");
	}

	/** Shows the idle state: there are classes, and none is in session. */
	public void changeToClassIdle() {
		setText(MessageUtils.lookupMessage("classActionsButton.idle"));
	}
}

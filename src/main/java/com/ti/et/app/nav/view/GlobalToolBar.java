/*
 * Holds the class picker and the class-actions button shown in the main frame's global toolbar.
 * Both are static, so every instance shares one pair. They are created lazily by the getters, and
 * eagerly by the constructor unless the isUnitTesting property is "true". init adds them to the
 * toolbar panel only in the classroom edition with networking enabled. clearComponents drops the
 * shared pair, empties the panel and clears mApp.
 */
package com.ti.et.app.nav.view;

import com.ti.et.phoenix.app.IApplication;
import com.ti.et.phoenix.app.ProductConfig;

import javax.swing.JPanel;

public class GlobalToolBar {

	private IApplication mApp;
	private static ClassPicker classPicker = null;
	private static ClassActionsButton classActionsButton = null;
	
	public GlobalToolBar(IApplication app) {
		this.mApp = app;

		// parseBoolean returns false for a missing property, so the components are created unless
		// the property is set to "true".
		if (!Boolean.parseBoolean(System.getProperty("isUnitTesting"))) {
			initializeComponents();
		}
	}

	public void init() {
		if(ProductConfig.isClassroomEdition() && ProductConfig.isNetworkEnabled()) {
			if(null == classPicker) {
				classPicker = new ClassPicker(this);
			}
			if(null == classActionsButton) {
				classActionsButton = new ClassActionsButton(mApp, this);
			}

			final JPanel toolbar = mApp.getMainFrame().getGlobalToolBarPanel();
			toolbar.setName("globalToolBarPanel");
			toolbar.setOpaque(false);
			toolbar.add(classPicker);
			toolbar.add(classActionsButton);

			// The button changes to its idle state only when the picker's getAll list is
			// non-empty.
			if(classPicker.getAll() != null && classPicker.getAll().size() > 0) {
				classActionsButton.changeToClassIdle();
			}
		}
	}

	public ClassPicker getClassPicker() {
		if(null == classPicker) {
			classPicker = new ClassPicker(this);
		}
		return classPicker;
	}

	public ClassActionsButton getClassActionsButton() {
		if(null == classActionsButton) {
			classActionsButton = new ClassActionsButton(mApp, this);
		}
		return classActionsButton;
	}

	public void clearComponents() {
		clearStaticComponents();
		mApp.getMainFrame().getGlobalToolBarPanel().removeAll();
		// After this call mApp is null, so init with classroom networking enabled would throw
		// NullPointerException on this instance.
		mApp = null;
	}

	private static void clearStaticComponents() {
		classActionsButton = null;
		classPicker = null;
	}

	private void initializeComponents() {
		if(null == classPicker) {
			classPicker = new ClassPicker(this);
		}
		if(null == classActionsButton) {
			classActionsButton = new ClassActionsButton(mApp, this);
		}
	}
}

package com.ti.et.app.nav.view;

import com.ti.et.phoenix.app.Application;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;

/**
 * Lists the classes of the class database to pick from.
 */
public class ClassPicker extends JComboBox<String> {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(ClassPicker.class.getName());
	/**
	 * Only rows whose Deleted is null are listed, in ClassPeriodID order, which becomes the item
	 * order.
	 */
	private static final String CLASSES_QUERY = "SELECT Name FROM ClassPeriods WHERE Deleted IS NULL ORDER BY ClassPeriodID";

	/**
	 * Loads the classes of the class database.
	 * 
	 * @param globalToolBar the tool bar that holds this picker
	 */
	public ClassPicker(GlobalToolBar globalToolBar) {
		setName("classPicker");
		// Each picker opens its own embedded Derby connection. Try-with-resources closes result,
		// statement and connection in reverse order.
		try (Connection connection = DriverManager.getConnection("jdbc:derby:" + Application.getDatabaseFolder());
				PreparedStatement statement = connection.prepareStatement(CLASSES_QUERY);
				ResultSet resultSet = statement.executeQuery()) {
			while (resultSet.next()) {
				addItem(resultSet.getString("Name"));
			}
		} catch (SQLException e) {
			// After a failure the picker keeps whatever items were added before it, possibly none.
			LOGGER.log(Level.WARNING, "Could not read the classes of the class database", e);
		}
	}

	/** Returns the names of the classes that are not deleted. */
	public List<String> getAll() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < getItemCount(); i++) {
			names.add(getItemAt(i));
		}
		return names;
	}
}

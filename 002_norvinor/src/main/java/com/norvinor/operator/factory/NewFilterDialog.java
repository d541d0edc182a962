/*
 * Modal dialog that collects a name, size, origin, divisor and value table, then builds a Kernel
 * from them. The kernel is appended to the saved user filters and to the target combo. Whether the
 * owner is a MorphologyOp decides both the title and the kind of Kernel. Changing width or height
 * rebuilds the table model through resizeTable, which drops any values typed so far. OK runs
 * createKernel, which keeps the dialog open when the name is empty.
 */
package com.norvinor.operator.factory;

import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.config.AppConfig;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog that defines a new user kernel: a convolution filter for the classic filtering entry,
 * or an integer structuring element for the morphology entry. The kernel is added to the
 * operator's combo and saved with the user filters.
 */
public final class NewFilterDialog extends JDialog {
	private JComboBox targetCombo;
	private boolean structuringElement;
	private JTextField nameField = new JTextField("New filter", 12);
	private JSpinner widthSpinner = new JSpinner(new SpinnerNumberModel(3, 1, 15, 1));
	private JSpinner heightSpinner = new JSpinner(new SpinnerNumberModel(3, 1, 15, 1));
	/**
	 * Origins allow 0 to 14, one less than the largest width and height of 15.
	 */
	private JSpinner xOriginSpinner = new JSpinner(new SpinnerNumberModel(1, 0, 14, 1));
	private JSpinner yOriginSpinner = new JSpinner(new SpinnerNumberModel(1, 0, 14, 1));
	/**
	 * The divisor starts at 1 and cannot go below it.
	 */
	private JSpinner divisorSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 1000, 1));
	private JTable valueTable = new JTable();

	public NewFilterDialog(ImageFactoryOp owner, JComboBox targetCombo) {
		super(MainWindow.getInstance(), owner instanceof MorphologyOp ? "New Element" : "New Filter", true);
		this.targetCombo = targetCombo;
		this.structuringElement = owner instanceof MorphologyOp;

		JPanel fields = new JPanel(new GridBagLayout());
		String[] labels = { "Name :", "Width :", "Height :", "Origin x :", "Origin y :", "Divisor :" };
		java.awt.Component[] editors = { nameField, widthSpinner, heightSpinner, xOriginSpinner, yOriginSpinner,
				divisorSpinner };
		for (int i = 0; i < labels.length; i++) {
			fields.add(new JLabel(labels[i]), new GridBagConstraints(0, i, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
			fields.add(editors[i], new GridBagConstraints(1, i, 1, 1, 1.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 2, 5), 0, 0));
		}
		// Both size spinners share this listener, so any size change replaces the whole table
		// model and the values typed in it.
		ChangeListener sizeListener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				resizeTable();
			}
		};
		widthSpinner.addChangeListener(sizeListener);
		heightSpinner.addChangeListener(sizeListener);
		valueTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		valueTable.getTableHeader().setReorderingAllowed(false);
		// Built once here so the table already has a 3x3 model when the dialog is first shown.
		resizeTable();

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createKernel();
			}
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);

		JScrollPane tablePane = new JScrollPane(valueTable);
		tablePane.setPreferredSize(new java.awt.Dimension(260, 120));
		getContentPane().add(fields, BorderLayout.NORTH);
		getContentPane().add(tablePane, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	/** An all-zero value table of the chosen size, integers for a structuring element. */
	private void resizeTable() {
		// Only the size and kind matter here; the name stays empty and no data is passed.
		Kernel k = new Kernel("", structuringElement, intValue(widthSpinner), intValue(heightSpinner), null);
		valueTable.setModel(ClassicFilterOp.createTableModel(k, true));
	}

	private void createKernel() {
		// Commits a cell still being edited; otherwise its typed value would not yet be in the
		// model when the values are read.
		if (valueTable.isEditing())
			valueTable.getCellEditor().stopCellEditing();
		String name = nameField.getText().trim();
		if (name.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please give a name", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		int width = intValue(widthSpinner);
		int height = intValue(heightSpinner);
		// Values are stored row by row: with width 3, the cell at row 1, column 2 goes to index
		// 1*3+2 = 5.
		float[] data = new float[width * height];
		// Each cell is turned into text and parsed, so a non-numeric cell makes parseFloat throw
		// NumberFormatException, and dispose is not reached.
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				data[y * width + x] = Float.parseFloat(String.valueOf(valueTable.getValueAt(y, x)));
		Kernel k = new Kernel(name, structuringElement, width, height, intValue(xOriginSpinner),
				intValue(yOriginSpinner), data, intValue(divisorSpinner));

		// The kernel is added to the stored list and the whole list is passed to saveUserFilters
		// before the combo changes.
		ArrayList filters = AppConfig.getUserFilters();
		filters.add(k);
		AppConfig.saveUserFilters(filters);
		// Adding and then selecting makes the new kernel the current choice of the owner's combo.
		targetCombo.addItem(k);
		targetCombo.setSelectedItem(k);
		dispose();
	}

	private static int intValue(JSpinner spinner) {
		// Spinner models hold Number values, which are read here as int.
		return ((Number) spinner.getValue()).intValue();
	}
}

/*
 * A modal dialog that charts one numeric column of a table model as a pie, with slice names taken
 * from column 0. The user picks the column, the label style, a 3D view and whether labels sit on
 * the pie. refreshChart rebuilds the data, label style and title from the current controls, and
 * the column combo and 3D box both trigger it. The two label controls only adjust the existing
 * label style through applyChartSettings. The chart can be saved as an image through
 * ImageSaveHandler, named after the current title.
 */
package com.norvinor.mainlib.tools;

import com.brivelio.UltraChart;
import com.brivelio.core.style.LabelStyle2;
import com.brivelio.core.style.FontStyle;
import com.norvinor.mainlib.ImageSaveHandler;
import com.norvinor.mainlib.MainWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public final class PieChartDialog extends JDialog {
   /**
    * Order matters here, because applyChartSettings passes the selected index straight to the
    * chart.
    */
   private static String[] labelTypes = {"None", "Value %", "Data Value", "Item Label", "Label and %", "Label and Data"};
   private TableModel model;
   private JPanel   mainPanel;
   private BorderLayout mainLayout;
   private JPanel   buttonPanel;
   private GridBagLayout buttonLayout;
   private JButton  closeButton;
   private JButton  saveButton;
   private JPanel   northPanel;
   private BorderLayout northLayout;
   private UltraChart        chart;
   private JCheckBox threeDCheckBox;
   private JPanel   optionsPanel;
   private GridBagLayout optionsLayout;
   private JComboBox labelTypeCombo;
   private JComboBox columnCombo;
   private JLabel   parameterLabel;
   private JCheckBox labelOnPieCheckBox;
   private JLabel   labelLabel;

   public PieChartDialog(String t, TableModel mdl)
   {
      super(MainWindow.getFrame(), t, true);
      this.mainPanel = new JPanel();
      this.mainLayout = new BorderLayout();
      this.buttonPanel = new JPanel();
      this.buttonLayout = new GridBagLayout();
      this.closeButton = new JButton();
      this.saveButton = new JButton();
      this.northPanel = new JPanel();
      this.northLayout = new BorderLayout();
      this.chart = new UltraChart();
      new ActionListener() {
         public final void actionPerformed(ActionEvent event)
         {
            PieChartDialog.this.refreshChart();
         }
      };
      this.threeDCheckBox = new JCheckBox("3d Chart", false);
      this.optionsPanel = new JPanel();
      this.optionsLayout = new GridBagLayout();
      this.labelTypeCombo = new JComboBox();
      this.columnCombo = new JComboBox();
      this.parameterLabel = new JLabel();
      this.labelOnPieCheckBox = new JCheckBox();
      this.labelLabel = new JLabel();
      this.model = mdl;
      String[] columnName;
      // A non-null model must have at least one column, or the array size goes negative.
      if (mdl != null) {
         // the first column holds the item labels, the others are selectable parameters
         columnName = new String[mdl.getColumnCount() - 1];
         for(int i = 0; i < columnName.length; ++i)
            columnName[i] = mdl.getColumnName(i + 1);
      } else
         columnName = new String[0];
      try {
         // The combos are filled before buildLayout attaches the item listeners, so filling them
         // and selecting index 3 ("Item Label") triggers no refresh; refreshChart runs once,
         // explicitly, below.
         ComboBoxUtils.fill(this.columnCombo, columnName);
         ComboBoxUtils.fill(this.labelTypeCombo, labelTypes);
         this.labelTypeCombo.setSelectedIndex(3);
         // Runs before refreshChart so that the hidden-column data is already in place.
         loadExtraColumn();
         this.buildLayout();
         this.refreshChart();
         this.pack();
      } catch(Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Builds the widgets and the layout only, with no model and with both combos left empty.
    */
   private PieChartDialog()
   {
      this.mainPanel = new JPanel();
      this.mainLayout = new BorderLayout();
      this.buttonPanel = new JPanel();
      this.buttonLayout = new GridBagLayout();
      this.closeButton = new JButton();
      this.saveButton = new JButton();
      this.northPanel = new JPanel();
      this.northLayout = new BorderLayout();
      this.chart = new UltraChart();
      new ActionListener() {
         public final void actionPerformed(ActionEvent event)
         {
            PieChartDialog.this.refreshChart();
         }
      };
      this.threeDCheckBox = new JCheckBox("3d Chart", false);
      this.optionsPanel = new JPanel();
      this.optionsLayout = new GridBagLayout();
      this.labelTypeCombo = new JComboBox();
      this.columnCombo = new JComboBox();
      this.parameterLabel = new JLabel();
      this.labelOnPieCheckBox = new JCheckBox();
      this.labelLabel = new JLabel();

      try {
         this.buildLayout();
      } catch(Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Wires all the listeners and places the controls. Row 0 holds the parameter label, the column
    * combo and the 3D box; row 1 holds the label caption, the label-type combo and the
    * label-on-pie box. The chart sits in the centre with the buttons below.
    */
   private void buildLayout()
   {
      this.mainPanel.setLayout(this.mainLayout);
      this.buttonPanel.setLayout(this.buttonLayout);
      SwingUtils.setPreferredWidth(this.columnCombo, 175);
      this.closeButton.setText("Close");
      this.closeButton.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event)
         {
            PieChartDialog.this.closeDialog();
         }
      });
      this.saveButton.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event)
         {
            PieChartDialog.this.onSaveButtonClick();
         }
      });
      this.saveButton.setText("Save Pie Chart");
      this.northPanel.setLayout(this.northLayout);
      this.threeDCheckBox.addItemListener(new ItemListener() {
         public final void itemStateChanged(ItemEvent event)
         {
            PieChartDialog.this.onThreeDChanged();
         }
      });
      this.threeDCheckBox.setFont(new Font("Dialog", Font.PLAIN, 12));
      this.optionsPanel.setLayout(this.optionsLayout);
      this.labelTypeCombo.addItemListener(new ItemListener() {
         public final void itemStateChanged(ItemEvent event)
         {
            PieChartDialog.this.onLabelTypeChanged(event);
         }
      });
      this.columnCombo.addItemListener(new ItemListener() {
         public final void itemStateChanged(ItemEvent event)
         {
            PieChartDialog.this.onColumnChanged(event);
         }
      });
      this.parameterLabel.setText("Parameter :");
      // Type 4 is the flat chart type, which refreshChart also uses when the 3D box is clear.
      this.chart.setChartType(4);
      this.chart.setFooterOptions(new FontStyle("Copyright 2003 Infragistics Inc.", "SansSerif", 26, 5, 5, 5, 5, new Color(0, 0, 0), 201227));
      this.labelOnPieCheckBox.setText("Label on pie");
      this.labelOnPieCheckBox.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent event)
         {
            PieChartDialog.this.onLabelOnPieChanged();
         }
      });
      this.labelLabel.setText("Label :");
      this.getContentPane().add(this.mainPanel);
      this.mainPanel.add(this.buttonPanel, "South");
      // Anchor 13 pins Close to the east; Save has the only horizontal weight, so it takes the
      // spare width and is centred in it.
      this.buttonPanel.add(this.closeButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, 13, 0, new Insets(10, 10, 10, 25), 0, 0));
      this.buttonPanel.add(this.saveButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, 10, 0, new Insets(10, 5, 10, 0), 0, 0));
      this.mainPanel.add(this.northPanel, "North");
      this.northPanel.add(this.optionsPanel, "North");
      this.optionsPanel.add(this.parameterLabel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, 17, 0, new Insets(7, 7, 0, 0), 0, 0));
      this.optionsPanel.add(this.labelTypeCombo, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, 17, 0, new Insets(5, 2, 7, 0), 0, 0));
      this.optionsPanel.add(this.columnCombo, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, 17, 0, new Insets(7, 2, 0, 0), 0, 0));
      this.optionsPanel.add(this.threeDCheckBox, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, 17, 0, new Insets(7, 20, 0, 7), 0, 0));
      this.optionsPanel.add(this.labelLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, 17, 0, new Insets(5, 7, 7, 0), 0, 0));
      this.optionsPanel.add(this.labelOnPieCheckBox, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0, 17, 0, new Insets(5, 20, 7, 7), 0, 0));
      this.mainPanel.add(this.chart, "Center");
   }

   /**
    * 201 is WINDOW_CLOSING, so closing from the title bar disposes the dialog just as the Close
    * button does.
    */
   @Override
   protected final void processWindowEvent(WindowEvent event)
   {
      if (event.getID() == 201) {
         this.dispose();
      }

      super.processWindowEvent(event);
   }

   @Override
   protected final void finalize() throws Throwable
   {
      this.model = null;
      this.chart = null;
      super.finalize();
   }

   final void closeDialog()
   {
      this.dispose();
   }

   /**
    * DefaultTableModel.getValueAt reads straight from the row vector, so a row longer than the
    * declared columns exposes one hidden value at index columnCount. Those values, one per row,
    * are wrapped in a ColorPalette and passed to the chart. For example, three declared columns
    * with four-element rows read index 3. Only the first row's length is checked, so every row
    * must carry the extra value.
    */
   private void loadExtraColumn()
   {
      if (this.model instanceof DefaultTableModel) {
         DefaultTableModel tableModel = (DefaultTableModel)this.model;
         int rowCount = tableModel.getRowCount();
         int columnCount = tableModel.getColumnCount();
         // rows longer than the column count carry one extra, hidden column
         if (rowCount > 0 && columnCount > 0 && ((Vector)tableModel.getDataVector().elementAt(0)).size() > columnCount) {
            Object[] values = new Object[rowCount];

            for(int i = 0; i < values.length; ++i)
               values[i] = tableModel.getValueAt(i, columnCount);

            this.chart.setData(new ColorPalette(values));
         }
      }

   }

   /**
    * The save name comes from the series options text, which refreshChart sets to the "Pie Chart
    * of ..." title.
    */
   final void onSaveButtonClick()
   {
      ImageSaveHandler saver = new ImageSaveHandler(this);
      saver.prepare(this.chart, this.chart.getSeriesOptions().getText());
   }

   final void onThreeDChanged()
   {
      this.refreshChart();
   }

   /**
    * A combo box fires a deselect and a select event for each change; acting only on SELECTED (1)
    * applies the settings once.
    */
   final void onLabelTypeChanged(ItemEvent event)
   {
      if (event.getStateChange() == 1)
         this.applyChartSettings();

   }

   /**
    * Both values go to the grid options, which refreshChart replaces with a new label style each
    * time, so this call must come after that replacement.
    */
   private void applyChartSettings()
   {
      this.chart.getGridOptions().getEffect().setShape(this.labelTypeCombo.getSelectedIndex());
      this.chart.getGridOptions().setHidden(this.labelOnPieCheckBox.isSelected());
   }

   public final void refreshChart()
   {
      boolean threeD = this.threeDCheckBox.isSelected();
      if (threeD) {
         // The 3D view uses chart type 13 with a start angle of 216.
         this.chart.setChartType(13);
         this.chart.getAxisOptions().setStartAngle(216);
      } else {
         this.chart.setChartType(4);
      }

      // Combo index 0 maps to model column 1, since column 0 holds the row labels; with nothing
      // selected the index is -1 and column 0 is used.
      int column = this.columnCombo.getSelectedIndex() + 1;
      Object[] values = this.getColumnValues(column);
      // When there are no usable numbers, a single empty placeholder is used so the chart still
      // gets one value.
      if (values == null)
         values = new Object[] { "" };

      String[] labels = new String[values.length];

      // Null cells become empty strings; the text of each value also serves as its column name.
      for(int i = 0; i < values.length; ++i)
         labels[i] = values[i] == null ? "" : values[i].toString();

      // The data goes in as a single row, with the row labels as its header names.
      this.chart.getTitleOptions().setData(new Object[][] { values });
      this.chart.getTitleOptions().setHeaderNames(this.getRowLabels());
      this.chart.getTitleOptions().setColumnNames(labels);
      // A new label style replaces any earlier one, dropping the label-type and hidden settings
      // until applyChartSettings restores them.
      LabelStyle2 labelStyle = new LabelStyle2(new Color(204, 204, 255), null, null, "<ITEM_LABEL>\n<DATA_VALUE:0.00>", null, 0, 32, 4823782155L);
      this.chart.setGridOptions(labelStyle);
      this.applyChartSettings();
      // The column combo must have a selection here, because its item is turned into a string for
      // the title.
      FontStyle title = new FontStyle("Pie Chart of " + this.columnCombo.getSelectedItem().toString(), "SansSerif", 25, 5, 5, 5, 5, new Color(0, 0, 0), 10828);
      this.chart.setSeriesOptions(title);
   }

   /**
    * Returns null when there is no model, no rows or no such column, or when the first cell is not
    * a Number. Only that first cell is type-checked; the rest are copied as they are.
    */
   private Object[] getColumnValues(int column)
   {
      Object[] values = null;
      if (this.model != null) {
         int rowCount = this.model.getRowCount();
         if (rowCount > 0 && this.model.getColumnCount() > column) {
            Object first = this.model.getValueAt(0, column);
            if (first instanceof Number) {
               values = new Object[rowCount];

               for(int i = 0; i < values.length; ++i)
                  values[i] = this.model.getValueAt(i, column);
            }
         }
      }

      return values;
   }

   /**
    * Cells in column 0 must be non-null, since each is turned into a string; returns null for a
    * model with no rows.
    */
   private String[] getRowLabels()
   {
      String[] labels = null;
      if (this.model != null) {
         int rowCount = this.model.getRowCount();
         if (rowCount > 0 && this.model.getColumnCount() > 0) {
            labels = new String[rowCount];

            for(int i = 0; i < labels.length; ++i)
               labels[i] = this.model.getValueAt(i, 0).toString();
         }
      }

      return labels;
   }

   /**
    * Only toggles the hidden flag on the current label style, without rebuilding the chart.
    */
   final void onLabelOnPieChanged()
   {
      this.chart.getGridOptions().setHidden(this.labelOnPieCheckBox.isSelected());
   }

   /**
    * Like onLabelTypeChanged, it ignores the deselect half of each change, then rebuilds the whole
    * chart.
    */
   final void onColumnChanged(ItemEvent event)
   {
      if (event.getStateChange() == 1)
         this.refreshChart();

   }
}

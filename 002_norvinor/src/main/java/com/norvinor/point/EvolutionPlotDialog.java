/*
 * Shows a ClassEvolutionChart in a modeless dialog owned by the main frame, with the chart in a
 * scroll pane and Save Plot and Close buttons below it. Both the Close button and the window's
 * close box call the application's closeEvolutionPlot. refreshPlot repaints the chart for callers.
 * Saving passes the chart component and the dialog title to ImageSaveHandler.
 */
package com.norvinor.point;

import com.norvinor.mainlib.ImageSaveHandler;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.PointCountPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class EvolutionPlotDialog extends JDialog {
    private ClassEvolutionChart plot;
    private PointCountPanel app;
    private JPanel contentPanel = new JPanel();
    private BorderLayout borderLayout = new BorderLayout();
    private JScrollPane scrollPane = new JScrollPane();
    private JPanel buttonPanel = new JPanel();
    private GridBagLayout buttonLayout = new GridBagLayout();
    private JButton saveButton = new JButton();
    private JButton closeButton = new JButton();

    public EvolutionPlotDialog(PointCountPanel application) {
        super(MainWindow.getFrame(), "Evolution Plot of Classes", false);
        this.plot = new ClassEvolutionChart(application);
        this.app = application;
        // Any exception while building the layout is printed and not rethrown, so construction
        // still returns a dialog even if the layout is incomplete.
        try {
            EvolutionPlotDialog dialog = this;
            dialog.contentPanel.setLayout(dialog.borderLayout);
            // Closing goes through the application so it can drop its reference to the dialog.
            dialog.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
            dialog.setSize(350, 240);
            dialog.buttonPanel.setLayout(dialog.buttonLayout);
            dialog.saveButton.addActionListener(new ActionListener() {
                @Override
                public final void actionPerformed(ActionEvent e) {
                    dialog.savePlot();
                }
            });
            dialog.saveButton.setText("Save Plot");
            dialog.closeButton.setText("Close");
            dialog.closeButton.addActionListener(new ActionListener() {
                @Override
                public final void actionPerformed(ActionEvent e) {
                    dialog.closeDialog();
                }
            });
            dialog.getContentPane().add(dialog.contentPanel);
            dialog.contentPanel.add(dialog.scrollPane, "Center");
            dialog.scrollPane.getViewport().add(dialog.plot);
            dialog.contentPanel.add(dialog.buttonPanel, "South");
            // The save button gets all spare width (weightx 1) and is centered in it (anchor 10,
            // CENTER); the close button is anchored east (13) with a 25-pixel right inset.
            dialog.buttonPanel.add(dialog.saveButton, new GridBagConstraints(0, 0, 1, 1, 1.0d, 0.0d, 10, 0, new Insets(5, 5, 5, 5), 0, 0));
            dialog.buttonPanel.add(dialog.closeButton, new GridBagConstraints(1, 0, 1, 1, 0.0d, 0.0d, 13, 0, new Insets(5, 10, 5, 25), 0, 0));
        } catch (Exception e) {
            Exception exc = e;
            e.printStackTrace();
        }
    }

    @Override
    protected final void processWindowEvent(WindowEvent evt) {
        // 201 is WindowEvent.WINDOW_CLOSING; the application is told before default processing
        // runs, and DO_NOTHING_ON_CLOSE stops Swing itself from hiding or disposing the dialog.
        if (evt.getID() == 201) {
            EvolutionPlotDialog dialog = this;
            this.app.closeEvolutionPlot();
        }
        super.processWindowEvent(evt);
    }

    @Override
    protected final void finalize() throws Throwable {
        this.plot = null;
        super.finalize();
    }

    public final void refreshPlot() {
        this.plot.repaint();
    }

    /**
     * Creates a new ImageSaveHandler on each save and hands it the live chart component and the
     * title; the export happens inside prepare.
     */
    final void savePlot() {
        ImageSaveHandler saver = new ImageSaveHandler(this);
        saver.prepare(this.plot, getTitle());
    }

    /**
     * Makes the same call as the close box in processWindowEvent, so both ways of closing reach
     * the application identically.
     */
    final void closeDialog() {
        EvolutionPlotDialog dialog = this;
        this.app.closeEvolutionPlot();
    }
}

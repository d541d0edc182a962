/*
 * Convolution filtering for the image factory. The operator's combo box holds preset kernels:
 * fixed 3x3 and 5x5 masks, Gaussians and distance-weighted Gaussian kernels, followed by user
 * filters loaded from AppConfig. process convolves the input with the selected kernel through JAI
 * and applies the selected area to the result. When a kernel is selected, process also shows its
 * coefficients in a table with row headers and adds that table and the New Filter and Delete
 * buttons to the view's parameters panel. The static helpers can be called without an instance.
 */
package com.norvinor.operator.factory;

import com.norvinor.mainlib.config.AppConfig;
import com.norvinor.mainlib.cell.RowHeaderRenderer;
import com.norvinor.mainlib.tools.DataTableModel;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.segmentation.RegionShape;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.image.renderable.ParameterBlock;
import java.util.ArrayList;

import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.PlanarImage;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public final class ClassicFilterOp extends ImageFactoryOp
{
	/**
	 * A 1x1 identity kernel named None; process returns the input unchanged for any selected item
	 * whose string form is None.
	 */
	public final static Kernel noneKernel = new Kernel("None", false, 1, 1, new float[] { 1 });
	private static Kernel meanKernel = new Kernel("Mean (3x3)", false, 3, 3, 1, 1, new float[]
	{
			1, 1, 1, 1, 1, 1, 1, 1, 1
	}, 9);
	private static Kernel blurKernel = new Kernel("Blur (3x3)", false, 3, 3, 1, 1, new float[]
	{
			0, 1, 0, 1, 4, 1, 0, 1, 0
	}, 8);
	private static Kernel blurMoreKernel = new Kernel("Blur more (3x3)", false, 3, 3, 1, 1, new float[]
	{
			1, 2, 1, 2, 2, 2, 1, 2, 1
	}, 14);
	private static Kernel sharpenKernel = new Kernel("Sharpen (3x3)", false, 3, 3, 1, 1, new float[]
	{
			0, -1, 0, -1, 8, -1, 0, -1, 0
	}, 4);
	private static Kernel sharpenMoreKernel = new Kernel("Sharpen more (3x3)", false, 3, 3, 1, 1, new float[]
	{
			-1, -1, -1, -1, 12, -1, -1, -1, -1
	}, 4);
	private static Kernel defocusKernel = new Kernel("Defocus (3x3)", false, 3, 3, new float[]
	{
			1, 1, 1, 1, -7, 1, 1, 1, 1
	});
	private static Kernel laplacian1Kernel = new Kernel("Laplacian 1 (Edge) (3x3)", false, 3, 3, new float[]
	{
			0, -1, 0, -1, 4, -1, 0, -1, 0
	});

	private static Kernel laplacian2Kernel = new Kernel("Laplacian 2 (Edge) (3x3)", false, 3, 3, new float[]
	{
			-1, -1, -1, -1, 8, -1, -1, -1, -1
	});

	private static Kernel strongEdgeKernel = new Kernel("Strong Edge (5x5)", false, 5, 5, new float[]
	{
			-2, -2, -2, -2, -2, -2, -3, -3, -3, -2, -2, -3, 53, -3, -2, -2, -3, -3, -3, -2, -2, -2, -2, -2, -2
	});

	private static Kernel outlineKernel = new Kernel("Outline (5x5)", false, 5, 5, new float[]
	{
			1, 1, 1, 1, 1, 1, 0, 0, 0, 1, 1, 0, -16, 0, 1, 1, 0, 0, 0, 1, 1, 1, 1, 1, 1
	});

	private static Kernel embossKernel = new Kernel("Emboss (3x3)", false, 3, 3, new float[]
	{
			-5, 0, 0, 0, 1, 0, 0, 0, 5
	});

	/**
	 * Built once at class load; createGaussianKernel keeps odd sizes as given, so these come out
	 * exactly 3, 5, 7 and 9 wide.
	 */
	private static Kernel gaussian3x3Kernel = createGaussianKernel("Gaussian (3x3)", 3, 3);
	private static Kernel gaussian5x5Kernel = createGaussianKernel("Gaussian (5x5)", 5, 5);
	private static Kernel gaussian7x7Kernel = createGaussianKernel("Gaussian (7x7)", 7, 7);
	private static Kernel gaussian9x9Kernel = createGaussianKernel("Gaussian (9x9)", 9, 9);

	/**
	 * Built by createLogKernel with sigma = (size - 1) / 6, e.g. 1/3 for the 3x3 one.
	 */
	private static Kernel gaussian2Kernel3x3 = createLogKernel("Gaussian2 (3x3)", 3);
	private static Kernel gaussian2Kernel5x5 = createLogKernel("Gaussian2 (5x5)", 5);
	private static Kernel gaussian2Kernel7x7 = createLogKernel("Gaussian2 (7x7)", 7);

	/**
	 * Passed to the superclass constructor in this order, grouped as the comments show;
	 * populateFilterCombo then adds user filters with addItem.
	 */
	private static Kernel[] presets =
	{
			// Lowpass
			noneKernel, meanKernel, blurKernel, blurMoreKernel,

			// Highpass
			sharpenKernel, sharpenMoreKernel, defocusKernel,

			// Edge
			laplacian1Kernel, laplacian2Kernel, strongEdgeKernel, outlineKernel, embossKernel,

			// Gaussian1
			gaussian3x3Kernel, gaussian5x5Kernel, gaussian7x7Kernel, gaussian9x9Kernel,

			// Gaussian2
			gaussian2Kernel3x3, gaussian2Kernel5x5, gaussian2Kernel7x7

	};

	/**
	 * These widgets are created once per instance and are added to the parameters panel again on
	 * each process call that selects a kernel.
	 */
	private JScrollPane tableScrollPane;
	private JTable filterTable;

	private JPanel controlPanel;
	private JButton newFilterButton;
	private FlowLayout buttonLayout; // GUI layout
	private JButton deleteButton;

	/**
	 * Builds the widgets without calling populateFilterCombo, so this path adds no user filters;
	 * an exception from initComponents is printed and construction still completes.
	 */
	protected ClassicFilterOp()
	{
		tableScrollPane = new JScrollPane();
		controlPanel = new JPanel();
		newFilterButton = new JButton();
		buttonLayout = new FlowLayout();
		deleteButton = new JButton();

		try
		{
			initComponents();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public ClassicFilterOp(ImageFactoryView imageFactoryView)
	{
		super("Classic Filtering", presets, 1, imageFactoryView);

		tableScrollPane = new JScrollPane();
		controlPanel = new JPanel();
		newFilterButton = new JButton();
		buttonLayout = new FlowLayout();
		deleteButton = new JButton();

		try
		{
			// Adds only saved filters whose isEnabled flag is false; filters with the flag true
			// stay out of this combo box.
			populateFilterCombo(getJComboBoxOpList(), false);
			initComponents();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Component initialization
	private void initComponents()
	{
		// GUI layout
		controlPanel.setLayout(buttonLayout);
		buttonLayout.setAlignment(FlowLayout.RIGHT);
		buttonLayout.setHgap(15);
		buttonLayout.setVgap(7);

		// Create new filter button
		newFilterButton.setText("New Filter");
		newFilterButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				NewFilterDialog newKernelDlg;

				// The dialog receives this operator and the combo box, and is placed near the
				// button's screen location.
				newKernelDlg = new NewFilterDialog(ClassicFilterOp.this, getJComboBoxOpList());
				com.norvinor.mainlib.tools.WindowPositioner.setLocationClamped(newKernelDlg, newFilterButton
						.getLocationOnScreen());

				newKernelDlg.setVisible(true);
			}
		});

		deleteButton.setText("Delete");
		deleteButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				deleteSelectedFilter();
			}
		});

		controlPanel.add(deleteButton);
		controlPanel.add(newFilterButton);

		// Table initial size
		tableScrollPane.setPreferredSize(new java.awt.Dimension(220, 80));

		// Create table
		filterTable = new JTable(new DataTableModel(null, null));
		filterTable.setPreferredScrollableViewportSize(new Dimension(500, 70));
		filterTable.getTableHeader().setReorderingAllowed(false);
		// With auto-resize off, columns keep their set widths and the pane scrolls sideways for
		// wide kernels such as 9x9.
		filterTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		filterTable.setColumnSelectionAllowed(true);
		filterTable.setRowSelectionAllowed(true);
		tableScrollPane.setViewportView(filterTable);
	}

	@Override
	protected void finalize() throws Throwable
	{
		// Drops the table reference before the superclass finalizer runs.
		filterTable = null;

		super.finalize();
	}

	// Method overrides
	public String getHelpEntry()
	{
		return "Classic_Filtering";
	}

	/**
	 * Rebuilds the coefficient table on each call and then convolves; an item that is not a
	 * Kernel, or whose string form is None, returns imageIn unchanged and leaves the table as it
	 * was.
	 */
	public PlanarImage process(PlanarImage imageIn, PlanarImage roiIn)
	{
		Object currentItem = getJComboBoxOpList().getSelectedItem();
		if (!currentItem.toString().equals("None") && currentItem instanceof Kernel)
		{
			// New kernel selected: Create table

			Kernel k = (Kernel) currentItem;

			// The editable flag is false, so these coefficients are display-only here.
			filterTable.setModel(createTableModel(k, false));

			SwingUtils.setColumnWidth(filterTable, 0, 50);

			// Create JList for row headers.
			JList rowHeader = new JList(createRowLabels(filterTable.getRowCount()));
			rowHeader.setBackground(tableScrollPane.getBackground());
			rowHeader.setFixedCellWidth(35);
			rowHeader.setFixedCellHeight(filterTable.getRowHeight());
			rowHeader.setCellRenderer(new RowHeaderRenderer(filterTable));

			// Set the row header for the scroll pane.
			tableScrollPane.setRowHeaderView(rowHeader);

			imageFactoryView.getParametersPanel().add(tableScrollPane, BorderLayout.CENTER);
			imageFactoryView.getParametersPanel().add(controlPanel, BorderLayout.SOUTH);

			// Apply convolution
			return applyConvolution(imageIn, k.toKernelJAI(), imageFactoryView.getSelectedArea());
		}
		else
		{
			return imageIn;
		}
	}

	/**
	 * Wraps the input as a PlanarImage, passes it through BinaryOp.toBinaryFormat, runs JAI's
	 * convolve operator with the kernel, then gives the result and the area to
	 * RegionShape.applyArea.
	 */
	public static PlanarImage applyConvolution(PlanarImage imageIn, KernelJAI kernel, RegionShape selectedArea)
	{
		ParameterBlock pb = new ParameterBlock();

		pb.addSource(BinaryOp.toBinaryFormat(PlanarImage.wrapRenderedImage(imageIn)));
		pb.add(kernel);

		PlanarImage dest = JAI.create("convolve", pb, null);

		return RegionShape.applyArea(selectedArea, dest);
	}

	// Data model
	public static DataTableModel createTableModel(Kernel k, boolean editable)
	{
		// Lays the flat array out row by row: cell (i, j) takes data[i * width + j], so index 5 of
		// a 3x3 kernel lands in row 1, column 2; isEnabled true truncates each value to int (-1.7
		// becomes -1), false widens it to double.
		int kwidth = k.getWidth();
		Object[][] data = new Object[k.getHeight()][kwidth];

		float[] kernelData = k.getData();
		if (k.isEnabled())
		{
			// Integer data
			for (int i = 0; i < data.length; i++)
			{
				for (int j = 0; j < kwidth; j++)
					data[i][j] = ((int) kernelData[i * kwidth + j]);
			}
		}
		else
		{
			// Double data
			for (int i = 0; i < data.length; i++)
			{
				for (int j = 0; j < kwidth; j++)
					data[i][j] = ((double) kernelData[i * kwidth + j]);
			}
		}

		return new DataTableModel(createRowLabels(kwidth), data, editable);
	}

	// Row header labels
	public static String[] createRowLabels(int size)
	{
		// Labels are 1-based strings, so size 3 gives 1, 2, 3 and size 0 gives an empty array.
		String[] rowLabels = new String[size];

		for (int i = 0; i < rowLabels.length; i++)
			rowLabels[i] = "" + (i + 1);

		return rowLabels;
	}

	// kernel creation
	private static int roundToInt(float a)
	{
		// Rounds half away from zero: 2.5 gives 3, -2.5 gives -3, 2.4 gives 2; the sign is split
		// off so the int cast always truncates a non-negative value.
		int nb = 1;

		if (a < 0)
		{
			nb = -1;
			a = -a;
		}

		return nb * (int) (a + 0.5f);
	}

	/**
	 * Sigma is one sixth of (size - 1), so the kernel spans plus or minus three sigma; even sizes
	 * are first raised to the next odd size (4 becomes 5) so there is a center cell.
	 */
	public static final Kernel createGaussianKernel(String name, int width, int height)
	{
		if ((width % 2) == 0)
			width++;
		if ((height % 2) == 0)
			height++;

		float sx = (width - 1) / 6f;
		float sy = (height - 1) / 6f;

		// Six times sigma gives back size - 1, e.g. width 5 gives sx 0.667 and kWidth 4, which the
		// odd check raises back to 5; width 1 gives 0, raised to 1.
		int kWidth = roundToInt(6f * sx);
		int kHeight = roundToInt(6f * sy);

		if ((kWidth % 2) == 0)
			kWidth++;
		if ((kHeight % 2) == 0)
			kHeight++;

		float[] f = new float[kWidth * kHeight];
		int i, j;
		float tmpX, tmpY;
		float sum = 0;

		// Avoid sx or sy equals 0
		if (sx == 0)
			sx = 0.00001f;
		if (sy == 0)
			sy = 0.00001f;

		for (i = 0; i < kHeight; i++)
		{
			// Integer halving of an odd size gives the exact center offset, so offsets run -1, 0,
			// 1 for size 3.
			tmpY = i - ((kHeight - 1) / 2);

			for (j = 0; j < kWidth; j++)
			{
				tmpX = j - ((kWidth - 1) / 2);

				// For 3x3 with sigma 1/3: center 1, edge neighbours exp(-4.5) ≈ 0.0111, corners
				// exp(-9) ≈ 0.00012, sum ≈ 1.045; after division by the sum the coefficients add
				// up to 1.
				f[i * kWidth + j] = (float) Math.exp(-.5f * ((tmpX * tmpX) / (sx * sx) + (tmpY * tmpY) / (sy * sy)));

				sum += f[i * kWidth + j];
			}
		}

		// Kernel normalization
		for (i = 0; i < f.length; i++)
			f[i] /= sum;

		return new Kernel(name, false, kWidth, kHeight, f);
	}

	/**
	 * Each cell gets -(r / sigma²) * exp(-r² / (2 sigma²)), r being the distance from the center,
	 * and is then divided by the sum of all cells; the center cell has r = 0 and so value 0.
	 * Although x is the outer loop, storage is still row-major at y * size + x.
	 */
	private static Kernel createLogKernel(String name, int size)
	{
		float[] f = new float[size * size];
		Kernel k;

		float sigma = (size - 1) / 6f;
		float width, height;
		float dist;

		float sum = 0;

		for (int x = 0; x < size; x++)
		{
			width = x - ((size - 1) / 2);

			for (int y = 0; y < size; y++)
			{
				height = y - ((size - 1) / 2);
				dist = (float) Math.sqrt(width * width + height * height);

				f[y * size + x] = -(dist) / (sigma * sigma)
						* (float) Math.exp(-(dist * dist) / (2f * sigma * sigma));

				sum += f[y * size + x];
			}
		}

		// Kernel normalization
		for (int i = 0; i < f.length; i++)
			f[i] /= sum;

		k = new Kernel(name, false, size, size, f);

		return k;
	}

	// User kernels
	public static void populateFilterCombo(JComboBox cb, boolean isKernelList)
	{
		// Appends the saved user filters in list order, keeping only those whose isEnabled flag
		// equals isKernelList.
		ArrayList filterList = AppConfig.getUserFilters();

		for (int i = 0; i < filterList.size(); i++)
		{
			Kernel k = (Kernel) filterList.get(i);

			if (isKernelList == k.isEnabled())
				cb.addItem(k);
		}
	}

	/**
	 * Does nothing unless the selected item is in the user filter list; after a Yes answer it
	 * removes the kernel from the combo box and the list, then writes the list back with
	 * AppConfig.saveUserFilters.
	 */
	public final void deleteSelectedFilter()
	{
		Object currentItem = getJComboBoxOpList().getSelectedItem();
		ArrayList filterList = AppConfig.getUserFilters();
		if (filterList.contains(currentItem))
		{
			Kernel k = (Kernel) currentItem;
			int option = javax.swing.JOptionPane.showConfirmDialog(deleteButton, "Do you really want to delete "
					+ k.getName() + " ?", "Delete Filter", javax.swing.JOptionPane.YES_NO_OPTION,
					javax.swing.JOptionPane.WARNING_MESSAGE);

			// 0 is JOptionPane.YES_OPTION; No, or closing the dialog, leaves everything unchanged.
			if (option == 0)
			{
				getJComboBoxOpList().removeItem(k);
				filterList.remove(k);

				AppConfig.saveUserFilters(filterList);
			}
		}
	}
}

/*
 * Lets the user choose a delimited text file and a delimiter, then turns the file's grid of
 * numbers into a single-band 8-bit image that is added to the current project. Browse fills the
 * path field, OK calls confirm, and confirm calls readImage. readImage splits the lines into
 * equal-length rows and parses each cell as a double. It then shows a histogram dialog over the
 * values and their minimum and maximum. Finally it scales every value linearly to 0..255 into a
 * TiledImage. On any read failure the dialog stays open so the path or delimiter can be changed.
 */
package com.norvinor.mainlib;

import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.HistogramDialog;
import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.SampleModel;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.media.jai.PlanarImage;
import javax.media.jai.RasterFactory;
import javax.media.jai.TiledImage;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Implements a dialog to create a new project from a delimited text file of values.
 */
public final class NewProjectDialog extends JDialog {
	
	/** Delimiter choices */
	private static String [] DELIMITERS = { "Tabulation" , "Semicolon" , "Comma" , "Space" };
	
	private JPanel contentPanel = new JPanel();
	private BorderLayout contentLayout = new BorderLayout();
	private JPanel buttonPanel = new JPanel();
	private GridBagLayout buttonLayout = new GridBagLayout();
	private JButton cancelButton = new JButton();
	private JButton okButton = new JButton();
	private JPanel pathPanel = new JPanel();
	private GridBagLayout pathLayout = new GridBagLayout();
	private JLabel pathLabel = new JLabel();
	private TitledBorder pathBorder = new TitledBorder("Main Image");
	private JTextField pathField = new JTextField();
	private JButton browseButton = new JButton();
	private JLabel delimiterLabel = new JLabel();
	/**
	 * The combo index order matches the switch in readImage: 0 tab, 1 semicolon, 2 comma, 3 space.
	 */
	private JComboBox delimiterBox = new JComboBox(DELIMITERS);

	/** Constructor */
	private NewProjectDialog() {
		try {
			initComponents();
			pack();
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}

	/** Constructor */
	public NewProjectDialog(ImageProject main) {
		// Modal dialog owned by the main window, so the caller blocks until it closes.
		super(MainWindow.getInstance(),"New Project",true );
		try {
			initComponents();
			pack();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** Builds the dialog components. */
	private void initComponents() {
		
		contentPanel.setLayout(contentLayout);		
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		buttonPanel.setLayout(buttonLayout);
		cancelButton.setText("Cancel");
		cancelButton.setFont(com.norvinor.mainlib.tools.AppFonts.getFont11());
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		okButton.setFont(AppFonts.getFont11());
		okButton.setText("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				confirm();
			}
		});
		pathPanel.setLayout(pathLayout);
		pathLabel.setText("File path :");
		pathLabel.setFont(com.norvinor.mainlib.tools.AppFonts.getFont11());
		pathPanel.setBorder(pathBorder);
		
		browseButton.setText(" ... ");
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				browse();
			}	
		});
		
		pathField.setMinimumSize(new Dimension(270, 20));
		pathField.setPreferredSize(new Dimension(270, 20));
		
		delimiterLabel.setText("Delimiter :");
		
		buttonPanel.add(cancelButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0,
				GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
				new Insets(30, 0, 10, 25), 0, 0));
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		buttonPanel.add(okButton, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(30, 25, 10, 25), 0, 0));
		contentPanel.add(pathPanel, BorderLayout.NORTH);
		
		pathPanel.add(pathLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(10, 10, 0, 0), 0, 0));
		pathPanel.add(pathField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 2, 0, 0), 0, 0));
		pathPanel.add(browseButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(10, 5, 0, 10), 0, 0));
		pathPanel.add(delimiterLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(10, 10, 10, 0), 0, 0));
		pathPanel.add(delimiterBox, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(10, 2, 10, 0), 0, 0));
	}

	/**
	 * (non-Javadoc).
	 * @see java.awt.Window#processWindowEvent(java.awt.event.WindowEvent)
	 */
	@Override
	protected final void processWindowEvent(WindowEvent e) {
		
		// The default handling runs first; dispose then closes the dialog on WINDOW_CLOSING.
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			dispose();
		}
	}

	@Override
	protected final void finalize() throws Throwable {
		
		super.finalize();
	}

	/**
	 * Cancel.
	 */
	public final void cancel() {
		
		dispose();
	}

	/**
	 * Validates the file path, reads the image and adds it to the project.
	 */
	public final void confirm() { 
	
		String path;
		
		// An empty path shows an error and keeps the dialog open.
		if ( ( path = pathField.getText() ) == null || path.equals("") ) {			
			
			JOptionPane.showMessageDialog(this, "Requires a valid file path ! ", "New Project", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		File selectedFile = new File(path);
		PlanarImage pi = null;
		
		// readImage returns null on any failure, in which case confirm returns and the dialog
		// stays open.
		if ( ( pi = readImage(selectedFile) ) == null ) return;
		
		// The dialog is disposed before the image is handed to the project, with a name built from
		// the file name.
		dispose();
		MainWindow.getInstance().getProject().addImage(ColorImages.buildName(selectedFile.getName(), ""), pi );
	}

	/**
	 * JFileChooser GUI.
	 */
	public final void browse() {
	
		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);			
		fc.setMultiSelectionEnabled(false);
		 
		File selectedFile = null;
		String pathName = "";		
	
		// The field is cleared before the chooser opens, so cancelling the chooser leaves it
		// empty.
		pathField.setText("");
		
		if ( fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION ) {
			
			if ( (selectedFile= fc.getSelectedFile()) == null ) return;			
			
			if ( ! (pathName = selectedFile.getPath()).trim().equals("") ) {
				
				pathField.setText(pathName);
			}
		}
	}
	
	/**
	 * Read image.
	 *
	 * @param file the file
	 * @return the planar image
	 */
	@SuppressWarnings("resource")
	private PlanarImage readImage ( File file ) { 
	
		Scanner scanner = null;
		
		try {
			scanner = new Scanner(file);
			
			String delim = "";
			
			// The delimiter is used as a String.split regex; the four choices contain no regex
			// metacharacters, so each matches literally.
			switch ( delimiterBox.getSelectedIndex() ) {
				
				case 0 : delim = "\t"; break;
				case 1 : delim = ";";  break;
				case 2 : delim = ",";  break;
				case 3 : delim = " ";  break;
				default: delim = "\t"; 
			}
			
			List<String []> lines = new ArrayList<String[]>();
			
			// hasNext skips whitespace, so trailing blank lines are not read, but a blank line in
			// the middle yields a one-field row and fails the shape check.
			while ( scanner.hasNext() ) {
				
				lines.add ( scanner.nextLine().split ( delim ) );
			}
			
			boolean ok = true;
			
			// Requires at least 2 rows, at least 2 columns, and the same field count on every row.
			// String.split drops trailing empty fields, so a line ending in the delimiter comes
			// out shorter than the others.
			if ( lines.size() < 2 ||lines.get(0).length < 2 ) ok = false;
			else {
								
				int length = lines.get(0).length;
				
				for ( int i=1 ; i<lines.size() ; i++ ) {
					
					if ( lines.get(i).length != length ) ok = false;
				}
			}
			
			if ( ok ) { 
				
				double val;
				int w = lines.get(0).length;
				int h = lines.size();
				
 				double [] minMax = new double [] { Double.MAX_VALUE , -Double.MAX_VALUE };
				
				Double [] entries = new Double [ w * h ];
				
				for ( int l=0 ; l<lines.size() ; l++ ) {
					
					String [] sVals = lines.get(l);
				
					for ( int s = 0 ; s<sVals.length ; s++ ) {
						
						val = 0;
						
						// A cell that does not parse as a number counts as 0, and that 0 still
						// takes part in the min and max.
						try { val = Double.valueOf(sVals[s]); } catch ( NumberFormatException _nfe ) {}
			
						if ( val < minMax[0] ) minMax[0] = val;
						if ( val > minMax[1] ) minMax[1] = val;
						
						// Values are stored row by row: in a 3-column grid, row 1 column 2 goes to
						// index 3*1+2 = 5.
						entries [ w * l + s ] = val;
					}
				}
				
				// The scaling below reads entries and minMax only after this dialog returns.
				HistogramDialog hd = new HistogramDialog("Adjust the range of values", entries, minMax);
				SwingUtils.showCentered (hd);
				
				// 0-255 range
				
				byte [] bytes = new byte[w*h];				
				Double byteVal;
				// When all values are equal, delta is 0 and the quotient is NaN. Neither clamp
				// applies, and byteValue turns NaN into 0, so every pixel is 0.
				double delta = minMax[1]-minMax[0];
				
				for ( int row = 0 ; row<h ; row++ ) {
					
					for ( int col = 0 ; col<w ; col++ ) {
						
						int i = w*row+col;
						
						// Adding 0.5 rounds, because byteValue truncates. With min 10 and max 20,
						// the value 15 gives 5*255/10+0.5 = 128.0; its byte is -128 as a signed
						// value but reads as pixel 128 in the unsigned byte raster.
						byteVal = ( ( entries[i] - minMax[0] ) * 255 / delta ) + 0.5;
						
						if ( byteVal < 0   ) byteVal = 0d;
						if ( byteVal > 255 ) byteVal = 255d;
						
						bytes[i] = byteVal.byteValue();
					}
				}
				
				// The buffer wraps the byte array directly as a single bank of w*h samples.
				DataBufferByte dBuff = new DataBufferByte(bytes, w*h);							
				// One band of bytes, pixel-interleaved, w by h, matching the row-major layout of
				// bytes.
				SampleModel model = RasterFactory.createPixelInterleavedSampleModel(DataBuffer.TYPE_BYTE,w,h,1);
				
				// The image starts at (0,0) with its tile grid offset at (0,0); the color model is
				// derived from the one-band sample model.
				TiledImage ti = new TiledImage( 0,0,w,h,0,0, model, PlanarImage.createColorModel(model));
				ti.setData(RasterFactory.createWritableRaster(model, dBuff, new Point ( 0,0 )));
			
				return ColorImages.prepareImage(ti);  
			}
			else JOptionPane.showMessageDialog(this, "This file cannot be read correctly ! ", "New Project", JOptionPane.ERROR_MESSAGE);			
		}
		catch (Exception ex1) {}	
		// Reached after the malformed-file message, or after any exception (such as a missing
		// file), which shows no message.
		return null;
	}
}

/*
 * Desktop pane that opens files dropped onto it, passing each path to the main window's project
 * manager. The pane registers itself as its own DropTarget listener. dragEnter accepts drags that
 * offer a Java file list or plain text. drop pulls paths from either kind of data and opens them
 * one at a time. The DragSourceListener methods are empty, so the pane only ever receives drops.
 */
package com.norvinor.mainlib;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import javax.swing.JDesktopPane;

public final class DropDesktopPane extends JDesktopPane implements DragSourceListener, DropTargetListener {
	
	private DropTarget dropTarget = new DropTarget(this, this);
	
	public DropDesktopPane() {
		super();
		DragSource.getDefaultDragSource();

		// setDropTarget makes this DropTarget, whose listener is this pane, the one Swing sends
		// drag events to.
		dropTarget = new DropTarget(this, this);
		this.setDropTarget(dropTarget);
	}

	public void dragDropEnd(DragSourceDropEvent event) {
	}

	public void dragEnter(DragSourceDragEvent event) {
	}

	public void dragExit(DragSourceEvent event) {
	}

	public void dragOver(DragSourceDragEvent event) {
	}

	public void dropActionChanged(DragSourceDragEvent event) {
	}

	public void dragEnter(DropTargetDragEvent event) {
		//Check for the data type.
		if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)
				|| event.isDataFlavorSupported(DataFlavor.stringFlavor)) {	
			// A drag that offers neither flavor gets no acceptDrag call here.
			event.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
		}

	}

	public void dragExit(DropTargetEvent event) {
	}

	public void dragOver(DropTargetDragEvent event) {
	}

	public void dropActionChanged(DropTargetDragEvent event) {
	}

	synchronized public void drop(DropTargetDropEvent event) {
		int action = event.getDropAction();
		// A drop whose action has neither the copy nor the move bit returns without accepting or
		// rejecting. For example, ACTION_LINK alone masks to 0.
		if ((action & DnDConstants.ACTION_COPY_OR_MOVE) == 0) 
			return;

		// The drop is accepted with the user's own action before any transfer data is read.
		event.acceptDrop(event.getDropAction());
		try {

			Transferable tr = event.getTransferable();

			// When both flavors are offered, the file list wins and the text is ignored.
			if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {

				List<?> fileList =  (List<?>)tr.getTransferData(DataFlavor.javaFileListFlavor);
				// Each list element is cast to File, and files open in list order.
				for (File selection: (List<File>)fileList) {
					MainWindow.getProjectManager().openFile(selection.getPath());
				}
				event.getDropTargetContext().dropComplete(true);
			}
			else if (tr.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				String  sFile = (String)tr.getTransferData(DataFlavor.stringFlavor);
				
				//Split file paths
				String[] list = sFile.split("\r?\n");
				// The text was split on LF or CRLF, so "file:/a\r\nfile:/b" gives two entries,
				// each tried as a URL on its own.
				for (int i=0; i<list.length; i++) {
					try {				
						URL url = new URL(list[i]);
						String path;
						try {
							// toURI().getPath() decodes escapes, so "file:/my%20dir/x.tif" yields
							// "/my dir/x.tif". It returns null for an opaque URI.
							path = url.toURI().getPath();
						}
						catch (URISyntaxException e) {
							path = null;
						}
						if (path == null) {
							// Unescaped or opaque URIs are opened by their file part, as before.
							path = url.getFile();
						}
						System.out.println("Valid URL path: "+ path);
						MainWindow.getProjectManager().openFile(path);
					}
					catch (MalformedURLException e) {
						// A line that is not a URL, such as a bare path with no scheme, is
						// reported and skipped, and the rest are still opened.
						System.err.println("Not a valid file");
					}
				}
				
				// Completion is reported as successful even if some lines were skipped.
				event.getDropTargetContext().dropComplete(true);
			}
			else {
				System.err.println("Drop Rejected");
				event.rejectDrop();
			}
		}
		catch (IOException io) { 
			io.printStackTrace(); 
			event.rejectDrop();
		}
		catch (UnsupportedFlavorException ufe) {
			ufe.printStackTrace();
			event.rejectDrop();
		}
	}
}

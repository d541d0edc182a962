package com.norvinor.classif;

import com.norvinor.drawing.Layer;
import com.norvinor.drawing.TiledObjectLayer;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.MeasureType;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.point.ClassMergeDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Editor of one class list of the project: the object classes, the point counting classes or the
 * marker classes, chosen by the layer code. Classes are added, edited, deleted with their objects,
 * merged, and saved to or loaded from a class file. Subclasses edit one class.
 */
public abstract class ClassListDialog extends JDialog
{
	protected ProjectFrame project;
	private int layerCode;
	private JList classList			= new JList();
	private JScrollPane listScroll	= new JScrollPane(classList);
	private JPanel buttonPanel		= new JPanel(new GridBagLayout());
	private JButton newButton		= new JButton("New");
	private JButton editButton		= new JButton("Edit");
	private JButton deleteButton	= new JButton("Delete");
	private JButton mergeButton		= new JButton("Merge");
	private JButton loadButton		= new JButton("Load");
	private JButton saveButton		= new JButton("Save");
	private JButton closeButton		= new JButton("Close");

	public ClassListDialog(ProjectFrame project, int layerCode, String title)
	{
		super(MainWindow.getFrame(), title, true);
		this.project	= project;
		this.layerCode	= layerCode;
		// Closing the window then goes through close() in processWindowEvent, so subclasses can
		// hand the list on before dispose.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		classList.setCellRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus)
			{
				ClassLabel label = (ClassLabel)value;
				// The note is shown in brackets after the name; without a note only the name
				// appears.
				String key = label.getNote() == null ? "" : "  [" + label.getNote() + "]";
				super.getListCellRendererComponent(list, label.getName() + key, index, isSelected, cellHasFocus);
				// the class colour as background, except on selected rows
				if (!isSelected)
				{
					setBackground(label.getColor());
				}
				return this;
			}
		});
		classList.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
				{
					editSelected();
				}
			}
		});
		listScroll.setPreferredSize(new Dimension(200, 220));
		JButton[] buttons = { newButton, editButton, deleteButton, mergeButton, loadButton, saveButton, closeButton };
		for (int i = 0; i < buttons.length; i++)
		{
			buttons[i].setFont(AppFonts.getFont11());
			buttons[i].addActionListener(actions);
			// Only the last button (Close) takes the spare height and a 20-pixel top gap, which
			// keeps the other buttons packed at the top.
			buttonPanel.add(buttons[i], new GridBagConstraints(0, i, 1, 1, 0.0, i == buttons.length - 1 ? 1.0 : 0.0,
					GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(i == buttons.length - 1 ? 20 : 5, 10, 0, 10), 0, 0));
		}
		getContentPane().add(listScroll, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.EAST);
		refreshList();
	}

	private ActionListener actions = new ActionListener()
	{
		public final void actionPerformed(ActionEvent e)
		{
			Object source = e.getSource();
			if (source == newButton)
			{
				// ids go on from the largest one of the list
				ClassLabel.setCount(maxId(getClasses()));
				editClass(new ClassLabel(), true, getKeystrokes());
			}
			else if (source == editButton)
			{
				editSelected();
			}
			else if (source == deleteButton)
			{
				deleteSelected();
			}
			else if (source == mergeButton)
			{
				// a merge needs a selection and a class left to merge into
				int count = getSelectedClasses().size();
				if (count > 0 && count < getClasses().size())
				{
					SwingUtils.showDialog(new ClassMergeDialog(ClassListDialog.this));
				}
			}
			else if (source == loadButton)
			{
				new MeasureFileTask(project, ClassListDialog.this, layerCode).openFile();
			}
			else if (source == saveButton)
			{
				new MeasureFileTask(project, ClassListDialog.this, layerCode).saveFileAs();
			}
			else if (source == closeButton)
			{
				close();
			}
			// Runs after every button, Close included.
			refreshList();
		}
	};

	@Override
	protected void processWindowEvent(WindowEvent we)
	{
		if (we.getID() == WindowEvent.WINDOW_CLOSING)
		{
			close();
		}
		super.processWindowEvent(we);
	}

	/**
	 * Closes the editor; subclasses first hand the edited list on.
	 */
	public void close()
	{
		dispose();
	}

	/**
	 * Edits the given class; a new class is added to the list by the editing dialog.
	 */
	public abstract void editClass(ClassLabel label, boolean isNew, ArrayList<ClassLabel> keystrokes);

	/**
	 * Moves the objects of the selected classes to the target class and removes the selected
	 * classes from the list. Nothing happens for a null target.
	 */
	public void mergeSelectedInto(ClassLabel target)
	{
		if (target == null)
		{
			return;
		}
		ArrayList selected = getSelectedClasses();
		Layer layer = project.getDrawing().getObjectModel().getLayer(layerCode);
		// Without a layer no object is remapped, but the selected classes are still removed.
		if (layer != null)
		{
			List objects = layer.getChildren();
			for (int i = 0; i < objects.size(); i++)
			{
				// Every child of the layer must be a ClassStyle, or this cast throws.
				ClassStyle object = (ClassStyle)objects.get(i);
				for (int j = 0; j < selected.size(); j++)
				{
					// Objects are matched to classes by id, not by name.
					if (object.getIndex() == ((ClassLabel)selected.get(j)).getId())
					{
						object.setIndex(target.getId());
					}
				}
			}
		}
		getClasses().removeAll(selected);
		refreshList();
		project.getCanvas().repaint();
	}

	/**
	 * The class list of the project edited by this dialog.
	 */
	public final ArrayList getClasses()
	{
		// Any code other than these two selects the marker classes.
		if (layerCode == MeasureType.OBJECTEXTRACT.getCode())
		{
			return project.getSecondaryMarkers();
		}
		else if (layerCode == MeasureType.POINTCOUNT.getCode())
		{
			return project.getPointClasses();
		}
		return project.getMarkerClasses();
	}

	public final ArrayList getSelectedClasses()
	{
		// This is a copy; changing it leaves the list selection alone.
		return new ArrayList(classList.getSelectedValuesList());
	}

	/**
	 * Adds the classes read from a class file; a class of the same name as one of the list is
	 * taken as that class.
	 */
	public final void setPendingClasses(ArrayList classes)
	{
		ArrayList<ClassLabel> names = new ArrayList<ClassLabel>();
		// Names start from the current classes, so a loaded class with an existing name maps onto
		// that class.
		collectNames(getClasses(), names);
		mergeClassLists(getClasses(), classes, names, null);
		refreshList();
	}

	private void refreshList()
	{
		classList.setListData(getClasses().toArray());
	}

	private void editSelected()
	{
		Object label = classList.getSelectedValue();
		if (label != null)
		{
			editClass((ClassLabel)label, false, getKeystrokes());
			refreshList();
		}
	}

	/**
	 * Removes the selected classes, with their objects, after the user agreed.
	 */
	private void deleteSelected()
	{
		ArrayList selected = getSelectedClasses();
		if (selected.size() < 1 || JOptionPane.showConfirmDialog(this,
				"The objects of the selected classes will be deleted !\nDo you want to continue ?",
				"Delete Classes", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
		{
			return;
		}
		Layer layer = project.getDrawing().getObjectModel().getLayer(layerCode);
		for (int i = 0; i < selected.size(); i++)
		{
			// Only a TiledObjectLayer has its objects removed; any other layer keeps them while
			// the classes go.
			if (layer instanceof TiledObjectLayer)
			{
				((TiledObjectLayer)layer).removeObjectsOfClass((ClassLabel)selected.get(i));
			}
		}
		getClasses().removeAll(selected);
		project.getCanvas().repaint();
	}

	/**
	 * The keystrokes given to the classes of the list.
	 */
	private ArrayList getKeystrokes()
	{
		ArrayList keys = new ArrayList();
		for (Object label : getClasses())
		{
			// Classes without a note add no keystroke.
			if (((ClassLabel)label).getNote() != null)
			{
				keys.add(((ClassLabel)label).getNote());
			}
		}
		return keys;
	}

	/**
	 * Adds to names the classes whose name it does not hold yet.
	 */
	public static void collectNames(ArrayList<ClassLabel> classes, ArrayList<ClassLabel> names)
	{
		for (ClassLabel label : classes)
		{
			// The first class of each name wins; later classes with the same name are not added.
			if (findByName(names, label.getName()) == null)
			{
				names.add(label);
			}
		}
	}

	/**
	 * Merges the added classes into classes: an added class named as one of names is replaced by
	 * it, the others are appended (with a new id when theirs is taken). The class ids ending the
	 * sample vectors are changed the same way.
	 */
	public static void mergeClassLists(ArrayList<ClassLabel> classes, ArrayList<ClassLabel> added,
			ArrayList<ClassLabel> names, Vector samples)
	{
		Hashtable<Integer, Integer> ids = new Hashtable<Integer, Integer>();
		for (int i = 0; i < added.size(); i++)
		{
			ClassLabel label = added.get(i);
			// A class whose name is known maps onto the known class. Otherwise it is appended, and
			// if its id is already used it is copied under a fresh id.
			ClassLabel same = findByName(names, label.getName());
			if (same == null)
			{
				same = label;
				for (ClassLabel c : classes)
				{
					if (c.getId() == label.getId())
					{
						// The counter is first raised to at least the largest id in the list, so
						// the fresh id is not one the list already uses.
						ClassLabel.setCount(Math.max(ClassLabel.getCount(), maxId(classes)));
						same = new ClassLabel(label.getName(), label.getColor());
						same.setNote(label.getNote());
						break;
					}
				}
				classes.add(same);
				names.add(same);
			}
			// Records the old id against the id kept, so samples can be renumbered below.
			ids.put(label.getId(), same.getId());
			// The caller's list now holds the classes actually kept.
			added.set(i, same);
		}
		for (int i = 0; samples != null && i < samples.size(); i++)
		{
			Vector sample = (Vector)samples.get(i);
			// Every sample must be non-empty, or lastElement throws. Samples whose last element is
			// not a mapped id keep it unchanged.
			Integer id = ids.get(sample.lastElement());
			if (id != null)
			{
				sample.set(sample.size() - 1, id);
			}
		}
	}

	/**
	 * The largest class id of the list, 0 for an empty list.
	 */
	public static int maxId(ArrayList classes)
	{
		// Starting at 0 means an empty list, or one with only negative ids, gives 0.
		int max = 0;
		for (Object label : classes)
		{
			max = Math.max(max, ((ClassLabel)label).getId());
		}
		return max;
	}

	private static ClassLabel findByName(ArrayList<ClassLabel> classes, String name)
	{
		for (ClassLabel label : classes)
		{
			// Names match exactly and case-sensitively; a null name argument matches nothing.
			if (label.getName().equals(name))
			{
				return label;
			}
		}
		return null;
	}
}

package utilities;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Makes a component a drop target for files. Each dropped file's path reaches the listener as the
 * source (a String) of a ChangeEvent, one event per file.
 */
public class MyDragDropListener implements DropTargetListener {
	ChangeListener listener;

	public MyDragDropListener(Component target, ChangeListener l) {
		listener = l;
		// A headless run has nothing to drop and DropTarget would throw there.
		if (GraphicsEnvironment.isHeadless()) return;
		new DropTarget(target, DnDConstants.ACTION_COPY, this, true);
	}// .ctor

	@Override
	public void drop(DropTargetDropEvent event) {
		if (!event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			event.rejectDrop();
			return;
		}
		event.acceptDrop(DnDConstants.ACTION_COPY);
		try {
			List<?> files = (List<?>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			for (Object file : files) {
				listener.stateChanged(new ChangeEvent(((File) file).getAbsolutePath()));
			}
			event.dropComplete(true);
		} catch (Exception e) {
			// UnsupportedFlavorException or IOException: the data went away during the drop
			System.out.println("MyDragDropListener drop failed:" + e);
			event.dropComplete(false);
		}
	}// drop

	@Override
	public void dragEnter(DropTargetDragEvent event) {
		// Only file lists are taken.
		if (!event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) event.rejectDrag();
	}// dragEnter

	@Override public void dragOver(DropTargetDragEvent event) {}
	@Override public void dropActionChanged(DropTargetDragEvent event) {}
	@Override public void dragExit(DropTargetEvent event) {}
}// class MyDragDropListener

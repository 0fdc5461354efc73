package utilities;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;

/**
 * Puts images on the system clipboard. The clipboard is fetched only when an image is set, so
 * building this in a headless run does not fail.
 */
public class ClipboardSupport {

	/** One image offered as DataFlavor.imageFlavor. */
	static class ImageSelection implements Transferable {
		Image image;

		ImageSelection(Image image) {
			this.image = image;
		}// .ctor

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { DataFlavor.imageFlavor };
		}// getTransferDataFlavors

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return DataFlavor.imageFlavor.equals(flavor);
		}// isDataFlavorSupported

		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
			return image;
		}// getTransferData
	}// class ImageSelection

	public ClipboardSupport() {
	}// .ctor

	/** Replaces the system clipboard contents with the image. */
	public void setContents(BufferedImage image) {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new ImageSelection(image), null);
	}// setContents
}// class ClipboardSupport

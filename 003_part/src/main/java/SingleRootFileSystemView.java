import java.io.File;

import javax.swing.filechooser.FileSystemView;

/** A file system view that only shows one folder and what lies below it. */
class SingleRootFileSystemView extends FileSystemView {
	private File root;

	SingleRootFileSystemView(File root) {
		this.root = root;
	}

	public File createNewFolder(File dir) {
		return null;
	}

	public File getDefaultDirectory() {
		return root;
	}

	public File getHomeDirectory() {
		return root;
	}

	public File[] getRoots() {
		return new File[] { root };
	}

	public File getParentDirectory(File dir) {
		return dir == null || dir.equals(root) ? null : super.getParentDirectory(dir);
	}
}

/*
 * Shows a dialog that walks a directory tree on a background thread and lists each folder holding
 * a ".cproject" file that one of the given import converters accepts. createDialogArea builds the
 * table, status labels and progress bar, then queues search, which starts a thread running the
 * recursive scan. scan and handleFile never touch widgets directly; they post changes through
 * updateUI, addToTab and finishUI with Display.asyncExec. The volatile flags interrupt, paused and
 * running are shared between the UI thread and the scan thread. Clicking the table toggles paused,
 * OK and Cancel set interrupt, and the dialog only closes once running is false.
 */
package com.elnerix.s32ds.cross.wizard.imports;

import com.elnerix.s32ds.cross.wizard.Messages;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class SearchDialog extends Dialog {

	// Don't forget to add translations, when editing these strings:
	// a) add new string constant
	// b) correct NL files
	// c) refer string constant from message file
	protected static final byte RESULT_NONE = 0;
	/**
	 * scan acts on these handleFile codes: RESULT_RET leaves the current directory without
	 * recursing into it, RESULT_BREAK stops checking its remaining files but still recurses, and
	 * RESULT_NONE goes on to the next file.
	 */
	protected static final byte RESULT_RET = 1;
	protected static final byte RESULT_BREAK = 2;
	protected static final String CLICK_PAUSE = Messages.SearchDialog_ClickForPause;
	protected static final String PAUSED = Messages.SearchDialog_Paused;
	protected static final String SEARCH_PROJ = Messages.SearchDialog_SearchProject;
	protected static final String SELECT_PRESS_OK = Messages.SearchDialog_SelectProject;
	protected static final String PRESS_OK_CANCEL = Messages.SearchDialog_PressOkOrCancel;
	protected static final String SEARCH_INTERR = Messages.SearchDialog_SearchInterrupted;
	protected static final String SEARCH_FINISH = Messages.SearchDialog_SearchFinished;
	protected static final String NOTHING_FOUND = Messages.SearchDialog_NothingFound;
	protected static final String TOTAL_FOUND = Messages.SearchDialog_TotalProjectsFound;
	protected Table table;
	protected Label label;
	protected Label help;
	protected ProgressBar pb;
	protected final Text target;
	protected final String path;
	private final List<ImportConvertorHolder> convs;
	private final boolean strict;
	private final boolean use_pe;
	/**
	 * These flags are written on the UI thread and read by the scan thread, so volatile makes each
	 * change visible on the scan thread's next check.
	 */
	protected volatile boolean interrupt = false;
	protected volatile boolean paused = false;	
	protected volatile boolean running = false;
	/**
	 * Holds the open dialog so start opens at most one at a time; okPressed and cancelPressed
	 * clear it when they close.
	 */
	private static SearchDialog instance = null;
	
	/**
	 * A new dialog is opened only when none exists or the previous one's progress bar is disposed,
	 * so a call while a search window is up does nothing.
	 */
	public static synchronized void start(Text text, String path, List<ImportConvertorHolder> converters, boolean strict, boolean usePe) {
		if ((instance == null) || (instance.pb.isDisposed())) {
			instance = new SearchDialog(text, converters, path, strict, usePe);
			instance.open();
		}
	}

	public SearchDialog(Text text, List<ImportConvertorHolder> converters, final String path, boolean strict, boolean usePe) {
		super(PlatformUI.getWorkbench().getModalDialogShellProvider().getShell());
		setShellStyle(SWT.SHELL_TRIM);
		target = text;
		convs = converters;
		this.path = path;
		this.strict = strict;
		this.use_pe = usePe;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite c = (Composite) super.createDialogArea(parent);
		table = new Table(c, SWT.SINGLE);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table.setSortDirection(SWT.UP);
		table.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(MouseEvent e) {
				// Pausing only applies during a scan; after it ends a click just selects a row.
				if (running) {
					paused = !paused;
					help.setText(paused ? PAUSED : CLICK_PAUSE);
					pb.setState(paused ? SWT.PAUSED : SWT.NORMAL);
				}
				super.mouseUp(e);
			}
			
		});
		help = new Label(c, SWT.CENTER);
		help.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		label = new Label(c, SWT.CENTER | SWT.BORDER);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));		
		pb = new ProgressBar(c, SWT.HORIZONTAL);
		pb.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		pb.setMinimum(0);
		pb.setMaximum(100);
		// The colour is a native resource, so it is disposed together with the progress bar.
		final Color fg = new Color(Display.getDefault(), 200, 255, 200);
		pb.setForeground(fg);
		pb.addDisposeListener(e -> fg.dispose());
		// Deferring the search lets createDialogArea return first, so the scan starts only after
		// the whole dialog area has been built.
		Display.getDefault().asyncExec(() ->  search(path)  );
		return c;
	}

	protected void search(final String path) {
		// WINDIR is set only on Windows; its slashes are normalised so the prefix check in scan
		// matches paths whose backslashes are replaced the same way, and the system folder subtree
		// is skipped.
		String s = System.getenv("WINDIR");
		if (s != null) {
			s = s.replace('\\', '/');
		}
		final String windir = s;
		running = true;
		table.clearAll();
		help.setText(CLICK_PAUSE);
		new Thread() {
			@Override
			public void run() {
				scan(new File(path), windir);
				// running is cleared before finishUI so that a later OK or Cancel closes the
				// dialog.
				running = false;
				finishUI();
			}
		}.start();
	}
	
	protected void scan(File f, String windir) {
		if (interrupt) {
			return;
		}
		// While paused, the thread polls once a second and stops when interrupt is set or the
		// thread is interrupted.
		for (;;) {
			if (!paused) {
				break;
			}
			if (interrupt) {
				return;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
		if (f.isDirectory()) {
			String p = f.getAbsolutePath();
			if ((windir != null) && (p.replace('\\', '/').startsWith(windir))) {
				return;
			}
			updateUI(p);
			File[] children = f.listFiles();
			// listFiles returns null when the directory can't be read, which is treated like an
			// empty directory.
			if ((children == null) || (children.length == 0)) {
				return;
			}
			// Files are checked before any recursion; a directory that holds a ".cproject" returns
			// here, so nothing below a project folder is scanned. The second loop then descends
			// depth-first.
			files:
			for (File ff : children) {
				if (interrupt) {
					return;
				}
				switch (handleFile(ff, p)) {
				case RESULT_RET: return;
				case RESULT_BREAK: break files;
				default:
				}
			}
			for (File ff : children) {
				if (ff.isDirectory()) {
					scan(ff, windir);
				}
			}
		}		
	}
	
	/**
	 * Converters are tried in list order, and the first whose fits returns null gets the row and
	 * its image. A ".cproject" returns RESULT_RET whether or not any converter accepted it.
	 */
	protected int handleFile(File ff, String p) {
		if (".cproject".equals(ff.getName())) { //$NON-NLS-1$
			for(ImportConvertorHolder c : convs) {
				if (interrupt) {
					return RESULT_RET;
				}
				String s = ((IImportConverter) c.clazz).fits(p, strict, use_pe);
				if (s == null) {
					addToTab(p, c.image);
					break;
				}
			}	
			return RESULT_RET;
		} 
		return RESULT_NONE;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
	    newShell.setText(SEARCH_PROJ);
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(450, 300);
	}

	/**
	 * While the scan runs, the first press only sets interrupt and leaves the dialog open. A press
	 * after finishUI copies the selected path into target, and the first Text in the Group at
	 * index 1 of target's grandparent gets its last segment, so "C:/work/blinky" gives "blinky".
	 */
	@Override
	protected void okPressed() {
		interrupt = true;
		if (running) {
			return;
		}
		int n = table.getSelectionIndex();
		if (n >= 0) {
			if (target != null) {
				String txt = table.getItem(n).getText();
				target.setText(txt);
				Control[] c = target.getParent().getParent().getChildren();
				if (c != null && c.length > 1) {
					for(Control x : ((Group) c[1]).getChildren()) {
						if (x instanceof Text) {
							((Text) x).setText(new Path(txt).lastSegment());
							break;
						}
					}
				}
			}
		}
		instance = null;
		super.okPressed();
	}
	
	@Override
	protected void cancelPressed() {
		interrupt = true;		
		if (running) {
			return;
		}
		instance = null;
		super.cancelPressed();
	}

	/**
	 * The bar advances one step per directory visited and wraps from 100 back to 0, so it shows
	 * activity, not percent done. If the bar is disposed, cancelPressed sets interrupt so the scan
	 * stops.
	 */
	protected void updateUI(final String p) {
		Display.getDefault().asyncExec(() -> {
				if (pb != null) {
					if (pb.isDisposed()) {
						cancelPressed();
						return;
					}
					int n = pb.getSelection();
					pb.setSelection((n >= pb.getMaximum()) ? pb.getMinimum() : n + 1);
				}
				if(label != null) {
					label.setText(p);
				}
			}
		);
	}
	
	/**
	 * Each new row is selected, so OK takes the latest find unless the user picks another.
	 */
	protected void addToTab(final String s, final Image img) {
		Display.getDefault().asyncExec(() -> {
			TableItem ti = new TableItem(table, SWT.NONE);
			ti.setText(s.replace('\\', '/'));
			ti.setImage(img);
			table.select(table.getItemCount() - 1);
		});
	}
	
	protected void finishUI() {
		Display.getDefault().asyncExec(() -> { 
					if (pb != null) {
						if (pb.isDisposed()) {
							return;
						}
						pb.setSelection(pb.getMaximum());
					}
					// The summary shows whether the scan finished or was interrupted, and fills
					// TOTAL_FOUND with the row count.
					String act = (interrupt) ? SEARCH_INTERR : SEARCH_FINISH;
					if (table.getItemCount() > 0) {
						help.setText(act + NLS.bind(TOTAL_FOUND, table.getItemCount()));
						label.setText(SELECT_PRESS_OK);
					} else {
						help.setText(act + NOTHING_FOUND);
						label.setText(PRESS_OK_CANCEL);
					}
				}
			);
	}
}

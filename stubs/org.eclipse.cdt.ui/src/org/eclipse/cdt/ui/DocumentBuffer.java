/* Stand-in for CDT's UI plug-in (not served anywhere): the buffer of a working copy that is the document of the
 * editor showing its file, so that changes to the working copy are changes in the editor. */
package org.eclipse.cdt.ui;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.IBuffer;
import org.eclipse.cdt.core.model.IBufferChangedListener;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.IOpenable;
import org.eclipse.cdt.internal.core.model.IBufferFactory;
import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

@SuppressWarnings("restriction")
class DocumentBuffer implements IBuffer {
	/** Makes the buffers of the working copies shared with the editors. */
	static final IBufferFactory FACTORY = DocumentBuffer::new;

	private final IOpenable owner;

	DocumentBuffer(IOpenable owner) {
		this.owner = owner;
	}

	/** The buffer of the file that an editor has open, or null. */
	static ITextFileBuffer fileBuffer(IResource file) {
		return FileBuffers.getTextFileBufferManager().getTextFileBuffer(file.getFullPath(), LocationKind.IFILE);
	}

	private IDocument document() {
		return fileBuffer(getUnderlyingResource()).getDocument();
	}

	@Override
	public IOpenable getOwner() {
		return owner;
	}

	@Override
	public IResource getUnderlyingResource() {
		return ((ICElement) owner).getResource();
	}

	@Override
	public String getContents() {
		return document().get();
	}

	@Override
	public char[] getCharacters() {
		return getContents().toCharArray();
	}

	@Override
	public int getLength() {
		return document().getLength();
	}

	@Override
	public char getChar(int position) {
		return getContents().charAt(position);
	}

	@Override
	public String getText(int offset, int length) {
		return getContents().substring(offset, offset + length);
	}

	@Override
	public void replace(int position, int length, String text) {
		try {
			document().replace(position, length, text);
		} catch (BadLocationException e) {
			throw new IndexOutOfBoundsException(e.getMessage());
		}
	}

	@Override
	public void replace(int position, int length, char[] text) {
		replace(position, length, new String(text));
	}

	@Override
	public void append(String text) {
		replace(getLength(), 0, text);
	}

	@Override
	public void append(char[] text) {
		append(new String(text));
	}

	@Override
	public void setContents(String contents) {
		document().set(contents);
	}

	@Override
	public void setContents(char[] contents) {
		setContents(new String(contents));
	}

	@Override
	public boolean hasUnsavedChanges() {
		return fileBuffer(getUnderlyingResource()).isDirty();
	}

	@Override
	public void save(IProgressMonitor progress, boolean force) throws CModelException {
		try {
			fileBuffer(getUnderlyingResource()).commit(progress, force);
		} catch (CoreException e) {
			throw new CModelException(e);
		}
	}

	@Override
	public boolean isClosed() {
		return fileBuffer(getUnderlyingResource()) == null;
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	/**
	 * Closing does nothing in this stub, and isClosed keeps following the editor's file buffer;
	 * IBuffer's close otherwise closes the buffer and drops unsaved changes.
	 */
	@Override
	public void close() {
	}

	/**
	 * Listeners are ignored in this stub, so none is ever told of a change; under the IBuffer
	 * contract, added listeners are notified when the buffer changes.
	 */
	@Override
	public void addBufferChangedListener(IBufferChangedListener listener) {
	}

	@Override
	public void removeBufferChangedListener(IBufferChangedListener listener) {
	}
}

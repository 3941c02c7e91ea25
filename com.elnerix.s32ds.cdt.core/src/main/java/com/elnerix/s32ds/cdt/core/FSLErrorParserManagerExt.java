/*
 * Turns a build's console byte stream into lines and runs each line through the registered
 * delegates. If no delegate claims it, the line goes through the CDT error parsers in order until
 * one matches, and it is then echoed to an output stream with the marker found for it.
 * Parser-queued markers wait in a pending list until they are flushed to the marker generator, and
 * a switch to a different matching parser first flushes the old one. Several private
 * ErrorParserManager fields are read by reflection and cached. close must be called to flush the
 * last parser, the pending markers, the partial final line and all queued output.
 */
package com.elnerix.s32ds.cdt.core;

import com.elnerix.s32ds.cdt.core.internal.errorparsers.CompilationPathResolverManager;
import com.elnerix.s32ds.cdt.core.internal.errorparsers.ErrorParserDelegateManager;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.ErrorParserManager;
import org.eclipse.cdt.core.IConsoleParser;
import org.eclipse.cdt.core.IErrorParser;
import org.eclipse.cdt.core.IErrorParser2;
import org.eclipse.cdt.core.IErrorParser3;
import org.eclipse.cdt.core.IErrorParserNamed;
import org.eclipse.cdt.core.IMarkerGenerator;
import org.eclipse.cdt.core.ProblemMarkerInfo;
import org.eclipse.cdt.core.errorparsers.ErrorParserNamedWrapper;
import org.eclipse.cdt.core.language.settings.providers.IWorkingDirectoryTracker;
import org.eclipse.cdt.core.resources.ACBuilder;
import org.eclipse.cdt.internal.core.IErrorMarkeredOutputStream;
import org.eclipse.cdt.internal.core.resources.ResourceLookup;
import org.eclipse.cdt.utils.EFSExtensionManager;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

@SuppressWarnings("restriction")
public class FSLErrorParserManagerExt extends ErrorParserManager implements IConsoleParser, IWorkingDirectoryTracker, IErrorParserProcessor {
    private static final String EMPTY_STRING = ""; //$NON-NLS-1$


    /**
     * Holds text written but not yet ended by a newline; checkLine takes whole lines out of it.
     */
    private final StringBuilder currentLine = new StringBuilder();
	/**
	 * Last line seen by checkLine; an identical next line is echoed as a duplicate without being
	 * parsed.
	 */
	private String previousLine;
	/**
	 * Counts every call to processErrorParsers, including lines that every parser skipped.
	 */
	private int lineCounter = 0;
	private IMarkerGenerator fMarkerGeneratorSuper;
	/**
	 * Markers flushed during the current parser's turn; the finally block in processErrorParsers
	 * takes the last one for the output line and then clears the list.
	 */
	private List<ProblemMarkerInfo> listOfErorrs;
	/**
	 * Markers queued through generateExternalMarker or addProblemMarker that have not yet reached
	 * the marker generator.
	 */
	private List<ProblemMarkerInfo> listOfPendingErrors;
	@SuppressWarnings("unchecked")
	private List<IErrorParser> errorParsers = null;
	private IErrorParserManagerDelegate[] delegates;
	private ICompilationPathResolver[] resolvers;
	private OutputStream outputStreamSuper;
	/**
	 * Last parser that matched, kept only if it implements IFSLErrorParser3 so it can be flushed
	 * when another parser takes over or on close.
	 */
	private IFSLErrorParser3 previousErrorParser = null;
	/**
	 * Extra message lines collected by parsers; each is written beside a marker as markers flush,
	 * or all are written at once when marked complete.
	 */
	private List<String> fErrorMsgLines = new ArrayList<String>();
	private boolean fIsErrorMsgComplete;

    /**
     * Balances getOutputStream calls against close; only the close that brings it to zero finishes
     * the partial line and clears the directory stack.
     */
    private int nOpens;
    private Vector<URI> directoryStackSuper;
    private boolean hasErrors = false;
    private final OutputLineQueue outputLineQueue = new OutputLineQueue();

	public FSLErrorParserManagerExt(ACBuilder builder) {
        this(builder.getProject(), builder);
    }

    public FSLErrorParserManagerExt(IProject project, IMarkerGenerator markerGenerator) {
        this(project, markerGenerator, null);

    }

    public FSLErrorParserManagerExt(IProject project, IMarkerGenerator markerGenerator, String[] parsersIDs) {
        this(project, (URI) null, markerGenerator, parsersIDs);
    }

    /**
     * @deprecated Use {@link #FSLErrorParserManagerExt(IProject, URI, IMarkerGenerator, String[])} instead.
     */
    @Deprecated
    public FSLErrorParserManagerExt(IProject project, IPath workingDirectory, IMarkerGenerator markerGenerator, String[] parsersIDs) {
        this(project, workingDirectory != null && !workingDirectory.isEmpty() ? URIUtil.toURI(workingDirectory) : null, markerGenerator, parsersIDs);
    }

    /**
     * Resolvers and delegates are fetched once here, and each delegate is initialized with this
     * instance before any line arrives.
     */
    public FSLErrorParserManagerExt(IProject project, URI baseDirectoryURI, IMarkerGenerator markerGenerator, String[] parsersIDs) {
        super(project, findBaseDirectoryURI(baseDirectoryURI, project), markerGenerator, parsersIDs);
        this.listOfErorrs = new ArrayList<ProblemMarkerInfo>();
        this.listOfPendingErrors = new ArrayList<ProblemMarkerInfo>();
        this.resolvers = CompilationPathResolverManager.getResolvers();
        delegates = ErrorParserDelegateManager.getDelegates();

        for (final IErrorParserManagerDelegate delegate : delegates) {
            delegate.initialize(this);
        }
    }

    @Override
	public Collection<IErrorParser> getErrorParsers() {
		if (this.errorParsers == null) {
			this.errorParsers = new ArrayList<IErrorParser>();

			try{
				@SuppressWarnings("unchecked")
				Map<String, IErrorParser[]> parsersMap = (Map<String, IErrorParser[]>) getSuperField("fErrorParsers"); //$NON-NLS-1$

				for (IErrorParser[] ps : parsersMap.values()) {
					errorParsers.addAll(Arrays.asList(ps));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return this.errorParsers;
	}

    @Override
	public void pushDirectory(IPath dir) {
		if (dir != null) {
			URI workingDirectoryURI = getWorkingDirectoryURI();
			URI uri;
			if (!dir.isAbsolute()) {
				uri = org.eclipse.core.runtime.URIUtil.append(workingDirectoryURI, dir.toString());
			} else {
				uri = toURI(dir);
				if (uri == null) {
					return;
				}
			}
			pushDirectoryURI(uri);
		}
	}

	public IMarkerGenerator getMarkerGenerator() {
		if (fMarkerGeneratorSuper == null) {
			fMarkerGeneratorSuper = (IMarkerGenerator) getSuperField("fMarkerGenerator"); //$NON-NLS-1$
		}
		return fMarkerGeneratorSuper;
	}

	protected OutputStream getOutputStreamSuper() {
		if (outputStreamSuper == null) {
			outputStreamSuper = (OutputStream) getSuperField("outputStream"); //$NON-NLS-1$
		}
		return outputStreamSuper;
	}

    @Override
	public void setOutputStream(OutputStream os) {
		// Keeps the cached stream in step with the superclass, so later writes go to the new
		// stream.
		outputStreamSuper = os;
		super.setOutputStream(os);
	}

	@Override
	public boolean  processLine(String line) {
        // The line is registered before the delegates run, so it is queued for output even when a
        // delegate claims it.
        registerOutputLine(line);
		// The first delegate that returns true ends processing, and the error parsers then never
		// see the line.
		for (final IErrorParserManagerDelegate delegate : delegates) {
			if (delegate.processLine(line, this)) {
				return true;
			}
		}

		return processErrorParsers(line, getErrorParsers());
	}

    /**
     * Register the OutputLine to the output queue which makes sure that the output lines are not passed to the output
     * stream too promptly.
     * @param line
     */
    public void registerOutputLine(String line) {
        registerOutputLine(line, false);
    }

    /**
     * Register the OutputLine to the output queue which makes sure that the output lines are not passed to the output
     * stream too promptly.
     * @param line
     * @param duplicated is it duplicated line or not
     */
    public void registerOutputLine(String line, boolean duplicated) {
        outputLineQueue.add(new OutputLine(line, duplicated));
    }

	@Override
	public boolean processErrorParsers(String originalLine, Collection<IErrorParser> parsers) {
		lineCounter++;

		String parsedLine = originalLine.trim();

		ProblemMarkerInfo markerInfo = null;

		// Lines over 1000 characters after trimming are skipped by parsers lacking
		// KEEP_LONGLINES.
		final int longLine = 1000;

		// Don't use parsers with Collections sections because we want to cycle sequentially through the parsers.
		for (IErrorParser parser : parsers) {
			IErrorParser actualParser = parser;
			// Unwrapping lets the behaviour and IFSLErrorParser3 checks see the real parser rather
			// than the wrapper.
			if (parser instanceof ErrorParserNamedWrapper){
				actualParser = ((ErrorParserNamedWrapper)parser).getErrorParser();
			}
			// A parser that does not implement IErrorParser2 keeps zero bits, so it gets the
			// trimmed line and skips long ones: a trimmed line of 1001 characters is skipped,
			// while one of 1000 is parsed.
			int behaviourBits = 0x0;
			if (actualParser instanceof IErrorParser2) {
				behaviourBits = ((IErrorParser2) actualParser).getProcessLineBehaviour();
			}

			// Skip long lines unless parser has requested. Avoids potential performance
			// issues with regex when scanning long lines. Most interesting stuff is at the
			// start of the log anyway.
			if (((behaviourBits & IErrorParser2.KEEP_LONGLINES) == 0x0) && (parsedLine.length() > longLine)) {
				continue;
			}

			boolean keepLine = (behaviourBits & IErrorParser2.KEEP_UNTRIMMED) != 0x0;
			String line = keepLine ? originalLine : parsedLine;
			boolean retVal = false;

            if (!keepLine) {
                outputLineQueue.registerAlias(originalLine, parsedLine);
            }

			try {
				try {
					retVal = actualParser.processLine(line, this);
				} catch (Exception e) {
					String id = "";//$NON-NLS-1$
					if (parser instanceof IErrorParserNamed){
						id = ((IErrorParserNamed)parser).getId();
					}
					String message = MessageFormat.format("Errorparser {0} failed parsing line [{1}]", id, line); //$NON-NLS-1$
					CCorePlugin.log(message, e);
				}

				if (retVal) {
					// When a different parser matches, the previous one is flushed into a fresh
					// pending list and the saved errors are appended after it, so markers from the
					// old parser's leftover state are generated before those of the current line.
					if (previousErrorParser != null && previousErrorParser != actualParser) {
						List<ProblemMarkerInfo> temporaryErrors = listOfPendingErrors;
						listOfPendingErrors = new ArrayList<ProblemMarkerInfo>();
						this.previousErrorParser.flush(this);
						listOfPendingErrors.addAll(temporaryErrors);
					}
					// Set to null when the matching parser cannot be flushed, so no stale parser
					// is flushed later.
					this.previousErrorParser = actualParser instanceof IFSLErrorParser3 ? (IFSLErrorParser3) actualParser : null;

					flushPendingErrors();
					// The first match wins, and later parsers do not see this line.
					break;
				} else {
					// Flushed even on a miss, so markers queued by a parser that did not match are
					// not carried over to the next one.
					flushPendingErrors();
				}
			} finally {
				// Runs after every parser attempt, matched or not: the first non-empty batch
				// supplies the line's marker from its last element, and later batches are
				// discarded.
				if (this.listOfErorrs.size() > 0) {
					if (markerInfo == null) {
						markerInfo = this.listOfErorrs.get(this.listOfErorrs.size() - 1);
					}
					this.listOfErorrs.clear();
				}
			}
		}
		// With no parsers the loop never flushes, so markers queued by delegates or callers are
		// flushed here.
		if (parsers.isEmpty()){
			flushPendingErrors();
		}
        // While parsers hold collected message lines, those lines are written instead of the
        // original, and only once they are marked complete; otherwise the line itself is echoed.
        if (fErrorMsgLines.isEmpty()) {
            outputLine(originalLine, markerInfo);
		} else {
		    outputPendingErrorMessages(markerInfo);
		}
		// Always reports no match to callers, even when a parser claimed the line.
		return false;
	}

	private void outputLine(String line, ProblemMarkerInfo markerInfo) {
        outputLineQueue.setDone(line, markerInfo);
        outputDoneLines();
	}

    /**
     * Writes queued lines in the order pollDone releases them, until it returns null.
     */
    private void outputDoneLines() {
        OutputLine ol;
        while ((ol = outputLineQueue.pollDone()) != null) {
            outputALine(ol.getLine(), ol.getInfo());
        }
    }

    /**
     * Adds back the newline that checkLine removed. With a marker and a marker-aware stream the
     * marker travels with the text; otherwise the bytes use the default charset. A null stream
     * drops the line, and write failures are only logged.
     */
    private void outputALine(String line, ProblemMarkerInfo markerInfo) {
		String finalLine = line + "\n"; //$NON-NLS-1$

		if (getOutputStreamSuper() == null) {
			return;
		}

		try {
			if (markerInfo != null && getOutputStreamSuper() instanceof IErrorMarkeredOutputStream) {
				((IErrorMarkeredOutputStream) getOutputStreamSuper()).write(finalLine, markerInfo);
			} else {
				byte[] bytes = finalLine.getBytes();
				getOutputStreamSuper().write(bytes, 0, bytes.length);
			}
		} catch (IOException e) {
			CCorePlugin.log(e);
		}
	}

	public void addErrorMsgLine(String line) {
		fErrorMsgLines.add(line);
	}

	public void setErrorMsgComplete(boolean isComplete) {
		this.fIsErrorMsgComplete = isComplete;
	}

	public int getLineCounter() {
		return this.lineCounter;
	}

	/**
	 * An absolute path goes through toURI and yields null if that fails; a relative one is
	 * appended to the working directory before lookup.
	 */
	protected IFile findFileInWorkspace(IPath path) {
		URI uri;
		if (path.isAbsolute()) {
			uri = toURI(path);
			if (uri == null) {
				return null;
			}
		} else {
			URI workingDirectoryURI = getWorkingDirectoryURI();
			uri = EFSExtensionManager.getDefault().append(workingDirectoryURI, path.toString());
		}

		return findFileInWorkspace(uri);
	}

	/**
	 * Returns the file matching this location in the project only if it is accessible; otherwise
	 * returns null.
	 */
	protected IFile findFileInWorkspace(URI uri) {
		IFile file=null;
		boolean makeAbsolute = !uri.isAbsolute();
		if (makeAbsolute){
			uri = org.eclipse.core.runtime.URIUtil.makeAbsolute(uri, getWorkingDirectoryURI());
		}
		file = ResourceLookup.selectFileForLocationURI(uri, getProject());
		if (file != null && file.isAccessible()){
			return file;
		}
		return null;
	}

	private void outputPendingErrorMessages(ProblemMarkerInfo problemInfo){
		// Writes nothing until the complete flag is set, then writes every collected line with the
		// given marker, clears them and resets the flag.
		if (this.fIsErrorMsgComplete){
			this.fErrorMsgLines .iterator().forEachRemaining(
					line -> outputLine(line, problemInfo));

			this.fErrorMsgLines.clear();
			this.fIsErrorMsgComplete = false;
		}
	}

	/**
	 * A null resource falls back to the project. Completed message lines are written with this new
	 * marker before it is queued, and the marker itself waits in the pending list for the next
	 * flush.
	 */
	public void generateExternalMarker(IResource currentResource, int lineNumber, String desc, int severity,
			String varName, IPath externalPath) {
		if (currentResource == null) {
			currentResource = getProject();
		}

		externalPath = findExternalPath(externalPath);

		final ProblemMarkerInfo problemInfo = new ProblemMarkerInfo(currentResource, lineNumber, desc, severity,
				varName, externalPath);
		outputPendingErrorMessages(problemInfo);
		listOfPendingErrors.add(problemInfo);
	}

	private IPath findExternalPath(IPath externalPath) {

		// Resolvers are tried only for a non-null path that is missing on disk; the first resolver
		// whose result exists replaces it, otherwise the path is returned unchanged.
		boolean fileIsExists = externalPath != null && !externalPath.toFile().exists();
		if (fileIsExists) {
			for (final ICompilationPathResolver compilationPathResolver : resolvers) {
				final IPath path = compilationPathResolver.resolve(externalPath, getProject());
				final boolean pathIsExists = path != null && path.toFile().exists();
				if (pathIsExists) {
					externalPath = path;
					break;
				}
			}
		}

		return externalPath;
	}

	public void addProblemMarker(ProblemMarkerInfo problemMarkerInfo) {
		this.listOfPendingErrors.add(problemMarkerInfo);
	}

	/**
	 * Moves each pending marker to the generator and to listOfErorrs, pairing it with the oldest
	 * collected message line if one exists; a single error-severity marker sets hasErrors, which
	 * nothing here resets.
	 */
	public void flushPendingErrors() {

		for (int i = 0; i < this.listOfPendingErrors.size(); i++) {
			final ProblemMarkerInfo problemMarkerInfo = listOfPendingErrors.get(i);
			this.listOfErorrs.add(problemMarkerInfo);
			getMarkerGenerator().addMarker(problemMarkerInfo);
			if (problemMarkerInfo.severity == IMarkerGenerator.SEVERITY_ERROR_RESOURCE) {
				hasErrors = true;
			}
				if (this.fErrorMsgLines.size() > 0) {
					outputLine(fErrorMsgLines.remove(0), problemMarkerInfo);
				}

		}

		listOfPendingErrors.clear();
	}

	public boolean hasErrors(){
		return this.hasErrors;
	}

	@Override
	public OutputStream getOutputStream() {
		// Each caller that takes the stream is counted in nOpens, which close decrements.
		nOpens++;
		return super.getOutputStream();
	}

	@Override
	public synchronized void close() throws IOException {
		if (previousErrorParser != null) {
			this.previousErrorParser.flush(this);
			this.previousErrorParser = null;
		}

		flushPendingErrors();

        if (nOpens > 0 && --nOpens == 0) {
            checkLine(true);
            getDirectoryStack().removeAllElements();
        }

        outputLineQueue.setAllDone();
        outputDoneLines();
    }

	private Vector<URI> getDirectoryStack() {
		if (directoryStackSuper == null) {
			directoryStackSuper = (Vector<URI>) getSuperField("fDirectoryStack"); //$NON-NLS-1$
		}
		return directoryStackSuper;
	}

	@Override
	public synchronized void write(int out) throws IOException {

		// Each int is taken as one char value, so the line buffer grows by one char per write.
		final char charFromString = (char) out;
		currentLine.append(charFromString);
		checkLine(false);
	}

	@Override
	public synchronized void write(byte[] buffer, int offset, int length) throws IOException {
		if (buffer == null) {
			throw new NullPointerException();
		}
		// Only offset zero is accepted; a nonzero offset or an out-of-range length throws
		// IndexOutOfBoundsException, and the bytes are decoded with the default charset.
		if (offset == 0 && length >= 0 && length <= buffer.length) {
			if (length == 0) {
				return;
			}

			final String text = new String(buffer, 0, length);
			currentLine.append(text);
			checkLine(false);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Example: the buffer "a\r\nb" yields the line "a" with its carriage return stripped and
	 * leaves "b" buffered; with flush true, "b" is parsed as the final line without the duplicate
	 * check.
	 */
	private void checkLine(boolean flush) {
		String output = currentLine.toString();
		int index = 0;
		while ((index = output.indexOf('\n')) != -1) {
			String line = output.substring(0, index);
			final String suffix = "\r"; //$NON-NLS-1$
			if (line.endsWith(suffix)) {
				line = line.substring(0, line.length() - 1);
			}
			// A line equal to the one before it is not parsed again; the repeat is queued as
			// duplicated and written without a marker.
			if (!line.equals(previousLine)) {
				processLine(line);
			} else {
				registerOutputLine(line, true);
				outputLine(line, null);
			}
			previousLine = line;
			output = output.substring(index + 1);
		}
		currentLine.setLength(0);
		if (flush) {
			if (output.length() > 0) {
				processLine(output);
				previousLine = output;
			}
		} else {
			currentLine.append(output);
		}
	}

    private URI toURI(IPath path) {
        URI baseURI = getWorkingDirectoryURI();
        String uriString = path.toString();

        // Example: an absolute path with a device, such as C:/src/a.c, gets a leading slash and
        // becomes /C:/src/a.c before it is built into a URI on the working directory's URI.
        boolean isCorrectPath = path.isAbsolute() && uriString.charAt(0) != '/';
        if (isCorrectPath) {
            uriString = new StringBuilder(EMPTY_STRING + '/').append(uriString).toString();
        }

        return EFSExtensionManager.getDefault().createNewURIFromPath(baseURI, uriString);
    }

	public void shutdown() {
		// Only parsers implementing IFSLErrorParser3 are shut down; the others are left alone.
		getErrorParsers().stream()
				.filter(IFSLErrorParser3.class::isInstance)
				.map(IFSLErrorParser3.class::cast)
				.forEach(IErrorParser3::shutdown);

	}

	public IErrorParser getPreviousErrorParser() {
		return previousErrorParser;
	}

    public void resetPreviousErrorParser() {
        previousErrorParser = null;
    }

    /**
     * Fallback order is the given URI, then the project location, then the JVM's user.dir
     * property.
     */
    public static URI findBaseDirectoryURI(URI baseDirectoryURI, IProject project) {
        if (baseDirectoryURI != null) {
            return baseDirectoryURI;
        }

        if (project != null) {
            return project.getLocationURI();
        }

        return URIUtil.toURI(System.getProperty("user.dir")); //$NON-NLS-1$
    }

    /**
     * Reads a field of the ErrorParserManager superclass by name via reflection.
     */
    protected Object getSuperField(String superFieldName) {
        // Throws RuntimeException when the superclass has no field by that name, so a missing
        // field fails at first use.
        try {
            Field f = ErrorParserManager.class.getDeclaredField(superFieldName);
            f.setAccessible(true);
            Object obj = f.get(this);
            f.setAccessible(false);
            return obj;
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

}

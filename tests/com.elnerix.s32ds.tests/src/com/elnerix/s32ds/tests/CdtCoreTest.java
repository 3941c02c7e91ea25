/*
 * Drives FSLErrorParserManagerExt as a build would. Text is written to the manager's output
 * stream, and after close or a flush the tests read the markers it reported from an in-memory
 * Markers generator and the echoed text from a byte-array console. The C project and its main.c
 * are made once for the class, while manager() gives each test a new manager with fresh Markers
 * and console, so those two fields hold nothing useful until it is called. CommentDelegate and
 * ProjectResolver have the shapes of a contributed delegate and resolver, and the tests expect
 * their effects: lines starting with '#' are claimed, and missing files are matched by name in the
 * project.
 */
package com.elnerix.s32ds.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.ErrorParserManager;
import org.eclipse.cdt.core.IErrorParser;
import org.eclipse.cdt.core.IMarkerGenerator;
import org.eclipse.cdt.core.ProblemMarkerInfo;
import org.eclipse.cdt.core.errorparsers.RegexErrorPattern;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.elnerix.s32ds.cdt.core.FSLErrorParserManagerExt;
import com.elnerix.s32ds.cdt.core.ICompilationPathResolver;
import com.elnerix.s32ds.cdt.core.IErrorParserManagerDelegate;
import com.elnerix.s32ds.cdt.core.IErrorParserProcessor;
import com.elnerix.s32ds.cdt.core.internal.errorparsers.FSLRegexErrorParser;

/**
 * Build output through FSLErrorParserManagerExt and the contributed regex error parser.
 */
public class CdtCoreTest {
	/**
	 * The regex parser that every manager here is built with; the last test also fetches a copy of
	 * it by this id from ErrorParserManager.
	 */
	static final String PARSER_ID = "com.elnerix.s32ds.cdt.core.FSLRegexErrorParser";

	/** Claims the lines that start with '#', as a contributed delegate. */
	public static class CommentDelegate implements IErrorParserManagerDelegate {
		@Override
		public void initialize(IErrorParserProcessor processor) {
		}

		@Override
		public boolean processLine(String line, IErrorParserProcessor processor) {
			// Returning true claims the line; linesAfterAClaimedLineStillReachTheParsers expects
			// that claiming one line does not take the next line away from the parsers.
			return line.startsWith("#");
		}
	}

	/** Maps a missing file to the file of the same name in the project, as a contributed resolver. */
	public static class ProjectResolver implements ICompilationPathResolver {
		@Override
		public IPath resolve(IPath path, IProject project) {
			// Keeps only the file name, so /no/such/dir/main.c becomes the location of main.c at
			// the project root, as the external-marker test expects; an empty path gives null.
			return path.isEmpty() ? null : project.getFile(path.lastSegment()).getLocation();
		}
	}

	/**
	 * Both addMarker overloads end in the same list, in call order, so tests can read markers by
	 * index.
	 */
	static class Markers implements IMarkerGenerator {
		final List<ProblemMarkerInfo> infos = new ArrayList<>();

		@Override
		public void addMarker(IResource file, int lineNumber, String errorDesc, int severity, String errorVar) {
			addMarker(new ProblemMarkerInfo(file, lineNumber, errorDesc, severity, errorVar));
		}

		@Override
		public void addMarker(ProblemMarkerInfo info) {
			infos.add(info);
		}
	}

	/**
	 * Shared by all tests and made once before them; main.c is the file that the error lines in
	 * the build output point at.
	 */
	static IProject project;
	static IFile main;

	@BeforeAll
	static void project() throws Exception {
		project = TestProjects.cProject("epm", "Debug");
		main = TestProjects.file(project, "main.c", "int main(void) { return x; }\n");
	}

	private Markers markers;
	private ByteArrayOutputStream console;

	private FSLErrorParserManagerExt manager() {
		markers = new Markers();
		console = new ByteArrayOutputStream();
		// PARSER_ID is the only parser id passed in, and the console stream set next receives the
		// echoed build text.
		FSLErrorParserManagerExt epm = new FSLErrorParserManagerExt(project, markers, new String[] { PARSER_ID });
		epm.setOutputStream(console);
		return epm;
	}

	/**
	 * Writes the whole UTF-8 encoding in a single call.
	 */
	private static void write(OutputStream out, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		out.write(bytes, 0, bytes.length);
	}

	private String console() {
		// Decodes with the same UTF-8 that write uses, so the echoed text can be compared with
		// what was written.
		return console.toString(StandardCharsets.UTF_8);
	}

	@Test
	void buildOutputGivesMarkersAndConsoleLines() throws Exception {
		FSLErrorParserManagerExt epm = manager();
		OutputStream out = epm.getOutputStream();
		// Four lines: a command, an error, a '#' line and a warning. Only the error and the
		// warning are expected to give markers, in that order.
		write(out, "gcc -c main.c\nmain.c:1:26: error: 'x' undeclared\n# delegate line\nmain.c:1:5: warning: unused\n");
		// The test relies on closing the stream to finish parsing before the markers are checked.
		out.close();

		assertEquals(2, markers.infos.size());
		assertEquals(main, markers.infos.get(0).file);
		assertEquals(1, markers.infos.get(0).lineNumber);
		assertEquals("'x' undeclared", markers.infos.get(0).description);
		// The error is expected at SEVERITY_ERROR_RESOURCE and the warning at SEVERITY_WARNING,
		// and hasErrors then turns true.
		assertEquals(IMarkerGenerator.SEVERITY_ERROR_RESOURCE, markers.infos.get(0).severity);
		assertEquals(IMarkerGenerator.SEVERITY_WARNING, markers.infos.get(1).severity);
		assertTrue(epm.hasErrors());
		// Every line is expected to be echoed unchanged, the claimed '#' line included.
		assertEquals("gcc -c main.c\nmain.c:1:26: error: 'x' undeclared\n# delegate line\nmain.c:1:5: warning: unused\n",
				console());
	}

	@Test
	void trailingOutputWithoutNewlineIsParsedOnClose() throws Exception {
		FSLErrorParserManagerExt epm = manager();
		OutputStream out = epm.getOutputStream();
		write(out, "main.c:1:26: error: last");
		// Without a newline, nothing is parsed before close.
		assertEquals(0, markers.infos.size());
		out.close();
		assertEquals(1, markers.infos.size());
		// Close parses the last line and echoes it with a newline added.
		assertEquals("main.c:1:26: error: last\n", console());
	}

	@Test
	void repeatedLineIsEchoedWithoutParsing() throws Exception {
		FSLErrorParserManagerExt epm = manager();
		OutputStream out = epm.getOutputStream();
		write(out, "main.c:1:26: error: twice\nmain.c:1:26: error: twice\n");
		out.close();
		assertEquals(1, markers.infos.size());
		assertEquals("main.c:1:26: error: twice\nmain.c:1:26: error: twice\n", console());
		// The repeated line is echoed twice but counted once: two lines are written, and the test
		// expects a line counter of 1 and a single marker.
		assertEquals(1, epm.getLineCounter());
	}

	@Test
	void linesAfterAClaimedLineStillReachTheParsers() throws Exception {
		FSLErrorParserManagerExt epm = manager();
		OutputStream out = epm.getOutputStream();
		// The second line starts with two spaces and follows a claimed line; it is still expected
		// to give its marker.
		write(out, "# claimed\n  main.c:1:26: error: indented\n");
		out.close();
		assertEquals(1, markers.infos.size());
		assertEquals("# claimed\n  main.c:1:26: error: indented\n", console());
	}

	@Test
	void longLinesAreSkippedByParsersThatDoNotKeepThem() throws Exception {
		FSLErrorParserManagerExt epm = manager();
		OutputStream out = epm.getOutputStream();
		// A 1020-character line, 20 characters of prefix and 1000 'y's, for which no marker is
		// expected.
		write(out, "main.c:1:26: error: " + "y".repeat(1000) + "\n");
		out.close();
		assertEquals(0, markers.infos.size());
	}

	@Test
	void missingExternalPathIsResolvedByTheContributedResolver() throws Exception {
		FSLErrorParserManagerExt epm = manager();
		// Neither call has a resource, and both give a path that does not exist. The resolver is
		// expected to map main.c to the project's copy, while other.c keeps its path.
		epm.generateExternalMarker(null, 3, "elsewhere", IMarkerGenerator.SEVERITY_WARNING, null,
				new Path("/no/such/dir/main.c"));
		epm.generateExternalMarker(null, 4, "kept", IMarkerGenerator.SEVERITY_WARNING, null,
				new Path("/no/such/dir/other.c"));
		// Markers for external paths are read only after this flush; the first is expected on the
		// project because no resource was given.
		epm.flushPendingErrors();
		assertEquals(main.getLocation(), markers.infos.get(0).externalPath);
		assertEquals(new Path("/no/such/dir/other.c"), markers.infos.get(1).externalPath);
		assertEquals(project, markers.infos.get(0).file);
	}

	@Test
	void contributedRegexParserJoinsItsPatterns() throws Exception {
		IErrorParser parser = ErrorParserManager.getErrorParserCopy(PARSER_ID);
		FSLRegexErrorParser regex = assertInstanceOf(FSLRegexErrorParser.class, parser);
		// The contributed parser has three patterns, joined as alternatives of the form
		// (p0)|(p1)|(p2), and the sample error line must match the joined expression.
		assertEquals(3, regex.getPatterns().length);
		String joined = regex.getRegularExpresion();
		assertTrue(joined.startsWith("(" + regex.getPatterns()[0].getPattern() + ")|("));
		assertTrue("main.c:1:26: error: x".matches(joined));

		// The clone must copy each pattern: changing the copy's first pattern leaves the
		// original's first pattern, which still contains error, and the second patterns stay
		// equal.
		FSLRegexErrorParser copy = (FSLRegexErrorParser) regex.clone();
		assertNotSame(regex.getPatterns()[0], copy.getPatterns()[0]);
		copy.getPatterns()[0].setPattern("changed");
		assertEquals(regex.getPatterns()[1].getPattern(), copy.getPatterns()[1].getPattern());
		assertTrue(regex.getPatterns()[0].getPattern().contains("error"));
		// A parser with no patterns gives a null joined expression.
		assertNull(new FSLRegexErrorParser("empty", "empty").getRegularExpresion());
	}
}

/* Stand-in for CDT UI's build console (not served anywhere): a plain console of Eclipse's Console view for each
 * project, where the command lines, output and errors of the tools run on its files are written. */
package org.eclipse.cdt.internal.ui.buildconsole;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.eclipse.cdt.core.ConsoleOutputStream;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class CBuildConsole implements IConsole {
	/** The project's console, where output, messages and errors all go. */
	private ConsoleOutputStream stream;

	/** Shows the console of the project, made on its first start. */
	@Override
	public void start(IProject project) {
		String name = "CDT Build Console [" + project.getName() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
		IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
		MessageConsole console = Arrays.stream(manager.getConsoles())
				.filter(c -> c instanceof MessageConsole && name.equals(c.getName())).map(MessageConsole.class::cast)
				.findFirst().orElseGet(() -> {
					MessageConsole created = new MessageConsole(name, null);
					manager.addConsoles(new org.eclipse.ui.console.IConsole[] { created });
					return created;
				});
		stream = stream(console);
		manager.showConsoleView(console);
	}

	private static ConsoleOutputStream stream(MessageConsole console) {
		MessageConsoleStream stream = console.newMessageStream();
		return new ConsoleOutputStream() {
			@Override
			public synchronized void write(int b) throws IOException {
				stream.write(b);
			}

			@Override
			public synchronized void write(byte[] b, int off, int len) throws IOException {
				stream.write(b, off, len);
			}

			@Override
			public synchronized void write(String text) throws IOException {
				write(text.getBytes(StandardCharsets.UTF_8));
			}
		};
	}

	@Override
	public ConsoleOutputStream getOutputStream() {
		return stream;
	}

	@Override
	public ConsoleOutputStream getInfoStream() {
		return stream;
	}

	@Override
	public ConsoleOutputStream getErrorStream() {
		return stream;
	}
}

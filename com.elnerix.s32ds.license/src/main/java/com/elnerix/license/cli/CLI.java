/*
 * Entry point of the license command-line tool. It builds one shared CLL instance and one Settings
 * object, registers each command object under the name it reports, parses the arguments, and picks
 * the command named by the first argument. The chosen command is first asked canExecute. If that
 * fails, its problem text and description go to stderr and the process exits with 1. Otherwise the
 * process exits with whatever execute returns. An IllegalArgumentException from parsing or from an
 * unknown command name prints its message and the generated help, then exits with 1.
 */
package com.elnerix.license.cli;

import com.elnerix.license.cli.cmd.Activate;
import com.elnerix.license.cli.cmd.ActivateUI;
import com.elnerix.license.cli.cmd.ICommand;
import com.elnerix.license.cli.cmd.InstallActivation;
import com.elnerix.license.cli.cmd.InstallService;
import com.elnerix.license.cli.cmd.List;
import com.elnerix.license.cli.cmd.Refresh;
import com.elnerix.license.cli.cmd.ReturnFeature;
import com.elnerix.license.cli.cmd.ReturnLicense;
import com.elnerix.license.cli.cmd.TestOffline;
import com.elnerix.license.cli.cmd.UninstallService;
import com.elnerix.license.cli.cmd.Verify;
import com.elnerix.license.cll.CLL;
import com.elnerix.license.cll.ICLL;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class CLI {
	private static final int EXIT_CODE_ERROR = 1;
	/**
	 * Keyed by getName(); a later registration with the same name replaces the earlier one.
	 */
	private final Map<String, ICommand> commands = new HashMap<String, ICommand>();
	private static final String IDENT_STR = "	";

	public static void main(String[] args){
		CLI cli = new CLI();
		cli.execute(args);
	}
	
	public void execute(String[] args){
		try {
			ICLL cll = new CLL();
			Settings settings = new Settings();
			reg(new InstallService(settings, cll));
			reg(new Activate(settings, cll));
			reg(new ActivateUI(settings, cll));
			reg(new Verify(settings, cll));
			reg(new InstallActivation(cll, settings));
			reg(new UninstallService(settings, cll));
			reg(new ReturnLicense(settings, cll));
			reg(new ReturnFeature(settings, cll));
			reg(new List(settings, cll));
			reg(new Refresh(settings, cll));
			reg(new TestOffline(settings, cll));
			
			// Commands are registered before parsing, so help() can list all of them when parsing
			// throws.
			settings.parseArgs(args);
			String commandName = settings.getCommandName();
			if(!commands.containsKey(commandName))
				throw new IllegalArgumentException("missing command: " + commandName);
			ICommand cmd = commands.get(commandName);
			
			if(!cmd.canExecute()) {
				System.err.println(cmd.getProblemDescription());
				System.err.println(cmd.getOneLineDesc());
				System.exit(EXIT_CODE_ERROR);
			}
			
			// execute() may return values other than EXIT_OK and EXIT_ERROR, and they become the
			// process exit code unchanged.
			System.exit(cmd.execute());
		} catch (IllegalArgumentException e){
			if(e.getMessage() == null)
				System.err.println("Illegal Argument");
			else
				System.err.println("Illegal Argument: " + e.getMessage());
			System.out.println(help());
			System.exit(EXIT_CODE_ERROR);
		}
	}
	
	private String help() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("CLI format:\n");
		sb.append("java -jar cll.jar <cmd> <params>\n\n");
		sb.append("<cmd> are:\n");
		
		// Iterates a HashMap, so commands and their parameters are listed in no fixed order.
		for(Entry<String, ICommand> entry : commands.entrySet()){
			ICommand cmd = entry.getValue();
			sb.append("'" + entry.getKey() + "': " + cmd.getOneLineDesc() + "\n");
			for(Entry<String, String> paramEntry : cmd.getOneLineParamsDesc().entrySet()) {
				sb.append(IDENT_STR + "-" + paramEntry.getKey() + IDENT_STR + " " + paramEntry.getValue() + "\n");
			}
		}
		
		return sb.toString();
	}

	private void reg(final ICommand cmd) {
		commands.put(cmd.getName(), cmd);
	}

}

/*
 * Disassembles selected files through three background jobs: a build of the selection, a second
 * build of that build's outputs, then disassembly of the resulting binaries. The handler waits for
 * each build in turn but schedules disassembly without waiting for it. Project markers are cleared
 * first. An empty selection, or empty output from either build stage, ends the command.
 */
package com.elnerix.s32ds.cross.gnu.e200.tools;

import com.elnerix.s32ds.cross.core.tools.DisassembleFilesHandler;
import com.elnerix.s32ds.cross.gnu.e200.Activator;

import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;

public class DisassemblePSPTFilesHandler extends DisassembleFilesHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		List<IFile> selectedFiles = getSelectedFiles(event);
		if (selectedFiles.isEmpty()) {
			return null;
		}
		deleteProjectMarkers(selectedFiles);
		
		BuildFilesJob preprocessFilesJob = new BuildFilesJob(selectedFiles);
		preprocessFilesJob.schedule();
		try {
			preprocessFilesJob.join();
		} catch (InterruptedException e1) {
			// An interrupted wait is only logged, and the job's outputs are still read afterwards.
			Activator.log(e1);
		}
		List<IFile> outputPreprocessedFiles = preprocessFilesJob.getOutputBinaryFiles();
		if (outputPreprocessedFiles.isEmpty()) {
			return null;
		}
		BuildFilesJob buildFilesJob = new BuildFilesJob(outputPreprocessedFiles);
		buildFilesJob.schedule();
		try {
			buildFilesJob.join();
		} catch (InterruptedException e) {
			Activator.log(e);		
		}
		
		List<IFile> outputBinaryFiles = buildFilesJob.getOutputBinaryFiles();
		if (!outputBinaryFiles.isEmpty()) {
			DisassembleFilesJob disassembleFilesJob = new DisassembleFilesJob(outputBinaryFiles);
			disassembleFilesJob.schedule();
		}
		
		return null;
	}
}

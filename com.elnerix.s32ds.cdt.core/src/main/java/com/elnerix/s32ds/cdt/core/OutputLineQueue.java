package com.elnerix.s32ds.cdt.core;

import com.ralvelor.s32ds.ext.rcp.jse.utils.FuncUtils;

import java.util.LinkedList;
import java.util.ListIterator;

import org.eclipse.cdt.core.ProblemMarkerInfo;

/**
 * This class holds a queue of output lines
 */
public class OutputLineQueue {
	//The list of OutputLines pending for completion
	private final LinkedList<OutputLine> lines = new LinkedList<OutputLine>();

	/**
	 * Adds a line to the queue
	 * @param line - the line to add
	 */
	public void add(OutputLine line) {
		// Lines keep arrival order; pollDone relies on it to release output in the same order it
		// was added.
		lines.addLast(line);
	}

	/**
	 * Get first line in the queue. The line is not removed from the queue
	 * @return the first line in the queue if there is any, null otherwise
	 */
	public OutputLine getFirst() {
		return lines.peek();
	}
	/**
	 * Poll the first line if is done
	 * @return the line that has been removed from the queue or null
	 */
	public OutputLine pollDone() {
		// Only the head is checked, so a done line waits behind an unfinished earlier one and
		// output order is kept.
		OutputLine line = getFirst();
		if (line != null && line.isDone()) {
			return lines.poll();
		}
		return null;
	}
	/**
	 * Set all lines as done
	 */
	public void setAllDone() {
		// Marks every pending line done without attaching any marker info, so the whole queue can
		// then be drained by pollDone.
		lines.stream().forEach(FuncUtils.bindConsumer(OutputLine::setDone, true));
	}
	/**
	 * Set a line as done with corresponding info
	 * @param lineStr - the content of the line to be marked as done
	 * @param marker - info on the line
	 */
	public void setDone(String lineStr, ProblemMarkerInfo marker) {
		ListIterator<OutputLine> it = getLineIterator(lineStr);
		// The first matching line wins; later lines with the same text are reached only through
		// setNextDuplicatedMarker.
		if (it.hasNext()) {
			OutputLine line = it.next();
			line.setDone(true);
			line.setInfo(marker);
			setNextDuplicatedMarker(marker, it);
		} else {
			// An unknown line is only logged, never thrown, so parsing of further output
			// continues.
			logError(lineStr);
		}
	}

	/**
	 * Gets the line iterator positioned before the line whose content or alias
	 * matches the given string; exhausted if there is no such line.
	 * 
	 * @param lineStr - the content or alias of the line to look up
	 * 
	 * @return the line iterator
	 */
	private ListIterator<OutputLine> getLineIterator(String lineStr) {
		ListIterator<OutputLine> it = lines.listIterator();
		while (it.hasNext()) {
			OutputLine ol = it.next();
			if (ol.getLine().equals(lineStr) || lineStr.equals(ol.getAlias())) {
				// Step back so the caller's next() returns the matched line itself rather than the
				// one after it.
				it.previous();
				break;
			}
		}
		return it;
	}

	/**
	 * Sets the given info on the following lines that are duplicated and done
	 * 
	 * @param marker - info on the line
	 * @param it - the iterator to set the duplicated markers for
	 */
	private void setNextDuplicatedMarker(ProblemMarkerInfo marker, ListIterator<OutputLine> it) {
		// Only the unbroken run right after the match gets the marker; the first line that is not
		// both duplicated and done ends it.
		while (it.hasNext()) {
			OutputLine nextLine = it.next();
			if (nextLine.isDuplicated() && nextLine.isDone()) {
				nextLine.setInfo(marker);
			} else {
				break;
			}
		}
	}	

	/**
	 * Register an alias to an output line.
	 * 
	 * @param lineStr - the content of the line
	 * @param alias - the alias to that line
	 */
	public void registerAlias(String lineStr, String alias) {
		ListIterator<OutputLine> it = getLineIterator(lineStr);
		if (it.hasNext()) {
			it.next().setAlias(alias);
		} else {
			logError(lineStr);
		}
	}

	/**
	 * Log an error message
	 * 
	 * @param lineStr - the content of the line which is not registered 
	 */
	private void logError(String lineStr) {
		FSLCCorePlugin.log(new IllegalArgumentException("Line " + lineStr + 
				" wasn't registered in the queue!"));
	}	
}

/*
 * At bundle start, registers an IProjectParticipantService as a lambda. On each call the lambda
 * looks up the IProjectParticipant services registered at that moment, so participants added or
 * removed later show up in the next call.
 */
package com.ralvelor.s32ds.ext.ide.core;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Registers the project participant service: the participants registered as OSGi services at the
 * time of the call.
 */
public class Activator implements BundleActivator {

	@Override
	public void start(BundleContext context) {
		context.registerService(IProjectParticipantService.class, () -> participants(context), null);
	}

	private static List<IProjectParticipant> participants(BundleContext context) {
		List<IProjectParticipant> participants = new ArrayList<>();
		try {
			for (ServiceReference<IProjectParticipant> ref : context.getServiceReferences(IProjectParticipant.class, null)) {
				participants.add(context.getService(ref));
			}
		} catch (InvalidSyntaxException e) {
			// The filter is null, so the exception is rethrown unchecked rather than declared.
			throw new IllegalStateException(e);
		}
		return participants;
	}

	@Override
	public void stop(BundleContext context) {
	}
}

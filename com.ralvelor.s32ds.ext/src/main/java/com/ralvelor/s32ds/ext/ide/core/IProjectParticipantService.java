package com.ralvelor.s32ds.ext.ide.core;

import java.util.List;

/**
 * The OSGi service that hands out the project participants registered as services.
 */
@FunctionalInterface
public interface IProjectParticipantService {

	List<IProjectParticipant> getParticipants();
}

package com.elnerix.s32ds.cross.core.model.context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Instances of this class contain the result of a model object change. It holds a flag that
 * indicates if change is approved or not and a list of {@link ContextChange}s.
 *
 */
public final class ChangeResult {
    /**
     * Copied from the list passed to the constructor, so later changes to that list do not reach
     * this result.
     */
    private final List<ContextChange> contextChanges = new ArrayList<>();
    private final boolean approved;
    /**
     * Not final so that setWarningMessage can attach a warning after construction. It may hold
     * null, which hasWarning treats as no warning.
     */
    private String warningMessage = "";
    private static final String EMPTY = "";

    /**
     * Create change result instance with the given parameters.
     * @param approve flag that indicates if change is approved or not.
     * @param contextChanges {@link ContextChange context changes}
     * @param warningMessage warning message. When the message is presented, the change result has warning.
     */
    public ChangeResult(final boolean approve, final List<ContextChange> contextChanges, final String warningMessage) {
        super();
        this.approved = approve;
        // Passing a null list throws NullPointerException here. The entries are copied, so the
        // caller's list is not retained.
        this.contextChanges.addAll(contextChanges);
        this.warningMessage = warningMessage;
    }

    /**
     * Create an instance with the given {@link boolean} type parameter.
     * @param approved approved flag.
     */
    public ChangeResult(final boolean approved) {
        this(approved, Collections.emptyList(), EMPTY);
    }

    /**
     * This is a constructor implementation that sets the {@link #approved} and
     * {@link #contextChanges} automatically. In order to set the warning message, use
     * {@link #setWarningMessage(String)} method.
     *
     * @param contextChanges {@link #getContextChanges()}
     */
    public ChangeResult(final List<ContextChange> contextChanges) {
        // Every constructor that takes a list of changes marks the result as approved.
        this(true, contextChanges, EMPTY);
    }

    /**
     * Create an instance with the given parameters.
     * @param approved approved flag.
     * @param warningMessage warning message. When message is not empty, this change result has warning.
     */
    public ChangeResult(final boolean approved, final String warningMessage) {
        this(approved, Collections.emptyList(), warningMessage);
    }

    /**
     * Create an instance with the given parameter.
     * @param contextChanges {@link ContextChange} which contain new value for additional changes
     * @param warningMessage warning message. When the message is presented, the change result has warning.
     */
    public ChangeResult(final List<ContextChange> contextChanges, final String warningMessage) {
        this(true, contextChanges, warningMessage);
    }

    /**
     * This method returns a list of {@link ContextChange} which are the result of an user
     * interaction with a property source.&nbsp;
     *
     * @return a list of {@link ContextChange}
     */
    public List<ContextChange> getContextChanges() {
        // Read-only view over the internal list. Calling add or remove on it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(contextChanges);
    }

    /**
     * This method returns true when the {@link ChangeResult}
     * instance tries to declare that the user interaction has done successfully.&nbsp;
     *
     * @return <code>true</code> if the change is approved, <code>false</code> otherwise
     */
    public boolean isApproved() {
        return approved;
    }

    /**
     * This method returns a message which may be attached to a change result in order
     * to explain the reason why the change result is considered not successful.
     * @return warning message. Returns empty string if no warning is involved.
     */
    public String getWarningMessage() {
        return warningMessage;
    }

    /**
     * This method returns true if a warning message exists.
     * @return true if warning message is not empty, false otherwise.
     */
    public boolean hasWarning() {
        // Null and "" both count as no warning. Both the constructors and setWarningMessage accept
        // null.
        return (warningMessage != null && !warningMessage.isEmpty());
    }

    /**
     * This method sets a warning message which may be attached to a change result in order
     * to explain the reason why the change result is considered not successful.
     * @param warningMessage warning message.
     */
    public void setWarningMessage(String warningMessage) {
        this.warningMessage = warningMessage;
    }

    /**
     * This method may be used to create a change result that does not want to approve a property
     * source perspective's user interaction.&nbsp;
     *
     * @return the created {@link ChangeResult} instance corresponding to a rejected user interaction
     */
    public static ChangeResult createDeclined() {
        // Declined, with no context changes and an empty warning.
        return new ChangeResult(false);
    }

    /**
     * This method may be used to create a change result that wants to approve a property
     * source perspective's user interaction.&nbsp;
     *
     * @return the created {@link ChangeResult} instance corresponding to an approved user interaction
     */
    public static ChangeResult createApproved() {
        // Approved, with no context changes and an empty warning.
        return new ChangeResult(true);
    }
}

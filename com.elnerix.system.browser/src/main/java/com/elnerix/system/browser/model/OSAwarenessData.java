package com.elnerix.system.browser.model;

/**
 * The input of a section of the system browser: the debug element selected in the Debug view (a
 * thread or a stack frame), as the browser hands it on.
 */
public interface OSAwarenessData {
}

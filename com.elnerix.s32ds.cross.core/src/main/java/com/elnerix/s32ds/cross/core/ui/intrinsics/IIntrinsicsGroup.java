/*
 * Contract for a named group that collects and returns intrinsic declarations.
 */
package com.elnerix.s32ds.cross.core.ui.intrinsics;

import java.util.Set;

public interface IIntrinsicsGroup {

    String getName();

    void addIntrinsicDeclaration(IntrinsicDeclaration bifd);

    Set<IntrinsicDeclaration> getIntrinsicsDeclarations();
}

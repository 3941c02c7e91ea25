/*
 * Groups intrinsic declarations under a name and decides, through an optional validator, whether
 * the group applies to a project. Declarations are kept in a set sorted by name, and both the
 * explorer filter and the drag listener call check with the current project. Equality covers the
 * validator, include, name and declarations, while hashing leaves the declarations out.
 */
package com.elnerix.s32ds.cross.core.ui.intrinsics;

import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;

public class IntrinsicsGroup implements IIntrinsicsGroup, Comparable<IIntrinsicsGroup>  {

    private String name;

    private Set<IntrinsicDeclaration> intrinsics;

    private String include;

    private GroupValidator gv;

    IntrinsicsGroup(String name) {
        this.name = name;
        // Sorted by IntrinsicDeclaration.compareTo, which uses only the name, so adding a
        // declaration whose name is already present is ignored.
        this.intrinsics = new TreeSet<>();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Set<IntrinsicDeclaration> getIntrinsicsDeclarations() {
        return intrinsics;
    }

    @Override
    public void addIntrinsicDeclaration(IntrinsicDeclaration bifd) {
        this.intrinsics.add(bifd);
    }

    @Override
    public int compareTo(IIntrinsicsGroup ig) {
        return name.compareTo(ig.getName());
    }

    public String getInclude() {
        return include;
    }

    public void setInclude(String include) {
        this.include = include;
    }

    boolean check(IProject project) {
        // Without a validator, every project passes, including null.
        return gv == null ? true : gv.isValid(project);
    }

    void setGroupValidator(GroupValidator gv) {
        this.gv = gv;
    }

    @Override
    public int hashCode() {
        // Leaves out the declarations that equals compares; equal groups still get equal hashes.
        return Objects.hash(gv, include, name);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        IntrinsicsGroup other = (IntrinsicsGroup) obj;
        // GroupValidator does not override equals, so two groups match here only when they share
        // one validator instance or both have none.
        if (!Objects.equals(gv, other.gv))
            return false;

        if (!Objects.equals(include, other.include))
            return false;

        if (!isSetsEquals(intrinsics, other.intrinsics)) {
            return false;
        }

        if (!Objects.equals(name, other.name))
            return false;
        return true;
    }

    /**
     * Compares size first and then containment; contains on the sorted set matches by name, so
     * sets of equally named declarations count as equal.
     */
    private boolean isSetsEquals(Set<IntrinsicDeclaration> s1, Set<IntrinsicDeclaration> s2) {
        if (s1.size() != s2.size()) {
            return false;
        }
        for (IntrinsicDeclaration el : s1) {
            if (!s2.contains(el)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Inner class, so each validator belongs to an enclosing IntrinsicsGroup instance; the base
     * check only requires a non-null project.
     */
    class GroupValidator {
        protected String param;
        protected String value;

        GroupValidator(String param, String value) {
            this.param = param;
            this.value = value;
        }

        boolean isValid(IProject project) {
            return project != null;
        }
    }

    class SPGroupValidator extends GroupValidator {

        SPGroupValidator(String param, String value) {
            super(param, value);
        }

        @Override
        boolean isValid(IProject project) {
            if (!super.isValid(project)) {
                return false;
            }

            IToolChain toolchain = ManagedBuildManager.getBuildInfo(project.getProject()).getDefaultConfiguration()
                    .getToolChain();

            // When either param or value is null, the project passes without any option being
            // read.
            if (param == null || value == null) {
                return true;
            }
            if (toolchain == null) {
                return false;
            }
            // A missing toolchain or option rejects the project; otherwise the option's value must
            // equal value.
            IOption option = toolchain.getOptionBySuperClassId(param);
            if (option == null) {
                return false;
            }

            return value.equals(option.getValue());
        }
    }
}

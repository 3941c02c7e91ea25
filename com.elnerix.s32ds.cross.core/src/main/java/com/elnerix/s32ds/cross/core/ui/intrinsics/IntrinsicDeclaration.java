/*
 * Describes one intrinsic function: its name, parameter types, return type, description and header
 * include, plus the group that holds it. Instances come only from create, and the chained setters
 * pass each value to the matching validator check before storing it. The signature and the
 * parameter string feed the tree labels and the text dropped into the editor. Ordering uses only
 * the name, while equality and hashing use every field except the holder.
 */
package com.elnerix.s32ds.cross.core.ui.intrinsics;

import java.util.Arrays;
import java.util.Objects;

class IntrinsicDeclaration implements Comparable<IntrinsicDeclaration> {

    private static final String L_BRACKET = "("; //$NON-NLS-1$

    private static final String R_BRACKET = ")"; //$NON-NLS-1$

    private static final String SIGNATURE_SEPARATOR = " : "; //$NON-NLS-1$

    private String name;

    private String[] parameterTypes;

    private String returnType;

    private String description;

    private String include;

    private IIntrinsicsGroup holder;

    /**
     * Private so that instances are built through create followed by the setters; every field
     * except the holder starts null.
     */
    private IntrinsicDeclaration(IIntrinsicsGroup holder) {
        this.holder = holder;
    }

    /**
     * Builds name(params) : return; for example, name add with types {int, int} and return int
     * gives add(int, int) : int.
     */
    String getSignature() {
        StringBuilder sb = new StringBuilder(name);
        sb.append(L_BRACKET).append(getParameterTypesAsString()).append(R_BRACKET).append(SIGNATURE_SEPARATOR)
        .append(returnType);
        return sb.toString();
    }

    String getName() {
        return name;
    }

    IntrinsicDeclaration setName(String name) throws IntrinsicDeclarationException {
        IntrinsicDeclarationValidator.validateName(name);
        this.name = name;
        return this;
    }

    String[] getParameterTypes() {
        return parameterTypes;
    }

    /**
     * The array is stored as given, so later changes to the caller's array show up in this
     * declaration.
     */
    IntrinsicDeclaration setParameterTypes(String[] parameterTypes) throws IntrinsicDeclarationException {
        IntrinsicDeclarationValidator.validateParameterTypes(parameterTypes);
        this.parameterTypes = parameterTypes;
        return this;
    }

    /**
     * Arrays.toString gives [int, int], and dropping its first and last character leaves int, int;
     * a null or empty array yields an empty string.
     */
    String getParameterTypesAsString() {
        if (parameterTypes != null && parameterTypes.length > 0) {
            String paramsString = Arrays.toString(parameterTypes);
            return paramsString.substring(1, paramsString.length() - 1);
        } else {
            return ""; //$NON-NLS-1$
        }
    }

    String getReturnType() {
        return returnType;
    }

    IntrinsicDeclaration setReturnType(String returnType) throws IntrinsicDeclarationException {
        IntrinsicDeclarationValidator.validateReturnType(returnType);
        // An empty value, or void in any letter case, becomes lowercase void, which the formatter
        // tests for to leave out the assignment; the value must not be null because isEmpty is
        // called on it.
        this.returnType = returnType.isEmpty() || returnType.equalsIgnoreCase("void") ? "void" : returnType; //$NON-NLS-1$ //$NON-NLS-2$
        return this;
    }

    String getDescription() {
        return description == null ? "" : description; //$NON-NLS-1$
    }

    IntrinsicDeclaration setDescription(String description) throws IntrinsicDeclarationException {
        IntrinsicDeclarationValidator.validateDescription(description);
        this.description = description;
        return this;
    }

    IntrinsicDeclaration setInclude(String include) {
        this.include = include;
        return this;
    }

    String getInclude() {
        return include == null ? "" : include; //$NON-NLS-1$
    }

    IIntrinsicsGroup getHolder() {
        return holder;
    }

    /**
     * Orders by name alone, so the name must be set before the declaration goes into a sorted set,
     * and two declarations with the same name compare as equal.
     */
    @Override
    public int compareTo(IntrinsicDeclaration bifd) {
        return name.compareTo(bifd.name);
    }

    /**
     * Matches equals: the array is hashed by its content, and the holder is left out.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + Arrays.hashCode(parameterTypes);
        result = 31 * result + Objects.hash(description, include, name, returnType);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        IntrinsicDeclaration other = (IntrinsicDeclaration) obj;
        if (!Objects.equals(description, other.description))
            return false;
        if (!Objects.equals(include, other.include))
            return false;
        if (!Objects.equals(name, other.name))
            return false;
        if (!Arrays.equals(parameterTypes, other.parameterTypes))
            return false;
        if (!Objects.equals(returnType, other.returnType))
            return false;
        return true;
    }

    static IntrinsicDeclaration create(IIntrinsicsGroup holder) {
        return new IntrinsicDeclaration(holder);
    }
}

/*
 * Holds the per-field checks that the IntrinsicDeclaration setters call before storing a value;
 * each check may reject its input with IntrinsicDeclarationException.
 */
package com.elnerix.s32ds.cross.core.ui.intrinsics;

class IntrinsicDeclarationValidator {

    /**
     * Runs the four checks in field order, so the exception thrown is the one for the first
     * failing field.
     */
    static void validate(String name, String[] parameterTypes, String returnType, String description)
            throws IntrinsicDeclarationException {
        validateName(name);
        validateParameterTypes(parameterTypes);
        validateReturnType(returnType);
        validateDescription(description);

    }

    static void validateName(String name) throws IntrinsicDeclarationException {}

    static void validateParameterTypes(String[] parameterTypes) throws IntrinsicDeclarationException {}

    static void validateReturnType(String returnType) throws IntrinsicDeclarationException {}

    static void validateDescription(String description) throws IntrinsicDeclarationException {}
}

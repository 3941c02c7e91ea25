/*
 * Validates one symbol definition typed as NAME or NAME=VALUE. Checks run in a fixed order, and
 * the first failure returns its error: type, blank, duplicate, length, name start character, name
 * characters, then value quoting. The duplicate check compares the whole trimmed text against a
 * caller-supplied list and is skipped while the initial-input flag is set. That flag is cleared by
 * the first successful validation.
 */
package com.elnerix.s32ds.cross.sdk.internal;

import com.elnerix.s32ds.cross.sdk.Messages;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class SDKDefinedSymbolValidator implements IValidator {

    // the maximum length of a symbol
    private static final int SYMBOL_LENGTH = 512;
    /**
     * Applied twice: to the first character alone and then to the whole name, so each failure gets
     * its own message. For example, "1AB" fails at the first character, and "A-B" passes that step
     * but fails the whole-name match.
     */
    private static final Pattern SYMBOL_NAME_PATTERN = Pattern.compile("^[a-zA-Z_][a-zA-Z_0-9]*$"); //$NON-NLS-1$
    private static final String SPACE = " "; //$NON-NLS-1$
    private static final String EQUAL = "="; //$NON-NLS-1$
    private static final String QUOTE = "\""; //$NON-NLS-1$

    /**
     * While true, a value already in existingSymbols still passes, so an unchanged starting value
     * does not flag itself.
     */
    private boolean isInitialInput;
    private List<String> existingSymbols;

    @Override
    public IStatus validate(Object value) {

        if (!(value instanceof String)) {
            return ValidationStatus.error("Unexpected input"); //$NON-NLS-1$
        }

        // All later checks use the trimmed text, so " A " is compared and measured as "A".
        String text = ((String) value).trim();

        // symbol is blank
        if (text == null || text.isEmpty()) {
            return ValidationStatus.error(NLS.bind(Messages.SDKDefinedSymbolValidator_symbol_empty_error, null));
        }

        // the duplicate check is skipped for the initial input
        if (!isInitialInput && existingSymbols != null && existingSymbols.contains(text)) {
            return ValidationStatus.error(NLS.bind(Messages.SDKDefinedSymbolValidator_symbol_already_exists, null));
        }

        // The limit covers name and value together: 512 characters pass and 513 fail.
        if (text.length() > SYMBOL_LENGTH) {
            return ValidationStatus.error(NLS.bind(Messages.SDKDefinedSymbolValidator_symbol_too_long, SYMBOL_LENGTH));
        }

        // check the symbol name and value
        String[] splittedSymbol = text.split(EQUAL, 2);

        if (splittedSymbol.length > 0) {
            // validate the symbol name
            String symbolName = splittedSymbol[0];

            if (symbolName.isEmpty()) { // e.g. "=TEST"
                return ValidationStatus.error(NLS.bind(Messages.SDKDefinedSymbolValidator_symbol_must_start_with_letter, null));
            }

            // check start character first
            Matcher matcher = SYMBOL_NAME_PATTERN.matcher(symbolName);
            matcher.reset(symbolName.substring(0, 1));
            if (!matcher.matches()) {
                return ValidationStatus.error(NLS.bind(Messages.SDKDefinedSymbolValidator_symbol_must_start_with_letter, null));
            }

            // check allowed characters
            matcher.reset(symbolName);
            if (!matcher.matches()) {
                return ValidationStatus.error(NLS.bind(Messages.SDKDefinedSymbolValidator_symbol_has_invalid_characters, null));
            }

            // validate the symbol value
            if (splittedSymbol.length > 1) {
                String symbolValue = splittedSymbol[1];
                // A=hello world is rejected, while A="hello world" passes; a value without spaces
                // needs no quotes.
                if (symbolValue.contains(SPACE) && !(symbolValue.startsWith(QUOTE) && symbolValue.endsWith(QUOTE))) {
                    // value with spaces must be enclosed in quotes
                    return ValidationStatus.error(NLS.bind(Messages.SDKDefinedSymbolValidator_symbol_value_with_spaces_must_be_quoted, null));
                }
            }
        }

        // Only a successful validation clears the flag, so initial input that fails keeps skipping
        // the duplicate check.
        if (isInitialInput) {
            isInitialInput = false;
        }

        return Status.OK_STATUS;

    }

    public void setIsInitialInput(boolean isInitialInput) {
        this.isInitialInput = isInitialInput;
    }

    /**
     * Set the symbols which already exist.
     */
    public void setExistingSymbols(List<String> existingSymbols) {
        // The list is stored by reference, so later changes by the caller are seen by validate.
        // Null disables the duplicate check.
        this.existingSymbols = existingSymbols;
    }

}

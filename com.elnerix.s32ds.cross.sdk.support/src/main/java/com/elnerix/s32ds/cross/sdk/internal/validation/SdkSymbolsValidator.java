/*
 * Checks a symbol entry of the form NAME or NAME=VALUE, returning an error status for the first
 * rule it breaks and OK otherwise. The checks run in a fixed order: input type, emptiness,
 * duplicates, length, first character of the name, the rest of the name, then quoting of a value
 * that contains spaces. Three setters configure the checks before validation. The initial-input
 * flag skips the duplicate test, the manual-input flag makes an empty entry or empty name an
 * error, and the list holds symbols already defined.
 */
package com.elnerix.s32ds.cross.sdk.internal.validation;

import com.elnerix.s32ds.cross.sdk.Messages;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class SdkSymbolsValidator implements IValidator {

    private static final String SPACE = " ";//$NON-NLS-1$
    private static final String EQUAL = "="; //$NON-NLS-1$
    private static final String QUOTE = "\""; //$NON-NLS-1$
    private static final int SYMBOL_LENGTH = 512;

    private static final Pattern SYMBOL_NAME_PATTERN = Pattern.compile("^[a-zA-Z_][a-zA-Z_0-9]*$");//$NON-NLS-1$

    private boolean isInitialInput;
    private boolean isManualInput = false;
    private List<String> existingSymbols;

    @Override
    public IStatus validate(Object value) {
        if (!(value instanceof String)) {
            return ValidationStatus.error("Unexpected input"); //$NON-NLS-1$
        }

        String symbol = ((String) value).trim();
        // Empty text fails only when manual input is set; otherwise an empty entry falls through
        // every later check and is accepted as OK.
        if (symbol == null || (symbol.isEmpty() && isManualInput)) {
            return ValidationStatus.error(NLS.bind(Messages.SdkSymbolsValidator_symbol_empty_error, null));
        }

        // The whole trimmed text is compared against the list, so "A=1" and "A=2" count as
        // different entries.
        if (!isInitialInput && existingSymbols != null && existingSymbols.contains(symbol)) {
            return ValidationStatus.error(NLS.bind(Messages.SdkSymbolsValidator_symbol_already_exists, null));
        }

        if (symbol.length() > SYMBOL_LENGTH) {
            return ValidationStatus.error(NLS.bind(Messages.SdkSymbolsValidator_symbol_too_long,
                    Integer.valueOf(SYMBOL_LENGTH)));
        }

        // The limit of 2 splits at the first equals sign only, so "A=B=C" gives name "A" and value
        // "B=C".
        String[] splittedSymbol = symbol.split(EQUAL, 2);
        if (splittedSymbol.length > 0) {
            String symbolName = splittedSymbol[0];
            if (symbolName.isEmpty() && isManualInput) {
                return ValidationStatus.error(NLS.bind(Messages.SdkSymbolsValidator_symbol_must_start_with_letter,
                        null));
            }
            if (symbolName.length() > 0) {
                Matcher matcher = SYMBOL_NAME_PATTERN.matcher(symbolName);
                // Matching just the first character against the full pattern tests that it is a
                // letter or underscore. "1ABC" fails here, while "A-B" passes this step and fails
                // the full match below.
                matcher.reset(symbolName.substring(0, 1));
                if (!matcher.matches()) {
                    return ValidationStatus.error(NLS.bind(
                            Messages.SdkSymbolsValidator_symbol_must_start_with_letter, null));
                }

                matcher.reset(symbolName);
                if (!matcher.matches()) {
                    return ValidationStatus.error(NLS.bind(
                            Messages.SdkSymbolsValidator_symbol_has_invalid_characters, null));
                }
            }

            if (splittedSymbol.length > 1) {
                String symbolValue = splittedSymbol[1];
                // A value containing a space must have quotes at both ends, so X=a b fails and
                // X="a b" passes.
                if (symbolValue.contains(SPACE) && (!symbolValue.startsWith(QUOTE) || !symbolValue.endsWith(QUOTE))) {
                    return ValidationStatus.error(NLS.bind(
                            Messages.SdkSymbolsValidator_symbol_value_with_spaces_must_be_quoted, null));
                }
            }
        }

        // The flag is cleared only on success, so the duplicate check stays skipped until one
        // entry validates.
        if (isInitialInput) {
            isInitialInput = false;
        }

        return Status.OK_STATUS;
    }

    public void setIsInitialInput(boolean isInitialInput) {
        this.isInitialInput = isInitialInput;
    }

    public void setExistingSymbols(List<String> existingSymbols) {
        this.existingSymbols = existingSymbols;
    }

    public void setIsManualInput(boolean isManualInput) {
        this.isManualInput = isManualInput;
    }
}

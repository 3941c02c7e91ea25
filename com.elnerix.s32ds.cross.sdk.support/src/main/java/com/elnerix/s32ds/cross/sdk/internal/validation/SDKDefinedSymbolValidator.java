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

/**
 * Validator for a SDK defined symbol.
 * 
 */
public class SDKDefinedSymbolValidator implements IValidator {
    /**
     * A space character.
     */
    private static final String SPACE = " ";

    /**
     * An equal sign character.
     */
    private static final String EQUAL = "=";

    /**
     * A quote character.
     */
    private static final String QUOTE = "\"";

    /**
     * Maximal length of the symbol including its value.
     */
    private static final int SYMBOL_LENGTH = 512;

    /**
     * Pattern that matches valid symbol's name.
     */
    private static final Pattern SYMBOL_NAME_PATTERN = Pattern.compile("^[a-zA-Z_][a-zA-Z_0-9]*$");

    /**
     * Flag that indicates whether the symbol is new in the input field.
     */
    private boolean isInitialInput;

    /**
     * Flag that indicates whether symbol is defined manually.
     */
    private boolean isManualInput = false;

    /**
     * List of already existing symbols.
     */
    private List<String> existingSymbols;

    /**
     * Validates the defined symbol.
     */
    @Override
    public IStatus validate(Object value) {
        // A null value also fails this check, since instanceof is false for null.
        if (!(value instanceof String)) {
            return ValidationStatus.error("Unexpected input");
        }
        String symbol = (String) value;

        // Trimmed first, so surrounding spaces count toward neither the length limit nor the
        // duplicate check.
        symbol = symbol.trim();

        // An empty symbol is accepted unless it was entered manually.
        if (symbol == null || (symbol.isEmpty() && isManualInput)) {
            return ValidationStatus.error(NLS.bind(Messages.SDKDefinedSymbolValidator_symbol_empty_error, null));
        }
        // The duplicate check is skipped while isInitialInput is set; line 435 clears the flag
        // after a successful check, so later calls are checked.
        if (!isInitialInput && existingSymbols != null && existingSymbols.contains(symbol)) {
            return ValidationStatus.error(NLS.bind(Messages.SDKDefinedSymbolValidator_symbol_already_exists, null));
        }
        // The limit covers the whole trimmed "NAME=value" text: 512 characters pass, 513 fail.
        if (symbol.length() > SYMBOL_LENGTH) {
            return ValidationStatus
                .error(NLS.bind(Messages.SDKDefinedSymbolValidator_symbol_too_long, Integer.valueOf(SYMBOL_LENGTH)));
        }
        // A limit of 2 splits only at the first '=', e.g. "A=b=c" gives "A" and "b=c"; "A" gives
        // one part, and "" gives one empty part.
        String[] splittedSymbol = symbol.split(EQUAL, 2);

        if (splittedSymbol.length > 0) {
            String symbolName = splittedSymbol[0];
            if (symbolName.isEmpty() && isManualInput) {
                return ValidationStatus
                    .error(NLS.bind(Messages.SDKDefinedSymbolValidator_symbol_must_start_with_letter, null));
            }
            if (symbolName.length() > 0) {
                Matcher matcher = SYMBOL_NAME_PATTERN.matcher(symbolName);
                // The first character is checked on its own to give a distinct message: "1AB"
                // fails here, while "A-B" passes here and fails the full match.
                matcher.reset(symbolName.substring(0, 1));
                if (!matcher.matches()) {
                    return ValidationStatus
                        .error(NLS.bind(Messages.SDKDefinedSymbolValidator_symbol_must_start_with_letter, null));
                }
                matcher.reset(symbolName);
                if (!matcher.matches()) {
                    return ValidationStatus
                        .error(NLS.bind(Messages.SDKDefinedSymbolValidator_symbol_has_invalid_characters, null));
                }
            }
            if (splittedSymbol.length > 1) {
                String symbolValue = splittedSymbol[1];
                // A value containing a space must start and end with a quote, e.g. "\"a b\""
                // passes and "a b" fails; values without spaces are not checked.
                if (symbolValue.contains(SPACE)) {
                    if (!(symbolValue.startsWith(QUOTE) && symbolValue.endsWith(QUOTE))) {
                        return ValidationStatus
                            .error(NLS.bind(Messages.SDKDefinedSymbolValidator_symbol_value_with_spaces_must_be_quoted, null));
                    }
                }
            }
        }

        // Cleared only on success; a failing first validation leaves the flag set.
        if (isInitialInput) {
            isInitialInput = false;
        }
        return Status.OK_STATUS;
    }

    /**
     * Setter.
     * @param isInitialInput true if symbol is new in the input field
     */
    public void setIsInitialInput(boolean isInitialInput) {
        this.isInitialInput = isInitialInput;
    }

    /**
     * Setter.
     * @param existingSymbols list of already existing symbols
     */
    public void setExistingSymbols(List<String> existingSymbols) {
        this.existingSymbols = existingSymbols;
    }

    /**
     * Setter.
     * @param isManualInput manual input
     */
    public void setIsManualInput(boolean isManualInput) {
        this.isManualInput = isManualInput;
    }
}

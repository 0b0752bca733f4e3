/*
 * Accumulates field validation failures as Spring FieldErrors: each validate method returns
 * whether its check passed and, if not, records an error under the given field name. Callers run
 * the checks they need, then call throwInvalidFieldExceptionIfHasErrors to raise one
 * InvalidFieldException carrying every recorded error. Errors build up across calls and are never
 * cleared.
 */
package com.qualevel.psp.commons.framework.validation;

import com.qualevel.psp.commons.errorhandling.exceptions.InvalidFieldException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.springframework.validation.FieldError;

public class FieldValidator {

    private final List<FieldError> fieldErrors = new ArrayList<>();

    public boolean validateNotNull(Object value, String fieldName){
        if(value == null){
            addError(fieldName, "is mandatory");
            return false;
        }
        return true;
    }

    public boolean validateIsNumber(String value, String fieldName){
        // Null and empty fail; only digits count, so a sign or decimal point fails.
        if(StringUtils.isEmpty(value) || !StringUtils.isNumeric(value)){
            addError(fieldName, "must be number");
            return false;
        }
        return true;
    }

    /**
     * Each valid entry's equals is called with the value, so a null value fails without throwing,
     * while a null entry reached before a match throws NullPointerException. An empty array always
     * fails.
     */
    public <T> boolean validateValueInList(T value, T[] validValues, String fieldName){
        Stream<T> validValuesStream = Stream.of(validValues);
        if(!validValuesStream.anyMatch(val -> val.equals(value))){
            addError(fieldName, "must be one of " + Arrays.toString(validValues));
            return false;
        }
        return true;
    }

    public List<FieldError> getFieldErrors() {
        return fieldErrors;
    }

    public boolean hasErrors() {
        return !fieldErrors.isEmpty();
    }

    private void addError(String fieldName, String errorMessage) {
        // Every error uses the object name Field; only the field name and message vary.
        fieldErrors.add(new FieldError("Field", fieldName, errorMessage));
    }

    public void throwInvalidFieldExceptionIfHasErrors(){
        if(hasErrors()){
            throw new InvalidFieldException(getFieldErrors());
        }
    }
}

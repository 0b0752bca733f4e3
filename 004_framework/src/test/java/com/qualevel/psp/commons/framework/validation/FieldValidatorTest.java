/*
 * FieldValidator runs several field checks in a row. Each check returns whether it passed and
 * records a field error when it fails, without throwing. A later call to
 * throwInvalidFieldExceptionIfHasErrors turns all recorded failures into one
 * InvalidFieldException, in the order the checks ran, or does nothing when none failed.
 */
package com.qualevel.psp.commons.framework.validation;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.qualevel.psp.commons.errorhandling.CommonErrorCode;
import com.qualevel.psp.commons.errorhandling.exceptions.InvalidFieldException;

import org.junit.jupiter.api.Test;
import org.springframework.validation.FieldError;

class FieldValidatorTest {

    @Test
    void failedChecksEndInOneInvalidFieldExceptionWithAllErrors() {
        FieldValidator validator = new FieldValidator();
        // A passing check adds no error, so "present" does not appear in the expected list below.
        assertThat(validator.validateNotNull("x", "present")).isTrue();
        assertThat(validator.validateNotNull(null, "merchantId")).isFalse();
        assertThat(validator.validateIsNumber("12a", "amount")).isFalse();
        // An empty string counts as not a number and gets the same message as "12a".
        assertThat(validator.validateIsNumber("", "quantity")).isFalse();
        // The failure message lists the allowed values, so "EUR" gives "must be one of [CAD,
        // USD]".
        assertThat(validator.validateValueInList("EUR", new String[] {"CAD", "USD"}, "currency")).isFalse();

        assertThatThrownBy(validator::throwInvalidFieldExceptionIfHasErrors)
                .isInstanceOfSatisfying(InvalidFieldException.class, exception -> {
                    assertThat(exception.getErrorCode()).isEqualTo(CommonErrorCode.INVALID_FIELD);
                    assertThat(exception.getFieldErrorList()).extracting(FieldError::getField, FieldError::getDefaultMessage)
                            .containsExactly(
                                    org.assertj.core.groups.Tuple.tuple("merchantId", "is mandatory"),
                                    org.assertj.core.groups.Tuple.tuple("amount", "must be number"),
                                    org.assertj.core.groups.Tuple.tuple("quantity", "must be number"),
                                    org.assertj.core.groups.Tuple.tuple("currency", "must be one of [CAD, USD]"));
                });
    }

    @Test
    void passingChecksThrowNothing() {
        FieldValidator validator = new FieldValidator();
        assertThat(validator.validateIsNumber("123", "amount")).isTrue();
        assertThat(validator.validateValueInList("CAD", new String[] {"CAD", "USD"}, "currency")).isTrue();
        // No check failed, so this call must return normally, and hasErrors stays false
        // afterwards.
        validator.throwInvalidFieldExceptionIfHasErrors();
        assertThat(validator.hasErrors()).isFalse();
    }
}

/*
 * Translates the Spring MVC, Jackson and bean-validation exceptions a controller commonly raises
 * into error responses built by ResponseEntityCreator, and passes any other exception to the next
 * node. handleException tests the types in a fixed order, and the first match wins. Each private
 * method picks one platform exception. Field-level problems are usually rebuilt as Spring
 * FieldError entries so they reach the response through InvalidFieldException.
 */
package com.qualevel.psp.commons.errorhandling.web.handlers;

import com.qualevel.psp.commons.errorhandling.exceptions.BadRequestException;
import com.qualevel.psp.commons.errorhandling.exceptions.InvalidFieldException;
import com.qualevel.psp.commons.errorhandling.exceptions.InvalidRequestHeaderException;
import com.qualevel.psp.commons.errorhandling.exceptions.NotFoundException;
import com.qualevel.psp.commons.errorhandling.exceptions.NotSupportedException;
import com.qualevel.psp.commons.errorhandling.exceptions.OneplatformException;
import com.qualevel.psp.commons.errorhandling.exceptions.UnsupportedContentTypeException;
import com.qualevel.psp.commons.errorhandling.exceptions.UnsupportedResponseFormatException;
import com.qualevel.psp.commons.errorhandling.web.resources.ErrorResultResource;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

import org.springframework.beans.TypeMismatchException;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.validation.FieldError;
import org.springframework.web.HttpMediaTypeNotAcceptableException;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingRequestHeaderException;
import org.springframework.web.bind.MissingServletRequestParameterException;

public class SpringMvcExceptionHandler extends  ExceptionHandlerNode {

    @Override
    public ResponseEntity<ErrorResultResource> handleException(Exception exception) {
        // A subclass of any tested type is caught by the first test it passes. Inserting a new
        // check above an existing one can therefore take over that check's cases.
        if (exception instanceof HttpMediaTypeNotSupportedException) {
            return handleHttpMediaTypeNotSupported();
        }

        if (exception instanceof HttpMediaTypeNotAcceptableException) {
            return handleHttpMediaTypeNotAcceptable();
        }

        if (exception instanceof HttpMessageNotReadableException) {
            return handleHttpMessageNotReadable((HttpMessageNotReadableException) exception);
        }

        if (exception instanceof MethodArgumentNotValidException) {
            return handleMethodArgumentNotValid((MethodArgumentNotValidException) exception);
        }

        if (exception instanceof HttpRequestMethodNotSupportedException) {
            return handleHttpRequestMethodNotSupported((HttpRequestMethodNotSupportedException) exception);
        }

        if (exception instanceof MissingServletRequestParameterException) {
            return handleMissingServletRequestParameter((MissingServletRequestParameterException) exception);
        }

        if (exception instanceof TypeMismatchException) {
            return handleTypeMismatch((TypeMismatchException) exception);
        }

        if (exception instanceof MissingRequestHeaderException) {
            return handleMissingRequestHeader((MissingRequestHeaderException) exception);
        }

        if (exception instanceof ConstraintViolationException) {
            return handleConstraintViolationException((ConstraintViolationException) exception);
        }
        return nextHandleException(exception);
    }

    /**
     * Each violation is rebuilt as a FieldError. The object name is the root bean's class name and
     * the field is the property path, such as createUser.arg0.email. The rejected value is the
     * invalid value, bindingFailure is false, and the violation message becomes the default
     * message. An empty violation set gives an empty list, and the original exception is passed
     * along as well.
     */
    private ResponseEntity<ErrorResultResource> handleConstraintViolationException(ConstraintViolationException exception) {
        Set<ConstraintViolation<?>> violations = exception.getConstraintViolations();

        List<FieldError> errors = new ArrayList<>();
        for (ConstraintViolation<?> violation : violations) {
            FieldError error = new FieldError(violation.getRootBeanClass().getName(),
                    violation.getPropertyPath().toString(), violation.getInvalidValue(), false, null, null,
                    violation.getMessage());
            errors.add(error);
        }
        return ResponseEntityCreator.createResponseEntity(new InvalidFieldException(errors, exception));
    }

    /**
     * Only the fixed content-type error is returned. Nothing from Spring's exception, such as the
     * received media type, is passed on.
     */
    private ResponseEntity<ErrorResultResource> handleHttpMediaTypeNotSupported() {
        OneplatformException ope = new UnsupportedContentTypeException();
        return ResponseEntityCreator.createResponseEntity(ope);
    }

    /**
     * The error body is labelled application/json, because the media type the client asked for is
     * exactly what could not be produced.
     */
    private ResponseEntity<ErrorResultResource> handleHttpMediaTypeNotAcceptable() {
        OneplatformException ope = new UnsupportedResponseFormatException();

        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        return ResponseEntityCreator.createResponseEntity(ope, httpHeaders);
    }

    /**
     * Only an InvalidFormatException cause whose target is an enum or a type named UUID gets a
     * field-level answer, and the enum test runs first. Every other unreadable body, such as
     * malformed JSON, becomes a generic not-parsable bad request with the Spring exception as its
     * cause.
     */
    private ResponseEntity<ErrorResultResource> handleHttpMessageNotReadable(HttpMessageNotReadableException ex) {
        if (ex.getCause() instanceof InvalidFormatException) {
            InvalidFormatException invalidFormatException = (InvalidFormatException) ex.getCause();
            if (isTargetTypeEnum(invalidFormatException)) {
                return handleInvalidFormatEnumException(invalidFormatException);
            }
            if(isTargetTypeUuid(invalidFormatException)) {
                return handleInvalidUuidFormatException(invalidFormatException);
            }
        }

        return ResponseEntityCreator.createResponseEntity(BadRequestException.builder()
                .requestNotParsable()
                .cause(ex)
                .build());
    }

    private ResponseEntity<ErrorResultResource> handleMethodArgumentNotValid(MethodArgumentNotValidException ex) {
        // Only field errors are copied; object-level errors in the binding result are left out.
        // The list is passed over as it is.
        List<FieldError> fieldErrorList = ex.getBindingResult().getFieldErrors();
        OneplatformException ope = new InvalidFieldException(fieldErrorList);
        return ResponseEntityCreator.createResponseEntity(ope);
    }

    private ResponseEntity<ErrorResultResource> handleHttpRequestMethodNotSupported(HttpRequestMethodNotSupportedException ex) {
        // Spring's message, which names the rejected HTTP method, becomes the details of the
        // not-supported error.
        OneplatformException ope = new NotSupportedException();
        ope.setDetails(ex.getMessage());
        return ResponseEntityCreator.createResponseEntity(ope);
    }

    private ResponseEntity<ErrorResultResource> handleMissingServletRequestParameter(MissingServletRequestParameterException ex) {
        // The missing query parameter becomes a single FieldError under the placeholder object
        // name "object". For a missing parameter page, the field is page and the message is Value
        // is required.
        FieldError fieldError = new FieldError("object", ex.getParameterName(), "Value is required.");
        List<FieldError> fieldErrors = Collections.singletonList(fieldError);
        OneplatformException ope = new InvalidFieldException(fieldErrors);
        return ResponseEntityCreator.createResponseEntity(ope);
    }

    private ResponseEntity<ErrorResultResource> handleMissingRequestHeader(MissingRequestHeaderException ex) {
        // The Spring exception is wrapped whole, and no details are copied here.
        OneplatformException ope = new InvalidRequestHeaderException(ex);
        return ResponseEntityCreator.createResponseEntity(ope);
    }

    private ResponseEntity<ErrorResultResource> handleTypeMismatch(TypeMismatchException ex) {
        // getMostSpecificCause returns the deepest cause, or the exception itself when there is
        // none, and its message becomes the details in both branches. An IllegalArgumentException
        // there yields entity-not-found, otherwise not-parsable. A NumberFormatException root
        // cause, as from text abc bound to an int parameter, also takes the not-found branch
        // because that class extends IllegalArgumentException.
        final String details = ex.getMostSpecificCause().getMessage();
        if (ex.getMostSpecificCause() instanceof IllegalArgumentException) {
            final OneplatformException ope = NotFoundException.builder()
                .entityNotFound()
                .details(details)
                .build();

            return ResponseEntityCreator.createResponseEntity(ope);
        }

        final OneplatformException ope = BadRequestException.builder()
                .requestNotParsable()
                .details(details)
                .build();

        return ResponseEntityCreator.createResponseEntity(ope);
    }


    /**
     * Only the simple class name is compared, so any class named UUID matches, not only
     * java.util.UUID.
     */
    private static boolean isTargetTypeUuid(InvalidFormatException invalidFormatException) {
        String targetType = invalidFormatException.getTargetType().getSimpleName();
        return "UUID".equals(targetType);
    }

    /**
     * The rejected text serves both as the FieldError's object name and inside the message. For
     * value 123-x at path order.id, the field is order.id and the message reads Invalid format for
     * UUID 123-x.
     */
    private ResponseEntity<ErrorResultResource> handleInvalidUuidFormatException(InvalidFormatException invalidFormatException) {
        String invalidUuid = invalidFormatException.getValue().toString();
        String fieldName  = retrieveInvalidFormatExceptionFieldName(invalidFormatException);

        String message = String.format("Invalid format for UUID %s", invalidUuid);
        InvalidFieldException invalidFieldException = new InvalidFieldException(

                Collections.singletonList(new FieldError(invalidUuid, fieldName, message))
        );

        return ResponseEntityCreator.createResponseEntity(invalidFieldException);
    }

    private static boolean isTargetTypeEnum(InvalidFormatException invalidFormatException) {
        final Class<?> targetType = invalidFormatException.getTargetType();
        // A null target type counts as not an enum.
        return targetType != null && targetType.isEnum();
    }

    private ResponseEntity<ErrorResultResource> handleInvalidFormatEnumException(InvalidFormatException invalidFormatException) {
        final Class<?> targetType = invalidFormatException.getTargetType();

        final List<FieldError> fieldErrorList = retrieveFieldErrorList(invalidFormatException, targetType);

        return ResponseEntityCreator.createResponseEntity(new InvalidFieldException(fieldErrorList));
    }

    /**
     * Lists every constant of the target enum by its toString in Arrays.asList form. For enum
     * Color {RED, GREEN} and input BLUE, the message is invalid value 'BLUE', valid values are
     * [RED, GREEN].
     */
    private static List<FieldError> retrieveFieldErrorList(InvalidFormatException invalidFormatException,
                                                    final Class<?> targetType) {
        final String invalidValue = invalidFormatException.getValue().toString();
        final String invalidFieldName = retrieveInvalidFormatExceptionFieldName(invalidFormatException);

        final String message = String.format("invalid value '%s', valid values are %s",
                invalidValue, Arrays.asList(targetType.getEnumConstants()));

        return Collections.singletonList(new FieldError(invalidValue, invalidFieldName, message));
    }

    /**
     * Joins the field names along Jackson's reference path from the root object with dots, so a
     * bad value under address then country gives address.country. A null path gives an empty name.
     */
    private static String retrieveInvalidFormatExceptionFieldName(final InvalidFormatException ifx) {
        final List<JsonMappingException.Reference> referenceList = ifx.getPath();
        if (referenceList == null) {
            return "";
        }

        return referenceList.stream().map(JsonMappingException.Reference::getFieldName).collect(Collectors.joining("."));
    }
}

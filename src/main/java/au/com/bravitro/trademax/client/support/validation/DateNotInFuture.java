/*
 * Field-level Bean Validation constraint kept at run time so validators can read it; the framework
 * chooses among the two listed validator classes by the type of the annotated field.
 */
package au.com.bravitro.trademax.client.support.validation;

import au.com.bravitro.trademax.client.support.validation.propertyvalidators.DateNotInFuturePropertyValidator;
import au.com.bravitro.trademax.client.support.validation.propertyvalidators.DateNotInFutureValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Constraint refusing a date after today (server time), checked by {@link DateNotInFutureValidator} and
 * {@link DateNotInFuturePropertyValidator}.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = {DateNotInFutureValidator.class, DateNotInFuturePropertyValidator.class})
@Documented
public @interface DateNotInFuture {

    // The braces make this a message key, which the message interpolator looks up in a resource
    // bundle rather than showing it as is.
    String message() default
            "{au.com.bravitro.trademax.client.support.validation.DateNotInFuture.message}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}

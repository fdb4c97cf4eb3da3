/*
 * Declares a Bean Validation constraint for classes and other annotations that limits a date range
 * by max, with the check done in DateRangeMaxValidator.
 */
package au.com.bravitro.trademax.client.support.validation;

import au.com.bravitro.trademax.client.support.validation.propertyvalidators.DateRangeMaxValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Constraint limiting a date range to {@code max}, checked by {@link DateRangeMaxValidator}.
 */
@Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = DateRangeMaxValidator.class)
@Documented
public @interface DateRangeMax {

    // The braces make the default a message key, resolved by message interpolation.
    String message() default
            "{au.com.bravitro.trademax.client.support.validation.DateRangeMax.message}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    // Required, as it has no default.
    int max();

    // Container for placing several DateRangeMax constraints on one type; without @Repeatable it
    // must be written out explicitly.
    @Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
    @Retention(RetentionPolicy.RUNTIME)
    @Documented
    @interface List {

        DateRangeMax[] value();
    }
}

package app.qualifiers2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.checkerframework.framework.qual.TypeUseLocation;

import w5.e0_2;
import w5.h_2;

/**
 * Type-use qualifier kept at runtime; e_2 names implicit upper and lower bounds and exception
 * parameters, and h_2 is also applied.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@e0_2(LocalVariableQualifier.class)
@w5.e_2({
        TypeUseLocation.IMPLICIT_UPPER_BOUND,
        TypeUseLocation.IMPLICIT_LOWER_BOUND,
        TypeUseLocation.EXCEPTION_PARAMETER
})
@h_2
public @interface ImplicitBoundQualifier {
}

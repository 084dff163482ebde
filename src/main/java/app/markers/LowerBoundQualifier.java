package app.markers;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.checkerframework.framework.qual.TypeUseLocation;

import w5.e0_2;

/**
 * e0_2 lists BaseQualifier, and e_2 names only the lower-bound location.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@e0_2({BaseQualifier.class})
@w5.e_2(TypeUseLocation.LOWER_BOUND)
public @interface LowerBoundQualifier {
}

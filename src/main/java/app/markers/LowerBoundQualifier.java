package app.markers;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.checkerframework.framework.qual.TypeUseLocation;
import org.checkerframework.framework.qual.DefaultFor;

import org.checkerframework.framework.qual.SubtypeOf;

/**
 * SubtypeOf lists BaseQualifier, and DefaultFor names only the lower-bound location.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@SubtypeOf({BaseQualifier.class})
@DefaultFor(TypeUseLocation.LOWER_BOUND)
public @interface LowerBoundQualifier {
}

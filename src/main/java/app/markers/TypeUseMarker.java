package app.markers;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import w5.e0_2;
import w5.h_2;
import w5.q_2;

/**
 * Gets an empty e0_2 list plus h_2 and q_2, and applies to type uses and parameters.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@e0_2({})
@h_2
@q_2
public @interface TypeUseMarker {
}

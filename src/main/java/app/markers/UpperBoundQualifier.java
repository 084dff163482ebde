package app.markers;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import w5.v_2;

/**
 * Type-use qualifier whose v_2 meta-annotation names TypeUseMarker.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@v_2(TypeUseMarker.class)
public @interface UpperBoundQualifier {
}

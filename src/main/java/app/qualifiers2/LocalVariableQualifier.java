/*
 * Type-use qualifier at the top of its hierarchy, since it declares no supertypes; ClassRef and
 * ImplicitBoundQualifier list it as their supertype.
 */
package app.qualifiers2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.checkerframework.framework.qual.TypeUseLocation;
import org.checkerframework.framework.qual.DefaultFor;

import org.checkerframework.framework.qual.SubtypeOf;

/**
 * DefaultFor names local and try-with-resources variables, and SubtypeOf gets an empty list.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@SubtypeOf({})
@DefaultFor({TypeUseLocation.LOCAL_VARIABLE, TypeUseLocation.RESOURCE_VARIABLE})
public @interface LocalVariableQualifier {
    // Optional class argument, Object.class when omitted, matching the element of the same name in
    // ClassRef.
    Class<?> value() default Object.class;
}

package app.qualifiers;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import qualframework.DefaultInHierarchy;
import qualframework.RootQualifier;
import qualframework.SubtypeOf;

/**
 * A separate root, set up like PlainTypeQualifier; LiteralKindQualifier sits beneath it.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@SubtypeOf({})
@DefaultInHierarchy
@RootQualifier
public @interface UnqualifiedTypeQualifier {}

/*
 * Field marker kept at runtime so that AnnotationExclusionStrategy can read it through reflection
 * and leave the field out of Gson output.
 */
package co.alreza.app.common.utils.gson;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Exclude {
    // Intentionally left blank
}

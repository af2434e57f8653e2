/*
 * Gson exclusion rule that serializes every class but drops fields marked with @Exclude or with
 * greenDAO's @ToOne or @ToMany relation annotations.
 */
package co.alreza.app.common.utils.gson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import org.greenrobot.greendao.annotation.ToMany;
import org.greenrobot.greendao.annotation.ToOne;

public class AnnotationExclusionStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        // Relation fields are skipped together with @Exclude fields, so greenDAO relation objects
        // are left out of the JSON.
        return f.getAnnotation(Exclude.class) != null ||
                f.getAnnotation(ToOne.class) != null ||
                f.getAnnotation(ToMany.class) != null;
    }
}

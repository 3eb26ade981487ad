/*
 * Marks methods with a runtime-visible annotation whose string value defaults to "lock" when none
 * is given.
 */
package top.mideren.square.distributed.lock.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DistributionLock {
    String value() default "lock";
}

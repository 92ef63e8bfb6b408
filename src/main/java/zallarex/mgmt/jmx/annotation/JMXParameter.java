/*
 * A runtime-retained parameter annotation; alias is required, and description defaults to an empty
 * string.
 */
package zallarex.mgmt.jmx.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface JMXParameter {
	String alias();
	String description() default "";
}

/*
 * Marks a theory parameter; JUnit reads it at runtime and passes its ints to IntsSupplier.
 */
package app.theory.ints;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.junit.experimental.theories.ParametersSuppliedBy;

/**
 * 自定义注解，由IntsSupplier提供参数值
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
@ParametersSuppliedBy(IntsSupplier.class)
public @interface ParameterInts {
    /**
     * Required element whose values become the parameter's candidates in array order.
     */
    int[] ints();
}

/*
 * Supplies JUnit theory parameters: for a parameter annotated with ParameterInts, it turns each
 * int of the annotation's ints array into one PotentialAssignment named "ints", in array order.
 */
package app.theory.ints;

import java.util.ArrayList;
import java.util.List;

import org.junit.experimental.theories.ParameterSignature;
import org.junit.experimental.theories.ParameterSupplier;
import org.junit.experimental.theories.PotentialAssignment;

/**
 * 批量Int输入赋值
 */
public class IntsSupplier extends ParameterSupplier {

    @Override public List<PotentialAssignment> getValueSources(ParameterSignature signature) {
        List<PotentialAssignment> assignments = new ArrayList<>();
        // 获取自定义注解
        ParameterInts intsAnnotation = signature.getAnnotation(ParameterInts.class);
        // 获取注解中的参数
        int[] testInts = intsAnnotation.ints();
        // Each element becomes one candidate, so duplicates give repeated candidates and an empty
        // array gives an empty list.
        for (int i : testInts) {
            assignments.add(
                    PotentialAssignment.forValue("ints", i)
            );
        }
        return assignments;
    }

}

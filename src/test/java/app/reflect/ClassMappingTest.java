/*
 * Checks that ClassMappingKt.getJavaClass, given a Kotlin class made from a Java class, gives the
 * wrapper for int and char and the same class back for String and void.
 */
package app.reflect;

import static org.junit.Assert.assertEquals;

import kotlin.jvm.JvmClassMappingKt;

import org.junit.Test;

public class ClassMappingTest {

    @Test
    public void primitivesMapToTheirWrappersAndOtherClassesToThemselves() {
        assertEquals(Integer.class, ClassMappingKt.getJavaClass(JvmClassMappingKt.getKotlinClass(int.class)));
        assertEquals(Character.class, ClassMappingKt.getJavaClass(JvmClassMappingKt.getKotlinClass(char.class)));
        assertEquals(String.class, ClassMappingKt.getJavaClass(JvmClassMappingKt.getKotlinClass(String.class)));
        // void is expected back unchanged rather than mapped to a wrapper, unlike int and char.
        assertEquals(void.class, ClassMappingKt.getJavaClass(JvmClassMappingKt.getKotlinClass(void.class)));
    }
}

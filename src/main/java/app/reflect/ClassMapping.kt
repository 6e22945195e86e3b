package app.reflect

import kotlin.reflect.KClass

  /**
   * Primitive classes map to their boxed wrapper, so Int::class gives java.lang.Integer; an
   * unlisted primitive such as void comes back unchanged.
   */
  fun <T: Any> KClass<T>.getJavaClass(): Class<T> {
    val clazz: Class<T> = java

    if (!clazz.isPrimitive) {
      return clazz
    } else {
      return when (clazz.name) {
        "double" -> java.lang.Double::class.java
        "int" -> java.lang.Integer::class.java
        "byte" -> java.lang.Byte::class.java
        "char" -> java.lang.Character::class.java
        "long" -> java.lang.Long::class.java
        "boolean" -> java.lang.Boolean::class.java
        "float" -> java.lang.Float::class.java
        "short" -> java.lang.Short::class.java
        else -> {
          clazz
        }
      } as Class<T>
    }
  }

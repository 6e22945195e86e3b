/*
 * Maps a Kotlin class to its Java class, swapping a primitive class for its boxed wrapper, so
 * Int::class yields java.lang.Integer rather than int.
 */
package app.reflect

import kotlin.reflect.KClass

  fun <T: Any> KClass<T>.getJavaClass(): Class<T> {
    val clazz: Class<T> = java

    if (!clazz.isPrimitive) {
      return clazz
    } else {
      return when (clazz.name) {
        "double" -> Double::class.javaObjectType
        "int" -> Int::class.javaObjectType
        "byte" -> Byte::class.javaObjectType
        "char" -> Char::class.javaObjectType
        "long" -> Long::class.javaObjectType
        "boolean" -> Boolean::class.javaObjectType
        "float" -> Float::class.javaObjectType
        "short" -> Short::class.javaObjectType
        else -> {
          // Void is also primitive but unmatched, so it comes back unchanged.
          clazz
        }
      } as Class<T>
    }
  }

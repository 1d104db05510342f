/*
 * Adds a null check to Gson's handling of Kotlin classes. For a type carrying kotlin.Metadata, it
 * wraps the delegate adapter that Gson would otherwise use. Writing passes straight through.
 * Reading first parses the input into a tree and rejects JSON null or missing keys for
 * non-nullable properties. It then lets the delegate build the object from that tree.
 */
package net.ku.sm.util.json

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.Streams
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import kotlin.reflect.full.memberProperties
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/* custom setting which for contains 'null type of fields' */
@Suppress("unused")
class KtNullableCkAdapterFactory : TypeAdapterFactory {

    val logger: Logger = LoggerFactory.getLogger(this::class.java)

    @Suppress("UNCHECKED_CAST")
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        // getDelegateAdapter skips this factory, so the returned adapter does not resolve back to
        // itself.
        val delegate = gson.getDelegateAdapter(this, type)

        /* filter non-kotlin type of data */
        val kotlin = type.rawType.declaredAnnotations.find { it.annotationClass.qualifiedName == "kotlin.Metadata" }
        @Suppress("UNCHECKED_CAST")
        if (null == kotlin) return null

        return object : TypeAdapter<T>() {

            override fun write(out: JsonWriter, value: T) {
                delegate.write(out, value)
            }

            override fun read(input: JsonReader): T {
                // The reader can be consumed only once, so the value is kept as a tree for both
                // the check and the delegate.
                val jse: JsonElement = Streams.parse(input)
                // Arrays, primitives and null are not checked.
                if (jse.isJsonObject) {
                    val jso = jse.asJsonObject
                    val allField = getAllFields(type.rawType)
                    val kc = (type.rawType as Class<*>).kotlin
                    for (field in kc.memberProperties) {
                        val backing = allField[field.name]
                        // Properties without a backing field, or whose field is transient, are
                        // skipped.
                        if (backing == null || Modifier.isTransient(backing.modifiers)) continue
                        @Suppress("EXPERIMENTAL_API_USAGE")
                        val name = try {
                            (allField[field.name] ?: throw NoSuchFieldException())
                                .getAnnotation(SerializedName::class.java)?.value
                        } catch (e: Throwable) {
                            logger.warn("property [${field.name}] ${e.message}", e)
                            null
                        } ?: field.name
                        if (!field.returnType.isMarkedNullable) {
                            // A class with `val id: String` fails on {"id":null} and on {}, but
                            // `val id: String?` accepts both.
                            if (null == jso[name] || jso[name] is JsonNull) {
                                throw Json2KtFormatParseException("${kc.qualifiedName} non-nullable property [$name] is null")
                            }
                        }
                    }
                }
                // Delegate failures are rewrapped, so callers see one exception type.
                return runCatching { delegate.fromJsonTree(jse) }.getOrElse { e ->
                    throw Json2KtFormatParseException(e.message)
                }
            }
        }
    }

    /* util */
    @Suppress("SameParameterValue")
    fun getAllFields(clazz: Class<*>?): MutableMap<String, Field> {
        // Superclass fields are added first and subclass fields overwrite them, so a shadowed name
        // maps to the subclass field. The recursion ends at a null superclass with an empty map.
        return clazz?.run {
            getAllFields(superclass).also { map ->
                declaredFields.forEach { f -> map[f.name] = f }
            }
        } ?: mutableMapOf()
    }
}

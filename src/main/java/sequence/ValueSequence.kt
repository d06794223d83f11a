/*
 * The rule GeneratorIterator follows after its first value: nextValue.next(value) gives the value
 * after value, the next integer.
 */
package sequence

class ValueSequence {
    val nextValue = Successor

    object Successor {
        fun next(value: Any): Any = (value as Int) + 1
    }
}

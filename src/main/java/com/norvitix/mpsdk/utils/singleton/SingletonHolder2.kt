/*
 * Keeps one instance built lazily from two arguments; init and the two-argument getInstance share
 * a path, and plain getInstance throws until that path has run.
 */
package com.norvitix.mpsdk.utils.singleton

@Suppress("unused")
open class SingletonHolder2<out InstanceClass, in Arg0Class, in Arg1Class>(
        _constructor: (Arg0Class, Arg1Class) -> InstanceClass
) {
    private val instanceConstructor: (Arg0Class, Arg1Class) -> InstanceClass = _constructor

    @Volatile private var instance: InstanceClass? = null

    fun getInstance(arg0: Arg0Class, arg1: Arg1Class): InstanceClass {
        // Fast unlocked read once set; the recheck inside the lock stops two threads both
        // constructing.
        return instance ?: synchronized(this) {
            instance ?: instanceConstructor(arg0, arg1).also { instance = it }
        }
    }

    fun getInstance(): InstanceClass {
        return instance ?: throw ExceptionInInitializerError("This class not yet initialized")
    }

    fun init(arg0: Arg0Class, arg1: Arg1Class): InstanceClass {
        return getInstance(arg0, arg1)
    }
}

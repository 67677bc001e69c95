/*
 * Same lazy single-instance holder taking three constructor arguments: the first three-argument
 * call builds and stores the instance, later ones return it unchanged whatever they pass.
 */
package com.norvitix.mpsdk.utils.singleton

@Suppress("unused")
open class SingletonHolder3<out InstanceClass, in Arg0Class, in Arg1Class, in Arg2Class>(
        _constructor: (Arg0Class, Arg1Class, Arg2Class) -> InstanceClass
) {
    private val instanceConstructor: (Arg0Class, Arg1Class, Arg2Class) -> InstanceClass = _constructor

    /**
     * Volatile so threads reading outside the lock see the instance once another thread has stored
     * it.
     */
    @Volatile private var instance: InstanceClass? = null

    fun getInstance(arg0: Arg0Class, arg1: Arg1Class, arg2: Arg2Class): InstanceClass {
        return instance ?: synchronized(this) {
            instance ?: instanceConstructor(arg0, arg1, arg2).also { instance = it }
        }
    }

    fun getInstance(): InstanceClass {
        return instance ?: throw ExceptionInInitializerError("This class not yet initialized")
    }

    fun init(arg0: Arg0Class, arg1: Arg1Class, arg2: Arg2Class): InstanceClass {
        return getInstance(arg0, arg1, arg2)
    }
}

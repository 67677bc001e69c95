/*
 * Keeps a single instance built lazily from one argument: the first init or getInstance(arg0)
 * constructs it under a lock, later calls reuse it, and getInstance() alone needs that first call.
 */
package com.norvitix.mpsdk.utils.singleton

@Suppress("unused")
open class SingletonHolder1<out InstanceClass, in Arg0Class>(_constructor: (Arg0Class) -> InstanceClass) {
    private val instanceConstructor: (Arg0Class) -> InstanceClass = _constructor

    @Volatile private var instance: InstanceClass? = null

    open fun getInstance(arg0: Arg0Class): InstanceClass {
        return instance ?: synchronized(this) {
            // Arguments passed after the first build are ignored.
            instance ?: instanceConstructor(arg0).also { instance = it }
        }
    }

    open fun getInstance(): InstanceClass {
        return instance ?: throw ExceptionInInitializerError("This class not yet initialized")
    }

    open fun init(arg0: Arg0Class): InstanceClass {
        return getInstance(arg0)
    }
}

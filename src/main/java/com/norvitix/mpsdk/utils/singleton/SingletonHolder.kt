package com.norvitix.mpsdk.utils.singleton

/**
 * This class is a util for SingletonClass
 *
 * @param _constructor a given instance constructor with out any param
 */
@Suppress("unused")
open class SingletonHolder<out InstanceClass>(_constructor: () -> InstanceClass) {
    private val instanceConstructor: () -> InstanceClass = _constructor

    /**
     * Volatile, so a thread that skips the lock sees a fully built instance. The constructor runs
     * at most once per holder.
     */
    @Volatile private var instance: InstanceClass? = null

    open fun getInstance(): InstanceClass {
        return instance ?: synchronized(this) {
            instance ?: instanceConstructor().also { instance = it }
        }
    }
}

package inject

interface InstanceFactory {
    fun get(): Any
}

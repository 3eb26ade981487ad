/*
 * Lifecycle contract of two no-argument callbacks, init and destroy, returning nothing.
 */
package top.mideren.square.distributed.core.interfaces;

public interface ILifecycle {
    /**
     * Pairs with destroy.
     */
    void init();

    void destroy();
}

package top.mideren.square.distributed.core.interfaces;

public interface ILifecycle {
    /**
     * Pairs with destroy; the shown interface does not fix the call order.
     */
    void init();

    void destroy();
}

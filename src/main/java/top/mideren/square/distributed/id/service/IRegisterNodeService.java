package top.mideren.square.distributed.id.service;

/**
 * Registers this node with whatever hands out worker ids; the caller of the ID getter supplies it.
 */
public interface IRegisterNodeService {

    /**
     * @return the worker id of this node
     */
    long registerNode();
}

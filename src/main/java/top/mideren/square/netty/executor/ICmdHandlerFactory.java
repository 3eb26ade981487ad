/*
 * Interface with an initialization hook and a lookup returning a protobuf-message command handler
 * keyed by a class.
 */
package top.mideren.square.netty.executor;

import com.google.protobuf.GeneratedMessageV3;

import top.mideren.square.netty.handle.ICmdHandler;

public interface ICmdHandlerFactory {
    void tryInit();

    ICmdHandler<? extends GeneratedMessageV3> create(Class<?> id);
}

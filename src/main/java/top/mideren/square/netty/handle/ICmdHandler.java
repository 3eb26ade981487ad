package top.mideren.square.netty.handle;

import com.google.protobuf.GeneratedMessageV3;

/**
 * Handles one kind of protobuf command; ICmdHandlerFactory supplies one per message class.
 */
public interface ICmdHandler<T extends GeneratedMessageV3> {
}

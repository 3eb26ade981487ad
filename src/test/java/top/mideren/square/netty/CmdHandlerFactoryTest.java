/*
 * Shows a factory contract for protobuf commands: create maps a message class to its handler, and
 * here Empty maps to an empty handler.
 */
package top.mideren.square.netty;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.protobuf.Empty;
import com.google.protobuf.GeneratedMessageV3;

import org.junit.jupiter.api.Test;

import top.mideren.square.netty.executor.ICmdHandlerFactory;
import top.mideren.square.netty.handle.ICmdHandler;

class CmdHandlerFactoryTest {

    @Test
    void callersImplementTheContractForAProtobufMessage() {
        ICmdHandler<Empty> handler = new ICmdHandler<>() {
        };
        ICmdHandlerFactory factory = new ICmdHandlerFactory() {
            @Override
            public void tryInit() {
            }

            @Override
            public ICmdHandler<? extends GeneratedMessageV3> create(Class<?> id) {
                // Any class other than Empty gets null.
                return id == Empty.class ? handler : null;
            }
        };
        // assertSame checks identity: the factory returns the very handler instance it holds.
        assertSame(handler, factory.create(Empty.class));
    }
}

/*
 * Concrete snowflake ID getter that passes its node registration service and snowflake settings to
 * the base class and adds no behaviour.
 */
package top.mideren.square.distributed.id.service;

import top.mideren.square.distributed.id.entity.SnowflakeProperties;
import top.mideren.square.distributed.id.service.impl.BaseIDSnowflakeGetterService;

public class IDSnowflakeGetterService extends BaseIDSnowflakeGetterService {

    public IDSnowflakeGetterService(IRegisterNodeService registerNodeService, SnowflakeProperties snowflakeProperties) {
        super(registerNodeService, snowflakeProperties);
    }

    /**
     * Empty body: shutdown releases nothing here and skips the base class version.
     */
    @Override
    public void destroy() {
    }
}

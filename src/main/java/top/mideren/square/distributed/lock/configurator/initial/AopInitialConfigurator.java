/*
 * Registers the aspect bean and hands it the Lock bean resolved by type from the context,
 * whichever backend supplied it.
 */
package top.mideren.square.distributed.lock.configurator.initial;

import java.util.concurrent.locks.Lock;

import org.springframework.context.annotation.Bean;

import top.mideren.square.distributed.lock.aop.DistributionAspect;

public class AopInitialConfigurator {
    @Bean
    public DistributionAspect distributionAspect(Lock lock){
        return new DistributionAspect(lock);
    }
}

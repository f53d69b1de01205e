/*
 * Supplies ProxyRestTemplateObject instances to a commons-pool2 pool by looking them up in the
 * Spring bean factory, and decides during validation whether a pooled object may stay. Proxied
 * objects validate themselves, and unproxied ones expire by age; any object that fails is
 * destroyed through the bean factory.
 */
package net.lorvara.http.spider.proxy;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;

/**
 * ProxyRestTemplateObject工厂
 */
public class ProxyRestTemplateFactory extends BasePooledObjectFactory<ProxyRestTemplateObject> {
    private static final Logger logger = LoggerFactory.getLogger(ProxyRestTemplateFactory.class);

    /**
     * Must be a DefaultListableBeanFactory, because a failed validation casts it to destroy the
     * bean and would otherwise throw ClassCastException.
     */
    private BeanFactory beanFactory;



    public ProxyRestTemplateFactory(BeanFactory beanFactory) {
        this.beanFactory = beanFactory;
    }

    @Override
    public ProxyRestTemplateObject create() throws Exception {
        // Looked up by name, so an unknown name or a wrong bean type throws a Spring exception.
        return beanFactory.getBean("spiderProxyRestTemplateObject",ProxyRestTemplateObject.class);
    }

    @Override
    public PooledObject<ProxyRestTemplateObject> wrap(ProxyRestTemplateObject obj) {
        return new DefaultPooledObject<>(obj);
    }

    @Override
    public boolean validateObject(PooledObject<ProxyRestTemplateObject> p) {
        ProxyRestTemplateObject object = p.getObject();
        boolean validate = true;
        if (object.isProxy()){
            validate = object.validate();
        }else {
            // 300000 ms is five minutes: an object created at t is rejected from t+300000 on.
            if (System.currentTimeMillis() - object.getCreateTime() >= 300000){
                validate = false;
            }
        }
        // 如果验证失败了，就销毁这个对象
        if (!validate){
            ((DefaultListableBeanFactory) beanFactory).destroyBean(object);
        }

        return validate;
    }
}

/*
 * Configurable greeter that logs its create and destroy callbacks to a shared static list and
 * keeps the bean context handed to it. Tests use it to watch lifecycle order and bean lookup.
 */
package org.garvovex.corenut.scm.support;

import java.util.ArrayList;
import java.util.List;

import org.garvovex.corenut.commons.bean.BeanLifecycle;
import org.garvovex.corenut.scm.BeanContextAware;

public class GreeterImpl implements Greeter, BeanLifecycle, BeanContextAware {
    static final List<String> EVENTS = new ArrayList<String>();

    private String greeting;
    /**
     * The empty default keeps greet from appending "null" when no punctuation is set.
     */
    private String punctuation = "";
    private BeanContext context;

    public void setGreeting(String greeting) {
        this.greeting = greeting;
    }

    public void setPunctuation(String punctuation) {
        this.punctuation = punctuation;
    }

    public String greet(String name) {
        return greeting + " " + name + punctuation;
    }

    public boolean knowsBean(String name) {
        // Needs onSetBeanContext to have run first.
        return context.containsBean(name);
    }

    public void onSetBeanContext(BeanContext context) {
        this.context = context;
    }

    public void onCreate() {
        EVENTS.add("create " + greeting);
    }

    public void onDestroy() {
        EVENTS.add("destroy " + greeting);
    }
}

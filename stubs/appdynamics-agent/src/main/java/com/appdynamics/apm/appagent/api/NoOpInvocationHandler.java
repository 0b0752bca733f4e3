/*
 * Stand-in, not the AppDynamics agent: the published agent API (com.appdynamics.agent:agent-api)
 * creates its metric and event publishers with this handler, which only an attached agent
 * supplies. Without an agent, this one lets the API's do-nothing path run. An attached agent's own
 * class is loaded ahead of it.
 */
package com.appdynamics.apm.appagent.api;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class NoOpInvocationHandler implements InvocationHandler {

    /**
     * Every publisher method returns void, so nothing is returned.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        return null;
    }
}

/*
 * Checks that a HelloWorld handed out as a javax.xml.rpc.Service still returns its port; the proxy
 * answers every method call with the same HelloIF object.
 */
package samples.webservices.jaxrpc.simple;

import static org.junit.Assert.assertSame;

import java.lang.reflect.Proxy;

import org.junit.Test;

public class HelloWorldTest {

    @Test
    public void clientObtainsThePortFromTheService() {
        HelloIF port = new HelloIF() { };
        HelloWorld service = (HelloWorld) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {HelloWorld.class}, (proxy, method, args) -> port);
        // The upcast compiles only because HelloWorld extends Service; casting back then reaches
        // getHelloIFPort.
        javax.xml.rpc.Service asService = service;
        assertSame(port, ((HelloWorld) asService).getHelloIFPort());
    }
}

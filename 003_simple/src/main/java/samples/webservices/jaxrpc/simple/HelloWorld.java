/*
 * JAX-RPC service interface whose single method hands clients the HelloIF port.
 */
package samples.webservices.jaxrpc.simple;

public interface HelloWorld extends javax.xml.rpc.Service {

    public samples.webservices.jaxrpc.simple.HelloIF getHelloIFPort();

}

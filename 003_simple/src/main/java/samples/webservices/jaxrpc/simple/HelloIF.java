package samples.webservices.jaxrpc.simple;

/**
 * The port interface that the HelloWorld service hands out to its clients.
 */
public interface HelloIF extends java.rmi.Remote {
}

/*
 * Stand-in for the application server, which can't be had here. Its JNDI factory points
 * the ormi:// provider URL at an ActiveMQ broker on the same host and binds the two names
 * that the programs look up; main() starts that broker.
 */
package com.evermind.server.rmi;

public class RMIInitialContextFactory extends org.apache.activemq.jndi.ActiveMQInitialContextFactory {
    // The ormi protocol's default port.
    private static final int PORT = 23791;

    public javax.naming.Context getInitialContext(java.util.Hashtable environment)
        throws javax.naming.NamingException {
        java.util.Hashtable<Object, Object> env = new java.util.Hashtable<Object, Object>(environment);
        String host = java.net.URI.create((String)env.get(javax.naming.Context.PROVIDER_URL)).getHost();
        env.put(javax.naming.Context.PROVIDER_URL, "tcp://" + host + ":" + PORT);
        env.put("connectionFactoryNames", "jms/QueueConnectionFactory");
        env.put("queue.jms/sampleQueue", "sampleQueue");
        return super.getInitialContext(env);
    }

    public static void main(String[] args) throws Exception {
        org.apache.activemq.broker.BrokerService broker = new org.apache.activemq.broker.BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.addConnector("tcp://localhost:" + PORT);
        broker.start();
        broker.waitUntilStopped();
    }
}

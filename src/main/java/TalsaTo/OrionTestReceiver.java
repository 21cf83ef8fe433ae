/*
 * Listens on the queue found under "jms/sampleQueue" and answers each request by printing its
 * String payload and sending a numbered String reply to the queue named in the request's
 * JMSReplyTo. The constructor builds a JNDI context, then initJMS opens one connection with a read
 * session whose receiver has this object as its listener. Each onMessage call opens a short-lived
 * write session on that same connection, sends one reply and closes the session, while respNumber
 * carries the reply count across calls. closeJMS tears down the receiver, read session and
 * connection, and is called on failures and by OrionTestSender's main.
 */
package TalsaTo;

/**
 * Simple JMS Point-to-Point example to demonstrate retrieving
 * and logging messages from a queue and replying to them. This class is
 * intended to be used in conjuction with OrionTestSender.java.
 */
public class OrionTestReceiver implements javax.jms.MessageListener {
    /**
     * Shared by initJMS, by onMessage (which opens a write session on it for each reply) and by
     * closeJMS.
     */
    private javax.jms.QueueConnection conn = null;
    private javax.jms.Queue requestQueue = null;
    private javax.jms.QueueReceiver rec = null;
    private javax.jms.QueueSender msgSender = null;

    private javax.jms.QueueSession readSession = null;
    private javax.jms.QueueSession writeSession=null;
    private javax.naming.Context ctx = null;
    /**
     * Incremented before each send, so the first reply carries "Response Message1".
     */
    private int respNumber=0;
    
    /**
     * Creates a new OrionTestReceiver object and starts listening
     * on the request queue.
     */
    
    public OrionTestReceiver() {
        // initJMS catches its own exceptions, so this catch only sees a failure from
        // getInitialContext; nothing is open yet then, and the null checks in closeJMS skip every
        // object.
        try {
            ctx = getInitialContext();
            initJMS();
        } catch (Exception e) {
            e.printStackTrace();
            closeJMS();
        }
    }
    
    /**
     * Builds a JNDI context from fixed factory, provider and login properties; OrionTestSender has
     * an identical copy.
     */
    protected static javax.naming.Context getInitialContext() throws
        javax.naming.NamingException {
        java.util.Properties p = new java.util.Properties();
        p.setProperty(javax.naming.Context.INITIAL_CONTEXT_FACTORY,
                      "com.evermind.server.rmi.RMIInitialContextFactory");
        p.setProperty(javax.naming.Context.PROVIDER_URL, "ormi://localhost/default");
        p.setProperty(javax.naming.Context.SECURITY_PRINCIPAL, "admin");
        p.setProperty(javax.naming.Context.SECURITY_CREDENTIALS, "PASSWORD");
        return new javax.naming.InitialContext(p);
    }
    
    private void initJMS() {
        try {
            // PortableRemoteObject.narrow casts the remote reference returned by the lookup to the
            // requested interface.
            javax.jms.QueueConnectionFactory qcf =
                (javax.jms.QueueConnectionFactory)javax.rmi.PortableRemoteObject.narrow(ctx.lookup(
                    "jms/QueueConnectionFactory"), javax.jms.QueueConnectionFactory.class);
            requestQueue =
                (javax.jms.Queue)javax.rmi.PortableRemoteObject.narrow(ctx.lookup("jms/sampleQueue"),
                    javax.jms.Queue.class);
            conn = qcf.createQueueConnection();
            readSession = conn.createQueueSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
            rec = readSession.createReceiver(requestQueue);
            // The listener is set before conn.start(), because a JMS connection delivers nothing
            // until it is started.
            rec.setMessageListener(this);
            System.out.println("Receiver:  Ready to receive messages");
            conn.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void main(String arg[]) {
        new OrionTestReceiver();
    }
    
    /**
     * Logs a message from the request queue and sends a numbered
     * response to the message's reply-to queue.
     */
    
    public void onMessage(javax.jms.Message msg) {
        // Expects the ObjectMessages that OrionTestSender sends; this cast comes before the try,
        // so its exception does not reach closeJMS.
        javax.jms.ObjectMessage l_msg = (javax.jms.ObjectMessage)msg;
        try {
            System.out.print("Receiver:  Read this message from the requestQueue:");
            System.out.println((String)l_msg.getObject());
            writeSession = conn.createQueueSession(false,javax.jms.Session.AUTO_ACKNOWLEDGE);
            System.out.println("Receiver: Created the writeSession");
            javax.jms.QueueSender msgSender =
        writeSession.createSender((javax.jms.TemporaryQueue)msg.getJMSReplyTo());
            System.out.println("Receiver:  Created a sender on JMSReplyTo destination: "+
                ((javax.jms.TemporaryQueue)msg.getJMSReplyTo()).getQueueName());
        javax.jms.ObjectMessage responseMsg = writeSession.createObjectMessage();
        // Example: after two earlier replies, the third request gets "Response Message3".
        respNumber++;
        responseMsg.setObject("Response Message"+respNumber);
        msgSender.send(responseMsg);
            System.out.println("Receiver:  Sent response number: "+respNumber);
            // Closing the session also closes the sender created from it.
            writeSession.close();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Reciever: Exception occured");
            // Any failure here closes the connection, so no later request is answered.
            closeJMS();
        }
    }

    /**
     * Closes in reverse order of creation; the null checks allow a call after partial setup, and a
     * JMSException from one close skips the rest.
     */
    public void closeJMS(){
        try {
            if (rec != null) rec.close();
            if (readSession != null) readSession.close();
        if (conn != null) conn.close();
        }
        catch (javax.jms.JMSException jmse)
        {
            jmse.printStackTrace();
            System.out.println("Unable to close all JMS Objects");

        }
    }
}

/*
 * Sends String requests to the queue found under "jms/sampleQueue" and collects the replies on a
 * temporary queue of its own. The constructor sets up JNDI and JMS, then creates an
 * OrionTestReceiver in the same process to answer the requests. initJMS uses one connection with
 * two sessions: the write session holds the sender to the shared queue, the read session owns the
 * temporary queue and a receiver with this object as listener. main sends three requests, waits
 * for three replies or ten seconds, then closes this sender's objects and the receiver's.
 */
package TalsaTo;

/**
 * Simple JMS Point-to-Point example to demonstrate sending
 * messages to a queue and receiving the responses on a temporary queue.
 * This class is intended to be used in conjuction with OrionTestReceiver.java.
 */
public class OrionTestSender implements javax.jms.MessageListener{
    /**
     * volatile because onMessage increments it on the provider's delivery thread while main reads
     * it in the waitForResponse loop.
     */
    private volatile int messageReceived=0;
    private javax.jms.Queue queue = null;
    private javax.jms.QueueSender msgSender = null;
    private javax.jms.QueueReceiver responseReceiver = null;
    private javax.jms.QueueSession writeSession = null;
    private javax.jms.QueueSession readSession = null;
    private javax.jms.QueueConnection conn = null;
    /**
     * Created by readSession and attached as reply-to on every request, so replies come back to
     * this sender.
     */
    private javax.jms.TemporaryQueue responseQueue=null;
    private javax.naming.Context ctx = null;
    private OrionTestReceiver myReceiver;
    
    /**
     * Creates a new OrionTestSender object, which sends requests to
     * a queue and listens for responses on a temporary queue. It also
     * creates an OrionTestReceiver to answer the requests.
     */
    public OrionTestSender() {
        try {
            ctx = getInitialContext();
            initJMS();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Built after this sender's setup and outside the try; it is fully constructed before main
        // sends its first request.
        myReceiver = new OrionTestReceiver();
    }
    
    private void initJMS() {
        try {
            // A plain cast of the lookup result, without the narrow call the receiver uses.
            javax.jms.QueueConnectionFactory qcf =
                (javax.jms.QueueConnectionFactory)ctx.lookup("jms/QueueConnectionFactory");
            javax.jms.Queue queue = (javax.jms.Queue)ctx.lookup("jms/sampleQueue");
            conn = qcf.createQueueConnection();
            readSession = conn.createQueueSession(false,javax.jms.Session.AUTO_ACKNOWLEDGE);
            writeSession = conn.createQueueSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
            msgSender = writeSession.createSender(queue);
            // A temporary queue lasts as long as the connection that created it.
            responseQueue = readSession.createTemporaryQueue();
            System.out.println("Sender:  The temporary queue was assigned this name: "+
        responseQueue.toString());
            responseReceiver = readSession.createReceiver(responseQueue);
            // Set before conn.start() so that replies are delivered to onMessage once delivery
            // begins.
            responseReceiver.setMessageListener(this);
        conn.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Method to send a message to the queue
     */
    public void sendRequest(String requestMessage)
    {
        try
        {
            javax.jms.ObjectMessage requestMsg = writeSession.createObjectMessage();
            requestMsg.setObject(requestMessage);
            // Lets the receiver address its reply without a JNDI lookup of its own.
            requestMsg.setJMSReplyTo(responseQueue);
            msgSender.send(requestMsg);
            System.out.println("Sender:  Sent the request to the permanent queue");
        }
        catch (Exception e )
        {
            e.printStackTrace();
            // A failed send closes every JMS object of this sender.
            closeJMS();
        }
    }
    
    public void onMessage(javax.jms.Message msg) {
        System.out.println("Sender:  Got the message from temporary response queue");
        // Messages of other types are not printed but still counted below.
        if(msg instanceof javax.jms.ObjectMessage)
        {
            javax.jms.ObjectMessage l_msg = (javax.jms.ObjectMessage)msg;
            try {
                System.out.println("Sender:  The message was: "+
                    (String)l_msg.getObject());
                } catch (javax.jms.JMSException jmse) {
                    System.out.println("Unable to print the message");
                }
            }
            // Counts every delivered message, whether or not its payload could be printed.
            messageReceived++;
        }
        
        /**
         * Same fixed JNDI properties as OrionTestReceiver.getInitialContext.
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
        
        // Spins until three responses have arrived, or for ten seconds at most.
        private void waitForResponse()
        {
            // Example: with the deadline at now plus 10000 ms, the loop ends when the third reply
            // raises messageReceived to 3 or when ten seconds pass, and the caller cannot tell
            // which.
            long deadline = System.currentTimeMillis()+10000;
            while (messageReceived<3 && System.currentTimeMillis()<deadline){}
        }
        
        /**
         * Closes the producer and write session, then the consumer, read session and connection;
         * closing the connection also removes the temporary queue, and a JMSException skips the
         * closes after it.
         */
        public void closeJMS()
        {
            try {
                msgSender.close();
                writeSession.close();
                responseReceiver.close();
                readSession.close();
                conn.close();
            }
            catch (javax.jms.JMSException jmse) {
                jmse.printStackTrace();
                System.out.println("Unable to close all JMS objects");

            }
        }

        public static void main(String[] args){
            OrionTestSender myTester = new OrionTestSender();
            // Runs for i = 1, 2, 3, matching the three replies waitForResponse waits for.
            for(int i=1;i<4;i++)
            {
                myTester.sendRequest("Request Msg. Number: "+i);
            }
            myTester.waitForResponse();
            myTester.closeJMS();
            // The receiver is closed last, after this sender no longer expects replies.
            myTester.myReceiver.closeJMS();
        }

}

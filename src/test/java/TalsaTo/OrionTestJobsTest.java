/*
 * Starts an in-memory ActiveMQ broker on port 23791 before each test and captures standard output,
 * then drives the receiver and sender programs through the JNDI context that
 * OrionTestReceiver.getInitialContext() returns. connect() builds a session with a request sender
 * and a temporary reply queue, and sendRequest and receiveReply exchange ObjectMessages over it.
 * Assertions check the reply text and the printed output. Through eventually(), they also check
 * that producers or connections on the broker drain away.
 */
package TalsaTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the programs against a broker on the port that the server stand-in's
 * JNDI factory points them at, through their own getInitialContext().
 */
public class OrionTestJobsTest {
    private org.apache.activemq.broker.BrokerService broker;
    private java.io.PrintStream stdout = System.out;
    private java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    private javax.jms.QueueConnection conn;
    private javax.jms.QueueSession session;
    private javax.jms.QueueSender requestSender;
    private javax.jms.TemporaryQueue replyQueue;
    private javax.jms.QueueReceiver replyReceiver;

    @Before
    public void startBroker() throws Exception {
        broker = new org.apache.activemq.broker.BrokerService();
        // Without persistence or JMX the broker lives only in memory, so no queued message
        // outlasts a test.
        broker.setPersistent(false);
        broker.setUseJmx(false);
        // This is the port the JNDI factory rewrites every provider URL to, so the programs reach
        // this broker.
        broker.addConnector("tcp://localhost:23791");
        broker.start();
        // Autoflush makes text printed by the programs land in the buffer before assertions read
        // it.
        System.setOut(new java.io.PrintStream(out, true));
    }

    @After
    public void stopBroker() throws Exception {
        System.setOut(stdout);
        // conn is still null when a test never calls connect(), as in the sender test.
        if (conn != null) {
            conn.close();
        }
        broker.stop();
        broker.waitUntilStopped();
    }

    private void connect() throws Exception {
        javax.naming.Context ctx = OrionTestReceiver.getInitialContext();
        conn = ((javax.jms.QueueConnectionFactory)ctx.lookup("jms/QueueConnectionFactory")).createQueueConnection();
        session = conn.createQueueSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
        requestSender = session.createSender((javax.jms.Queue)ctx.lookup("jms/sampleQueue"));
        replyQueue = session.createTemporaryQueue();
        replyReceiver = session.createReceiver(replyQueue);
        // Until the connection starts, replyReceiver gets no deliveries, so receive() would only
        // time out.
        conn.start();
    }

    private void sendRequest(String text, javax.jms.Destination replyTo) throws Exception {
        javax.jms.ObjectMessage msg = session.createObjectMessage(text);
        msg.setJMSReplyTo(replyTo);
        requestSender.send(msg);
    }

    private Object receiveReply(long timeout) throws Exception {
        javax.jms.ObjectMessage msg = (javax.jms.ObjectMessage)replyReceiver.receive(timeout);
        // A null message means the timeout passed with no reply.
        return msg == null ? null : msg.getObject();
    }

    private static boolean eventually(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls up to 50 times at 100 ms, about five seconds, then tests once more so the result
        // reflects the latest state.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void receiverAnswersEachRequestWithANumberedResponse() throws Exception {
        OrionTestReceiver receiver = new OrionTestReceiver();
        connect();
        sendRequest("first", replyQueue);
        sendRequest("second", replyQueue);
        assertEquals("Response Message1", receiveReply(5000));
        assertEquals("Response Message2", receiveReply(5000));
        org.apache.activemq.broker.region.Destination replies =
            broker.getDestination((org.apache.activemq.command.ActiveMQDestination)replyQueue);
        // Waits until no producer remains on the reply queue after both replies.
        assertTrue(eventually(() -> replies.getDestinationStatistics().getProducers().getCount() == 0));
        receiver.closeJMS();
    }

    @Test
    public void receiverClosesOnARequestWithNoReplyTo() throws Exception {
        new OrionTestReceiver();
        connect();
        sendRequest("no reply-to", null);
        sendRequest("after", replyQueue);
        // A missing reply-to is expected to stop the receiver, so the second request gets no
        // answer within two seconds.
        assertNull(receiveReply(2000));
        assertTrue(out.toString().contains("Reciever: Exception occured"));
    }

    @Test(timeout = 30000)
    public void senderPrintsThreeResponsesAndLeavesNoConnection() throws Exception {
        OrionTestSender.main(new String[0]);
        for (int i = 1; i < 4; i++) {
            // Checks for responses 1, 2 and 3, since i runs from 1 while below 4.
            assertTrue(out.toString().contains("Sender:  The message was: Response Message" + i));
        }
        org.apache.activemq.broker.TransportConnector connector = broker.getTransportConnectors().get(0);
        // The broker's single TCP connector must end with no open connections, showing the sender
        // closed its own.
        assertTrue(eventually(() -> connector.getConnections().isEmpty()));
    }
}

/*
 * Stand-in for JSR-120 (Wireless Messaging API), javax.wireless.messaging.MessageConnection:
 * only the members that the game calls. MicroEmulator has no "sms" protocol, so
 * Connector.open("sms://...") fails before any of these is reached and the game takes
 * its own failure path: nothing is sent and the SMS billing stays unpaid.
 */
package javax.wireless.messaging;

import java.io.IOException;
import javax.microedition.io.Connection;

/**
 * Unlike JSR-120, there is no receive or BINARY_MESSAGE.
 */
public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}

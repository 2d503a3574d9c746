/*
 * Stand-in for JSR-120 (Wireless Messaging API), javax.wireless.messaging.TextMessage:
 * only the members that the game calls.
 */
package javax.wireless.messaging;

/**
 * Unlike JSR-120, this stub has no getPayloadText.
 */
public interface TextMessage extends Message {
    void setPayloadText(String text);
}

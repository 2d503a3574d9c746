/*
 * Stand-in for JSR-120 (Wireless Messaging API), javax.wireless.messaging.Message:
 * no registry serves the API, so only the members that the game calls are written.
 */
package javax.wireless.messaging;

/**
 * Unlike JSR-120, this stub has no getAddress or getTimestamp.
 */
public interface Message {
    void setAddress(String address);
}

/*
 * Callback that receives a message as an integer type with a payload.
 */
package net.bravatec.interace;

public interface MessageListener {
    public void onReceiveMessage(int notificationType, Object obj);
}

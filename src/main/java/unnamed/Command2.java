/*
 * Reads a one-byte type from a packet and, only for type 1, a channel string and then a message
 * string. toCommandString joins them as /c, the color-tagged channel, /m, a space tag and the
 * message.
 */
package unnamed;

public final class Command2 {
        private String message;
        private String channel;
        public byte type;
        
        public Command2(Packet packet){
            // The reads must follow the packet's field order; for any type other than 1, channel
            // and message stay null.
            type = packet.readByte();
            if (type == 1){
                channel = packet.readString();
                message = packet.readString();
            }
        }        
        
        public final String toCommandString(){
            StringBuffer strBuffer = new StringBuffer();
            String name = RichText.colorTag(0x00FFFF00,channel);
            strBuffer.append("/c");            
            strBuffer.append(name);
            strBuffer.append("/m");
            strBuffer.append(RichText.spaceTag(UiMessages.spacebar));
            strBuffer.append(message);
            return strBuffer.toString();
        }
    }

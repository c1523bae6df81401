/*
 * Packet whose type is chosen again on every toBytes from the payload length: 193 up to 255 bytes,
 * otherwise 209.
 */
package CalroLix;

class FixedLengthPacket extends OptionBase
{
    public FixedLengthPacket()
    {
        this.setHeader(encodeWideLong(116L));
        this.setPacketType(193);
    }
    @Override
    public byte[] toBytes()
    {
        // payloads longer than 255 bytes need the extended packet type
        this.setPacketType(
                (this.getPayload().length <= 255) ?
                        193 :
                        209
        );

        return super.toBytes();
    }
}

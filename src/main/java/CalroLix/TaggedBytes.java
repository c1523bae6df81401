/*
 * Type-tagged byte block serialised as an int type, an int length and that many content bytes; the
 * reading constructor consumes them in that order.
 */
package CalroLix;

class TaggedBytes {
	public int type;
	public byte[] content;
	
	TaggedBytes(ByteReader inputBuffer) {
		type = 0;
		content = ByteConstants.EMPTY;
		type = inputBuffer.readInt();
		content = inputBuffer.readBytes(inputBuffer.readInt());
	}

	public TaggedBytes() {
		type = 0;
		content = ByteConstants.EMPTY;
	}

	public TaggedBytes(int type, byte content[]) {
		this.type = type;
		this.content = content;
	}

	public byte[] toBytes() {
		ByteWriter out = new ByteWriter();
		out.writeInt(type);
		// Null content is written with length 0 and no bytes.
		int len = content == null ? 0 : content.length;
		out.writeInt(len);
		if (len > 0) out.writeBytes(content);
		return out.toByteArray();
	}
}

package CalroLix;

/** Where a BufferWriter's bytes go; BufferWriter only keeps it. */
public interface DataSink {
}

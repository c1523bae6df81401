package CalroLix;

/**
 * A receiver of row values.
 */
public interface BaseSink {
}

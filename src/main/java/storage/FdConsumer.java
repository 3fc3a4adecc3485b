/*
 * Callback receiving a size value and a batch of file descriptors.
 */
package storage;

public interface FdConsumer {
    public int consume(int size, Object fds);
}

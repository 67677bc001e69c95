package unnamed;

/**
 * A failure the server reported in its answer: the message is the server's error id or status.
 */
public class ErrorMessage extends Exception {

    public ErrorMessage(String message) {
        super(message);
    }
}

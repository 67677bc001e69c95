/*
 * Callback contract reporting an operation's success, its failure cause, and whether it has
 * finished.
 */
package unnamed;

public interface CompletionCallback{
    void onComplete(boolean success);
    void onFailure(Throwable t);
    boolean isDone();
}

/*
 * Callback receiving either a typed result on success or an UploadError.
 */
package unnamed;

public interface ResultCallback4<T> {

    void onSuccess(T result);

    void onError(UploadError error);
}

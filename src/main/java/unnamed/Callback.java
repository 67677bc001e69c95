/*
 * Generic result handler for asynchronous work with separate success and failure methods; noOp is
 * one shared instance that ignores both calls.
 */
package unnamed;

public abstract interface Callback<T>
{
  public static final Callback noOp = new NoOp();

  public abstract void onFailure(Exception exception);

  public abstract void onSuccess(T result);

  class NoOp implements Callback<Object>
  {
    private NoOp()
    {
    }

    @Override
    public void onSuccess(Object result)
    {
    }

    @Override
    public void onFailure(Exception exception)
    {
    }
  }
}

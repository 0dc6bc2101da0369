// Stand-in for the oak library's Result: either a success value or an error value.
package oak;

public final class Result<S, E> {
    private final boolean mSuccess;
    private final S mSuccessValue;
    private final E mError;

    private Result(boolean success, S successValue, E error) {
        mSuccess = success;
        mSuccessValue = successValue;
        mError = error;
    }

    public static <S, E> Result<S, E> success(S value) {
        return new Result<>(true, value, null);
    }

    public static <S, E> Result<S, E> error(E error) {
        return new Result<>(false, null, error);
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public S getSuccess() {
        return mSuccessValue;
    }

    public E getError() {
        return mError;
    }
}

/*
 * Static entry points that pass their arguments unchanged to CoroutineStarts for creating,
 * intercepting and undispatched running of coroutines, and to SuspensionMarkers for the suspended
 * marker. getSuspendedMarker qualifies its call, since an unqualified call would invoke itself.
 */
package coroutines.intrinsics;

import continuation.ContinuationRef;
import functions.TwoArgFunction;

public abstract class CoroutineIntrinsicsKt extends SuspensionMarkers {
    public static ContinuationRef createCoroutineFrom(TwoArgFunction function, Object receiver, ContinuationRef completion) {
        return CoroutineStarts.createCoroutineFrom(function,receiver,completion);
    }
    public static ContinuationRef interceptContinuation(ContinuationRef c) {
        return CoroutineStarts.interceptContinuation(c);
    }
    public static Object runCoroutineUndispatched(TwoArgFunction cmd, Object receiver, ContinuationRef completion) {
        return CoroutineStarts.runCoroutineUndispatched(cmd,receiver,completion);
    }
    public static Object getSuspendedMarker() {
        return SuspensionMarkers.getSuspendedMarker();
    }
}

/*
 * Three coroutine state markers; descriptor is built once from values(), in declaration order,
 * when the enum initializes.
 */
package coroutines.intrinsics;

import entries.EntryList;
import entries.EntryLists;

public enum CoroutineSingletons {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED;

    private static final EntryList descriptor;

    static {
        descriptor=EntryLists.of(CoroutineSingletons.values());
    }
}

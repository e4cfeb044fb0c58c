/*
 * Handles numbered calls under the ISignInCallbacks name passed to c6.b_2, and turns call code 8
 * into a call to H6, which subclasses implement from f_2. For each known code, n4 reads the
 * arguments from data, writes the no-exception marker to reply and returns true.
 */
package j6;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public abstract class e_2 extends c6.b_2 implements f_2 {
    public e_2() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    // the arguments of every known call are read; only call 8 is passed on
    @Override
    protected final boolean n4(int code, Parcel data, Parcel reply, int flags) {
        // Codes 3, 4, 6, 7 and 9 read their Parcelables in the order shown and drop them. Reads
        // must follow the order in which the sender wrote the parcel.
        switch (code) {
            case 3: {
                p5.b_2 connectionResult = (p5.b_2) c6.c_2.a(data, p5.b_2.CREATOR);
                b_2 activityResultParcel = (b_2) c6.c_2.a(data, b_2.CREATOR);
                break;
            }
            case 4: {
                Status status = (Status) c6.c_2.a(data, Status.CREATOR);
                break;
            }
            case 6: {
                Status status = (Status) c6.c_2.a(data, Status.CREATOR);
                break;
            }
            case 7: {
                Status status = (Status) c6.c_2.a(data, Status.CREATOR);
                GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) c6.c_2.a(data, GoogleSignInAccount.CREATOR);
                break;
            }
            case 8:
                H6((l_2) c6.c_2.a(data, l_2.CREATOR));
                break;
            case 9: {
                h_2 scopeListParcel = (h_2) c6.c_2.a(data, h_2.CREATOR);
                break;
            }
            default:
                // An unknown code returns false, and nothing is written to reply.
                return false;
        }
        reply.writeNoException();
        return true;
    }
}

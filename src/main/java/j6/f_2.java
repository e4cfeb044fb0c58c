/*
 * Callback interface whose one method receives the l_2 that e_2 reads for call code 8; g_2.n4
 * sends an instance along with each request.
 */
package j6;

import android.os.IInterface;

public interface f_2 extends IInterface { void H6(l_2 response); }

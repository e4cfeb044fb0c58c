/*
 * Exposes R.id.list as a static constant for code outside the resource class.
 */
package app.res;

import com.evnelio.app.mp3cscp.R;

public abstract class ResourceIds {
  public static final int listLayoutId = R.id.list;
}

/*
 * Abstract class with no members, so it holds no state or behavior.
 */
package com.evnelio.app.mp3cscp.helperclass;

public abstract class EmptyHelper {

}

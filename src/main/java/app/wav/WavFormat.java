/*
 * Format descriptor whose text form puts "WAV " in front of the parent's toString.
 */
package app.wav;

import g9.g_2;

public class WavFormat extends g_2 {
    @Override
    public String toString()
    {
        return "WAV " + super.toString();
    }
}

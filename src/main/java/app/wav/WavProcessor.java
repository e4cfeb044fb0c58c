/*
 * A subclass of e_2 that overrides both file-handle hooks with empty bodies, so calls to either
 * one read and write nothing.
 */
package app.wav;

import g9.e_2;

import java.io.RandomAccessFile;

import r9.j_2;

public class WavProcessor extends e_2 {
    @Override
    protected void b(RandomAccessFile inputHandler, RandomAccessFile outputHandler) {

    }

    @Override
    protected void f(j_2 tag, RandomAccessFile inputHandler, RandomAccessFile outputHandler) {

    }

}

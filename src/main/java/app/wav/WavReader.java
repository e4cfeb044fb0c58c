/*
 * The a hook passes parsing of the open file to a b_2 parser owned by this instance. The b hook
 * returns a new WavFormat without reading the file.
 */
package app.wav;

import d9.a_2;

import g9.d_2;
import g9.f_2;

import java.io.IOException;
import java.io.RandomAccessFile;

import o9.b_2;

import r9.j_2;

public class WavReader extends d_2 {
    private b_2 parser = new b_2();

    @Override
    protected f_2 a(RandomAccessFile fileHandler) throws a_2, IOException {
        return parser.a(fileHandler);
    }

    @Override
    protected j_2 b(RandomAccessFile fileHandler) {
        return new WavFormat();
    }
}

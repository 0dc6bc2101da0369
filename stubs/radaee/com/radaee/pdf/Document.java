// Stand-in for the licensed native PDF renderer's Document.
package com.radaee.pdf;

public class Document {
    /** Error code of Open while the renderer is unlicensed. */
    public static final int ERR_LICENSE = -3;

    /** Global.Init refuses every key, so no file is read and the licence error is returned. */
    public int Open(String path, String password) {
        return ERR_LICENSE;
    }

    public void Close() { }
}

package com.cyteria.ixlanor.ai.plumbing;

import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.net.Socket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

/**
 * The host's part Robolectric lacks: ParcelFileDescriptor.fromSocket. Android hands over a
 * duplicate of the socket's descriptor; the JVM does not expose it, so this hands over a
 * descriptor of its own (a pipe's end) that the SDK's native side (the mock) can hold and close.
 */
@Implements(ParcelFileDescriptor.class)
public class ShadowSocketDescriptor extends ShadowParcelFileDescriptor {
    @Implementation
    protected static ParcelFileDescriptor fromSocket(Socket socket) throws IOException {
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        pipe[1].close();
        return pipe[0];
    }
}

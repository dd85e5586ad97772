/*
 * Starts StandInServer on PORT, serving stubs/server/media; a BindException means it is already
 * running and is ignored, while any other IOException is passed on.
 */
package com.weldenia.kitablhob2017;

import java.io.File;
import java.io.IOException;
import java.net.BindException;

import standin.StandInServer;

/**
 * Starts the stand-in server at the port the track arrays name, once for the whole run.
 */
final class StandIn {
    static final int PORT = 8765;

    static void start() throws IOException {
        try {
            new StandInServer(PORT, new File("stubs/server/media"), 100, 128);
        } catch (BindException alreadyRunning) {
            // An earlier test class started it.
        }
    }
}

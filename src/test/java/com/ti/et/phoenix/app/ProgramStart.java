package com.ti.et.phoenix.app;

import java.net.ServerSocket;
import java.nio.file.Path;

/** Starts the program as a user does, on a database folder and a free open-file port. */
public final class ProgramStart {

  public static int start(Path databaseDir) throws Exception {
    int port;
    // Port 0 lets the system pick a free port. The socket is closed so the application can bind
    // that port itself.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    System.setProperty("databaseDir", databaseDir.toString());
    System.setProperty("openFilePort", Integer.toString(port));
    Application.main(new String[0]);
    return port;
  }

  private ProgramStart() {
  }
}

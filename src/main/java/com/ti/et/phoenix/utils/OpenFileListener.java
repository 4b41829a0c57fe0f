package com.ti.et.phoenix.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Logger;

/**
 * This class create a socket and listen on a port for incoming socket
 * requests to either open a new document or open a chose document.
 * To open a chose document, pass in a string that ends with the 
 * messages.properties <b>documentOpenDialog.fileFilter.ext</b> value.
 *
 */
public class OpenFileListener extends Thread {

  private volatile boolean listening = true;

  private ServerSocket serverSocket = null;

  private int port = -1;

  private int timeout = 3000;

  private static final Logger LOG = Logger.getLogger(OpenFileListener.class.getName());

  /**
   * Constructor.
   * 
   * @param _port port to listen on for socket connections
   */
  public OpenFileListener(int _port) {
    super(OpenFileListener.class.getSimpleName());
    port = _port;
  }

  /**
   * @see java.lang.Thread#run()
   */
  public void run() {

    try {
      // Binding to localhost accepts connections from this machine only; a backlog of 0 lets the
      // platform choose its default.
      serverSocket = new ServerSocket(port, 0, InetAddress.getByName("localhost"));
      // The accept timeout bounds how long a stop request waits: setKeepListening(false) takes
      // effect within about 3000 ms.
      serverSocket.setSoTimeout(timeout);
      LOG.info("Started server socket on port:" + port);

      while (listening) {
        try {
          Socket clientSocket = serverSocket.accept();
          LOG.finest("Creating client socket thread...");
          // Each connection gets its own thread so a slow client does not hold up accept.
          new ClientThread(clientSocket).start();

        } catch (SocketTimeoutException e) {
          // no connection within the timeout; check the listening flag again
        }
      }

    } catch (IOException e) {
      LOG.severe("Could not listen on port:" + port);
    } finally {
      try {
        if (serverSocket != null && !serverSocket.isClosed()) {
          serverSocket.close();
        }

      } catch (IOException e) {
        LOG.severe("Could not close socket server on port:" + port);
      }
    }
  }

  /**
   * Set the flag to stop putting the socket on accept().
   * @param bool flag, setting to true allows the listener to keep listening.
   */
  public void setKeepListening(boolean bool) {
    listening = bool;
    LOG.info("Listening flag set:" + bool);
  }

}

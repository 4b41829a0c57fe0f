package com.ti.et.phoenix.utils;

import com.ti.et.nspirews.NspireApplication;
import com.ti.et.phoenix.app.Application;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Client thread to process incoming socket requests.  If the message is <b>-n</b>, then the 
 * client code will open a new blank document.  Passing in a filename will,
 * as long as the filename ends with {@link MessageUtils#lookupMessage(String)} 
 * <b>documentOpenDialog.fileFilter.ext</b> or <b>documentOpenDialog.fileFilter.0003Ext</b>,
 * cause the program to open the specified file in the GUI.
 *
 */
class ClientThread extends Thread {

  private Socket socket = null;
  
  private static final Logger LOG = Logger.getLogger(ClientThread.class.getName());
  
  /**
   * Constructor.
   * @param _socket input socket
   */
  public ClientThread(Socket _socket) {
    super("ClientThread");
    socket = _socket;
  }

  /**
   * @see java.lang.Thread#run()
   */
  public void run() {
    // The delegate is looked up before the socket is read, so it is resolved even when the request
    // is later ignored.
    final NspireApplication mApp = (NspireApplication) Application.getINSTANCE().getAppDelegateManager().getDelegate("nspire");
      
    LOG.finest("Running client thread...");
    try (
          PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
          BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()))          
         ) {
  
        // Lines are read until the client closes its output side, so a sender that keeps the
        // connection open without shutting output stalls this thread; the writer is never used to
        // reply.
        String inputLine = in.readLine();
        String param = "";
        
        // only the last line received is used
        while (inputLine != null) {
          param = inputLine.trim();
          LOG.finest("Rx:" + param);
          inputLine = in.readLine();
        }

        // Hex decoding applies only when the system property is exactly "true"; any other value,
        // or none, uses the received text as is.
        String sysProp = System.getProperty("encodedFilenames");
        if (sysProp != null && sysProp.equals("true")) {
          if (LOG.isLoggable(Level.FINEST)) {
            LOG.finest("Decode filename:" + param);
          }
          param = MessageUtils.decodeHexFilenameString(param);
        }
        
        // An empty message, such as a connection that sent no lines, matches neither branch and is
        // ignored.
        if (param.equalsIgnoreCase("-n")) {
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              LOG.finest("Launching a new blank document");
              mApp.openDocument(null);
            }
          });
          
        } else if (param.toLowerCase().endsWith(MessageUtils.lookupMessage("documentOpenDialog.fileFilter.ext"))
                    || param.toLowerCase().endsWith(MessageUtils.lookupMessage("documentOpenDialog.fileFilter.0003Ext"))) {
          
          final String param1 = param;
          // The GUI work is handed to the event dispatch thread, since this socket thread must not
          // touch Swing components.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              if (LOG.isLoggable(Level.FINEST)) {
                LOG.finest("Launch new GUI with document:" + param1);
              }
              Application.getINSTANCE().getMainFrame().getPerspectiveManager().switchPerspective("nspire");
              mApp.openDocuments(new String[] { param1 });
            }
            
          });
        }
        
    } catch (IOException e) {
      LOG.severe("IOException is reading socket:" + e.getMessage());
      
    } finally {
      try {
        // The streams from try-with-resources already close the socket; this close runs only when
        // opening a stream failed first.
        if (socket != null && !socket.isClosed()) {
          socket.close();
        }
      } catch (IOException e) {
        LOG.severe("Could not close socket:" + e.getMessage());
      }
    }
  }
}

/*
 * Swing action that, when triggered, opens a status dialog and starts a background thread that
 * goes through the connected devices one at a time. For each supported device without a
 * certificate, it asks a web certificate generator to make one, downloads it into a temporary file
 * and copies it onto the device. The worker thread posts progress text to the dialog through
 * invokeLater. The Close button and the action itself are enabled again only after that loop ends.
 * The `message` buffer is reused for the request body and the response text, and `status` collects
 * everything shown in the dialog, which is why two runs must not overlap.
 */
package com.ti.et.app.nav.debug;

import com.ti.education.utils.files.FileUtilsGen;
import com.ti.et.education.commproxy.INodeID;
import com.ti.et.education.commproxy.INodeInfo;
import com.ti.et.education.commproxy.exceptions.NodeCommException;
import com.ti.et.education.commproxy.exceptions.NodeNotResponsiveException;
import com.ti.et.navnetcommproxy.NavNetCommProxy;
import com.ti.et.navnetcommproxy.ProgressStatus;
import com.ti.et.phoenix.app.Application;
import com.ti.et.phoenix.app.view.MainFrame;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * sends dev mode certificates to connected devices
 */
public class SendCertificateAction extends AbstractAction {

    private static final Logger LOGGER = Logger.getLogger(SendCertificateAction.class.getName());
    private static final long serialVersionUID = 1L;

    /**
     * The host and two generator paths are combined into the POST address; which path is used
     * depends on the node type code read in sendCertificates.
     */
    private static final String  CERT_HOST = "certgen.example";
    private static final String  PATH_GRAYSCALE = "/cert-gen-bw/certgen-grey.jsp";
    private static final String  PATH_COLOR = "/cert-gen-color/certgen-color.jsp";

    private static final String  DEVICE_FOLDER = "Developer Unit";
    private static final String  DEVICE_CERT = "devunit.cer.tns";
    /**
     * The same device path is read by isCertInstalled and written by sendCertificate, and
     * sendCertificate creates DEVICE_FOLDER first.
     */
    private static final String  DEVICE_PATH = DEVICE_FOLDER + "/" + DEVICE_CERT;

    /**
     * Separator placed between the multipart form fields built in createCertificateOnServer.
     */
    private static final String  MIME_BOUNDARY = "AaB03x";
    /**
     * Group 1 captures the absolute http address on CERT_HOST of an anchor whose text is exactly
     * "certificates"; only slashes, word characters, hyphens and dots may follow the host, so an
     * address with a query string does not match.
     */
    private static final Pattern LINK_PATTERN = Pattern.compile("\\<a href=\"(http://" + CERT_HOST + "[/\\w\\-\\.]+)\"\\>certificates\\</a\\>");


    /**
     * A new dialog is made on each run; message is scratch space for the HTTP exchange, and status
     * holds the full dialog text and is appended only on the event thread.
     */
    private StatusDialog    dialog;
    private StringBuilder   message = new StringBuilder();
    private StringBuilder   status = new StringBuilder();


    /**
     * displays status dialog that tells which devices were updated
     */
    private class StatusDialog extends JDialog {
        private static final long serialVersionUID = 1L;
        private JTextArea       textArea = new JTextArea();
        private JButton         closeButton;

        private StatusDialog(JFrame frame) {
            super(frame, "Send Dev Certificates");
            // The window's own close control does nothing, so the dialog can only be closed
            // through the Close button, which stays disabled until the run ends.
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

            textArea.setEditable(false);

            JComponent mainPanel = (JComponent) getContentPane();
            mainPanel.setLayout(new BorderLayout());
            mainPanel.add(new JScrollPane(textArea), BorderLayout.CENTER);
            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
            closeButton = new JButton("Close");
            closeButton.setEnabled(false);
            closeButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });
            buttonPanel.add(closeButton);
            mainPanel.add(buttonPanel, BorderLayout.SOUTH);

            setSize(500, 500);
            setVisible(true);
            setLocationRelativeTo(frame);
        }
    }


    public SendCertificateAction() {
        super("Send Dev Certificates");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A second run would share the message buffers and the dialog, so it waits for this one.
        setEnabled(false);
        // Clears the text left over from the previous run before the new dialog shows anything.
        status.setLength(0);
        MainFrame mainFrame = Application.getINSTANCE().getMainFrame();
        dialog = new StatusDialog(mainFrame);
        // The network and device I/O runs on this thread so the event thread stays free to repaint
        // the dialog.
        new Thread(SendCertificateAction.class.getSimpleName()) {
            @Override
            public void run() {
                sendCertificates();
            }
        }.start();
    }

    /**
     * Called from the worker thread; the append happens inside invokeLater, so status is only
     * touched on the event thread. The whole collected text replaces the area's content, and the
     * caret is moved to the end so the newest line scrolls into view.
     */
    private void updateDialog(final String message) {
        if (dialog != null && dialog.textArea != null) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    status.append(message);
                    dialog.textArea.setText(status.toString());
                    dialog.textArea.setCaretPosition(dialog.textArea.getDocument().getLength());
                }
            });
        }
    }

    /**
     * Runs on the event thread and also re-enables the action, which actionPerformed disabled.
     */
    private void enableDialogClose() {
        if (dialog != null && dialog.closeButton != null) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    dialog.closeButton.setEnabled(true);
                    setEnabled(true);
                }
            });
        }
    }

    /**
     * checks for connected devices that require dev certs and tries to install
     * if not installed
     */
    private void sendCertificates() {
        final NavNetCommProxy ncp = NavNetCommProxy.getInstance();
        // Keyed by electronic ID, so each device is handled at most once per run even though the
        // node list is fetched again many times.
        Set<String> completed = new HashSet<String>();

        try {
            // Example: with nodes A (supported) and B (unsupported), the first pass handles A and
            // breaks. The second pass skips A, marks B unsupported and finishes without foundOne,
            // so the loop ends.
            while (true) {
                //
                // find all connected nodes that we haven't processed;
                // after each supported device the node list is fetched again
                //
                Set<INodeID> connectedNodes = ncp.getConnectedNodes();
                boolean foundOne = false;
                for (INodeID nodeId : connectedNodes) {
                    INodeInfo nodeInfo = ncp.getNodeInfoCached(nodeId);
                    String electronicId = nodeInfo.getElectronicId();
                    //
                    // skip already processed
                    //
                    if (!completed.contains(electronicId)) {
                        updateDialog(electronicId + "...");
                        //
                        // select cert generator based on device type
                        //
                        String certGenService = null;
                        byte nodeType = nodeInfo.getNodeTypeCode();
                        if (LOGGER.isLoggable(Level.INFO)) {
                            LOGGER.info("electronicID=" + electronicId);
                            LOGGER.info("nodeTypeCode=" + nodeType);
                        }
                        // The listed type codes choose the grayscale or the color generator. Any
                        // other code marks the device completed without contacting the server, so
                        // it is reported only once.
                        switch (nodeType) {
                            case 14:
                            case 30:
                                certGenService = PATH_GRAYSCALE;
                                break;
                            case 15:
                            case 28:
                            case 29:
                            case 31:
                            case 46:
                                certGenService = PATH_COLOR;
                                break;
                            default:
                                // unsupported
                                completed.add(electronicId);
                                updateDialog("unsupported device type\n");
                                break;
                        }
                        // For an unsupported device the for loop simply carries on with the next
                        // node in the same list.
                        if (certGenService != null) {
                            boolean certInstalled = isCertInstalled(ncp, nodeId);

                            if (!certInstalled) {
                                updateDialog("Creating Cert...");
                                LOGGER.info("Creating certificate for device " + electronicId);
                                File cert = createCertificate(electronicId, certGenService);
                                if (cert != null) {
                                    updateDialog("Sending Cert...");
                                    LOGGER.info("Sending certificate to device");
                                    updateDialog(sendCertificate(ncp, nodeId, cert) ? "DONE\n" : "FAILED\n");
                                }
                                else {
                                    updateDialog("FAILED\n");
                                    LOGGER.warning("Failed to create certificate");
                                }
                            }
                            else {
                                updateDialog("ALREADY DONE\n");
                                LOGGER.info("Cert was already installed. Skipping this device.");
                            }
                            // Marked completed whatever the outcome, so a device whose certificate
                            // failed is not retried in this run.
                            completed.add(electronicId);
                            // foundOne keeps the outer loop running, so the node list is fetched
                            // afresh before the next device is chosen.
                            foundOne = true;
                            break;
                        }
                    }
                }
                if (!foundOne) {
                    break;
                }
            }
        }
        finally {
            // The finally block makes sure the Close button and the action are enabled again even
            // when a runtime exception from the proxy ends the loop.
            enableDialogClose();
        }
    }

    /**
     * @param ncp       {@linkplain NavNetCommProxy}
     * @param nodeId    {@linkplain INodeID}
     * @return true if device cert is already installed
     */
    private boolean isCertInstalled(NavNetCommProxy ncp, INodeID nodeId) {
        // Communication errors are logged at FINE and count as "not installed", as does a file of
        // size zero, so the certificate is then generated and sent.
        boolean isCertInstalled = false;
        try {
            isCertInstalled = ncp.getFileAttributes(nodeId, DEVICE_PATH).getSize() > 0;
        }
        catch (NodeCommException e) {
            LOGGER.log(Level.FINE, "Error " + e.getResult() + " finding cert file");
        }
        catch (NodeNotResponsiveException e) {
            LOGGER.log(Level.FINE, "Node not responsive while finding cert file");
        }
        return isCertInstalled;
    }

    /**
     * create an  installable certificate
     *
     * @param electronicId
     * @param certGenService
     *
     * @return cert file
     */
    private File createCertificate(String electronicId, String certGenService) {
        // Returns null if either step fails: the server request or the download.
        File cert = null;
        URL certHost = null;

        certHost = createCertificateOnServer(electronicId, certGenService);
        if (certHost != null) {
            cert = getCertificate(certHost);
        }
        else {
            LOGGER.warning("createCertificateOnServer returned null");
        }
        return cert;
    }

    /**
     * ask the server to generate a cert for the given device
     *
     * @param electronicId
     * @param certGenService
     * @return host to download cert from
     */
    private URL createCertificateOnServer(String electronicId, String certGenService) {
        // Posts a multipart form with the bugid and serials fields, then scans the HTML reply line
        // by line for the certificates link. It returns that link with DEVICE_CERT appended, or
        // null on any exception or when no link is found.
        URL certHost = null;
        HttpURLConnection conn;

        // random value for the bugid form field
        int bugid = (int) (Math.random() * 1000000);

        message.setLength(0);
        message
           .append("--").append(MIME_BOUNDARY).append("\r\n")
           .append("content-disposition: form-data; name=\"bugid\"").append("\r\n")
           .append("\r\n")
           .append(bugid).append("\r\n")
           .append("--").append(MIME_BOUNDARY).append("\r\n")
           .append("content-disposition: form-data; name=\"serials\"").append("\r\n")
           .append("\r\n")
           .append(electronicId).append("\r\n")
           .append("--").append(MIME_BOUNDARY);
        // Counted in chars, which equals the bytes sent, because writeBytes writes only the low
        // byte of each char.
        int contentLength = message.length();
        String certGenUrl = "http://" + CERT_HOST + certGenService;
        conn = null;
        try {
            URL url = new URL(certGenUrl);
            // NO_PROXY bypasses any system proxy settings for this request.
            conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // A redirect is not followed, so only the first response is read.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Content-type", "multipart/form-data, boundary=" + MIME_BOUNDARY);
            conn.setRequestProperty("Content-Length", Integer.toString(contentLength));

            conn.setUseCaches(false);

            //
            // send request
            //
            try (OutputStream os = conn.getOutputStream();
                 DataOutputStream osw = new DataOutputStream(os)) {
                osw.writeBytes(message.toString());
                osw.flush();
            }

            //
            // read result
            //
            try (InputStream conStream = conn.getInputStream();
                 InputStreamReader isr = new InputStreamReader(conStream);
                 BufferedReader in = new BufferedReader(isr)) {
                String httpLine;
                // The buffer now keeps the whole reply so it can be logged if no link is found.
                message.setLength(0);
                String link = null;
                while ((httpLine = in.readLine()) != null) {
                    message.append(httpLine);
                    Matcher m = LINK_PATTERN.matcher(httpLine);
                    if (m.find()) {
                        // Later matches overwrite earlier ones, so the last matching link in the
                        // reply wins.
                        link = m.group(1);
                    }
                }
                if (link == null) {
                    LOGGER.log(Level.WARNING, "Couldn't find link to certificate in http response. response=" + message.toString());
                } else {
                    // Example: a link ending in /out/123 gives an address ending in
                    // /out/123/devunit.cer.tns.
                    certHost = new URL(link + "/" + DEVICE_CERT);
                }
            }

            conn.disconnect();

        }
        catch (Exception e) {
            // Any failure, including an error status raised by getInputStream, is logged and
            // leaves certHost null.
            LOGGER.log(Level.WARNING, "Error creating certificate from '" + certGenUrl + "'", e);
            if (conn != null) {
                conn.disconnect();
            }
        }

        return certHost;
    }

    /**
     * download cert server generated
     *
     * @param certHost
     * @return cert file
     */
    private File getCertificate(URL certHost) {
        // Copies the response body into a fresh temporary file ending in .tns. On any exception
        // the temporary file is deleted and null is returned, with nothing logged.
        File cert = null;
        File tmp = null;
        HttpURLConnection conn = null;

        try {
            tmp = FileUtilsGen.createTmpFile("cert", ".tns");
            conn = (HttpURLConnection)certHost.openConnection(Proxy.NO_PROXY);
            conn.setDoInput(true);
            conn.setDoOutput(false);
            try (OutputStream fos = new FileOutputStream(tmp);
                 InputStream is = conn.getInputStream()) {
                byte[] buf = new byte[1024];
                int bytes;
                // read returns -1 at the end of the stream, which stops the copy.
                while ((bytes = is.read(buf)) > 0) {
                    fos.write(buf, 0, bytes);
                }
                fos.flush();
                // cert is set only after the copy has finished, so a partly written file is never
                // returned.
                cert = tmp;
            }
            conn.disconnect();
        }
        catch (Exception e) {
            if (tmp != null) {
                tmp.delete();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return cert;
    }

    /**
     * send the cert to our device
     *
     * @param ncp   {@linkplain NavNetCommProxy}
     * @param nodeId    {@linkplain INodeID}
     * @param cert
     * @return true on success
     */
    private boolean sendCertificate(NavNetCommProxy ncp, INodeID nodeId, File cert) {
        // A failure to create the folder is only logged and the send is still tried. The method
        // returns true only when sendFile completes without NodeCommException or
        // NodeNotResponsiveException.
        boolean success = false;

        try {
            ncp.mkDir(nodeId, DEVICE_FOLDER);
        }
        catch (NodeCommException e) {
            LOGGER.log(Level.FINE, "Error " + e.getResult() + " sending cert file");
        }
        catch (NodeNotResponsiveException e) {
            LOGGER.log(Level.FINE, "Node not responsive while sending cert file");
        }

        try {
            // This local ProgressStatus hides the status field, so transfer progress never reaches
            // the dialog.
            ProgressStatus status = new ProgressStatus();
            ncp.sendFile(nodeId, cert.getAbsolutePath(), DEVICE_PATH, status);
            success = true;
        }
        catch (NodeCommException e) {
            LOGGER.log(Level.FINE, "Error " + e.getResult() + " sending cert file");
        }
        catch (NodeNotResponsiveException e) {
            LOGGER.log(Level.FINE, "Node not responsive while sending cert file");
        }
        return success;
    }
}

package com.ti.et.navnetcommproxy;

import com.ti.et.education.commproxy.INodeID;
import com.ti.et.education.commproxy.INodeInfo;
import com.ti.et.education.commproxy.exceptions.NodeCommException;
import com.ti.et.education.commproxy.exceptions.NodeNotResponsiveException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the link to connected handheld devices. The connected devices are the sub-folders
 * of the folder in the property devicesDir that are named {@code <electronicId>_<nodeTypeCode>};
 * a device's files are the files in its folder. A device whose folder is gone does not respond.
 */
public final class NavNetCommProxy {

  private static final NavNetCommProxy INSTANCE = new NavNetCommProxy();
  private static final Pattern DEVICE_NAME = Pattern.compile("(.+)_(\\d{1,3})");
  private static final int RESULT_NOT_FOUND = 2;
  private static final int RESULT_NOT_WRITTEN = 3;

  /**
   * @return the device link
   */
  public static NavNetCommProxy getInstance() {
    return INSTANCE;
  }

  /**
   * @return the connected devices
   */
  public Set<INodeID> getConnectedNodes() {
    Set<INodeID> nodes = new HashSet<INodeID>();
    String devicesDir = System.getProperty("devicesDir");
    File[] folders = devicesDir == null ? null : new File(devicesDir).listFiles(File::isDirectory);
    if (folders != null) {
      for (File folder : folders) {
        Matcher matcher = DEVICE_NAME.matcher(folder.getName());
        if (matcher.matches()) {
          nodes.add(new Device(folder, matcher.group(1), (byte) Integer.parseInt(matcher.group(2))));
        }
      }
    }
    return nodes;
  }

  /**
   * @param nodeId a connected device
   * @return its description
   */
  public INodeInfo getNodeInfoCached(INodeID nodeId) {
    return (Device) nodeId;
  }

  /**
   * @param nodeId a connected device
   * @param path path of a file on the device
   * @return the file's attributes
   * @throws NodeCommException when the file does not exist
   * @throws NodeNotResponsiveException when the device is gone
   */
  public FileAttributes getFileAttributes(INodeID nodeId, String path) throws NodeCommException, NodeNotResponsiveException {
    File file = fileOn(nodeId, path);
    if (!file.isFile()) {
      throw new NodeCommException(RESULT_NOT_FOUND, "No file " + path);
    }
    return new FileAttributes(file.length());
  }

  /**
   * @param nodeId a connected device
   * @param path path of the folder to make on the device
   * @throws NodeCommException when the folder cannot be made, or exists already
   * @throws NodeNotResponsiveException when the device is gone
   */
  public void mkDir(INodeID nodeId, String path) throws NodeCommException, NodeNotResponsiveException {
    if (!fileOn(nodeId, path).mkdir()) {
      throw new NodeCommException(RESULT_NOT_WRITTEN, "Folder not made: " + path);
    }
  }

  /**
   * @param nodeId a connected device
   * @param localPath the file to send
   * @param devicePath where it goes on the device
   * @param status progress of the transfer
   * @throws NodeCommException when the file cannot be written
   * @throws NodeNotResponsiveException when the device is gone
   */
  public void sendFile(INodeID nodeId, String localPath, String devicePath, ProgressStatus status)
      throws NodeCommException, NodeNotResponsiveException {
    try {
      Files.copy(Paths.get(localPath), fileOn(nodeId, devicePath).toPath(), StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException e) {
      throw new NodeCommException(RESULT_NOT_WRITTEN, "File not sent: " + e);
    }
  }

  private static File fileOn(INodeID nodeId, String path) throws NodeNotResponsiveException {
    File folder = ((Device) nodeId).folder;
    if (!folder.isDirectory()) {
      throw new NodeNotResponsiveException(folder.getName());
    }
    return new File(folder, path);
  }

  /** A connected device: its folder, serial and type. */
  private static final class Device implements INodeID, INodeInfo {

    private final File folder;
    private final String electronicId;
    private final byte nodeTypeCode;

    private Device(File folder, String electronicId, byte nodeTypeCode) {
      this.folder = folder;
      this.electronicId = electronicId;
      this.nodeTypeCode = nodeTypeCode;
    }

    public String getElectronicId() {
      return electronicId;
    }

    public byte getNodeTypeCode() {
      return nodeTypeCode;
    }
  }

  /**
   * private constructor.
   */
  private NavNetCommProxy() {
  }
}

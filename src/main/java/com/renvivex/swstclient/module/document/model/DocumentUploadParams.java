/*
 * Carries an upload between the receiver and the list screen. FileUploadLogic fills path and hash
 * from the receiver's ask. The upload request reads path, port, file type and hash back to build
 * the outgoing command.
 */
package com.renvivex.swstclient.module.document.model;

public class DocumentUploadParams {
    private String path;
    private int port;
    private int fileType;
    private String hash;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}

// Stand-in for edtFTPj 2's EventListener: what FileTransferClient tells about commands, replies and transfers.
package com.enterprisedt.net.ftp;

public interface EventListener {
    void bytesTransferred(String connId, String remoteFilename, long bytes);

    void commandSent(String connId, String cmd);

    void replyReceived(String connId, String reply);

    void downloadStarted(String connId, String remoteFilename);

    void downloadCompleted(String connId, String remoteFilename);

    void uploadStarted(String connId, String remoteFilename);

    void uploadCompleted(String connId, String remoteFilename);
}

// Stand-in for edtFTPj 2's FileTransferClient: does the real transfer through edtFTPj 1.5.3's FTPClient.
package com.enterprisedt.net.ftp;

import java.io.IOException;

public class FileTransferClient {
    private final FTPClient ftp = new FTPClient();
    private final AdvancedSettings advancedSettings = new AdvancedSettings();
    private final AdvancedFTPSettings advancedFTPSettings = new AdvancedFTPSettings();
    private String host, userName, password;
    private FTPTransferType contentType;
    private EventListener listener;
    private volatile boolean downloading, cancelled;

    public class AdvancedSettings {
        private long notifyInterval;

        public void setTransferBufferSize(int size) {
            ftp.setTransferBufferSize(size);
        }

        public void setTransferNotifyInterval(int interval) {
            notifyInterval = interval;
        }
    }

    public class AdvancedFTPSettings {
        public void setConnectMode(FTPConnectMode mode) {
            ftp.setConnectMode(mode);
        }
    }

    public void setRemoteHost(String host) {
        this.host = host;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public AdvancedSettings getAdvancedSettings() {
        return advancedSettings;
    }

    public AdvancedFTPSettings getAdvancedFTPSettings() {
        return advancedFTPSettings;
    }

    /**
     * The type is sent to the server only inside connect, so changing it while connected has no
     * effect until reconnecting, whereas edtFTPj 2 applies it to a live connection at once.
     */
    public void setContentType(FTPTransferType type) {
        contentType = type;
    }

    public void connect() throws FTPException, IOException {
        ftp.setRemoteHost(host);
        ftp.setMessageListener(new FTPMessageListener() {
            public void logCommand(String cmd) {
                listener.commandSent(host, cmd);
            }

            public void logReply(String reply) {
                listener.replyReceived(host, reply);
            }
        });
        ftp.connect();
        ftp.login(userName, password);
        ftp.setType(contentType);
    }

    public long getSize(String remoteFile) throws FTPException, IOException {
        return ftp.size(remoteFile);
    }

    public void downloadFile(String localFile, String remoteFile) throws FTPException, IOException {
        ftp.setProgressMonitor(count -> listener.bytesTransferred(host, remoteFile, count),
                advancedSettings.notifyInterval);
        listener.downloadStarted(host, remoteFile);
        cancelled = false;
        downloading = true;
        try {
            ftp.get(localFile, remoteFile);
        } finally {
            downloading = false;
        }
        if (cancelled) throw new FTPException("Download cancelled");
        listener.downloadCompleted(host, remoteFile);
    }

    public boolean isConnected() {
        return ftp.connected();
    }

    public void disconnect() throws FTPException, IOException {
        // The server answers QUIT only after a running RETR, so a download is stopped first.
        if (downloading) {
            cancelled = true;
            ftp.cancelTransfer();
        } else {
            ftp.quit();
        }
    }
}

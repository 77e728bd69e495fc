/*
 * Receives FTP transfer events, passes byte progress to the attached MyAsyncTask and lets that
 * task cancel a download, and logs every other event. setAsyncTask must be called before a
 * transfer starts; otherwise the progress callbacks fail and the exception is swallowed.
 */
package com.melvevik.lickjungle.bluesconcepts;

import com.enterprisedt.net.ftp.EventListener;
import com.enterprisedt.util.debug.Logger;

class EventListenerImpl implements EventListener {
    private static Logger log = Logger.getLogger(EventListenerImpl.class);
    private MyAsyncTask ftptask=null;

    public void setAsyncTask(MyAsyncTask ft)
    {
        ftptask=ft;
    }

    public void bytesTransferred(String connId, String remoteFilename, long bytes) {
        try {
            // The byte count goes to the task unchanged, as the library reports it.
            ftptask.doProgress(bytes);
            // The task's cancel flag is checked on each progress callback, so a cancellation takes
            // effect at the next reported chunk.
            if(ftptask.isCancelDownload())
                ftptask.cancelDownload();
        }catch(Exception e){}
    }
    public void commandSent(String connId, String cmd) {
        log.info("Command sent: " + cmd);
    }
    public void replyReceived(String connId, String reply){
        log.info("Reply received: " + reply);
    }
    public void downloadStarted(String connId, String remoteFilename){
        log.info("Started download: " + remoteFilename);
    }
    public void downloadCompleted(String connId, String remoteFilename){
        log.info("Completed download: " + remoteFilename);
    }
    public void uploadStarted(String connId, String remoteFilename){
        log.info("Started upload: " + remoteFilename);
    }
    public void uploadCompleted(String connId, String remoteFilename){
        log.info("Completed upload: " + remoteFilename);
    }
}
